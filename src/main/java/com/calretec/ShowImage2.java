/*
 * Lists the images saved for one tab group and lets the user open, add, screenshot or bulk-delete
 * them. onCreate builds a group key from three tab texts passed as extras and loads the matching
 * jpg_images rows into a records list. It then feeds a parallel list of encoded strings to
 * ThumbnailAdapter, so one list position indexes both lists. Item clicks open a viewer, long
 * presses go to ImageItemLongClickListener, and menu items or button handlers start import
 * screens, save a thumbnail or clear the group. Static fields hold the group key and paths so the
 * static deleteAllEntries can read them.
 */
package com.calretec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StringUtils;

import app.data.AppUtils;
import app.data.ImageDbHelper;
import app.data.ImageRecord;
import app.data.ThumbnailAdapter;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShowImage2 extends AppCompatActivity {
    /**
     * Static and overwritten for each loaded record, so after onCreate it holds the path of the
     * last row by name, which saveThumbnail hashes for its file name.
     */
    public static String imagePath ="";

    /**
     * Group key of the form main-middle-product with spaces turned into dashes; it is static so
     * deleteAllEntries and the dialog callbacks see the current group.
     */
    public static String tabGroup;
    public static String clickedImagePath;
    public ListView listView;
    /**
     * List position taken from the "showManualPosition" extra and passed on to child screens so
     * they can come back to the same row.
     */
    public static Integer manualPosition =0;
    public String mainTab;
    public String middleTab;
    public String productTab;
    /**
     * Set once in onCreate; only the addimage menu item on Android 10+ targets uses it.
     */
    public ActivityResultLauncher<Intent> importLauncher;

    public ShowImage2() {
        new ImageDbHelper(this);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_images);

        View decorView = getWindow().getDecorView();
        // Hide the navigation bar in sticky immersive mode.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ViewPump.Builder builder = ViewPump.builder();
        // Font from the preferences applied through a Calligraphy interceptor
        CalligraphyConfig config = StringUtils.buildFontConfig(sharedPreferences, "font_name", "",
                new CalligraphyConfig.Builder(), R.attr.fontPath);
        builder.addInterceptor(new CalligraphyInterceptor(config));
        // Views inflated through the context wrapped in attachBaseContext pass through this font
        // interceptor.
        ViewPump.init(builder.build());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        int defaultColor =  -13930852;
        // applyToolbarColor colours the toolbar from the "toolbar_color" preference and returns an
        // alpha; any value below 0.2 is raised to 0.2 so the bar stays visible.
        float alphaTemp = StringUtils.applyToolbarColor(sharedPreferences, "toolbar_color", defaultColor, toolbar);
        if ( alphaTemp < 0.2) {
            toolbar.setAlpha((float) 0.2);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Without extras the three tab fields stay null and manualPosition keeps its earlier
        // static value, so the key becomes "null-null-null".
        final Bundle extras = getIntent().getExtras();
        if (extras!= null){
            manualPosition = extras.getInt("showManualPosition",0);
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
        }


        // Example: "Front Desk", "Shelf", "A 1" gives "Front-Desk-Shelf-A-1", the value matched
        // against tab_group.
        tabGroup = mainTab + "-" + middleTab + "-" +productTab;
        tabGroup = tabGroup.replaceAll(" ","-");

        listView = (ListView) findViewById(R.id.list_title);

        Boolean smoothscrollPDF = sharedPreferences.getBoolean("smoothscrollPDF", false);
        Boolean smoothscrollbarPDF = sharedPreferences.getBoolean("smoothscrollPDF", false);
        Boolean cachescrollPDF = sharedPreferences.getBoolean("cachescrollPDF", false);
        listView.setFastScrollEnabled(smoothscrollPDF);
        listView.setSmoothScrollbarEnabled(smoothscrollbarPDF);
        listView.setScrollingCacheEnabled(cachescrollPDF);


        ImageDbHelper db = new ImageDbHelper(this);

        final List<ImageRecord> records = new ArrayList<ImageRecord>();

        // Sorting by name fixes the order of records, and listItems is built in that same order,
        // so the click and long-click handlers can index records by adapter position.
        String selectQuery = "SELECT  * FROM jpg_images WHERE tab_group=? order by name ASC";
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{tabGroup});
        if (cursor.moveToFirst()) {
            do {
                ImageRecord record = new ImageRecord();
                // Columns are read by index from SELECT *, so this mapping depends on the table's
                // column order; the id is read as text and then parsed.
                record.id = Integer.parseInt(cursor.getString(0));
                record.title = cursor.getString(1);
                record.productGroup = cursor.getString(2);
                record.group = cursor.getString(3);
                record.path = cursor.getString(4);
                record.description = cursor.getString(5);
                record.sent = cursor.getString(6);
                record.status = cursor.getString(7);
                records.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();


        ArrayList<String> listItems = new ArrayList<String>();
        for (ImageRecord rec : records) {
            imagePath = rec.path;
            String title = rec.title;
            String notes = rec.description;
            if (notes==null){
                notes="No Description";
            }
            // Each entry packs the note and path into one string with two markers: note "Front
            // view" and path "/p/a.jpg" give "IMG!$@Front viewIMG!PATH/p/a.jpg". A null note
            // becomes "No Description".
            listItems.add("IMG!$@"+notes+"IMG!PATH" + imagePath);
        }

        db.close();

        ThumbnailAdapter adapter = new ThumbnailAdapter(this, R.layout.custom_list, listItems, tabGroup);

        listView.setAdapter(adapter);
        listView.setSelection(manualPosition);
        // The long-click listener shares records and adapter, so the dialogs it opens can edit or
        // delete the entry at the pressed position.
        listView.setOnItemLongClickListener(new ImageItemLongClickListener(this, records, adapter));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    // The path goes into the static clickedImagePath; if this lookup throws, the
                    // exception is printed and the field keeps its earlier value.
                    clickedImagePath = records.get(position).path;
                    String Description = records.get(position).description;
                    String Title = records.get(position).title;
                    String ProductGroup = records.get(position).productGroup;


                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent intent;
                Context context = getApplicationContext();
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                int targetSdkVersion = applicationInfo.targetSdkVersion;

                // On Android 10+ with a target SDK of exactly 10, ShowImageFile29 opens without a
                // file check. In every other case File.canRead is checked first, and an unreadable
                // file stops with a toast before ShowImageFile2 would start.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q  && targetSdkVersion == android.os.Build.VERSION_CODES.Q) {
                    intent = new Intent(ShowImage2.this, ShowImageFile29.class);
                }
                else {
                    File checkFile = new File(clickedImagePath);
                    if (!checkFile.canRead()) {
                        Toast.makeText(ShowImage2.this, "File missing, unable to locate file", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    intent = new Intent(ShowImage2.this, ShowImageFile2.class);
                }

                intent.putExtra("imagePath", clickedImagePath);
                intent.putExtra("mainTabText", mainTab);
                intent.putExtra("middleTabText", middleTab);
                intent.putExtra("productTabText", productTab);
                intent.putExtra("showManualPosition", position);
                // With NO_HISTORY the viewer is not kept on the back stack once the user leaves
                // it; the position extra lets it return to the same row.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(intent);

            }
        });

        // Registered here, before the activity starts; the addimage menu item launches it.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ActivityResultCallback<ActivityResult> uriCallback = new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
               // Only RESULT_OK is handled, and only by writing a debug log; the list is not
               // reloaded here.
               if (result.getResultCode() == Activity.RESULT_OK) {
                   Log.d("TEST1", "TEST! here we are ");
               }
            }
        };
        importLauncher = registerForActivityResult(contract, uriCallback);
    }




    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity,
        // applying the font set up in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Two chained dialogs: the first confirms deleting all entries, the second asks whether to
        // keep thumbnails. "No" deletes the group's thumbnail folder and then the entries, and
        // "Yes" deletes only the entries; both end in deleteAllEntries.
        if (id == R.id.emptyimage) {
            new AlertDialog.Builder(this)
                    .setTitle("Delete all image entries in this section? \n\r(This action cannot be undone)")
                    .setMessage("Are you sure?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new AlertDialog.Builder(ShowImage2.this)
                                    .setTitle("Delete all thumbnails in this section? \n\r(This action cannot be undone)")
                                    .setMessage("Deleting Images, Do you want to keep the thumbnails ?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowImage2.this);
                                            String thumbpath = sharedPreferences.getString("thumbpath", null);
                                            // Same folder layout saveThumbnail writes to: the
                                            // thumbpath preference, then
                                            // /Android/data/<package>/thumbnails/<group>/images/.
                                            File dir = new File(thumbpath+"/Android/data/" + getPackageName()+"/thumbnails/"+tabGroup+"/images/");
                                            AppUtils.deleteRecursively(dir);


                                            deleteAllEntries(ShowImage2.this);

                                        }
                                    })
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            deleteAllEntries(ShowImage2.this);

                                        }
                                    }).show();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            return true;
        }
        // Captures the displayimages view through its drawing cache and saves it as a thumbnail,
        // overwriting any existing file. There is no return here, so control passes the remaining
        // checks and ends in the super call.
        if (id == R.id.screenshot) {
            // Save image

            View view = findViewById(R.id.displayimages);
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            String thumbpath = sharedPreferences.getString("thumbpath", null);
            File imagefile = new File(imagePath);


            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();


            saveThumbnail(bitmap,true);
        }
        if (id == R.id.addimage) {


            Context context = getApplicationContext();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int targetSdkVersion = applicationInfo.targetSdkVersion;

            // Android 10+ with a target of at least 10 goes to ImportImages29 through
            // importLauncher so a result comes back; otherwise ImportImages starts as a new task
            // with no history.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && targetSdkVersion >= android.os.Build.VERSION_CODES.Q ){



                Intent intent = new Intent(this, ImportImages29.class);

                intent.putExtra("showManualPosition", manualPosition);
                intent.putExtra("mainTabText", mainTab);
                intent.putExtra("middleTabText", middleTab);
                intent.putExtra("productTabText", productTab);

                importLauncher.launch(intent);
            }
            else {

                Intent intent = new Intent(this, ImportImages.class);
                intent.putExtra("mainTabText", mainTab);
                intent.putExtra("middleTabText", middleTab);
                intent.putExtra("productTabText", productTab);
                intent.putExtra("showManualPosition", manualPosition);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(intent);
            }


            return true;
        }
        if (id == R.id.back) {


            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scales the bitmap to 800 pixels wide, keeping its aspect ratio, and writes it as WebP into
     * the group's thumbnail folder. For a 1080×1920 source the ratio is 0.5625 and the height is
     * round(800 / 0.5625) = 1422.
     */
    public final void saveThumbnail(Bitmap sourceBitmap, boolean overWrite) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final int thumbnailWidth = 800;
        // Make aspect ratio correct for thumbnail.
        final float widthHeightRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        final int thumbnailHeight = Math.round(thumbnailWidth / widthHeightRatio);

        Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(sourceBitmap, thumbnailWidth,
                thumbnailHeight, false);

        String thumbpath = sharedPreferences.getString("thumbpath", null);
        // Quality comes from a string preference, default "80", and is parsed to an int for
        // Bitmap.compress, which takes 0 to 100.
        String thumb_compression = sharedPreferences.getString("thumb_compression", "80");

        int thumb_compression_int = Integer.parseInt(thumb_compression);

        String thumbFolder = thumbpath + "/Android/data/" + getPackageName() + "/thumbnails/"+tabGroup+"/images/";


        File thumbDirectoryFile = new File(thumbFolder);

        if (!thumbDirectoryFile.exists()) {
            thumbDirectoryFile.mkdirs();
        }


        // The name is the hashCode of the static imagePath plus "x150.webp", so the same path
        // always maps to the same file; a negative hash gives a leading minus sign.
        final String thumbFileName = "" + imagePath.hashCode() + "x150.webp";
        File thumbnailFile = new File(thumbDirectoryFile, thumbFileName);
        // With overWrite false an existing file is kept; the screenshot item passes true.
        // Exceptions while writing are caught and not reported.
        if (!thumbnailFile.exists() || overWrite) {

            try {
                thumbnailFile.createNewFile();
                FileOutputStream ostream = new FileOutputStream(thumbnailFile);

                thumbnailBitmap.compress(Bitmap.CompressFormat.WEBP, thumb_compression_int, ostream);

                ostream.flush();
                ostream.close();
                thumbnailBitmap.recycle();

            } catch (Exception ioe) {
            }

        }
        // Recycling again here frees the scaled bitmap even when no file was written.
        thumbnailBitmap.recycle(); // make sure memory cleared

    }

    /**
     * Does not call super; after ActivityHelper.handleBackPressed it starts MainActivity as a new
     * task without history.
     */
    @Override public void onBackPressed() {
        ActivityHelper.handleBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Button handler that opens ImportImages with the same extras as the older menu path, whatever
     * the SDK level.
     */
    public void goToAddImages(View view) {

        Intent intent = new Intent(ShowImage2.this, ImportImages.class);
        intent.putExtra("mainTabText", mainTab);
        intent.putExtra("middleTabText", middleTab);
        intent.putExtra("productTabText", productTab);
        intent.putExtra("showManualPosition", manualPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(intent);
    }

    /**
     * Button version of the emptyimage menu action, with the same two-dialog flow.
     */
    public void goToEmptyManual(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Delete all image entries in this section? \n\r(This action cannot be undone)")
                .setMessage("Are you sure?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new AlertDialog.Builder(ShowImage2.this)
                                .setTitle("Delete all thumbnails in this section? \n\r(This action cannot be undone)")
                                .setMessage("Deleting Images, Do you want to keep the thumbnails ?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowImage2.this);
                                        String thumbpath = sharedPreferences.getString("thumbpath", null);
                                        File dir = new File(thumbpath+"/Android/data/" + getPackageName()+"/thumbnails/"+tabGroup+"/images/");
                                        AppUtils.deleteRecursively(dir);

                                        deleteAllEntries(ShowImage2.this);
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        deleteAllEntries(ShowImage2.this);

                                    }
                                }).show();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public void goToHome(View v) {
        Intent intent = new Intent(ShowImage2.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }


    /**
     * Deletes every jpg_images row whose tab_group equals the static tabGroup, then opens
     * MainActivity. Database errors are printed, the helper is closed in finally, and navigation
     * happens either way. Files are not touched here; the caller removes thumbnails when asked.
     */
    public static void deleteAllEntries(ShowImage2 owner){
        ImageDbHelper db = new ImageDbHelper(owner);



        ArrayList<String> listItems=new ArrayList<String>();
        ArrayAdapter<String> adapter;

        adapter=new ArrayAdapter<String>(owner,
                R.layout.item_list,
                listItems);

        try {

            String deleteAllinGroup = tabGroup;

            SQLiteDatabase database = db.getWritableDatabase();
            // The key goes in as a bound argument, so dashes or quotes in it are matched
            // literally.
            database.delete("jpg_images", "tab_group = ?", new String[] {deleteAllinGroup});
            database.close(); // Closing database connection

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        Intent intent = new Intent(owner, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        owner.startActivity(intent);

    }




}
