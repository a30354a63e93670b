/*
 * Handles "No" on the file-deletion question: the database record for the chosen row is deleted
 * while the document and thumbnail files stay on disk.
 */
package com.calretec;

import android.content.DialogInterface;

import app.data.Manual;

public class DeleteNoListener implements DialogInterface.OnClickListener {
    public final DeleteWarningListener warningListener;

    public DeleteNoListener(DeleteWarningListener warningListener) {
        this.warningListener = warningListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeleteConfirmListener confirm = warningListener.confirmListener;
        ItemLongClickListener item = confirm.itemListener;
        item.dbHelper.deleteManual((Manual) item.manuals.get(confirm.position));
        dialog.dismiss();
        // recreate() reruns onCreate, which reloads the list from the database without the deleted
        // record.
        item.activity.recreate();
    }
}
