/*
 * onCreate reads the section and list position from the intent extras, then hands control to
 * pickVideos, whose chooser callbacks store each chosen file with addVideo and end in
 * returnToList. Both the done and the cancel path reach returnToList, so this screen always closes
 * itself. The tab texts serve only to build tab_group and to pass back unchanged, and AddVideo29
 * replaces pickVideos while reusing the storing and returning steps.
 */
package com.calretec;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.data.ManualDbHelper;

import com.codekidlabs.storagechooser.StorageChooser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick .mp4 files through the storage chooser and stores one "Manuals" row per file
 * under the current tab group, then opens ShowVideo2.
 */
public class AddVideo extends AppCompatActivity {

    /**
     * Stays 0 when the activity starts without extras, and is then passed to ShowVideo2 as 0.
     */
    public Integer manualPosition = 0;
    public String mainTab,middleTab,productTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras the tab texts stay null, and string concatenation turns each into "null"
        // in tab_group.
        if (extras != null) {
            manualPosition = extras.getInt("showManualPosition");
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
        }
        // No layout is set, so the chooser is the only thing the user sees on this screen.
        pickVideos();
    }

    /** Multi-select chooser limited to "mp4"; the file path is both hash and path, as in AddManual. */
    public void pickVideos() {
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        theme.setScheme(getResources().getIntArray(R.array.paranoid_theme));
        StorageChooser chooser = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
                .customFilter(Collections.singletonList("mp4")).setTheme(theme).build();
        chooser.setOnMultipleSelectListener(new StorageChooser.OnMultipleSelectListener() {
            @Override
            public void onDone(ArrayList<String> paths) {
                for (String path : paths) {
                    // "/sdcard/Movies/pump-start_guide.mp4" gives "pump start guide".
                    String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
                    // Each of -, _ and %20 becomes a space in the name only; hash and path keep
                    // the raw path.
                    addVideo(name.replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " "), path, path);
                }
                returnToList();
            }
        });
        chooser.setOnCancelListener(new StorageChooser.OnCancelListener() {
            @Override
            public void onCancel() {
                returnToList();
            }
        });
        chooser.show();
    }

    /** Stores one video row; the group is "Main A", "Mid", "Prod" → "Main-A-Mid-Prod", as the PDF adds store it. */
    public void addVideo(String name, String hash, String path) {
        // A helper and connection are opened and closed per row, so picking five files opens the
        // database five times.
        ManualDbHelper dbhelp = new ManualDbHelper(this);
        SQLiteDatabase db = dbhelp.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("hash", hash);
        values.put("tab_group", (mainTab + "-" + middleTab + "-" + productTab).replaceAll(" ", "-"));
        values.put("path", path);
        values.put("password", "");
        values.put("sent", (String) null);
        values.put("status", (String) null);
        db.insert("Manuals", null, values);
        db.close();
        dbhelp.close();
    }

    /** Opens ShowVideo2 on the same section and position. */
    public void returnToList() {
        Intent newActivity = new Intent(this, ShowVideo2.class);
        newActivity.putExtra("mainTabText", mainTab);
        newActivity.putExtra("middleTabText", middleTab);
        newActivity.putExtra("productTabText", productTab);
        newActivity.putExtra("showManualPosition", manualPosition);
        // With NO_HISTORY, ShowVideo2 is removed from the back stack once the user leaves it.
        newActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newActivity);
        // finish closes this screen, so back from ShowVideo2 does not reopen the chooser.
        finish();
    }
}
