package com.calretec;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Final step when the user also wants the thumbnail removed. It drops the list entry, the database
 * row and the thumbnail file, then restarts the activity. parent.parent.parent reaches the
 * KeywordItemLongClickListener.
 */
public class ConfirmThumbnailDeleteListener implements DialogInterface.OnClickListener {
    public final KeywordDeleteThumbnailListener parent;

    public ConfirmThumbnailDeleteListener(KeywordDeleteThumbnailListener parent) {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Remove the entry from the list.
        parent.parent.parent.adapter.remove(parent.parent.parent.adapter.getItem(parent.parent.position));
        parent.parent.parent.adapter.notifyDataSetChanged();

        //database operation
        try {
            parent.parent.parent.dbHelper.deleteManual(parent.parent.parent.manuals.get(parent.parent.position));

            // Delete thumbnail for removed manual record.
            try {
                keywordSearch.pdfPath = parent.parent.parent.manuals.get(parent.parent.position).getPdfPath();
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.parent.parent.activity);
                final String thumbLocation = prefs.getString("thumbpath", null);
                final File folder = new File(thumbLocation + "/Android/data/com.calretec/thumbnails/" + keywordSearch.tabGroup + "/pdfs");
                // Uses the same hashCode plus "x150.webp" naming scheme that is used when a manual
                // is opened.
                final String inFileName = keywordSearch.pdfPath.hashCode() + "x150.webp";
                final File file = new File(folder, inFileName);
                // The result is ignored, so a thumbnail that is already missing is not treated as
                // an error.
                file.delete();

                //refresh gallery view
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(folder));
                parent.parent.parent.activity.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //close database connection
                parent.parent.parent.dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //close database connection
            parent.parent.parent.dbHelper.close();
        }
        dialog.dismiss();
        // Restarting with the same intent reruns the same keyword search. The zero transitions and
        // NO_ANIMATION hide the restart.
        final Intent intent2 = parent.parent.parent.activity.getIntent();
        parent.parent.parent.activity.overridePendingTransition(0, 0);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        parent.parent.parent.activity.finish();
        parent.parent.parent.activity.overridePendingTransition(0, 0);
        parent.parent.parent.activity.startActivity(intent2);
    }
}
