/*
 * Handles the No answer of the thumbnail dialog: the video's database record is still deleted, but
 * no file on disk is touched.
 */
package com.calretec;

import android.content.DialogInterface;

import app.data.Manual;

public class DeleteThumbnailNoListener implements DialogInterface.OnClickListener {
    public final DeleteThumbnailListener thumbnail;

    public DeleteThumbnailNoListener(DeleteThumbnailListener thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoItemLongClickListener itemListener = thumbnail.confirm.itemListener;
        itemListener.dbHelper.deleteManual((Manual) itemListener.manuals.get(thumbnail.confirm.position));
        dialog.dismiss();
        // Recreating the activity makes it load its list again, now without the deleted record.
        itemListener.video.recreate();
    }
}
