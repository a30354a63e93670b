/*
 * Answers the edit dialog's Delete Record button by showing a second YES/NO dialog on the
 * ShowVideo2 activity held by itemListener. The YES listener receives this object itself, which
 * carries itemListener and position on to the delete step.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * First delete step. "YES" passes the same position on to DeleteThumbnailListener, and "NO" only
 * dismisses without deleting anything.
 */
public class VideoDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final VideoItemLongClickListener itemListener;
    public final int position;

    public VideoDeleteConfirmListener(VideoItemLongClickListener itemListener, int position) {
        this.itemListener = itemListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is built on the activity rather than an application context, because a dialog
        // needs an activity window to show in.
        AlertDialog.Builder alert_2 = new AlertDialog.Builder(itemListener.video);
        alert_2.setTitle("Delete Video entry! Please Confirm");
        alert_2.setMessage("Are you sure?");

        alert_2.setPositiveButton("YES", new DeleteThumbnailListener(this));
        alert_2.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert1 = alert_2.create();
        alert1.show();
    }
}
