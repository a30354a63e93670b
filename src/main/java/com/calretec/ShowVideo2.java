/*
 * Activity that lists the video records of one section. The section key tabGroup is built from
 * three tab texts passed as intent extras. onCreate loads the matching Manuals rows into Manual
 * objects and gives marker-joined strings to a ThumbnailAdapter. It wires a click handler that
 * opens local files in a video viewer and links in a web browser. It also wires a long-click
 * listener that shares the record list, the adapter and the database helper. The static tabGroup
 * and videoPath are also read or written by the delete listeners. Bulk deletion goes through two
 * dialogs into deleteAllEntries, which restarts the activity to reload the list.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.data.AppUtils;
import app.data.Manual;
import app.data.ManualDbHelper;
import app.data.ThumbnailAdapter;

import app.util.StringUtils;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowVideo2  extends AppCompatActivity {
    /**
     * Set in onCreate. For example, tabs "Main Tab", "Mid" and "Prod" give "Main-Tab-Mid-Prod". It
     * serves both as the tab_group query value and as a folder name under the thumbnail directory.
     */
    public static String tabGroup;
    public ListView listView;
    public String mainTabText, middleTabText, productTabText;
    /**
     * Overwritten by each pass of the list-building loop, by each item click and by the thumbnail
     * delete listener. Between those events it just holds the path of whichever video was touched
     * last.
     */
    public static String videoPath;
    /**
     * Being static, it keeps the value from an earlier instance when the intent carries no extras,
     * instead of resetting to 0.
     */
    public static Integer manualPosition = 0;

    /**
     * Asks the helper to delete this section's entries with the suffix ".mp4", then restarts the
     * activity with its own intent. onCreate therefore runs again with the same section extras and
     * rebuilds the list. The helper is closed in finally, and a failed delete is only printed, so
     * the restart happens in every case.
     */
    public static void deleteAllEntries(ShowVideo2 activity) {
        ManualDbHelper dbHelper = new ManualDbHelper(activity);
        final List<String> manualDescriptions = new ArrayList<>();
        final ArrayAdapter listViewAdapter = new ArrayAdapter<>(activity, R.layout.item_list, manualDescriptions);
        try
        {
            dbHelper.deleteByGroupAndShortSuffix(tabGroup, ".mp4");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }

        // overridePendingTransition(0, 0) around finish, together with FLAG_ACTIVITY_NO_ANIMATION,
        // makes the reload happen without a visible transition.
        Intent intent = activity.getIntent();
        activity.overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0,0);
        activity.startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        // Runs the shared back handling, then opens the main screen instead of calling super.
        // goToHome ignores the view it receives, so a null focus is harmless.
        ActivityHelper.handleBackPressed();
        goToHome(getCurrentFocus());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_manual);
        // Hides the navigation bar. With IMMERSIVE_STICKY, a swipe shows the bar only briefly
        // before it hides again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        SharedPreferences pdfSharedPref = PreferenceManager.getDefaultSharedPreferences(ShowVideo2.this);
        /*Set the custom font through calligraphy*/
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        // The "font_name" preference, with an empty default, is turned into a Calligraphy config.
        // ViewPump applies it to views inflated through contexts wrapped by attachBaseContext.
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(StringUtils.buildFontConfig(pdfSharedPref, "font_name", "", new CalligraphyConfig.Builder(), R.attr.fontPath)));
        ViewPump.init(viewPumpBuilder.build());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);




        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // applyToolbarColor colors the toolbar from "toolbar_color", with 0xFF2B6E9C as the
        // default, and returns an alpha. Any value below 0.2 is raised to 0.2 so a nearly
        // transparent color still leaves the toolbar visible.
        float alphaValue = StringUtils.applyToolbarColor(pdfSharedPref, "toolbar_color", 0xFF2B6E9C, toolbar);
        if (alphaValue < 0.2) toolbar.setAlpha(0.2f);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        Bundle bundle = getIntent().getExtras();
        // Without extras, the three tab texts stay null and tabGroup becomes "null-null-null".
        // manualPosition also keeps its earlier static value.
        if (bundle != null) {
            mainTabText = (String) bundle.get("mainTabText");
            middleTabText = (String) bundle.get("middleTabText");
            productTabText = (String) bundle.get("productTabText");
            manualPosition = bundle.getInt("showManualPosition", 0);

        }
        tabGroup = mainTabText + "-" + middleTabText + "-" + productTabText;
        // Replace spaces with dashes
        tabGroup = tabGroup.replaceAll(" ", "-");

        listView = (ListView) findViewById(R.id.list_title);
        Boolean allowfastscrolldefvalue = false;
        Boolean allowsmoothscrolldefvalue = false;
        Boolean allowscrollcachedefvalue = false;
        Boolean allowfastscroll = false;
        Boolean allowsmoothscroll = false;
        Boolean allowscrollcache = false;
        // Each scroll option falls back to false when its preference key is absent.
        allowfastscroll = pdfSharedPref.getBoolean("smoothscrollPDF", allowfastscrolldefvalue);
        allowsmoothscroll = pdfSharedPref.getBoolean("smoothscrollPDF", allowsmoothscrolldefvalue);
        allowscrollcache = pdfSharedPref.getBoolean("cachescrollPDF", allowscrollcachedefvalue);
        listView.setFastScrollEnabled(allowfastscroll);
        listView.setSmoothScrollbarEnabled(allowsmoothscroll);
        listView.setScrollingCacheEnabled(allowscrollcache);


        final ManualDbHelper dbHelper = new ManualDbHelper(this);
        /*Retrieve all video records of this section, ordered by name*/
        String selectQuery = "SELECT  * FROM Manuals WHERE tab_group=?" + " " +
                "and (substr(path, -4)=?" + " or hash like " + "'%WEBLINK%')" + " order by " + "name" + " ASC";
        final List<Manual> manuals = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The query keeps this section's rows whose path ends in ".mp4" or whose hash contains
        // WEBLINK, sorted by name. substr(path, -4) takes the last four characters, so
        // "/x/clip.mp4" yields ".mp4". tabGroup and ".mp4" fill the two placeholders in order.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tabGroup, ".mp4"});
        // moveToFirst is false for an empty result, so the loop is skipped and the list stays
        // empty.
        if (cursor.moveToFirst()) {
            do {
                Manual manual = new Manual();
                // SELECT * returns columns in table order, so indices 0 to 7 assume that order
                // matches the fields set here. The id is read as text and parsed, so a non-numeric
                // value throws NumberFormatException.
                manual.id = Integer.parseInt(cursor.getString(0));
                manual.description = cursor.getString(1);
                manual.tabGroup = cursor.getString(2);
                manual.hash = cursor.getString(3);
                manual.path = cursor.getString(4);
                manual.title = cursor.getString(5);
                manual.extra = cursor.getString(6);
                manual.type = cursor.getString(7);
                // Adding video entry to list
                manuals.add(manual);
            } while (cursor.moveToNext());
        }
        // The Manual objects hold copied values, so closing the cursor and database here leaves
        // the list usable.
        cursor.close();
        db.close();
        /*Load the listview with video records*/
        List<String> listView1 = new ArrayList<>();
        List<Integer> manualID = new ArrayList<>();

        for (Manual manual : manuals) {
            videoPath = manual.path;
            // Each row becomes one string of the form "VID!$@" + description + "VID!PATH" + path,
            // e.g. "VID!$@IntroVID!PATH/sdcard/clip.mp4". The strings are added in the same order
            // as manuals, so one list position indexes both.
            listView1.add(StringUtils.newBuilder("VID!$@").append(manual.description).append("VID!PATH").append(videoPath).toString());
            manualID.add(manual.id);
            dbHelper.close();
        }
        // The adapter also receives tabGroup along with the row strings.
        final ThumbnailAdapter adapter = new ThumbnailAdapter(this, R.layout.custom_list, listView1, tabGroup);
        listView.setAdapter(adapter);
        // Restores the position carried by "showManualPosition", the same key the viewers and add
        // screens are given.
        listView.setSelection(manualPosition);

        // The long-click listener shares manuals, the adapter and this helper. The rename and
        // delete listeners reach all three through it. A position taken from a long click
        // therefore indexes both manuals and the adapter until the activity restarts.
        listView.setOnItemLongClickListener(new VideoItemLongClickListener(this, manuals, adapter, dbHelper));

        /*Open the selected video*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // If position is outside manuals, the exception is only printed and videoPath
                // keeps its earlier value.
                try {
                    videoPath = manuals.get(position).path;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                final String TABGROUP = tabGroup;
                // Local files open in a video viewer, web links in the browser
                if (!(videoPath.toLowerCase().contains("http") || videoPath.toLowerCase().contains("://"))) {
                    int targetSdkVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;
                    final int DEVICE_VERSION = Build.VERSION.SDK_INT;
                    // videoviewer29 is chosen only when the device runs Android 10 or later and
                    // the app targets exactly API 29. For example, an app targeting 30 on an
                    // Android 11 device uses videoviewer.
                    if(DEVICE_VERSION >= Build.VERSION_CODES.Q /*Android 10 +*/ && targetSdkVersion == Build.VERSION_CODES.Q)
                    {
                        Intent intent = new Intent(ShowVideo2.this, videoviewer29.class);
                        // The file path travels under "PDFpath", with the three tab texts and the
                        // clicked position, so the section and list position can be rebuilt.
                        intent.putExtra("PDFpath", videoPath);
                        intent.putExtra("mainTabText", mainTabText);
                        intent.putExtra("middleTabText", middleTabText);
                        intent.putExtra("productTabText", productTabText);
                        intent.putExtra("showManualPosition", position);
                        // NO_HISTORY keeps the viewer out of the back stack once the user leaves
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else
                    {
                        try
                        {
                            Intent intent = new Intent(ShowVideo2.this, videoviewer.class);
                            intent.putExtra("PDFpath", videoPath);
                            intent.putExtra("mainTabText", mainTabText);
                            intent.putExtra("middleTabText", middleTabText);
                            intent.putExtra("productTabText", productTabText);
                            intent.putExtra("showManualPosition", position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Intent intent = new Intent(ShowVideo2.this, WebVideoBrowser.class);
                    // A link travels under the "www" key instead of "PDFpath".
                    intent.putExtra("www", videoPath);
                    intent.putExtra("mainTabText", mainTabText);
                    intent.putExtra("middleTabText", middleTabText);
                    intent.putExtra("productTabText", productTabText);
                    intent.putExtra("showManualPosition", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

    }
    /*To Delete files from phone gallery*/
    public static boolean deleteMediaEntry(Context context, File file) {
        // Deletes MediaStore rows on the external volume whose DATA column equals the file's
        // absolute path, and retries once if the file still exists. The result reports whether the
        // file is gone from disk, not whether a row was removed.
        String[] filesToSearch = {file.getAbsolutePath()};
        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(baseUri, MediaStore.Files.FileColumns.DATA + "=?", filesToSearch);
        if (file.exists()) {
        contentResolver.delete(baseUri, MediaStore.Files.FileColumns.DATA + "=?", filesToSearch);
        }
        return !file.exists();
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation, so the Calligraphy
        // font applies to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Go to Add Video Page
    public void goToAddManual(View v) {
        // Always opens AddVideo, unlike the add menu item, which picks AddVideo29 on Android 10
        // for apps targeting API 29.
        Intent intent = new Intent(ShowVideo2.this, AddVideo.class);
        intent.putExtra("showManualPosition", manualPosition);
        intent.putExtra("mainTabText", mainTabText);
        intent.putExtra("middleTabText", middleTabText);
        intent.putExtra("productTabText", productTabText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Delete all videos of this section
    public void goToEmptyManual(View v) {

        // Two-step confirmation. In the second dialog, "No" (do not keep) deletes the section's
        // thumbnail folder and "Yes" keeps it. Both answers then remove the section's .mp4 records
        // through deleteAllEntries.
        new AlertDialog.Builder(this)
                .setTitle("Delete all video entries in this section? \n\r(This action cannot be undone)")
                .setMessage("Are you sure?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Only Yes in the first dialog opens the second one. The first dialog's No has
                    // no listener and simply closes it.
                    public void onClick(DialogInterface dialog, int which) {



                        new AlertDialog.Builder(ShowVideo2.this)
                                .setTitle("Delete all thumbnails in this section? \n\r(This action cannot be undone)")
                                .setMessage("Deleting Videos, Do you want to keep the thumbnails ?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Delete thumbnails
                                        String thumbUri = PreferenceManager.getDefaultSharedPreferences(ShowVideo2.this).getString("thumbpath", null);
                                        // With "thumbpath" set to "/storage/emulated/0", this
                                        // gives
                                        // /storage/emulated/0/Android/data/<package>/thumbnails/<tabGroup>/videos/.
                                        File fileold = new File(StringUtils.concatToBuilder(thumbUri, "/Android/data/").append(getPackageName()).append("/thumbnails/").append(tabGroup).append("/videos/").toString());
                                        // Removes the section's whole thumbnail folder, not single
                                        // files, before the records are deleted.
                                        AppUtils.deleteRecursively(fileold);
                                        // Now delete database entries
                                        deleteAllEntries(ShowVideo2.this);
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Keep thumbnails, delete database entries
                                        deleteAllEntries(ShowVideo2.this);
                                    }
                                })
                                .show();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // Go to main menu
    public void goToHome(View v) {

        // The main screen is started with NO_HISTORY and NEW_TASK, and this activity is not
        // finished here.
        Intent intent = new Intent(ShowVideo2.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the emptyvideo, addvideo and back items handled below.
        getMenuInflater().inflate(R.menu.menu_show_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Runs the same two-dialog flow as goToEmptyManual and consumes the event.
        if (itemId == R.id.emptyvideo) {
            new AlertDialog.Builder(this)
                    .setTitle("Delete all video entries in this section? \n\r(This action cannot be undone)")
                    .setMessage("Are you sure?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new AlertDialog.Builder(ShowVideo2.this)
                                    .setTitle("Delete all thumbnails in this section? \n\r(This action cannot be undone)")
                                    .setMessage("Deleting Videos, Do you want to keep the thumbnails ?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Delete thumbnails
                                            String thumbUri = PreferenceManager.getDefaultSharedPreferences(ShowVideo2.this).getString("thumbpath", null);
                                            // Same folder as in goToEmptyManual: thumbpath, then
                                            // Android/data/<package>/thumbnails/<tabGroup>/videos/.
                                            File fileold = new File(StringUtils.concatToBuilder(thumbUri, "/Android/data/").append(getPackageName()).append("/thumbnails/").append(tabGroup).append("/videos/").toString());
                                            AppUtils.deleteRecursively(fileold);
                                            // Now delete database entries
                                            deleteAllEntries(ShowVideo2.this);
                                        }
                                    })
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Keep thumbnails, delete database entries
                                            deleteAllEntries(ShowVideo2.this);
                                        }
                                    })
                                    .show();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            return true;
        }
        if (itemId == R.id.addvideo) {
                        // Same version test as the item click: AddVideo29 only on Android 10 or
                        // later when the target is exactly API 29. That intent gets no flags, so
                        // AddVideo29 stays in the back stack, unlike AddVideo.
                        int targetSdkVersion = 0;
                        targetSdkVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;
                        final int DEVICE_VERSION = Build.VERSION.SDK_INT;
                        //For AddVideo29 Mode
                        if(DEVICE_VERSION >= Build.VERSION_CODES.Q /*Android 10 +*/ && targetSdkVersion == Build.VERSION_CODES.Q)
                        {
                            Intent intent = new Intent(ShowVideo2.this, AddVideo29.class);
                            intent.putExtra("showManualPosition", manualPosition);
                            intent.putExtra("mainTabText", mainTabText);
                            intent.putExtra("middleTabText", middleTabText);
                            intent.putExtra("productTabText", productTabText);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(ShowVideo2.this, AddVideo.class);
                            intent.putExtra("showManualPosition", manualPosition);
                            intent.putExtra("mainTabText", mainTabText);
                            intent.putExtra("middleTabText", middleTabText);
                            intent.putExtra("productTabText", productTabText);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
            return true;
        }
        if (itemId == R.id.back) {
            // Goes through onBackPressed, so this item also ends on the main screen.
            onBackPressed();
            return true;
        }
        // Any other item, including the up arrow enabled in onCreate, goes to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
