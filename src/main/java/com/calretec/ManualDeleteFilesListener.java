/*
 * The last step of the delete chain that starts at ManualItemLongClickListener: it reaches the
 * list state through thumbnailListener.entry.owner, removes the row from the adapter, deletes the
 * database record, then deletes the cached webp thumbnail, the PDF file and the thumbnail in the
 * Pictures folder. The record and file steps share the outer try, so a failure deleting the record
 * skips every file deletion, while a failure among the file steps leaves the record already gone.
 * In every case the screen is then restarted with its own intent.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.data.Manual;

import java.io.File;

/**
 * Deletes the entry, its pdf and its thumbnails, then restarts the activity.
 */
public class ManualDeleteFilesListener implements DialogInterface.OnClickListener {
    public final DeleteThumbnailDialogListener thumbnailListener;

     public ManualDeleteFilesListener(final DeleteThumbnailDialogListener dl) {
        this.thumbnailListener = dl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removes the entry, its pdf and its thumbnails, then restarts the activity.
        final DeleteEntryDialogListener entry = thumbnailListener.entry;
        ShowManual2 activity = entry.owner.activity;
         // The row leaves the adapter at once. The manuals list itself is left unchanged, so
         // entry.position still indexes it below.
         entry.owner.adapter.remove(entry.owner.adapter.getItem(entry.position));
        entry.owner.adapter.notifyDataSetChanged();

        try {
            entry.owner.dbHelper.deleteManual(((Manual) entry.owner.manuals.get(entry.position)));
            try {
                // Overwrites the shared static path; later readers see this deleted manual's path.
                ShowManual2.pdfPath = ((Manual) entry.owner.manuals.get(entry.position)).path;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                        (activity);
                // thumbpath holds a storage root; the thumbnails live under
                // root/Android/data/<package>/thumbnails/<manualKey>/pdfs.
                String path = sharedPreferences.getString("thumbpath", null);
                File thumbPath = new File(path + "/Android/data/" + entry.owner.activity.getPackageName()
                        + "/thumbnails/" + ShowManual2.manualKey + "/pdfs");
                // Uses the same hashCode + "x150.webp" name as ShowManual2, so the two formulas
                // must match.
                File thumbTest = new File(thumbPath, ((ShowManual2.pdfPath.hashCode()) + "x150" + ".webp"));
                // File.delete returns false rather than throwing when the file is missing, so a
                // manual without a thumbnail still goes on to its PDF.
                thumbTest.delete();
                File pdfPathDelete = new File(ShowManual2.pdfPath);
                pdfPathDelete.delete();
                // For ".../Docs/pump.pdf", fileName is "pump.pdf" and jpegFileName "pump", so the
                // Pictures file is "<manualKey> pump.webp".
                String fileName = ShowManual2.pdfPath.substring(ShowManual2.pdfPath.lastIndexOf("/") + 1);
                // A file name without a '.' makes lastIndexOf return -1 and substring throw. The
                // inner catch then skips the Pictures thumbnail but the record is already deleted.
                String jpegFileName = fileName.substring(0, fileName.lastIndexOf('.'));
                File jpegMediaPath = new File("/storage/emulated/0/Pictures/" +
                        ShowManual2.manualKey + " " + jpegFileName + ".webp");
                if (jpegMediaPath.exists()) {
                    Boolean deleteResult = ShowManual2.deleteMediaFile
                            (entry.owner.activity.getBaseContext(), jpegMediaPath);
                }
                // scan intent for the thumbnail folder (not broadcast)
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(thumbPath));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                entry.owner.dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            entry.owner.dbHelper.close();
        }
        // Dismissed before the restart, so the dialog does not outlive the finishing activity.
        dialog.dismiss();
        //   Refresh the activity
        Intent intent = entry.owner.activity.getIntent();
        entry.owner.activity.overridePendingTransition(0, 0);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        entry.owner.activity.finish();

        entry.owner.activity.overridePendingTransition(0, 0);

        // Reusing the launching intent reopens ShowManual2 with the same extras, so it shows the
        // same section.
        entry.owner.activity.startActivity(intent);
    }
}
