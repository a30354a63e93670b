/*
 * Starts the delete path opened by the long-click dialog's "Delete Record" button by asking for a
 * yes/no confirmation; YES hands over to DeleteWarningListener, which asks whether the files go
 * too. Each listener in the chain keeps the one before it, so the last step reaches the activity,
 * list and row position through these final fields.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ItemLongClickListener itemListener;
    public final int position;

    public DeleteConfirmListener(ItemLongClickListener itemListener, int position) {
        this.itemListener = itemListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder alert2 = new AlertDialog.Builder(itemListener.activity);
        alert2.setTitle("Delete manual entry! Please Confirm");
        alert2.setMessage("Are you sure?");
        alert2.setPositiveButton("YES", new DeleteWarningListener(this));
        // NO only closes this dialog; nothing is deleted.
        alert2.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert2.create().show();
    }
}
