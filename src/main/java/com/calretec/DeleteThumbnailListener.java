/*
 * Second step of deleting a video. Shows a dialog asking whether the thumbnail should go too, and
 * hands the answer to the Yes or No listener. Both listeners reach the list item and its position
 * through this object's confirm field.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteThumbnailListener implements DialogInterface.OnClickListener {
    public final VideoDeleteConfirmListener confirm;

    public DeleteThumbnailListener(VideoDeleteConfirmListener confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder alert_3 = new AlertDialog.Builder(confirm.itemListener.video);
        alert_3.setTitle("Delete thumbnail");
        alert_3.setMessage("Delete thumbnail for this Video?");

        alert_3.setPositiveButton("YES", new DeleteThumbnailYesListener(this));

        alert_3.setNegativeButton("No", new DeleteThumbnailNoListener(this));

        AlertDialog alert2 = alert_3.create();
        alert2.show();
    }
}
