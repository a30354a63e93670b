/*
 * Second confirmation in the delete chain, asking whether the pdf and its thumbnail should be
 * removed along with the entry. YES goes to ManualDeleteFilesListener and "* No *" to
 * CancelDeleteListener, which removes only the database row. Both receive this listener and reach
 * the position and owner through entry.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteThumbnailDialogListener implements DialogInterface.OnClickListener {
    public final DeleteEntryDialogListener entry;

     public DeleteThumbnailDialogListener(final DeleteEntryDialogListener dl) {
        this.entry = dl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder deleteThumbAlert = new AlertDialog.Builder(entry.owner.activity);
        deleteThumbAlert.setTitle("Delete thumbnail");
        deleteThumbAlert.setMessage("Delete pdf and the thumbnail for this manual?");
        deleteThumbAlert.setPositiveButton("YES",
                new ManualDeleteFilesListener(this));
        deleteThumbAlert.setNegativeButton("* No *",
                new CancelDeleteListener(this));
        deleteThumbAlert.create().show();
    }
}
