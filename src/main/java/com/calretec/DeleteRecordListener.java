/*
 * Asks the user to confirm deleting a manual entry after the first choice on its long-click menu.
 * YES hands control to KeywordDeleteThumbnailListener, which receives this listener and so reaches
 * the row position and, through parent, the activity.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteRecordListener implements DialogInterface.OnClickListener {
    /**
     * Index of the long-pressed row, read further down the chain to pick the matching Manual.
     */
    public final int position;
    public final KeywordItemLongClickListener parent;

    public DeleteRecordListener(KeywordItemLongClickListener parent, int position) {

        this.parent = parent;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int id) {
        // Ask for confirmation before deleting the PDF/Manual from DB
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.activity);
        builder.setTitle("Delete manual entry! Please Confirm");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("YES", new KeywordDeleteThumbnailListener(this));
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
