/*
 * Lets the user register PowerPoint (.ppt) files as rows of the "Manuals" table in three ways: by
 * typing or picking one file and saving it, by picking several files at once, or by importing
 * every .ppt in a chosen folder. onCreate reads the three tab texts from the launching intent and
 * builds the static tabGroup key that every inserted row carries. Picker callbacks (StorageChooser
 * listeners and the results for request codes 1 and 2) either fill the path and title fields or
 * insert rows directly, and folder imports run on an ExecutorService sized by the "import_threads"
 * preference. Each way out (back key, menu back, after a save or a folder import) starts
 * ShowPresentation2 with the tab texts and showManualPosition.
 */
package com.calretec;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.codekidlabs.storagechooser.StorageChooser;
import app.util.StringUtils;
import app.data.AppUtils;
import app.data.ManualDbHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for adding presentations to one tab group. The three tab fields and showManualPosition
 * are read from the intent in onCreate and are sent back unchanged whenever this screen opens
 * ShowPresentation2.
 */
@SuppressWarnings("deprecation")
public class AddPresentation extends AppCompatActivity {

    /**
     * Shared helper used by the multi-select callback. It is built with this activity as its
     * context when the instance is created, before onCreate runs. The other insert routes create
     * their own ManualDbHelper instead.
     */
    public final ManualDbHelper dbHelper = new ManualDbHelper(this);
    /**
     * Key written to the tab_group column of every inserted row, for example "Sales Deck", "Q1"
     * and "Pro X" become "Sales-Deck-Q1-Pro-X". It is static so the background tasks and picker
     * callbacks can read it, and each onCreate overwrites it.
     */
    public static String tabGroup;
    /**
     * Tab texts taken from the launching intent extras. They stay null when the intent has no
     * extras.
     */
    public String mainTab;
    public String middleTab;
    public String productTab;
    /**
     * Index passed through to ShowPresentation2. Bundle.getInt returns 0 when the key is absent,
     * so the value is 0 either way when nothing was sent.
     */
    public Integer showManualPosition = 0;

    public AddPresentation() {
		super();
		new Handler();
	}

	/**
	 * Wrapping the base context lets the ViewPump interceptors, including the Calligraphy font
	 * interceptor set up in onCreate, act on views this activity inflates.
	 */
	@Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

     /**
      * Click handler for a view. It takes the same route as the back key, so it opens
      * ShowPresentation2 instead of just closing this screen.
      */
     public void goHome(View v) {  
 	   	onBackPressed(); 
 	} 

    /**
     * Handles two picker results. Request 1 is a single document whose path and title are put into
     * the form. Request 2 is a folder tree whose .ppt documents are inserted straight into the
     * database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = AddPresentation.this;

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) { 
                    if (data == null) {
                        return;
                    }
                    Uri selectedfile = data.getData();

                    EditText editpostpath = (EditText) findViewById(R.id.editpostpath);

                    // For a document whose last segment reads like
                    // "primary:Decks/q1_sales-deck.ppt", splitting on ':' gives the volume
                    // "primary" and the volume-relative path "Decks/q1_sales-deck.ppt".
                    String lastPathSegment = selectedfile.getLastPathSegment();
                    String[] temp;

                    temp = lastPathSegment.split(":");

                    String fullPath ="";
                    // The loop only acts when i is 1, so the storage prefix is looked up only when
                    // the segment held a ':'. AppUtils.findStoragePath receives the relative path
                    // and the volume part.
                    for(int i=0;i<temp.length;i++){
                        if(i==1){
                            fullPath = AppUtils.findStoragePath(temp[1], temp[0]);
                        }
                    }

                    // A segment with no ':' yields a one-element array, so temp[1] throws. The
                    // toast is shown and the method returns before the path field is changed.
                    try {
                        fullPath = fullPath + temp[1];
                    } catch(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Please select a file, not a file from the recent list.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    editpostpath.setText(fullPath);

                    EditText editposttopic = (EditText) findViewById(R.id.editposttopic);
                    // The title is filled in only when the user has not typed one yet.
                    if(editposttopic.getText().toString().isEmpty()){
                        try {
                            // The part after the last '/' has '-', '_' and "%20" turned into
                            // spaces, and the extension is then cut off. For example
                            // "Decks/q1_sales-deck.ppt" becomes "q1 sales deck". A name with no
                            // '.' makes lastIndexOf return -1, so substring(0, -1) throws and the
                            // catch clears the path field.
                            String fileNameTemp = fullPath.substring(fullPath.lastIndexOf("/") + 1).replaceAll("-", " ")
                                                                                                   .replaceAll("_", " ")
                                                                                                   .replaceAll("%20", " ");

                            String fileName = fileNameTemp.substring(0, fileNameTemp.lastIndexOf('.'));
                            editposttopic.setText(fileName);
                        } catch(Exception e) {
                            editpostpath.setText("");
                            Toast.makeText(context, "Please select a local valid file, no cloud files allowed yet!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // A tree URI path such as "/tree/primary:Decks" splits into "/tree/primary" and
            // "Decks", and the storage prefix is joined to "Decks". If the user picks a volume
            // root such as "/tree/primary:", the trailing empty part is dropped by split, so
            // temp2[1] throws and the folder toast ends the import.
            case 2:
                if(resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    String[] temp2 = treeUri.getPath().split(":");
                    String fullPath2 ="";
                    for(int i=0;i<temp2.length;i++){
                        if(i==1){
                            fullPath2 = AppUtils.findStoragePath(temp2[1], temp2[0]);
                        }
                    }
                    try {
                        fullPath2 = fullPath2 + temp2[1];
                    } catch(Exception e) {
                        Toast.makeText(context, "No PPT's were found in this folder, please select a valid folder root is not allowed.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the direct children of the picked folder are visited. Entries that are
                    // directories, or whose names contain no '.', are skipped before any work is
                    // queued.
                    DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
                    for(final DocumentFile file: pickedDir.listFiles()) {
                        if(!file.isDirectory() && file.getName().contains(".")) {
                            String pathName = file.getName();
                            // The same title cleanup is used here. A name without an extension
                            // is passed over by the check above.
                            String fileNameTrim = pathName.substring(pathName.lastIndexOf("/") + 1).replaceAll("-", " ")
                                                                                                   .replaceAll("_", " ")
                                                                                                   .replaceAll("%20", " ");
                            final String fileName = fileNameTrim.substring(0, fileNameTrim.lastIndexOf('.'));
                            if(file.isFile()) {
                                // A new pool is created for each file, sized to the CPU count when
                                // "import_threads" is on and to 1 otherwise. It gets one task, and
                                // shutdown then stops new work while still letting that task
                                // finish.
                                final ExecutorService executor = Executors.newFixedThreadPool(
                                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("import_threads", false)
                                        ? AppUtils.getCpuCount() : 1);
                                // Final copies so the anonymous Runnable can capture the split
                                // path and the resolved folder path.
                                final String[] finalTemp2 = temp2;
                                final String finalFullPath = fullPath2;
                                Runnable backgroundTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        
                                        // Only entries whose reported MIME type is exactly
                                        // "application/vnd.ms-powerpoint" (.ppt) are inserted.
                                        // Every other file in the folder is passed over without a
                                        // message.
                                        if("application/vnd.ms-powerpoint".equals(file.getType())) {
                                            String md5;
                                            // The password typed in the form is stored with every
                                            // imported row.
                                            String pass = ((EditText)findViewById(R.id.editpassword)).getText().toString();
                                            // The folder path relative to its volume, for example
                                            // "Decks" from "primary:Decks".
                                            String editdirpath = finalTemp2[1];

                                            ManualDbHelper manualHelper = new ManualDbHelper(context);

                                            try {
                                                // A fullPath2 containing "primary" selects the
                                                // primary-volume branch. There the file is hashed
                                                // and stored at the external storage root plus the
                                                // relative folder and the file name. On any other
                                                // volume, the hash is read from "/" + the resolved
                                                // folder path, and the stored path comes from
                                                // findStoragePath with that folder.
                                                if(finalFullPath.contains("primary")) {
                                                    md5 = AppUtils.getFileMd5(AppUtils.getExternalStoragePath() + editdirpath + "/" + pathName);
                                                    String tabGroup = AddPresentation.tabGroup;
                                                    String path = AppUtils.getExternalStoragePath() + editdirpath + "/" + pathName;
                                                    SQLiteDatabase db_write = manualHelper.getWritableDatabase();
                                                    ContentValues values = new ContentValues();

                                                    values.put("name", fileName.replaceAll("'", "'"));
                                                    values.put("hash", md5);
                                                    values.put("tab_group", tabGroup);
                                                    values.put("path", path);
                                                    values.put("password", pass);
                                                    // sent and status are written as explicit nulls, so
                                                    // new rows start with no value in either column.
                                                    values.put("sent", (String) null);
                                                    values.put("status", (String) null);
                                                    db_write.insert("Manuals", null, values);

                                                    // The database is closed after each insert, and the
                                                    // helper is closed in finally even when hashing or
                                                    // inserting throws.
                                                    db_write.close();
                                                } else {
                                                    md5 = AppUtils.getFileMd5("/" + finalFullPath + "/" + pathName);
                                                    String tabGroup = AddPresentation.tabGroup;
                                                    String path = AppUtils.findStoragePath(fileName, finalFullPath) + "/" + finalFullPath + "/" + pathName;
                                                    SQLiteDatabase db_write = manualHelper.getWritableDatabase();
                                                    ContentValues values = new ContentValues();

                                                    values.put("name", fileName.replaceAll("'", "'"));
                                                    values.put("hash", md5);
                                                    values.put("tab_group", tabGroup);
                                                    values.put("path", path);
                                                    values.put("password", pass);
                                                    values.put("sent", (String) null);
                                                    values.put("status", (String) null);
                                                    db_write.insert("Manuals", null, values);

                                                    db_write.close();
                                                }
                                            } catch(Exception e1) {
                                                e1.printStackTrace();
                                            } finally {
                                                manualHelper.close();
                                            }
                                        }
                                    }
                                };
                                executor.execute(backgroundTask);
                                executor.shutdown();
                            }
                        }
                    }
                }
        }
    }

/**
 * The platform back behaviour is replaced: super is not called, and ShowPresentation2 is started
 * with the saved tab texts, the position and a null PDFpath. FLAG_ACTIVITY_NO_HISTORY keeps that
 * activity out of the back stack once the user leaves it.
 */
@Override
public void onBackPressed(){

    Intent i = new Intent(this, ShowPresentation2.class);

    i.putExtra("mainTabText", mainTab);
    i.putExtra("middleTabText", middleTab);
    i.putExtra("productTabText",productTab);
    i.putExtra("showManualPosition", showManualPosition);
    Log.i("FATAL", String.valueOf(showManualPosition));
    i.putExtra("PDFpath", (String) null);
    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_presentation, menu);
		return true;
	}

	/**
	 * Sets up the layout, window, font and toolbar first. It then reads the tab extras, builds
	 * tabGroup from them, and wires the save button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_presentation);

        View decorView_ = getWindow().getDecorView();
        // Hides the navigation bar. IMMERSIVE_STICKY brings the bar back only briefly after an
        // edge swipe.
        decorView_.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        DisplayMetrics metrics_ = StringUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());

        // Physical size in inches is pixels divided by dots per inch, for example 1080 px at 420
        // dpi is about 2.57 inches. The diagonal helper receives the height, the exponent 2.0 and
        // the squared width.
        float xInches = metrics_.widthPixels / metrics_.xdpi;
        float yInches = metrics_.heightPixels / metrics_.ydpi;
        double xPow = Math.pow(xInches, 2.0);
        double diagonalInches = StringUtils.diagonalInches(yInches, 2.0, xPow);

        // Screens smaller than 7 inches stay in portrait
        if(!(diagonalInches>=7.0)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The font comes from the "font_name" preference, with "" as its default. ViewPump.init
        // installs the interceptor for the whole process, not just for this screen.
        CalligraphyConfig calligraphyConfig = StringUtils.buildFontConfig(sharedPreferences, "font_name", "", new CalligraphyConfig.Builder(), R.attr.fontPath);

        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(calligraphyConfig));
        ViewPump viewPump = viewPumpBuilder.build();
        ViewPump.init(viewPump);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        int toolbarAlphaColor = -13930852;
        // The helper applies the "toolbar_color" preference, or the given default, and returns an
        // alpha value. Anything under 0.2 is raised to 0.2, for example 0.05 becomes 0.2.
        float toolbarAlpha = StringUtils.applyToolbarColor(sharedPreferences, "toolbar_color", toolbarAlphaColor, toolbar);
        if (toolbarAlpha < 0.2) {
            toolbar.setAlpha(0.2F);
        }
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showManualPosition = extras.getInt("showManualPosition");
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
        }

        // Missing tab texts are concatenated as the text "null", so with no extras the key becomes
        // "null-null-null".
        tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        tabGroup = tabGroup.replaceAll(" ", "-");

        final EditText editposttopic = (EditText) findViewById(R.id.editposttopic);
        final EditText editpostpath= (EditText) findViewById(R.id.editpostpath);
        final EditText editpassword= (EditText) findViewById(R.id.editpassword);
        // Saves the single file in the form. It needs a non-empty title and path, stores the MD5
        // of the file at that path, and then returns to ShowPresentation2.
        Button btnPostData = (Button)findViewById(R.id.btnPostData);
        if(btnPostData != null){
            btnPostData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String posttopic = editposttopic.getText().toString();
                    String postpath = editpostpath.getText().toString();
                    String pass_ = editpassword.getText().toString();

                    PreferenceManager.getDefaultSharedPreferences(AddPresentation.this);
                    if ((postpath.length() >= 1) && (posttopic.length() >= 1)) {
                        ManualDbHelper db_helper = new ManualDbHelper(AddPresentation.this);
                        String md5 = "";
                        try {
                            // If hashing or inserting throws, the error is only logged and no row
                            // is written, but the screen still moves on to ShowPresentation2
                            // below.
                            md5 = AppUtils.getFileMd5(postpath);
                            String fileName = posttopic;

                            String tabGroup = AddPresentation.tabGroup;
                            SQLiteDatabase db_write = db_helper.getWritableDatabase();
                            ContentValues values = new ContentValues();

                            values.put("name", fileName.replaceAll("'", "'"));
                            values.put("hash", md5);
                            values.put("tab_group", tabGroup);
                            values.put("path", postpath);
                            values.put("password", pass_);
                            values.put("sent", (String) null);
                            values.put("status", (String) null);
                            db_write.insert("Manuals", null, values);

                            db_write.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            db_helper.close();
                        }

                        Intent i = new Intent(AddPresentation.this, ShowPresentation2.class);
                        i.putExtra("showManualPosition", showManualPosition);
                        i.putExtra("mainTabText", mainTab);
                        i.putExtra("middleTabText", middleTab);
                        i.putExtra("productTabText", productTab);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else {
                        // Shown when either the title or the path is empty. No row is written and
                        // the screen stays open.
                        Toast.makeText(AddPresentation.this, "Please enter a title and full path including filename", Toast.LENGTH_LONG).show();
                    }
                }});
        }

    }

	/**
	 * The "back" menu item takes the same route as onBackPressed. Any other item goes to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.back) {
			Intent i = new Intent(this,ShowPresentation2.class);

			i.putExtra("mainTabText", mainTab);
			i.putExtra("middleTabText", middleTab);
			i.putExtra("productTabText",productTab);
			i.putExtra("showManualPosition", showManualPosition);
            i.putExtra("PDFpath", (String) null);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Opens a file picker filtered to the "ppt" extension with multi-select allowed. Both listener
     * slots of StorageChooser are static, so the listeners set here replace those from any earlier
     * picker and stay in place until the next picker method sets its own.
     */
    public void gotoMultiSelectPDF(View v) {

        ArrayList<String> extensions = new ArrayList<>();

        extensions.add("ppt");

        int[] themeColors = getResources().getIntArray(R.array.paranoid_theme);

        // Storage chooser configuration
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        // The colour scheme comes from the paranoid_theme array, and default_light is used only
        // when that array is null.
        if (themeColors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(themeColors);
        }

        final StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
                .customFilter(extensions).setTheme(theme).build();
        // Runs on the caller's thread and inserts one row per chosen path through the shared
        // dbHelper. The file is not hashed here.
        StorageChooser.onMultipleSelectListener = new StorageChooser.OnMultipleSelectListener() {
            @Override
            public void onDone(ArrayList<String> files) {

            	String pass = ((EditText)findViewById(R.id.editpassword)).getText().toString();

                for (int i = 0; i <files.size(); i++ ) {
                	// Example: "/sdcard/Decks/my_deck.ppt" becomes "/sdcard/Decks/my deck". The
                	// name starts after the last '/' of that cleaned text.
                	String fileName = (files.get(i).substring(0, files.get(i).lastIndexOf('.'))).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");

	                SQLiteDatabase db_write = dbHelper.getWritableDatabase();
	                ContentValues values = new ContentValues();
	
	                values.put("name", fileName.substring(fileName.lastIndexOf('/') + 1).replaceAll("'", "'"));
	                // The hash column receives the full file path itself, so no digest is computed
	                // on this route.
	                values.put("hash", files.get(i));
	                values.put("tab_group", tabGroup);
	                values.put("path", files.get(i));
	                values.put("password", pass);
	                values.put("sent", (String) null);
	                values.put("status", (String) null);
	                db_write.insert("Manuals", null, values);
	
	                db_write.close();
                }
                // Closes the shared helper after the whole batch. A later getWritableDatabase call
                // on it opens the database again.
                dbHelper.close();
			}

            };

            // If the user picks a single file instead, the path goes into the form and a
            // capitalized, cleaned-up title is derived from it. Nothing is saved until the save
            // button is pressed.
            StorageChooser.OnSelectListener fileListener = new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {

                	EditText editpostpath = (EditText) findViewById(R.id.editpostpath);
                	editpostpath.setText(path);

                    EditText editposttopic = (EditText) findViewById(R.id.editposttopic);
                    String fileName = StringUtils.substringAfterLast(path, "/", 1);
                    String fileNameTemp = (fileName.substring(0, fileName.lastIndexOf('.'))).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                    fileNameTemp = AppUtils.capitalize(fileNameTemp);
                    editposttopic.setText(fileNameTemp);

                }
            };
            StorageChooser.onSelectListener = fileListener;

            picker.show();
    }

    /**
     * Opens a folder chooser. Choosing a folder queues one background task that inserts every .ppt
     * in that folder, and in its direct subfolders too when the "reclusive" box is ticked. The
     * task then opens ShowPresentation2.
     */
    public void gotoSelectDir(View v) {

        int[] themeColors = getResources().getIntArray(R.array.paranoid_theme);

        // Storage chooser configuration
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (themeColors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(themeColors);
        }

        final StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.DIRECTORY_CHOOSER)
                .setTheme(theme).build();

            StorageChooser.OnSelectListener fileListener = new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(final String dirPath) {

                	final String pass = ((EditText)findViewById(R.id.editpassword)).getText().toString();

                    // One helper serves every insert of this import and is closed once, after the
                    // last one.
                    final ManualDbHelper db_helper_thread = new ManualDbHelper(AddPresentation.this);

                    int maxThreads = PreferenceManager.getDefaultSharedPreferences(AddPresentation.this)
                        .getBoolean("import_threads", false) ? AppUtils.getCpuCount() : 1;

                    // The pool may hold several threads, but only one task is submitted, so the
                    // import itself runs on a single thread.
                    final ExecutorService executor = Executors.newFixedThreadPool(maxThreads);

                    Runnable backgroundTask = new Runnable() {
                        @Override
                        public void run() {

                            // The checkbox is read when the task runs, not when the folder was
                            // picked.
                            CheckBox reclusive = (CheckBox)findViewById(R.id.reclusive);
                            File dir = new File(dirPath);
                            if(reclusive.isChecked()) {

                                // Keeps only directories. listFiles returns null for a path that
                                // cannot be listed, which is why the loop guards against null.
                                File[] subDirsTemp = dir.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File dir2) {
                                        return dir2.isDirectory();
                                    }

                                });

                                // Only one level of subfolders is visited. Folders nested deeper
                                // are not scanned.
                                for (int l = 0; subDirsTemp != null && l < subDirsTemp.length; l++) {
                                    File focusDir = subDirsTemp[l];
                                    // The filter accepts names ending exactly in ".ppt" or ".PPT",
                                    // so a mixed case such as "deck.Ppt" is skipped. When list()
                                    // returns null the folder yields an empty list.
                                    List<String> dirfiles = focusDir.list() == null ? new ArrayList<String>() : Arrays.asList(focusDir.list(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String name) {

                                            if (name.endsWith(".ppt")) {
                                                return name.endsWith(".ppt");
                                            }else if(name.endsWith(".PPT")){
                                                return name.endsWith(".PPT");
                                            }else {
                                                return false;
                                            }
                                        }
                                    }));
                                    String path = subDirsTemp[l].getPath();
                                    int index = path.lastIndexOf("/");
                                    String dir0 = path.substring(index + 1);

                                    for (int a = 0; a < dirfiles.size(); a++) {
                                        String fileName = (dirfiles.get(a).substring(0, dirfiles.get(a).lastIndexOf('.')))
                                                .replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");

                                        // Any name containing "._", such as "._deck.ppt", gets no
                                        // row.
                                        if (!dirfiles.get(a).contains("._")) {
                                            SQLiteDatabase db_write = db_helper_thread.getWritableDatabase();

                                            ContentValues values = new ContentValues();

                                            values.put("name", fileName.replaceAll("'", "'"));
                                            // On this route the hash column holds the subfolder
                                            // path, and path holds the subfolder path joined with
                                            // the file name.
                                            values.put("hash", subDirsTemp[l].getPath());
                                            values.put("tab_group", tabGroup);
                                            values.put("path", subDirsTemp[l].getPath() + "/" + dirfiles.get(a));
                                            values.put("password", pass);
                                            values.put("sent", (String) null);
                                            values.put("status", (String) null);
                                            db_write.insert("Manuals", null, values);

                                            db_write.close();
                                        }
                                    }
                                }

                            }

                            // The chosen folder itself is always scanned, after any subfolders,
                            // whether or not the checkbox is ticked.
                            List<String> files = dir.list() == null ? new ArrayList<String>() : Arrays.asList(dir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {

                                    if (name.endsWith(".ppt")) {
                                        return name.endsWith(".ppt");
                                    }else if(name.endsWith(".PPT")){
                                        return name.endsWith(".PPT");
                                    }else {
                                        return false;
                                    }
                                }
                            }));

                            for (int i = 0; i <files.size(); i++ ) {
                                String fileName = (files.get(i).substring(0,
												                        files.get(i).lastIndexOf('.'))).replaceAll("-", " ")
												                                                         .replaceAll("_", " ")
												                                                         .replaceAll("%20", " ");

                                // The check runs on the cleaned title, not on the raw name. For
                                // example "._deck.ppt" becomes ". deck" and ".hidden.ppt" becomes
                                // ".hidden", and both are skipped because they start with '.'.
                                if(!(fileName.startsWith("."))) {
                                    SQLiteDatabase db_write = db_helper_thread.getWritableDatabase();
                                    ContentValues values = new ContentValues();

                                    values.put("name", fileName.replaceAll("'", "'"));

                                    // The hash column holds the chosen folder path, so every row
                                    // from this folder carries the same value.
                                    values.put("hash", dirPath);
                                    values.put("tab_group", tabGroup);
                                    values.put("path", dirPath + "/" + files.get(i));
                                    values.put("password", pass);
                                    values.put("sent", (String) null);
                                    values.put("status", (String) null);
                                    db_write.insert("Manuals", null, values);

                                    db_write.close();
                                }
                            }

                            db_helper_thread.close();

                            // Navigation happens only after every insert for the chosen folder and
                            // its scanned subfolders has run.
                            Intent i = new Intent(AddPresentation.this, ShowPresentation2.class);

                            i.putExtra("mainTabText", mainTab);
                            i.putExtra("middleTabText", middleTab);
                            i.putExtra("productTabText",productTab);
                            i.putExtra("showManualPosition", showManualPosition);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }

                    };

                    executor.execute(backgroundTask);
                    executor.shutdown();

                }
            };
            StorageChooser.onSelectListener = fileListener;
  
            picker.show();
    }
    
    /**
     * Opens a single-file picker that shows both "ppt" and "PPT" files. The chosen file only fills
     * the form, and saving is left to the save button.
     */
    public void gotoSelectPDF(View v) {

        ArrayList<String> extensions = new ArrayList<>();

        extensions.add("ppt");
        extensions.add("PPT");

        int[] themeColors = getResources().getIntArray(R.array.paranoid_theme);

        // Storage chooser configuration
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (themeColors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(themeColors);
        }

        StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
                .customFilter(extensions).disableMultiSelect().setTheme(theme).build();

            StorageChooser.OnSelectListener fileListener = new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {

                	EditText editpostpath = (EditText) findViewById(R.id.editpostpath);
                	editpostpath.setText(path);

                    EditText editposttopic = (EditText) findViewById(R.id.editposttopic);
                    // If the StringUtils call yields "q1_sales-deck.ppt", the cleanup gives "q1
                    // sales deck", which is then passed to AppUtils.capitalize before it becomes
                    // the title.
                    String fileName = StringUtils.substringAfterLast(path, "/", 1);
                    String fileNameTemp = (fileName.substring(0, fileName.lastIndexOf('.'))).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                    fileNameTemp = AppUtils.capitalize(fileNameTemp);
                    editposttopic.setText(fileNameTemp);
                }
            };
            // Replaces the static select listener, so this picker's callback is the one
            // StorageChooser calls.
            StorageChooser.onSelectListener = fileListener;

            picker.show();
    }
}
