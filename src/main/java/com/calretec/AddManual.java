/*
 * Registers PDF manuals as rows of the local Manuals SQLite table, filed under a tab group built
 * from three tab names carried by the launching intent. Rows come from the Post button for one
 * typed or picked file, from a multi-file picker, from a directory picker that can also read one
 * level of subfolders, and from activity results for a single document or a document tree. Each
 * path makes a title by dropping the extension and turning '-', '_' and '%20' into spaces, then
 * inserts name, hash, tab group, path and the typed password, with sent and status stored as NULL.
 * The static tabGroup is set in onCreate and read by every insert, so onCreate has to run before
 * any picker callback fires. Back, the toolbar back item, a finished directory import and a Post
 * with both fields filled all start ShowManual2 with the same tab extras and list position.
 */
package com.calretec;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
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
 * Screen state is the three tab names and the list position from the launching intent, which are
 * sent back unchanged whenever this screen hands over to ShowManual2.
 */
public class AddManual extends AppCompatActivity {
    /**
     * Used only by the multi-select callback; the directory, Post and tree-import paths each build
     * their own ManualDbHelper for their work.
     */
    public final ManualDbHelper dbHelper = new ManualDbHelper(this);
    /**
     * Static, so anonymous callbacks and worker threads read the value set by the latest onCreate;
     * it stays null until then.
     */
    public static String tabGroup=null;
    /**
     * Sent back as the showManualPosition extra; keeps 0 when the launching intent has no extras.
     */
    public Integer showManualPosition=0;
    public String mainTab,middleTab,productTab;

    public AddManual() {
        new Handler();
    }

    /**
     * Opens a PDF file picker that accepts several files; chosen files become rows at once in
     * onDone, while a single pick only fills the path and title fields for the Post button.
     */
    public void gotoMultiSelectPDF(View view) {
        ArrayList<String> extensions = new ArrayList<String>();
        extensions.add("pdf");
        // The picker theme uses the paranoid_theme colour array, and default_light is applied only
        // in the branch where that lookup gives null.
        int[] colors = getResources().getIntArray(R.array.paranoid_theme);
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (colors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(colors);
        }
        // Unlike gotoSelectPDF, the filter lists only lower-case "pdf" and multi-select stays
        // enabled.
        final StorageChooser filePicker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
                .customFilter(extensions).setTheme(theme).build();

        final StorageChooser.OnMultipleSelectListener filesCallback = new StorageChooser.OnMultipleSelectListener() {//receives the selected files
            @Override
            public void onDone(ArrayList<String> paths) {
                // The password is read once, when onDone runs, and the same value is stored on
                // every row of this batch.
                EditText editpassword = (EditText) findViewById(R.id.editpassword);
                String password = editpassword.getText().toString();

                for(int i=0; i < paths.size(); i++){
                    String path = paths.get(i);
                    // Example: "/sdcard/Docs/pump-start_guide.pdf" loses its extension, dashes and
                    // underscores become spaces, and the text after the last '/' is kept: "pump
                    // start guide". The cut index comes from the cleaned name itself. A path with no
                    // '.' makes lastIndexOf return -1 and substring throw.
                    String manualname = path.substring(0, path.lastIndexOf('.'));
                    manualname = manualname.replaceAll("-", " ");
                    manualname = manualname.replaceAll("_", " ");
                    manualname = manualname.replaceAll("%20", " ");
                    manualname = manualname.substring(manualname.lastIndexOf('/') + 1);
                    // In this path the hash column receives the selected path string itself, the
                    // same value as the path column.
                    String hash=paths.get(i);
                    String thetabGroup=tabGroup;
                    String thePath=paths.get(i);
                    // Each row opens the writable database, inserts, and closes it again, so a
                    // failure on one file does not leave a handle open across the loop.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", manualname.replaceAll("'","'"));
                    values.put("hash", hash);
                    values.put("tab_group", thetabGroup);
                    values.put("path", thePath);
                    values.put("password", password);
                    values.put("sent", (String) null);
                    values.put("status",(String) null);
                    db.insert("Manuals", null, values);
                    db.close();
                }
                // No screen change follows; the user stays here after the batch is stored.
                dbHelper.close();
            }
        };
        // The callbacks live in static fields of StorageChooser, so each picker call replaces whatever the
        // previous call registered.
        StorageChooser.onMultipleSelectListener= filesCallback;
        // Fills the Post form instead of inserting, so the user can edit the title before saving.
        final StorageChooser.OnSelectListener fileSelectListener = new StorageChooser.OnSelectListener() {//receives a single selected file
            @Override
            public void onSelect(String filepath) {
                EditText text = (EditText)findViewById(R.id.editpostpath);
                text.setText(filepath);
                EditText editText = (EditText)findViewById(R.id.editposttopic);
                // The name is cut at the last '/' before the last '.', so a dot in a folder name
                // cannot shorten it; "/sdcard/Docs/pump-start_guide.pdf" gives "pump-start_guide"
                // and then "pump start guide" before capitalize.
                String post_title = filepath.substring(filepath.lastIndexOf("/") + 1);
                String mytitle = post_title.substring(0, post_title.lastIndexOf('.'));
                mytitle = mytitle.replaceAll("-", " ");
                mytitle = mytitle.replaceAll("_", " ");
                mytitle = mytitle.replaceAll("%20", " ");
                mytitle = AppUtils.capitalize(mytitle);
                editText.setText(mytitle);
            }
        };
        StorageChooser.onSelectListener= fileSelectListener;

        filePicker.show();
    }
    /**
     * Lets the user pick a folder and imports every .pdf or .PDF file in it on a worker thread,
     * plus the files of its direct subfolders when the reclusive checkbox is ticked, then opens
     * ShowManual2.
     */
    public void gotoSelectDir(View view) {


        int[] colors = getResources().getIntArray(R.array.paranoid_theme);
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (colors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(colors);
        }
        final StorageChooser filePicker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.DIRECTORY_CHOOSER)
                .setTheme(theme).build();
        final StorageChooser.OnSelectListener fileSelectListener = new StorageChooser.OnSelectListener() {//receives the selected directory
            @Override
            public void onSelect(final String dirpath) {

                EditText editpassword = (EditText) findViewById(R.id.editpassword);
                final String password = editpassword.getText().toString();
                // This local helper hides the field of the same name and is closed by the worker
                // once every insert has run.
                final ManualDbHelper dbHelper = new ManualDbHelper(AddManual.this);
                SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(AddManual.this);//for user settings of app
                // With the "import_threads" preference on, the pool is sized to
                // AppUtils.getCpuCount(); otherwise it has one thread.
                int numthread=1;
                Boolean importmultithread = sharedPreferences.getBoolean("import_threads", false);
                if(importmultithread){
                    numthread= AppUtils.getCpuCount();
                }
                // Only one Runnable is submitted, so the whole import runs as a single task
                // whatever the pool size.
                ExecutorService executor = Executors.newFixedThreadPool(numthread);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The checkbox is read when the task starts, not when the folder was
                        // chosen.
                        CheckBox cb = (CheckBox) findViewById(R.id.reclusive);
                        final File dir = new File(dirpath);

                        if(cb.isChecked()){
                            // File.listFiles and File.list return null when the directory cannot
                            // be read; such a folder adds nothing.
                            File[] files = dir.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return file.isDirectory();
                                }
                            });
                            // Only the immediate subfolders are read; a PDF two levels down is not
                            // found.
                            for (int i=0;files != null && i<files.length;i++){
                                final List<String> pdflist = files[i].list() == null ? new ArrayList<String>() : Arrays.asList((files[i].list(
                                        new FilenameFilter()
                                        {
                                            @Override
                                            public boolean accept(File dir, String name)
                                            {
                                                // Accepts names ending exactly in ".pdf" or ".PDF";
                                                // a mixed-case ending such as ".Pdf" is rejected.
                                                if (name.endsWith(".pdf"))
                                                    return name.endsWith(".pdf");
                                                else if (name.endsWith(".PDF"))
                                                    return name.endsWith(".PDF");
                                                else
                                                    return false;
                                            }
                                        })));
                                String manualname = files[i].getPath();
                                manualname = manualname.substring(manualname.lastIndexOf('/') + 1);
                                for (int j=0;j < pdflist.size();j++) {//insert all pdf file in the folder to manual table in db
                                    String mytitle = pdflist.get(j).substring(0, pdflist.get(j).lastIndexOf('.'));
                                    mytitle = mytitle.replaceAll("-", " ");
                                    mytitle = mytitle.replaceAll("_", " ");
                                    mytitle = mytitle.replaceAll("%20", " ");

                                    // Names containing "._" are left out in subfolders, while the
                                    // top-level loop instead drops titles that start with '.'.
                                    if (!pdflist.get(j).contains("._")) {//skip files whose name contains "._"
                                        // For subfolder files the hash column holds the subfolder
                                        // path, so every file of one subfolder shares it.
                                        String hash=files[i].getPath();
                                        String thetabGroup=tabGroup;
                                        // Example: subfolder "/x/Docs/Pumps" and file "a-b.pdf"
                                        // give path "/x/Docs/Pumps/a-b.pdf" and title "a b".
                                        String thePath= files[i].getPath()+"/"+pdflist.get(j);
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        ContentValues values = new ContentValues();
                                        values.put("name", mytitle.replaceAll("'","'"));
                                        values.put("hash", hash);
                                        values.put("tab_group", thetabGroup);
                                        values.put("path", thePath);
                                        values.put("password", password);
                                        values.put("sent", (String) null);
                                        values.put("status",(String) null);
                                        db.insert("Manuals", null, values);
                                        db.close();
                                    }
                                }

                            }
                        }
                        // The chosen folder's own PDFs are imported whether or not the checkbox is
                        // ticked, after any subfolder rows.
                        final List<String> pdflist = dir.list() == null ? new ArrayList<String>() : Arrays.asList((dir.list(
                                new FilenameFilter()
                                {
                                    @Override
                                    public boolean accept(File dir, String name)
                                    {
                                        if (name.endsWith(".pdf"))
                                            return name.endsWith(".pdf");
                                        else if (name.endsWith(".PDF"))
                                            return name.endsWith(".PDF");
                                        else
                                            return false;
                                    }
                                })));
                        for (int i = 0; i < pdflist.size(); i++) {//insert all pdf file in the folder to manual table in db
                            String mytitle = pdflist.get(i).substring(0, pdflist.get(i).lastIndexOf('.'));
                            mytitle = mytitle.replaceAll("-", " ");
                            mytitle = mytitle.replaceAll("_", " ");
                            mytitle = mytitle.replaceAll("%20", " ");
                            // A title starting with '.' comes from a file such as ".manual.pdf"
                            // and is skipped; the hash column gets the chosen folder path.
                            if (!mytitle.startsWith(".")) {//filter hidden files
                                String hash=dirpath;
                                String thetabGroup=tabGroup;
                                String thePath= dirpath+"/"+pdflist.get(i);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("name", mytitle.replaceAll("'","'"));
                                values.put("hash", hash);
                                values.put("tab_group", thetabGroup);
                                values.put("path", thePath);
                                values.put("password", password);
                                values.put("sent", (String) null);
                                values.put("status",(String) null);
                                db.insert("Manuals", null, values);
                                db.close();
                            }
                        }
                        // The helper is closed only after both loops, since it is shared by every
                        // insert of this task.
                        dbHelper.close();
                        Intent intent = new Intent(AddManual.this, ShowManual2.class);
                        intent.putExtra("mainTabText",mainTab);
                        intent.putExtra("middleTabText",middleTab);
                        intent.putExtra("productTabText",productTab);
                        intent.putExtra("showManualPosition",showManualPosition);
                        // NO_HISTORY keeps ShowManual2 out of the back stack once the user leaves
                        // it, and NEW_TASK lets it be started from this worker thread context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                });
                // shutdown lets the submitted task finish and then lets the pool's threads end; it
                // does not wait for the import.
                executor.shutdown();
            }
        };
        StorageChooser.onSelectListener= fileSelectListener;
        filePicker.show();
    }
    /**
     * Single-file picker: the chosen file only fills the path and title fields, and nothing is
     * stored until Post is pressed.
     */
    public void gotoSelectPDF(View view) {
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("pdf");
        extensions.add("PDF");
        int[] colors = getResources().getIntArray(R.array.paranoid_theme);
        StorageChooser.Theme theme = new StorageChooser.Theme(this);
        if (colors == null) {
            theme.setScheme(getResources().getIntArray(R.array.default_light));
        } else {
            theme.setScheme(colors);
        }
        // Both "pdf" and "PDF" are listed, and disableMultiSelect limits the picker to one file.
        final StorageChooser filePicker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
                .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
                .customFilter(extensions).disableMultiSelect().setTheme(theme).build();

        final StorageChooser.OnSelectListener fileSelectListener = new StorageChooser.OnSelectListener() {//receives a single selected file
            @Override
            public void onSelect(String filepath) {
                EditText text = (EditText)findViewById(R.id.editpostpath);
                text.setText(filepath);
                EditText editText = (EditText)findViewById(R.id.editposttopic);
                String post_title = filepath.substring(filepath.lastIndexOf("/") + 1);
                String mytitle = post_title.substring(0, post_title.lastIndexOf('.'));
                mytitle = mytitle.replaceAll("-", " ");
                mytitle = mytitle.replaceAll("_", " ");
                mytitle = mytitle.replaceAll("%20", " ");
                mytitle = AppUtils.capitalize(mytitle);
                editText.setText(mytitle);

            }
        };
        // Replaces any listener left by an earlier picker call, because the field is static in
        // StorageChooser.
        StorageChooser.onSelectListener= fileSelectListener;

        filePicker.show();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manual);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//sticky immersive mode with hidden navigation bar
        //to auto set orientation based on device screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: 1080 x 1920 pixels at 480 dpi on both axes gives 2.25 by 4.0 inches and a
        // diagonal of about 4.59, which is below 7 and locks portrait.
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(yInches,2) + Math.pow(xInches,2));
        if (diagonalInches < 7.0) {
            // smaller than 7inches set to portrait only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this);//for user settings of app
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        CalligraphyConfig.Builder configBuilder = new CalligraphyConfig.Builder();
        // The default font comes from the "font_name" preference and is applied through the
        // Calligraphy interceptor to views ViewPump inflates.
        configBuilder.setDefaultFontPath(sharedPreferences.getString("font_name", ""));
        configBuilder.setFontAttrId(R.attr.fontPath);
        CalligraphyInterceptor interceptor = new CalligraphyInterceptor(configBuilder.build());
        viewPumpBuilder.addInterceptor(interceptor);
        ViewPump.init(viewPumpBuilder.build());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//to hide the notification bar from the top
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.alpha gives 0 to 255; for example an alpha of 38 gives about 0.149, under 0.2, so
        // the toolbar view alpha is raised to 0.2 to keep it visible.
        int toolbarColor = sharedPreferences.getInt("toolbar_color", -13930852);
        myToolbar.setBackgroundColor(toolbarColor);
        float toolBarAlpha = Color.alpha(toolbarColor) / 255f;
        if(toolBarAlpha<0.2){
            myToolbar.setAlpha(0.2f);
        }
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Without extras the tab names stay null and the position stays 0.
        Bundle b = getIntent().getExtras();
        if(b!= null ){
            showManualPosition= b.getInt("showManualPosition"); //get showManualPosition
            mainTab=(String)b.get("mainTabText");
            middleTab=(String)b.get("middleTabText");
            productTab=(String)b.get("productTabText");
        }
        // Example: "Pumps", "Main Unit" and "X1" give "Pumps-Main Unit-X1" and then
        // "Pumps-Main-Unit-X1"; null tab names yield the text "null" in each slot.
        tabGroup=mainTab+"-"+middleTab+"-"+productTab;
        tabGroup=tabGroup.replaceAll(" ","-");
        final EditText topicEdit = (EditText) findViewById(R.id.editposttopic);
        final EditText pathEdit = (EditText) findViewById(R.id.editpostpath);
        final EditText passwordEdit = (EditText) findViewById(R.id.editpassword);
        Button postBtn = (Button) findViewById(R.id.btnPostData);
        // The button may be absent from the layout, so the listener is attached only when it is
        // found.
        if(postBtn != null){
            postBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String topic = topicEdit.getText().toString();
                    String path = pathEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AddManual.this);
                    // Both title and path must hold at least one character; the path is not
                    // checked for existence before use.
                    if (path.length() >= 1 && topic.length() >= 1) {
                        ManualDbHelper dbHelper = new ManualDbHelper(AddManual.this);
                        try {
                            // Unlike the picker paths, this hash comes from AppUtils.getFileMd5 on
                            // the typed path, and an exception from it skips the insert.
                            String hash=AppUtils.getFileMd5(path);
                            String thetabGroup=tabGroup;
                            String thePath= path;
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", topic.replaceAll("'","'"));
                            values.put("hash", hash);
                            values.put("tab_group", thetabGroup);
                            values.put("path", thePath);
                            values.put("password", password);
                            values.put("sent", (String) null);
                            values.put("status",(String) null);
                            db.insert("Manuals", null, values);
                            db.close();

                        }catch(Exception e){
                            // Errors are only printed, so the screen still moves on even when no
                            // row was written.
                            e.printStackTrace();
                        }
                        finally {
                            // Closes the helper whether the insert succeeded or threw.
                            dbHelper.close();
                        }
                        // Navigation happens after the try block, so it runs for both a stored and
                        // a failed insert.
                        Intent intent = new Intent(AddManual.this, ShowManual2.class);
                        intent.putExtra("showManualPosition",showManualPosition);
                        intent.putExtra("mainTabText",mainTab);
                        intent.putExtra("middleTabText",middleTab);
                        intent.putExtra("productTabText",productTab);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Shown when either field is empty; nothing is stored and the screen stays
                        // open.
                        Toast.makeText(AddManual.this, "Please enter a title and full path including filename", Toast.LENGTH_LONG).show();
                    }
                }

            });
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // ViewPump must wrap the base context here, before any view is inflated, for the font
        // interceptor to reach this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Click handler from the layout; leaves through the same route as the Back key.
     */
    public void goHome(View view) {
        onBackPressed();
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        String filePath = "";
        switch (requestCode) {
            case 1:
                // The raw result code is shown as a toast before any check.
                Toast.makeText(AddManual.this, "Result " + resultCode, Toast.LENGTH_SHORT).show();
                if (resultCode == Activity.RESULT_OK) {
                    // A null result with RESULT_OK ends handling without touching the fields.
                    if (resultData == null) {
                        return;
                    }
                    Uri uri = resultData.getData();
                    EditText text = (EditText) findViewById(R.id.editpostpath);
                    String rootStoragePath = "";
                    // The last path segment is split on ':'; for a segment "vol:Docs/a.pdf" this
                    // gives ["vol", "Docs/a.pdf"], and only index 1 triggers the storage root
                    // lookup.
                    String str = uri.getLastPathSegment();
                    String[] segments = str.split(":");
                    for (int j = 0; j < segments.length; j++) {
                        if (j==1){
                            rootStoragePath = AppUtils.findStoragePath(segments[1], segments[0]);//resolve the storage root of the volume
                        }
                    }
                    try {
                        // With no ':' in the segment there is no index 1, the array access throws,
                        // and the toast below is shown instead of setting a path.
                        filePath = rootStoragePath + segments[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(AddManual.this, "Please select a file, not a file from the recent list.", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                    text.setText(filePath);
                    EditText text2 = (EditText)findViewById(R.id.editposttopic);
                    Editable edt = text2.getText();
                    String temptext = edt.toString();
                    // The title is filled in only when the user has not typed one already.
                    if(temptext.isEmpty()){
                        try {
                            String editposttopic=filePath.substring(filePath.lastIndexOf("/") + 1);
                            editposttopic = editposttopic.replaceAll("-", " ");
                            editposttopic = editposttopic.replaceAll("_", " ");
                            editposttopic = editposttopic.replaceAll("%20", " ");
                            // The extension is cut after the replacements; a name with no '.'
                            // makes this substring throw, which clears the path field and shows
                            // the toast.
                            editposttopic = editposttopic.substring(0, editposttopic.lastIndexOf('.'));
                            text2.setText(editposttopic);
                        } catch (Exception e) {
                            text.setText("");
                            Toast toast = Toast.makeText(AddManual.this, "Please select a local valid file, no cloud files allowed yet!", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
                break;
            case 2:
                // resultData is read without a null check in this branch.
                if (resultCode == Activity.RESULT_OK) {
                    Uri treeUri = resultData.getData();
                    String rootStoragePath="";
                    // The tree path is split on ':'; for "/tree/vol:Docs" the segments are
                    // "/tree/vol" and "Docs", and segments[1] is the folder inside the volume.
                    String[] segments = treeUri.getPath().split(":");
                    for (int j = 0; j < segments.length; j++) {
                        if (j==1){
                            rootStoragePath = AppUtils.findStoragePath(segments[1], segments[0]);//resolve the storage root of the volume
                        }
                    }
                    try {
                        // A tree at a volume root has no text after ':', so segments[1] is missing
                        // and the toast is shown before anything is read.
                        rootStoragePath = rootStoragePath + segments[1];
                    } catch (Exception e) {
                        Toast.makeText(AddManual.this, "No PDF's were found in this folder, please select a valid folder root is not allowed.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Use the obtained treeUri to create a DocumentFile.
                    DocumentFile documents =
                            DocumentFile.fromTreeUri(this, treeUri);
                    // Only the direct children of the chosen folder are listed. Each file gets its
                    // own executor, and a name with no '.' is passed over.
                    for (DocumentFile file : documents.listFiles()) {
                        // Directories and names without a '.' are passed over before any title is
                        // built.
                        if(!file.isDirectory() && file.getName().contains(".")) {
                            String fileName = file.getName();
                            String mytitle=fileName.substring(fileName.lastIndexOf("/")+1).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                            // The extension is dropped after the replacements, so
                            // "pump-start_guide.pdf" becomes "pump start guide".
                            mytitle= mytitle.substring(0,mytitle.lastIndexOf('.'));
                            if(file.isFile()) {
                                final DocumentFile file1 = file;
                                final String filename = fileName;
                                final String title=mytitle;
                                final String rootPath=rootStoragePath;
                                // The same array reference, not a copy, is captured for the
                                // worker; segments is not changed afterwards.
                                final String[] volumeName = segments;//copy of the segments for use in the worker thread
                                SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(AddManual.this);//for user settings of app
                                int numthread=1;
                                // Each file gets its own executor sized from the "import_threads"
                                // preference, but each one receives only a single task.
                                Boolean importmultithread = sharedPreferences.getBoolean("import_threads", false);
                                if(importmultithread){
                                    numthread=AppUtils.getCpuCount();
                                }
                                ExecutorService executor = Executors.newFixedThreadPool(numthread);
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The MIME type reported by the document provider decides
                                        // what is imported, not the file extension.
                                        if (file1.getType().equals("application/pdf")) {
                                            EditText editpassword = (EditText) findViewById(R.id.editpassword);
                                            String password = editpassword.getText().toString();
                                            String volName=volumeName[1];
                                            ManualDbHelper dbHelper = new ManualDbHelper(AddManual.this);
                                            try {
                                                // When the resolved root contains "primary", the
                                                // path is built from
                                                // AppUtils.getExternalStoragePath(), the folder name
                                                // inside the volume and the file name, and the same
                                                // string feeds the hash.
                                                if (rootPath.contains("primary")) {
                                                    String hash=AppUtils.getFileMd5(AppUtils.getExternalStoragePath()+volName+"/"+filename);
                                                    String thetabGroup=tabGroup;
                                                    String thePath=AppUtils.getExternalStoragePath()+volName+"/"+filename;
                                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                                    ContentValues values = new ContentValues();
                                                    values.put("name", title.replaceAll("'","'"));
                                                    values.put("hash", hash);
                                                    values.put("tab_group", thetabGroup);
                                                    values.put("path", thePath);
                                                    values.put("password", password);
                                                    values.put("sent", (String) null);
                                                    values.put("status",(String) null);
                                                    db.insert("Manuals", null, values);
                                                    db.close();

                                                } else {
                                                    // Otherwise the hash reads "/" + rootPath + "/" +
                                                    // filename, while the stored path prefixes the
                                                    // result of AppUtils.findStoragePath(title,
                                                    // rootPath), so the two strings differ.
                                                    String hash=AppUtils.getFileMd5("/"+rootPath+"/"+filename);
                                                    String thetabGroup=tabGroup;
                                                    String thePath=AppUtils.findStoragePath(title,rootPath)+"/"+rootPath+"/"+filename;
                                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                                    ContentValues values = new ContentValues();
                                                    values.put("name", title.replaceAll("'","'"));
                                                    values.put("hash", hash);
                                                    values.put("tab_group", thetabGroup);
                                                    values.put("path", thePath);
                                                    values.put("password", password);
                                                    values.put("sent", (String) null);
                                                    values.put("status",(String) null);
                                                    db.insert("Manuals", null, values);
                                                    db.close();
                                                }
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            finally {
                                                // Each task closes its own helper, so tasks for
                                                // different files never share one.
                                                dbHelper.close();
                                            }
                                        }
                                    }
                                });
                                // Called once per file right after its task is queued; the task
                                // still completes after shutdown.
                                executor.shutdown();
                            }
                        }
                    }
                }
                break;
            default:
                // Any other request code is ignored after the base class has seen it.
                return;

        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ShowManual2.class);
        intent.putExtra("mainTabText",mainTab);
        intent.putExtra("middleTabText",middleTab);
        intent.putExtra("productTabText",productTab);
        intent.putExtra("showManualPosition",showManualPosition);
        Log.i("FATAL", String.valueOf(showManualPosition));
        // PDFpath is sent as an explicit null extra along with the tab names and position.
        intent.putExtra("PDFpath",(String) null);
        // Same flags as the import paths, so ShowManual2 is not kept in history once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_manual, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The back menu item reuses onBackPressed; the event is still passed on to super
        // afterwards.
        if(id == R.id.back) {
            onBackPressed();
        }

        // Other items, including the home-as-up button enabled in onCreate, are left to the base
        // class.
        return super.onOptionsItemSelected(item);
    }
}
