/*
 * Handles the "* No *" answer to the thumbnail question by removing only the database row of the
 * manual at the chosen list position, then recreating the activity so the list is built again from
 * the database.
 */
package com.calretec;

import android.content.DialogInterface;

import app.data.Manual;

public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteThumbnailDialogListener thumbnailListener;

     public CancelDeleteListener(final DeleteThumbnailDialogListener dl) {

        this.thumbnailListener = dl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final DeleteEntryDialogListener entry = thumbnailListener.entry;
        entry.owner.dbHelper.deleteManual((Manual) entry.owner.manuals.get(entry.position));
        // Deletes only the entry, not the pdf or the thumbnail
        dialog.dismiss();
        // Recreating runs the activity's setup again, which reloads the rows, so the deleted
        // manual drops out of the list.
        entry.owner.activity.recreate();
    }
}
