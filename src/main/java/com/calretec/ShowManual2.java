/*
 * Lists the PDF manuals filed under one main/middle/product tab combination and opens them in a
 * viewer. onCreate joins the three tab texts into a key, loads the matching .pdf rows through
 * ManualDbHelper and hands them to ThumbnailAdapter as encoded strings. A tap opens pdfviewer29 or
 * pdfviewer2 depending on API level and target SDK, and a long press goes to
 * ManualItemLongClickListener. When AppState.thumbnailState is 1, onCreate also advances
 * AppState.pdfIndex and opens that manual itself, so each creation in that state opens the next
 * one. The public statics pdfPath, pdfPassword and manualKey keep the last values set here.
 */
package com.calretec;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppState;
import app.data.AppUtils;
import app.data.Manual;
import app.data.ManualDbHelper;
import app.data.ThumbnailAdapter;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ShowManual2 extends AppCompatActivity {

    // global static variables
    public static String pdfPath;
    public static String pdfPassword;
    /**
     * Group key of the current section, shared by the database query, the thumbnail folder paths
     * and the static deleteAllManuals.
     */
    public static String manualKey;
    /**
     * Static, so when the intent has no extras it keeps the value from the previous instance; a
     * bundle that lacks the key resets it to 0.
     */
    public static Integer showManualPosition = 0;

    public ListView manualList;
    /**
     * These stay null when the intent has no extras, and manualKey then becomes "null-null-null".
     */
    public String mainTab;
    public String middleTab;
    public String productTab;
    /**
     * Used only on the newer-API branch of the add-manual menu item; its callback just logs a
     * RESULT_OK.
     */
    public ActivityResultLauncher<Intent> activityLauncher;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        android.content.SharedPreferences sharedPreferences;
        super.onCreate(savedInstanceState);
        // Launcher in place of the deprecated startActivityForResult
        activityLauncher = registerForActivityResult(new
                ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Log.d("TEST1", "TEST! here we are ");
                        }
                    }
                });
        setContentView(R.layout.activity_show_manual);
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode hides the navigation bar and lets a swipe show it briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        // The default font comes from the font_name preference and is an empty string when that
        // preference is unset.
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(sharedPreferences.getString("font_name", ""))
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(viewPumpBuilder.build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        // When unset, the toolbar uses opaque 0xFF2B6E9C; AppUtils.colorToHex turns the int into
        // the string form that Color.parseColor expects.
        toolbar.setBackgroundColor(Color.parseColor(AppUtils.colorToHex
                (sharedPreferences.getInt("toolbar_color", 0xFF2B6E9C))));
        toolbar.setAlpha(1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Full-screen mode also hides the status bar.
        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            mainTab = (String) intentExtras.get("mainTabText");
            middleTab = (String) intentExtras.get("middleTabText");
            productTab = (String) intentExtras.get("productTabText");
            // getInt returns 0 when the key is absent.
            showManualPosition = intentExtras.getInt("showManualPosition");
        }
        manualKey = (mainTab + "-" + middleTab + "-" + productTab);

        // Spaces become dashes, so "Pumps", "Small Units" and "X1" give "Pumps-Small-Units-X1".
        manualKey = manualKey.replaceAll(" ", "-");

        // the listview
        manualList = (ListView) findViewById(R.id.list_title);

        // This is for performance on sets of manuals - settings to help
        // speed up scrolling on lists
        Boolean fastscrollPDF = sharedPreferences.getBoolean("smoothscrollPDF", false);
        Boolean smoothscrollPDF = sharedPreferences.getBoolean("smoothscrollPDF", false);
        Boolean cachescrollPDF = sharedPreferences.getBoolean("cachescrollPDF", false);

        // setting the scrollfast list setting
        manualList.setFastScrollEnabled(fastscrollPDF);
        manualList.setSmoothScrollbarEnabled(smoothscrollPDF);
        manualList.setScrollingCacheEnabled(cachescrollPDF);

        // using the showManualPosition to restore last cell position
        // when activity is recreated
        manualList.post(new Runnable() {
            public void run() {
                //noinspection UnusedAssignment
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences
                                (ShowManual2.this);
                android.content.SharedPreferences.Editor editor =
                        sharedPreferences.edit();
                manualList.setSelection(showManualPosition);
            }
        });

        ManualDbHelper db = new ManualDbHelper(this);
        // DB query
        final List manuals = db.getManualsByGroupAndExt(manualKey, ".pdf");
        ArrayList<String> manualStrings = new ArrayList<>();
        final ManualDbHelper finalDb = db;
        for (int i = 0; i < manuals.size(); i++) {
            try {
                final String descTemp = ((Manual) manuals.get(i)).name;
                // After the loop, pdfPath holds the last row's path until a click or the auto-open
                // block replaces it.
                pdfPath = ((Manual) manuals.get(i)).path;
                // Each row is encoded as marker, name, second marker and path, so name "Pump A"
                // with path "/x/a.pdf" becomes "PDF!$@Pump APDF!PATH/x/a.pdf".
                manualStrings.add("PDF!$@" + descTemp + "PDF!PATH" + pdfPath);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finalDb.close();
            }
        }

        // adapter
        final ThumbnailAdapter adapter =
                new ThumbnailAdapter(getApplicationContext(), R.layout.custom_list,
                        manualStrings, manualKey);
        manualList.setAdapter(adapter);

// Scroll listener for the content, not the scrollbar
        manualList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int first, int total, int last) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }
        });

        //long click start update displayed string and the actual TABLE_MANUALS (description field).
        manualList.setOnItemLongClickListener(new ManualItemLongClickListener(this, manuals, adapter, finalDb));


        ///// OnItemClickListener in order to open the selected manual.
        AdapterView.OnItemClickListener onClick;
        onClick = new AdapterView.OnItemClickListener() {
            // Position indexes manuals directly, so a tapped row opens the manual at the same
            // index in the query result.
            @TargetApi(Build.VERSION_CODES.Q)
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                try {
                    // A failure here is only logged, and the intent then carries the pdfPath and
                    // pdfPassword left from earlier.
                    pdfPath = ((Manual) manuals.get(position)).path;
                    pdfPassword = ((Manual) manuals.get(position)).password;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Thumbnail Check, where the viewers write them
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(ShowManual2.this);
                // thumbpath defaults to null, which string concatenation turns into the text
                // "null" at the start of the path.
                String jpegDirectory = sharedPreferences.getString("thumbpath", null) + "/Android/data/com.calretec/thumbnails/";
                Integer gridHeight = Integer.parseInt(sharedPreferences.getString(
                        "icon_size", "350"));
                // Target SDK Version
                int targetSDKVersion = getApplicationContext().
                        getApplicationInfo().targetSdkVersion;
                // Only a device on Q or later whose app targets exactly Q opens pdfviewer29. An
                // API 30 device with target 30 therefore opens pdfviewer2, while the add-manual
                // item uses >= for the same kind of check.
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (targetSDKVersion == Build.VERSION_CODES.Q)) {
                    Intent showManualIntent;
                    // hierarchy for returns keystroke
                    showManualIntent = new Intent(ShowManual2.this,
                            pdfviewer29.class);
                    // These are the same extras this activity reads in onCreate.
                    showManualIntent.putExtra("mainTabText", mainTab);
                    showManualIntent.putExtra("middleTabText", middleTab);
                    showManualIntent.putExtra("productTabText", productTab);
                    showManualIntent.putExtra("showManualPosition", position);
                    // keyword
                    showManualIntent.putExtra("manualNo", "0");
                    showManualIntent.putExtra("PDFpath", pdfPath);
                    showManualIntent.putExtra("password", pdfPassword);
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    showManualIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showManualIntent);
                } else {
                    // The name is built from the path's hashCode. For example, key "Pumps-X" gives
                    // ".../Thumbnails/Pumps-X/pdfs/<hash>x150.webp". ManualDeleteFilesListener builds
                    // the same file name and must stay in step.
                    String thumbTest = jpegDirectory + manualKey + "/pdfs/" + (pdfPath.hashCode()) + "x150" + ".webp";
                    // Records in the shared AppState, as 1 or 0, whether the thumbnail file is
                    // already on disk.
                    AppState.thumbExists = new File(thumbTest).exists() ? 1 : 0;
                    try {
                        Intent showManualIntent;
                        // hierarchy for returns keystroke
                        showManualIntent =
                                new Intent(ShowManual2.this, pdfviewer2.class);
                        showManualIntent.putExtra("mainTabText", mainTab);
                        showManualIntent.putExtra("middleTabText", middleTab);
                        showManualIntent.putExtra("productTabText", productTab);
                        showManualIntent.putExtra("showManualPosition", position);
                        // keyword
                        showManualIntent.putExtra("manualNo", "0");
                        showManualIntent.putExtra("PDFpath", pdfPath);
                        showManualIntent.putExtra("password", pdfPassword);
                        showManualIntent.setFlags
                                (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(showManualIntent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        manualList.setOnItemClickListener(onClick);


        // Update thumbnails?
        if (AppState.thumbnailState == 1) {
            // triggers the item click section
            if (manualList.getCount() > 0) {
                // advance to the next manual to open
                AppState.pdfIndex++;
                String descTemp = null;
                ManualDbHelper db1 = new ManualDbHelper(this);
                try {
                    // An index past the last row throws; the error is caught and logged, and
                    // pdfPath and pdfPassword keep their earlier values.
                    int index = AppState.pdfIndex;
                    pdfPath = ((Manual) manuals.get(index)).path;
                    pdfPassword = ((Manual) manuals.get(index)).password;
                    descTemp = ((Manual) manuals.get(index)).name;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db1.close();
                }

                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowManual2.this);
                Integer gridHeight = Integer.parseInt(sharedPreferences.getString("icon_size", "350"));
                String jpegDirectory = sharedPreferences.getString("thumbpath", null) + "/Android/data/com.calretec/thumbnails/";

                // The thumbnail name is built from the hash of the pdfPath
                String thumbTest = jpegDirectory + manualKey + "/pdfs/" + (pdfPath.hashCode()) + "x150" + ".webp";
                // Target SDK Version
                int targetSDKVersion = getApplicationContext().
                        getApplicationInfo().targetSdkVersion;
                // On Q or later with a target of Q or higher, the thumbnail is looked for in
                // shared Pictures, named by key and file name. Under key "Pumps-X", the path
                // "/docs/Guide%20A.pdf" decodes to "Guide A.pdf", loses its extension, and gives
                // "/storage/emulated/0/Pictures/Pumps-X Guide A.webp".
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (targetSDKVersion >= Build.VERSION_CODES.Q)) {
                    // SDK_Version >= Q - so we do this format and different call
                    String jpegFileName = "";
                    try {
                        String manualPathDecode;
                        // URLDecoder also turns '+' into a space.
                        manualPathDecode = URLDecoder.decode(pdfPath, "UTF-8");
                        String fileName = manualPathDecode.substring((manualPathDecode.lastIndexOf("/")) + 1);
                        jpegFileName = fileName.replaceAll(".pdf", "");
                        jpegFileName = jpegFileName.replaceAll(".PDF", "");
                        thumbTest = "/storage/emulated/0/Pictures/" +
                         manualKey + " " + jpegFileName + ".webp";
                    } catch (UnsupportedEncodingException e) {
                        //noinspection CallToPrintStackTrace
                        e.printStackTrace();
                    }
                }

                // The result reflects the Pictures path on Q-or-later targets and the app
                // thumbnails folder otherwise.
                AppState.thumbExists = new File(thumbTest).exists() ? 1 : 0;

                // Same viewer choice as a tap: pdfviewer29 only when the target is exactly Q.
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (targetSDKVersion == Build.VERSION_CODES.Q)) {
                        Intent showManualIntent;
                        // hierarchy for returns keystroke
                        showManualIntent = new Intent(this,
                                pdfviewer29.class);
                        showManualIntent.putExtra("mainTabText", mainTab);
                        showManualIntent.putExtra("middleTabText", middleTab);
                        showManualIntent.putExtra("productTabText", productTab);
                        // The auto-opened index takes the place of a tapped position.
                        showManualIntent.putExtra("showManualPosition", AppState.pdfIndex);
                        // keyword
                        showManualIntent.putExtra("manualNo", "0");
                        showManualIntent.putExtra("PDFpath", pdfPath);
                        showManualIntent.putExtra("password", pdfPassword);
                        showManualIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

                        ShowManual2.this.startActivity(showManualIntent);
                } else {
                    // we are in an old version of the API, so do it this way.
                    try {
                        Intent showManualIntent;
                        // hierarchy for returns keystroke
                        showManualIntent = new Intent(this,
                                pdfviewer2.class);
                        showManualIntent.putExtra("mainTabText", mainTab);
                        showManualIntent.putExtra("middleTabText", middleTab);
                        showManualIntent.putExtra("productTabText", productTab);
                        showManualIntent.putExtra("showManualPosition", AppState.pdfIndex);
                        // Unlike the pdfviewer29 branch, no manualNo extra is set here.
                        showManualIntent.putExtra("PDFpath", pdfPath);
                        showManualIntent.putExtra("password", pdfPassword);
                        showManualIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

                        ShowManual2.this.startActivity(showManualIntent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // When the lock is set and thumbnail generation is off, turn it back on
        Boolean thumbnailAllItemsLock = sharedPreferences.
                getBoolean("thumbnailAllItemsLock", false);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        // This runs after the auto-open block, so switching state -1 back to 1 only takes effect
        // on the next creation of this activity.
        if (thumbnailAllItemsLock && (AppState.thumbnailState == -1)) {
            AppState.thumbnailState = 1;
            editor.putBoolean("thumbnailAllItems", true);
            // commit writes synchronously, so the flag is stored before onCreate returns.
            editor.commit();
        }
    } // end of onCreate

    // Options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_manual, menu);
        return true;
    }

    /**
     * Deletes every .pdf row under the static manualKey, that is, the key of the most recently
     * created ShowManual2, and then goes to MainActivity. Errors are logged, and returnToMain
     * still runs.
     */
    public static void deleteAllManuals(final ShowManual2 activity) {
        ManualDbHelper db = new ManualDbHelper(activity);
        ArrayList<String> manualStrings = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.item_list, manualStrings);
        try {
            db.deleteByGroupAndShortSuffix(manualKey, ".pdf");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        //refreshing activity:
        activity.returnToMain();
    }

    //if you back back all the way to the main tabs
    @Override
    public void onBackPressed() {
        // super is not called, so back always starts MainActivity with CLEAR_TOP instead of just
        // popping this activity.
        returnToMain();
        ActivityHelper.onBackNavigation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // ADD Manual item
        if (id == R.id.addmanual) {
            // TARGET SDK Version - 29-30 - Storage Rules:
            int targetSDKVersion = getApplicationContext().
                    getApplicationInfo().targetSdkVersion;
            // Q or later with a target of Q or higher uses AddPDF through activityLauncher; all
            // other cases start AddManual with NO_HISTORY and NEW_TASK.
            if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (targetSDKVersion >= Build.VERSION_CODES.Q)) {
          Intent addManualPdfIntent = new Intent(this, AddPDF.class);
                addManualPdfIntent.putExtra("showManualPosition", showManualPosition);
                addManualPdfIntent.putExtra("mainTabText", mainTab);
                addManualPdfIntent.putExtra("middleTabText", middleTab);
                addManualPdfIntent.putExtra("productTabText", productTab);
                activityLauncher.launch(addManualPdfIntent);
            } else {
                // Non SDK_VERSON >= 29 so we fall through to old code
                Intent addManualPdfIntent = new Intent(this, AddManual.class);
                addManualPdfIntent.putExtra("showManualPosition", showManualPosition);
                addManualPdfIntent.putExtra("mainTabText", mainTab);
                addManualPdfIntent.putExtra("middleTabText", middleTab);
                addManualPdfIntent.putExtra("productTabText", productTab);
                addManualPdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(addManualPdfIntent);
            }
            return true;
        }
        // DELETE Manual item
        if (id == R.id.emptymanual) {
            // The first dialog confirms the delete, and the second asks whether to keep
            // thumbnails. "No" deletes the section's thumbnail folder and then the rows, while
            // "Yes" deletes only the rows.
            new AlertDialog.Builder(this)
                    .setTitle("Delete all Manual entries in this section? \n\r(This action cannot be undone)")
                    .setMessage("Are you sure?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, int whichButton) {
                            new AlertDialog.Builder(ShowManual2.this)
                                    .setTitle("Delete all thumbnails in this section? \n\r(This action cannot be undone)")
                                    .setMessage("Deleting Manuals, Do you want to keep the thumbnails ?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                                                    (ShowManual2.this);
                                            String path = sharedPreferences.getString("thumbpath", null);
                                            // Same thumbpath +
                                            // /Android/data/<package>/thumbnails/<key>/pdfs/
                                            // layout that the tap handler checks; here the package
                                            // comes from getPackageName.
                                            AppUtils.deleteRecursively(new File(path + "/Android/data/" + getPackageName()
                                                    + "/thumbnails/" + manualKey + "/pdfs/"));
                                            deleteAllManuals(ShowManual2.this);
                                        }
                                    })
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            deleteAllManuals(ShowManual2.this);
                                        }
                                    })
                                    .show();
                        }
                    })
                    .setNegativeButton("No", null).show();
            return true;
            // HOME Menu Item goes to tabs
        }
        // The back item takes the same path as the hardware back key.
        if (id == R.id.back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Removes the MediaStore entry of a file; returns true when the file no longer exists.
    public static boolean deleteMediaFile(Context cxt, File file) {
        String where = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        ContentResolver contentResolver = cxt.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, where, selectionArgs);
        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
        }
        return !file.exists();
    }

    /**
     * Method to start the new Activity: MainActivity
     */
    public final void returnToMain() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task; the tab
        // texts go along as the same extras this activity received.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivity.putExtra("mainTabText", mainTab);
        mainActivity.putExtra("middleTabText", middleTab);
        mainActivity.putExtra("productTabText", productTab);
        startActivity(mainActivity);
    }

    /////////////////////////////////////////////////////////////////
    // The keyword title buttons for handling setoncllicklisteners()
    // one for return to main tabs
    public void goToHome(View view) {
        // Unlike returnToMain, this sets no CLEAR_TOP and passes no tab extras.
        Intent showManualIntent = new Intent(this, MainActivity.class);
        showManualIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(showManualIntent);
    }

    // The Delete Selected Manual Button
    public void goToEmptyManual(View view) {
        // The button version of the emptymanual menu item, with the same two-step dialog and the
        // same deletions.
        new AlertDialog.Builder(this)
                .setTitle("Delete all Manual entries in this section? \n\r(This action cannot be undone)")
                .setMessage("Are you sure?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int whichButton) {
                        new AlertDialog.Builder(ShowManual2.this)
                                .setTitle("Delete all thumbnails in this section? \n\r(This action cannot be undone)")
                                .setMessage("Deleting Manuals, Do you want to keep the thumbnails ?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                                                (ShowManual2.this);
                                        String path = sharedPreferences.getString("thumbpath", null);
                                        AppUtils.deleteRecursively(new File(path + "/Android/data/" + getPackageName()
                                                + "/thumbnails/" + manualKey + "/pdfs/"));
                                        deleteAllManuals(ShowManual2.this);
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        deleteAllManuals(ShowManual2.this);
                                    }
                                })
                                .show();
                    }
                })
                .setNegativeButton("No", null).show();
    }

    // The Add Manual to list line
    public void goToAddManual(View view) {
        // Always opens AddPDF, whatever the API level, unlike the add-manual menu item.
        Intent addManualPdfIntent = new Intent(this, AddPDF.class);
        addManualPdfIntent.putExtra("showManualPosition", showManualPosition);
        addManualPdfIntent.putExtra("mainTabText", mainTab);
        addManualPdfIntent.putExtra("middleTabText", middleTab);
        addManualPdfIntent.putExtra("productTabText", productTab);
        // No NO_HISTORY: AddPDF would be finished under its file picker and never get the picks.
        addManualPdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(addManualPdfIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
