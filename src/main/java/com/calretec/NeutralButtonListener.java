/*
 * Handles the neutral button of the item dialog by showing a second Yes/No confirmation. YES
 * passes this listener to ConfirmDeleteListener, which reads its item listener and position to do
 * the deletion; NO only closes the dialog.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class NeutralButtonListener implements DialogInterface.OnClickListener {
    public final ImageItemLongClickListener itemListener;
    public final int position;

    public NeutralButtonListener(ImageItemLongClickListener itemListener, int position) {
        this.itemListener = itemListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        AlertDialog.Builder adb = new AlertDialog.Builder(itemListener.owner);
        adb.setTitle("Delete data entry and files! Please Confirm");
        adb.setMessage("Are you sure?");
        // Passing this carries the long-pressed position through to the delete step.
        adb.setPositiveButton("YES", new ConfirmDeleteListener(this) );
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();


    }
}
