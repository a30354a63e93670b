/*
 * As soon as it is created, opens the system content picker for PDF files, stores one Manuals row
 * per picked file, then starts ShowManual2. It passes on the same tab texts and manual position it
 * received. It reuses the show-manual layout with its buttons hidden. The tab_group value is built
 * the way AddNote builds its key: the three tab texts joined with "-", with spaces then replaced
 * by "-".
 */
package com.calretec;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.data.AppUtils;
import app.data.ManualDbHelper;

import java.util.List;

public class AddPDF extends AppCompatActivity {

    /**
     * Defaults to 0 when the intent has no extras, and is handed on to ShowManual2.
     */
    public Integer manualPosition = 0;
    public String mainTab,middleTab,productTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_manual);
        findViewById(R.id.manualButtons).setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            manualPosition = extras.getInt("showManualPosition");
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
        }

        // Let the user pick PDF files and store each one as a manual
        registerForActivityResult(new ActivityResultContracts.GetMultipleContents(),new ActivityResultCallback<List<Uri>>() {
            @Override
            public void onActivityResult(List<Uri> uris) {
                ManualDbHelper dbhelp = new ManualDbHelper(AddPDF.this);
                String fileName,uriPathOrUrl,uriName,mPassword,path,doc_tab;
                doc_tab = mainTab+"-"+middleTab+"-"+productTab;
                doc_tab = doc_tab.replaceAll(" ","-");

                // If the user cancels, the list is empty, so no rows are written but ShowManual2
                // is still started.
                for (Uri uri : uris) {
                    // Example: "pump_manual-v2.pdf" becomes "pump manual v2.pdf", and cutting at
                    // the last dot leaves "pump manual v2".
                    fileName = AppUtils.getDisplayName(getContentResolver(),uri).replaceAll("_", " ").replaceAll("-", " ");
                    int extensionIndex = fileName.lastIndexOf('.');
                    if (extensionIndex >= 0) {
                        fileName = fileName.substring(0,extensionIndex);
                    }
                    uriPathOrUrl = uri.toString();
                    mPassword = "";
                    // The hash comes from the full URI string, so picking the same document again
                    // yields the same hash.
                    uriName = AppUtils.md5(uriPathOrUrl);
                    path = uri.getEncodedPath();

                    SQLiteDatabase db = dbhelp.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", fileName.replaceAll("'", "'"));
                    values.put("hash", uriName);
                    values.put("tab_group", doc_tab);
                    values.put("path", path);
                    values.put("password", mPassword);
                    values.put("sent", (String) null);
                    values.put("status", (String) null);
                    // insert signals failure by returning -1 instead of throwing, so the loop
                    // moves on to the next file.
                    db.insert("Manuals", null, values);
                    // Closing here means the next iteration's getWritableDatabase opens the
                    // database again.
                    db.close();

                }
                dbhelp.close();
                Intent newActivity = new Intent(AddPDF.this,ShowManual2.class);
                newActivity.putExtra("mainTabText",mainTab );
                newActivity.putExtra("middleTabText",middleTab );
                newActivity.putExtra("productTabText",productTab);
                newActivity.putExtra("showManualPosition",manualPosition);

                newActivity.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                newActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newActivity);
            }
        }).launch("application/pdf");
    }
}
