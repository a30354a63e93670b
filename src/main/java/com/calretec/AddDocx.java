/*
 * Registers Word documents (.doc and .docx) as rows in the "Manuals" table opened through
 * ManualDbHelper. There are four ways in: the form (path, title and password fields plus the
 * submit button), a multi-select file picker, a directory scan, and a document tree returned to
 * onActivityResult. onCreate reads the three tab texts and the position from the launching intent
 * and builds the static tabGroup, which every insert stores, so it must run before any picker or
 * import. Each row gets name, hash, tab_group, path, the password field's text, and null sent and
 * status. Back and menu navigation, form submit and the directory scan all open ShowDocx with the
 * same tab extras.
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

import app.util.StringUtils;

import app.data.ManualDbHelper;
import app.data.AppUtils;

import com.codekidlabs.storagechooser.StorageChooser;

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

public class AddDocx extends AppCompatActivity {

    /**
     * Filled from the launching intent's extras in onCreate and sent back to ShowDocx unchanged.
     * They stay null when the intent carries no extras.
     */
    public String mainTab;
    public String middleTab;
    public String productTab;
    /**
     * Stays 0 unless onCreate overwrites it. Bundle.getInt also yields 0 when the key is absent,
     * so a missing position and an explicit 0 look the same.
     */
    public Integer manualPosition = 0;
    /**
     * Static, so it is shared by every instance of this activity and holds whatever the most
     * recent onCreate built. Every insert in this class writes it to the tab_group column.
     */
    public static String tabGroup;
    /**
     * Built in the field initializer, before onCreate, and used only by the multi-select listener.
     * The directory scan, form submit and tree import each create and close their own helper
     * instead.
     */
    public final ManualDbHelper dbHelper = new ManualDbHelper(this);

    /**
     * Click handler that opens a file picker limited to the lowercase extensions "doc" and "docx".
     * A multi-select result is inserted into the database straight away. A single selection only
     * fills the path and title fields, leaving submit to the user.
     */
    public void gotoMultiSelectPDF(View v) {
        Log.d("TEST", "TEST HERE");
        ArrayList<String> docx = new ArrayList<>();
        docx.add("doc");
        docx.add("docx");

        // Picks the picker's colour scheme from the paranoid_theme array, falling back to
        // default_light when that lookup yields null.
        int[] theme_colors = getResources().getIntArray(R.array.paranoid_theme); // Uses paranoid color scheme for File Picker
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (theme_colors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(theme_colors);
        }
        // The picker remembers its last location between openings (shouldResumeSession) and lets
        // the user type a path (allowCustomPath).
        StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
                .customFilter(docx).setTheme(theme).build();

        // These listeners are static fields on StorageChooser, so each call replaces the handlers set
        // by any earlier picker.
        StorageChooser.onMultipleSelectListener = new StorageChooser.OnMultipleSelectListener() {
            @Override
            public void onDone(ArrayList<String> files) {
                // Read once when the picker returns, so every file chosen in this batch gets the
                // same password.
                String postpassword = ((EditText) findViewById(R.id.editpassword)).getText().toString();
                for (int i = 0; i < files.size(); i++) {
                    // Cuts at the last '.' and turns '-', '_' and "%20" into spaces. For example,
                    // "/sdcard/Pump_Guide-v2.docx" becomes "/sdcard/Pump Guide v2", and the next
                    // put keeps only the part after the last '/', "Pump Guide v2".
                    String manualName = files.get(i).substring(0, files.get(i).lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");

                    // The database is opened and closed around each single insert. In this path
                    // the hash column receives the file's full path, not a content digest.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("name", manualName.substring(manualName.lastIndexOf('/') + 1).replaceAll("'", "'"));
                    cv.put("hash", files.get(i));
                    cv.put("tab_group", tabGroup);
                    cv.put("path", files.get(i));
                    cv.put("password", postpassword);
                    cv.put("sent", (String) null);
                    cv.put("status", (String) null);
                    db.insert("Manuals", null, cv);
                    db.close();
                }
                // Closes the shared helper once all selected files have been written.
                dbHelper.close();
            }
        };

        // Handles a single selection, which fills the form without inserting anything.
        StorageChooser.onSelectListener = new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String file) {

                ((EditText) findViewById(R.id.editpostpath)).setText(file);
                EditText postTopic = findViewById(R.id.editposttopic);
                // The title is built from what substringAfterLast returns, cut before its last
                // '.'. For a value such as "my_manual-v2.docx" the text "my manual v2" is what
                // AppUtils.capitalize receives.
                file = StringUtils.substringAfterLast(file, "/", 1);
                postTopic.setText(AppUtils.capitalize(file.substring(0, file.lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ")));
            }
        };
        // The listeners must already be assigned here, because the picker reports through those
        // static fields.
        picker.show();
    }

    /**
     * Click handler that opens a directory chooser. On selection it imports every Word file in the
     * chosen folder, and optionally in its immediate subfolders, on a background thread, then
     * opens ShowDocx.
     */
    public void gotoSelectDir(View v) {
        int[] theme_colors = getResources().getIntArray(R.array.paranoid_theme); // Uses paranoid color scheme for File Picker
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (theme_colors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(theme_colors);
        }
        StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.DIRECTORY_CHOOSER)
                .setTheme(theme).build();

        StorageChooser.onSelectListener = new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(final String dirPath) {
                // The password is read on the UI thread when the folder is chosen, and the same
                // value is used for every file in the scan.
                final String postpassword = ((EditText) findViewById(R.id.editpassword)).getText().toString();

                // A helper separate from the dbHelper field, closed after the scan finishes.
                final ManualDbHelper manualDb = new ManualDbHelper(AddDocx.this);
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddDocx.this);
                final ExecutorService executor;


                // The "import_threads" preference picks the pool size: the CPU count reported by
                // AppUtils when it is on, otherwise a single thread.
                if(prefs.getBoolean("import_threads", false)) {
                    executor = Executors.newFixedThreadPool(AppUtils.getCpuCount());
                } else {
                    executor = Executors.newFixedThreadPool(1);
                }

                // Disk listing and inserts run off the UI thread. Opening ShowDocx also happens
                // from this worker thread, after all inserts.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // do the thing that takes a long time
                        CheckBox reclusive = findViewById(R.id.reclusive);

                        File directory = new File(dirPath);
                        if (reclusive.isChecked()) {
                            // Only immediate subdirectories are scanned, one level deep; deeper
                            // folders are not visited. A folder that cannot be listed (File.listFiles
                            // and File.list return null) adds nothing.
                            File[] scan = directory.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File f) {
                                    return f.isDirectory();
                                }
                            });

                            for(int i=0; scan != null && i<scan.length; i++) {
                                // An unfiltered list() returning null, such as for an unreadable
                                // folder, gives an empty list. Otherwise the filtered names are
                                // wrapped.
                                final List<String> dir = scan[i].list() == null ? new ArrayList<String>() : Arrays.asList(scan[i].list(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File directory, String filename) {
                                        // Accepts names ending in ".doc" or ".docx" in lowercase,
                                        // or ".DOC" or ".DOCX" in uppercase. Mixed case such as
                                        // "Guide.Docx" is rejected.
                                        if (filename.endsWith(".doc")) {
                                            return filename.endsWith(".doc");
                                        } else if (filename.endsWith(".docx")) {
                                            return filename.endsWith(".docx");
                                        } else if (filename.endsWith(".DOC") || filename.endsWith(".DOCX")) {
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                }));

                                for (int n = 0; n < dir.size(); n++) {
                                    // Example: "Pump_Guide-2.doc" becomes "Pump Guide 2". The
                                    // filter guarantees a '.' exists, so lastIndexOf never returns
                                    // -1 here.
                                    String manualName = dir.get(n).substring(0, dir.get(n).lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                                    // Any name containing "._" anywhere is skipped, so "A._B.doc"
                                    // is dropped as well as "._Guide.docx".
                                    if (!dir.get(n).contains("._")) {
                                        SQLiteDatabase db = manualDb.getWritableDatabase();
                                        ContentValues cv = new ContentValues();
                                        cv.put("name", manualName.replaceAll("'", "'"));
                                        // In subfolder rows the hash column holds the subfolder's
                                        // path, and path joins that subfolder with the file name.
                                        cv.put("hash", scan[i].getPath());
                                        cv.put("tab_group", tabGroup);
                                        cv.put("path", scan[i].getPath() + "/" + dir.get(n));
                                        cv.put("password", postpassword);
                                        cv.put("sent", (String) null);
                                        cv.put("status", (String) null);
                                        db.insert("Manuals", null, cv);
                                        db.close();
                                    }
                                }
                            }
                        }
                        // The chosen folder's own top level is always scanned, whether or not the
                        // subfolder option is checked.
                        final List<String> dir = directory.list() == null ? new ArrayList<String>() : Arrays.asList(directory.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File directory, String filename) {
                                if (filename.endsWith(".doc")) {
                                    return filename.endsWith(".doc");
                                } else if (filename.endsWith(".docx")) {
                                    return filename.endsWith(".docx");
                                } else if (filename.endsWith(".DOC") || filename.endsWith(".DOCX")) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }));

                        // The skip rule here differs from the subfolder loop. Only names whose
                        // stripped form starts with '.' are dropped, so ".hidden.docx" is skipped
                        // but "A._B.doc" is kept.
                        for (int i = 0; i < dir.size(); i++) {
                            String manualName = dir.get(i).substring(0, dir.get(i).lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                            if(!manualName.startsWith(".")) {
                                SQLiteDatabase db = manualDb.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("name", manualName.replaceAll("'", "'"));
                                // Top-level rows store the chosen directory as their hash.
                                cv.put("hash", dirPath);
                                cv.put("tab_group", tabGroup);
                                cv.put("path", dirPath + "/" + dir.get(i));
                                cv.put("password", postpassword);
                                cv.put("sent", (String) null);
                                cv.put("status", (String) null);
                                db.insert("Manuals", null, cv);
                                db.close();
                            }
                            }
                        // Closed only after both loops, so all inserts share one helper instance.
                        manualDb.close();
                        Intent showManual = new Intent(AddDocx.this, ShowDocx.class);
                        showManual.putExtra("mainTabText", mainTab);
                        showManual.putExtra("middleTabText", middleTab);
                        showManual.putExtra("productTabText", productTab);
                        showManual.putExtra("showManualPosition", manualPosition);
                        // NEW_TASK lets this start come from the worker thread's non-UI code path.
                        // NO_HISTORY keeps ShowDocx off the back stack once the user leaves it.
                        showManual.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(showManual);
                    }
                });
                // Stops the pool from accepting more work while the already submitted scan runs to
                // completion.
                executor.shutdown();
            }
        };
        picker.show();
    }

    /**
     * Click handler for a single-file picker. The filter lists both lowercase and uppercase
     * extensions and multi-select is disabled, so only the form fields are filled and nothing is
     * inserted until submit.
     */
    public void gotoSelectPDF(View v) {
        ArrayList<String> docx = new ArrayList<>();
        docx.add("doc");
        docx.add("DOC");
        docx.add("docx");
        docx.add("DOCX");

        int[] theme_colors = getResources().getIntArray(R.array.paranoid_theme); // Uses paranoid color scheme for File Picker
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (theme_colors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(theme_colors);
        }
        StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
                .customFilter(docx).disableMultiSelect().setTheme(theme).build();

        // Same title derivation as the single-selection listener in gotoMultiSelectPDF. It
        // replaces whatever listener an earlier picker left in the static field.
        StorageChooser.onSelectListener = new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String file) {

                ((EditText) findViewById(R.id.editpostpath)).setText(file);
                EditText postTopic = findViewById(R.id.editposttopic);
                file = StringUtils.substringAfterLast(file, "/", 1);
                postTopic.setText(AppUtils.capitalize(file.substring(0, file.lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ")));
            }
        };
        picker.show();
    }

    /**
     * Hides the navigation bar in sticky immersive mode, locks phones to portrait and installs the
     * font interceptor. ViewPump.init sets process-wide state, so every activity inflated
     * afterward uses this font configuration.
     */
    private void super_startup() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        DisplayMetrics dm = StringUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());
        // Screen width in inches, squared. Int pixels divided by float dpi give a float, so 1080
        // px at 400 dpi gives 2.7 inches, squared to 7.29.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        // The height in inches, the value 2 and the squared width go to
        // StringUtils.diagonalInches. Only a result below 7 forces portrait, and larger screens
        // keep their default orientation.
        double screenInches = StringUtils.diagonalInches(dm.heightPixels / dm.ydpi, 2, x);
        if (screenInches < 7) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddDocx.this);

        ViewPump.Builder builder = ViewPump.builder();

        // The font comes from the "font_name" preference, with "" as its default, applied through
        // the fontPath attribute.
        builder.addInterceptor(new CalligraphyInterceptor(
                StringUtils.buildFontConfig(prefs, "font_name", "", new CalligraphyConfig
                        .Builder(), R.attr.fontPath)));
        ViewPump.init(builder.build());

    }

    private Handler timerhandler = new Handler();

    /**
     * Click handler wired from the layout. It delegates to onBackPressed, which opens ShowDocx
     * instead of finishing normally.
     */
    public void goHome(View v){
        onBackPressed();
    }

    /**
     * Wrapping the base context lets the ViewPump interceptors take part in view inflation for
     * this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sets up the layout, window and toolbar, restores the tab context from the intent and wires
     * the submit button that inserts one document from the form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_docx);

        super_startup();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // StringUtils.applyToolbarColor colours the toolbar from the "toolbar_color" preference,
        // with 0xff2b6e9c as its default, and returns a value treated as the alpha.
        double toolbarAlpha = StringUtils.applyToolbarColor(prefs, "toolbar_color", 0xff2b6e9c, toolbar);

        // Any alpha below 0.2 is raised to 0.2, so the toolbar never becomes nearly invisible.
        if (toolbarAlpha < 0.2) {
            toolbar.setAlpha(0.2f);
        }

        setSupportActionBar(toolbar);

        // Safe to dereference only because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            manualPosition = extras.getInt("showManualPosition");
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
        }
        // Example: "Main Tab", "Mid" and "Prod" join to "Main Tab-Mid-Prod", and after replacing
        // spaces the result is "Main-Tab-Mid-Prod". With no extras, string concatenation gives
        // "null-null-null".
        tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        tabGroup = tabGroup.replaceAll(" ", "-");

        final EditText topicInput = findViewById(R.id.editposttopic);
        final EditText pathInput = findViewById(R.id.editpostpath);
        final EditText passwordInput = findViewById(R.id.editpassword);

        final Button submit = findViewById(R.id.btnPostData);
        // The button is wired only if the inflated layout contains it.
        if (submit != null) {
            submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final String pdf_title = topicInput.getText().toString();
                    final String pdf_path = pathInput.getText().toString();
                    final String postpassword = passwordInput.getText().toString();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddDocx.this);
                    // Both the path and the title must be non-empty. Otherwise a toast asks for
                    // them and nothing is written.
                    if (pdf_path.length() >= 1 && pdf_title.length() >= 1) {
                        ManualDbHelper myDbHelper = new ManualDbHelper(AddDocx.this);
                        try {
                            // The hash is computed on the UI thread. If it or the insert throws,
                            // the catch skips the row, but ShowDocx still opens because navigation
                            // follows the try.
                            String md5 = AppUtils.getFileMd5(pdf_path);
                            SQLiteDatabase db = myDbHelper.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("name", pdf_title.replaceAll("'", "'"));
                            cv.put("hash", md5);
                            cv.put("tab_group", tabGroup);
                            cv.put("path", pdf_path);
                            cv.put("password", postpassword);
                            cv.put("sent", (String) null);
                            cv.put("status", (String) null);
                            db.insert("Manuals", null, cv);
                            db.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The helper is closed whether or not the insert succeeded.
                            myDbHelper.close();
                        }
                        Intent showManual = new Intent(AddDocx.this, ShowDocx.class);
                        showManual.putExtra("showManualPosition", manualPosition);
                        showManual.putExtra("mainTabText", mainTab);
                        showManual.putExtra("middleTabText", middleTab);
                        showManual.putExtra("productTabText", productTab);
                        showManual.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(showManual);
                    } else {
                        Toast.makeText(AddDocx.this, "Please enter a title and full path including filename", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Request code 1 carries a single picked file and fills the form. Request code 2 carries a
     * document tree whose top-level Word files are imported. A result other than RESULT_OK is
     * ignored in both cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case (1): {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        //Nothing selected
                        return;
                    }
                    Uri uri = data.getData();
                    EditText fileInput = findViewById(R.id.editpostpath);
                    // The last path segment is split at ':'. For example,
                    // "primary:Documents/a.docx" gives ["primary", "Documents/a.docx"]. The loop
                    // calls findStoragePath only when a second part exists.
                    final String[] parts  = uri.getLastPathSegment().split(":");
                    String rootPath = "";
                    for (int i = 0; i < parts.length; i++) {
                        if (i == 1) {
                            rootPath = AppUtils.findStoragePath(parts[1], parts[0]);
                        }
                    }

                    String filePath = "";
                    // A segment without ':' leaves no parts[1], so the index fails and the user is
                    // told to pick a real file.
                    try {
                        filePath = rootPath + parts[1];
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(AddDocx.this, "Please select a file, not a file from the recent list.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    fileInput.setText(filePath);
                    EditText postTopic = findViewById(R.id.editposttopic);
                    // An existing title is kept, and only an empty one is derived from the file
                    // name.
                    if (postTopic.getText().toString().isEmpty()) {
                        try {
                            // Example: ".../Pump_Guide-2.docx" becomes "Pump Guide 2". A name
                            // without '.' makes substring throw, which clears the path and shows a
                            // toast instead.
                            final String postpdfname = filePath.substring(filePath.lastIndexOf("/") + 1).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                            postTopic.setText(postpdfname.substring(0, postpdfname.lastIndexOf('.')));
                        } catch (Exception e) {
                            fileInput.setText("");
                            Toast.makeText(AddDocx.this, "Please select a local valid file, no cloud files allowed yet!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case (2): {
                if (resultCode == Activity.RESULT_OK) {

                    // Import every DOCX file found in the selected document tree
                    Uri target = data.getData();

                    // A tree path such as "/tree/primary:Manuals" splits into ["/tree/primary",
                    // "Manuals"]. parts[1] is the folder below the storage root.
                    final String[] parts  = target.getPath().split(":");
                    String rootPath = "";
                    for (int i = 0; i < parts.length; i++) {
                        if (i == 1) {
                            rootPath = AppUtils.findStoragePath(parts[1], parts[0]);
                        }
                    }

                    String folderPath;
                    try {
                        // A tree at a storage root has nothing after ':', so parts[1] is missing
                        // and the import stops with a toast.
                        folderPath = rootPath + parts[1];
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(AddDocx.this, "No DOC's were found in this folder, please select a valid folder root is not allowed.", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }

                    // Only the top level of the chosen tree is listed; subfolders and names
                    // without '.' are skipped by the check below.
                    DocumentFile[] folders = DocumentFile.fromTreeUri(AddDocx.this, target).listFiles();

                    for(final DocumentFile file : folders) {
                        // Only entries that are not directories and whose names contain '.' go on,
                        // so the extension can be cut off below.
                        if(!file.isDirectory() && file.getName().contains(".")) {
                            final String filePath = file.getName();
                            // getName holds no '/', so lastIndexOf returns -1 and the whole name
                            // is kept before the replacements.
                            final String postpdfname = filePath.substring(filePath.lastIndexOf("/") + 1).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                            final String baseName = postpdfname.substring(0, postpdfname.lastIndexOf('.'));

                            if(file.isFile()) {

                                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddDocx.this);

                                final ExecutorService executor;

                                // A separate pool is created for each file, each running exactly
                                // one task.
                                if(prefs.getBoolean("import_threads", false)) {
                                    executor = Executors.newFixedThreadPool(AppUtils.getCpuCount());
                                } else {
                                    executor = Executors.newFixedThreadPool(1);
                                }
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // do the thing that takes a long time
                                        if("application/msword".equals(file.getType()) || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(file.getType())) {
                                            // Read from the worker thread, once for each file.
                                            final String postpassword = ((EditText) findViewById(R.id.editpassword)).getText().toString();
                                            final ManualDbHelper myDbHelper = new ManualDbHelper(AddDocx.this);
                                            try {
                                                // Folders on primary storage are rebuilt from
                                                // AppUtils.getExternalStoragePath() plus the part
                                                // after ':'. Other volumes use "/" + folderPath for
                                                // the hash and a findStoragePath prefix for the
                                                // stored path.
                                                if(folderPath.contains("primary")) {
                                                    final String curr_md5 = AppUtils.getFileMd5(AppUtils.getExternalStoragePath() + parts[1] + "/" + filePath);
                                                    SQLiteDatabase db = myDbHelper.getWritableDatabase();
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("name", baseName.replaceAll("'", "'"));
                                                    // In this path the hash column holds whatever
                                                    // AppUtils.getFileMd5 returns for the file at the
                                                    // rebuilt path.
                                                    cv.put("hash", curr_md5);
                                                    cv.put("tab_group", tabGroup);
                                                    cv.put("path", AppUtils.getExternalStoragePath() + parts[1] + "/" + filePath);
                                                    cv.put("password", postpassword);
                                                    cv.put("sent", (String) null);
                                                    cv.put("status", (String) null);
                                                    db.insert("Manuals", null, cv);
                                                    db.close();
                                                } else {
                                                    final String curr_md5 = AppUtils.getFileMd5("/" + folderPath + "/" + filePath);
                                                    SQLiteDatabase db = myDbHelper.getWritableDatabase();
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("name", baseName.replaceAll("'", "'"));
                                                    cv.put("hash", curr_md5);
                                                    cv.put("tab_group", tabGroup);
                                                    cv.put("path", AppUtils.findStoragePath(baseName, folderPath) + "/" + folderPath + "/" + filePath);
                                                    cv.put("password", postpassword);
                                                    cv.put("sent", (String) null);
                                                    cv.put("status", (String) null);
                                                    db.insert("Manuals", null, cv);
                                                    db.close();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                myDbHelper.close();
                                            }
                                        }
                                    }
                                });
                                // Each pool shuts down after its single task completes.
                                executor.shutdown();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not call super. It opens ShowDocx with the current tab context and a null "PDFpath"
     * extra.
     */
    @Override
    public void onBackPressed() {
        Intent showManual = new Intent(AddDocx.this, ShowDocx.class);
        showManual.putExtra("mainTabText", mainTab);
        showManual.putExtra("middleTabText", middleTab);
        showManual.putExtra("productTabText", productTab);
        showManual.putExtra("showManualPosition", manualPosition);
        showManual.putExtra("PDFpath", (String) null);
        showManual.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(showManual);
    }

    /**
     * The menu contains the back item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_presentation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.back) {
            Intent showManual = new Intent(AddDocx.this, ShowDocx.class);
            showManual.putExtra("mainTabText", mainTab);
            showManual.putExtra("middleTabText", middleTab);
            showManual.putExtra("productTabText", productTab);
            showManual.putExtra("showManualPosition", manualPosition);
            showManual.putExtra("PDFpath", (String) null);
            showManual.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(showManual);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
