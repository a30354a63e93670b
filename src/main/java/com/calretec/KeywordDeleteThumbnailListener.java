/*
 * Opens the yes/no dialog about the thumbnail and passes itself to the listener of each answer, so
 * both can walk back through parent to the long-press state.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Second confirmation step. Both answers delete the record; only YES also removes the thumbnail
 * file.
 */
public class KeywordDeleteThumbnailListener implements DialogInterface.OnClickListener {
    public final DeleteRecordListener parent;

    public KeywordDeleteThumbnailListener(DeleteRecordListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The activity is reached two levels up, through DeleteRecordListener's own parent.
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.parent.activity);
        builder.setTitle("Delete thumbnail");
        builder.setMessage("Delete thumbnail for this manual?");
        builder.setPositiveButton("YES", new ConfirmThumbnailDeleteListener(this));

        builder.setNegativeButton("No", new DeleteRecordRefreshListener(this));
        AlertDialog alert1 = builder.create();
        alert1.show();

    }
}
