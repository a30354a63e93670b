/*
 * Opens a two-dialog delete chain for a long-clicked manual. This listener shows the "Are you
 * sure?" confirmation, and YES hands over to DeleteThumbnailDialogListener, which asks whether the
 * files go too. The later listeners get no copies of the position or owner; they read both back
 * through their entry field.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteEntryDialogListener implements
        DialogInterface.OnClickListener {
    /**
     * Index into owner.manuals of the manual being deleted, read at the end of the chain by
     * CancelDeleteListener.
     */
    public final int position;
    public final ManualItemLongClickListener owner;

     public DeleteEntryDialogListener(final ManualItemLongClickListener owner,
                                     final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(owner.activity);
        deleteAlertDialog.setTitle("Delete manual entry! Please Confirm");
        deleteAlertDialog.setMessage("Are you sure?");
        // Passing this lets the next step reach position and owner without storing them again.
        deleteAlertDialog.setPositiveButton("YES",
                new DeleteThumbnailDialogListener(this));

        deleteAlertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        deleteAlertDialog.create().show();
    }
}
