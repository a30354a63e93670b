/*
 * Second step of the delete chain, shown after the user confirms, asking whether the file and its
 * thumbnail should be removed along with the record.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteWarningListener implements DialogInterface.OnClickListener {
    public final DeleteConfirmListener confirmListener;

    public DeleteWarningListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder alert4 = new AlertDialog.Builder(confirmListener.itemListener.activity);
        alert4.setTitle("Delete thumbnail");
        alert4.setMessage("Delete pdf and the thumbnail for this manual?");
        alert4.setPositiveButton("YES", new DeleteYesListener(this));
        // Both answers delete the database record; YES also deletes the files, No keeps them.
        alert4.setNegativeButton("No", new DeleteNoListener(this));
        alert4.create().show();
    }
}
