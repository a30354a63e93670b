/*
 * Deletes one image entry after the user confirms. It removes the row from the list adapter,
 * deletes the database record, deletes the image file and its "thumb"-prefixed sibling, then
 * restarts the owning screen so the list is rebuilt. It reaches the owner, records, adapter and
 * position through the NeutralButtonListener that opened the confirmation dialog.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;

import app.data.ImageDbHelper;
import app.data.ImageRecord;

import java.io.File;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final NeutralButtonListener neutralListener;

    public ConfirmDeleteListener(NeutralButtonListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ImageDbHelper db = new ImageDbHelper(neutralListener.itemListener.owner);

        neutralListener.itemListener.adapter.remove(neutralListener.itemListener.adapter.getItem(neutralListener.position));
        neutralListener.itemListener.adapter.notifyDataSetChanged();

        try {

            // The database delete sits in try/finally so the helper is closed even if the delete
            // throws; the exception is only printed, and the file removal below still runs.
            db.deleteImage((ImageRecord) neutralListener.itemListener.records.get(neutralListener.position));

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.close();
        }

        String imagepath = ((ImageRecord) neutralListener.itemListener.records.get(neutralListener.position)).path;

        File fdelete = new File(imagepath);
        fdelete.getAbsoluteFile().delete();

        // The thumbnail is "thumb" plus the image's file name, in the same folder:
        // /sdcard/pics/a.jpg gives /sdcard/pics/thumba.jpg.
        String thumbimage = "thumb" + imagepath.substring(imagepath.lastIndexOf("/") + 1);

        File thumbfile = new File(thumbimage);

        String deletepath = imagepath.substring(0, imagepath.lastIndexOf('/'));
        File thumbpath = new File(deletepath + "/" + thumbfile);

        thumbpath.getAbsoluteFile().delete();
        dialog.dismiss();

        // Relaunching the activity's own intent with transitions set to 0 reloads the list from
        // the database with the same tab extras.
        Intent intent = neutralListener.itemListener.owner.getIntent();
        neutralListener.itemListener.owner.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        neutralListener.itemListener.owner.finish();
        neutralListener.itemListener.owner.overridePendingTransition(0, 0);
        neutralListener.itemListener.owner.startActivity(intent);
    }
}
