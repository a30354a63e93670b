/*
 * Deletes the chosen manual's database row without touching its thumbnail, then recreates the
 * activity so the list is queried again; the row and helper are reached through the parent chain.
 */
package com.calretec;

import android.app.Activity;
import android.content.DialogInterface;

public class DeleteRecordRefreshListener implements DialogInterface.OnClickListener {
    public final KeywordDeleteThumbnailListener parent;

    public DeleteRecordRefreshListener(KeywordDeleteThumbnailListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {

        //database operation
        parent.parent.parent.dbHelper.deleteManual(parent.parent.parent.manuals.get(parent.parent.position));
        dialog.dismiss();
        final Activity activity = parent.parent.parent.activity;
        activity.recreate();
    }
}
