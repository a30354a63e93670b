/*
 * Deletes a manual completely after the user agrees to remove its files: its list entry, its
 * database record, its thumbnail and the document file itself. It then restarts the activity with
 * its own intent, so onCreate rebuilds the list from the database.
 */
package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.data.Manual;

import java.io.File;

public class DeleteYesListener implements DialogInterface.OnClickListener {
    public final DeleteWarningListener warningListener;

    public DeleteYesListener(DeleteWarningListener warningListener) {
        this.warningListener = warningListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeleteConfirmListener confirm = warningListener.confirmListener;
        // The entry is removed from the adapter by value, but manuals is left unchanged, so
        // confirm.position still finds the same Manual in the steps below.
        confirm.itemListener.thumbAdapter.remove((String) confirm.itemListener.thumbAdapter.getItem(confirm.position));
        confirm.itemListener.thumbAdapter.notifyDataSetChanged();
        try {
            confirm.itemListener.dbHelper.deleteManual((Manual) confirm.itemListener.manuals.get(confirm.position));
            try {
                ShowAllDocuments.pdfPath = ((Manual) confirm.itemListener.manuals.get(confirm.position)).path;
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(confirm.itemListener.activity);
                String thumbPath = pref.getString("thumbpath", null);
                File dir = new File(thumbPath + "/Android/data/" + confirm.itemListener.activity.getPackageName() + "/thumbnails" + "/" + ShowAllDocuments.tabGroup + "/pdfs");
                // The thumbnail name follows the same rule as the click handler in
                // ShowAllDocuments: the path's hashCode plus "x150.webp", inside
                // thumbpath/Android/data/<package>/thumbnails/<tabGroup>/pdfs.
                int newThumbNo = ShowAllDocuments.pdfPath.hashCode();
                String thumbNo = String.valueOf(newThumbNo);
                File thumbFile = new File(dir, thumbNo + "x150.webp");
                thumbFile.delete();
                new File(ShowAllDocuments.pdfPath).delete();
                // Asks the media scanner to rescan the thumbnail folder after the files are
                // removed.
                confirm.itemListener.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(dir)));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                confirm.itemListener.dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            confirm.itemListener.dbHelper.close();
        }
        dialog.dismiss();
        // Finishing and restarting with the same intent keeps the tab extras, so onCreate reads
        // the same tab group again; the zero transitions and NO_ANIMATION hide the swap.
        Intent intent = confirm.itemListener.activity.getIntent();
        confirm.itemListener.activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        confirm.itemListener.activity.finish();
        confirm.itemListener.activity.overridePendingTransition(0, 0);
        confirm.itemListener.activity.startActivity(intent);
    }
}
