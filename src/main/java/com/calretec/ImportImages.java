/*
 * Lets the user add image records to the jpg_images table of ImageDbHelper's database, each tagged
 * with a tab group that onCreate builds from three strings in the launching intent. Rows come from
 * four routes: the send button stores a typed title and path, a system content pick is turned into
 * a filesystem path in onActivityResult, a folder tree result is listed and each image file
 * inserted on a thread pool, and StorageChooser dialogs either fill the form or insert rows
 * directly. onCreate must run first because every insert reads the static tabGroup. The send
 * button, directory and multi-file routes then open ShowImage2 with the same intent extras.
 */
package com.calretec;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import app.data.AppUtils;
import app.data.ImageDbHelper;

import com.codekidlabs.storagechooser.StorageChooser;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImportImages extends AppCompatActivity {
  // request codes for startActivityForResult
  private static final int MY_SELECT_FILE_RESULT_CODE = 1;
  /**
   * A result with this code is read as a document tree URI whose image files are listed and
   * imported.
   */
  private static final int MY_PICK_FOLDER_TREE = 2;

  /**
   * Filled from the launching intent's extras and passed on unchanged to ShowImage2; when the
   * intent has no extras they stay null and tabGroup becomes "null-null-null".
   */
  public String mainTabText, middleTabText, productTabText;
  /**
   * Static, so it is shared by every instance of this activity: the latest onCreate decides the
   * tab_group written by all later inserts, including tasks still queued on background threads.
   */
  public static String tabGroup;
  /**
   * Bundle.getInt yields 0 when the key is absent, so this stays 0 unless the caller set it.
   */
  public Integer showManualPosition = 0;
  private ImageDbHelper imgDb = new ImageDbHelper(this);
  private ImageDbHelper dbHelper = new ImageDbHelper(this);

  @Override
  public void attachBaseContext(Context base) {
    // Wrapping the base context routes view inflation through ViewPump, so the font interceptor
    // registered in onCreate can change the typeface of inflated views.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.import_image);

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    ViewPump.Builder holder_builder = ViewPump.builder();

    // The default font comes from the "font_name" preference; individual views can name their own
    // font through the fontPath attribute.
    holder_builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
            .setDefaultFontPath(sharedPref.getString("font_name", ""))
            .setFontAttrId(R.attr.fontPath)
            .build()));

    // ViewPump.init sets a process-wide configuration, so it also applies to other activities that
    // wrap their context with ViewPump.
    ViewPump.init(holder_builder.build());

    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    // A VM policy built with no detections replaces whatever VM policy the process had, so no
    // VM-level StrictMode checks are active afterwards.
    StrictMode.setVmPolicy(builder.build());

    Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
    // The toolbar colour comes from the "toolbar_color" preference with a fixed default; the view
    // alpha is then kept at 0.2 or higher.
    mainToolbar.setBackgroundColor(sharedPref.getInt("toolbar_color", 0xff2b6e9c));
    if (mainToolbar.getAlpha() < 0.2) {
      mainToolbar.setAlpha(0.2f);
    }
    setSupportActionBar(mainToolbar);
    // The up arrow's tap arrives in onOptionsItemSelected as android.R.id.home, which the back
    // check there does not match, so it goes to the superclass.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Only logs whether write access to external storage is granted; neither branch changes what
    // the activity does.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Log.v("", "Permission is revoked");
    } else {
      Log.v("", "Permission is granted");
    }

    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mainTabText = (String) extras.get("mainTabText"); // needed to pass values between activities!
      middleTabText = (String) extras.get("middleTabText"); // needed to pass values between activities!
      productTabText = (String) extras.get("productTabText"); // needed to pass values between activities!
      showManualPosition = (Integer) extras.getInt("showManualPosition"); // needed to pass values between activities!
    }
    // Example: "Main", "Top Shelf" and "Red Box" give "Main-Top Shelf-Red Box", then
    // "Main-Top-Shelf-Red-Box" once spaces become hyphens.
    tabGroup = mainTabText + "-" + middleTabText + "-" + productTabText;
    tabGroup = tabGroup.replaceAll(" ", "-");

    final SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmm");
    final String format = s.format(new Date());

    final EditText topicText = (EditText) findViewById(R.id.editposttopic);
    final EditText pathText = (EditText) findViewById(R.id.editpostpath);
    final EditText passwordText = (EditText) findViewById(R.id.editpassword);

    final Button sendPost = (Button) findViewById(R.id.btnPostData);
    // The button may be absent from the layout, in which case the form can't be saved this way.
    if (sendPost != null) {
      sendPost.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          final String name = topicText.getText().toString();
          final String path = pathText.getText().toString();

          final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ImportImages.this);

          // Both fields need at least one character; the path is not checked for existence here,
          // and whatever AppUtils.getFileMd5 returns for it is stored as the hash.
          if (path.length() >= 1 && name.length() >= 1) {
            final ImageDbHelper imageDbHelper = new ImageDbHelper(ImportImages.this);
            final String hash = AppUtils.getFileMd5(path);

            final SQLiteDatabase db = imageDbHelper.getWritableDatabase();
            ContentValues cv_jpg = new ContentValues();
            cv_jpg.put("name", name);
            cv_jpg.put("hash", hash);
            cv_jpg.put("tab_group", tabGroup);
            cv_jpg.put("path", path);
            cv_jpg.put("note", "");
            cv_jpg.put("sent", (String) null);
            cv_jpg.put("status", (String) null);
            // SQLiteDatabase.insert reports a failed row by returning -1, not by throwing.
            db.insert("jpg_images", null, cv_jpg);
            // Each click opens its own helper, so the database and the helper are both closed
            // before navigating away.
            db.close();
            imageDbHelper.close();
            Intent intent = new Intent(ImportImages.this, ShowImage2.class);
            intent.putExtra("mainTabText", mainTabText); // needed to pass values between activities!
            intent.putExtra("middleTabText", middleTabText); // needed to pass values between activities!
            intent.putExtra("productTabText", productTabText); // needed to pass values between activities!
            intent.putExtra("showManualPosition", showManualPosition); // needed to pass values between activities!
            // NO_HISTORY keeps ShowImage2 off the back stack once the user leaves it; this
            // activity itself is not finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          } else {
            Toast.makeText(ImportImages.this,
                    "Please enter a title and full path including filename", Toast.LENGTH_LONG).show();
          }
        }
      });
    }


  }

  /**
   * Handles two request codes: a single picked document is turned into a path in the form, and a
   * picked folder tree has its image files inserted in the background; any other code is ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    String externalStorageName = "";

    if (requestCode == MY_SELECT_FILE_RESULT_CODE) {
      if (resultCode == RESULT_OK) {
        // A successful result that carries no intent leaves the form untouched.
        if (data == null) {
          return;
        }
        final Uri uri = data.getData();
        EditText pathText = (EditText) findViewById(R.id.editpostpath);
        String wholePath;

        // Three paths by SDK. Above M only the externalstorage documents authority is accepted.
        // Below M the last segment is split as "volume:relative". Exactly M maps "primary:" to emulated/0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
          // getHost returns the URI authority; for any other provider wholePath stays empty and
          // the path field keeps its text.
          if (!uri.getHost().contains("com.android.externalstorage.documents")) {
            wholePath = "";
          } else {
            // For a last segment "primary:DCIM/a.jpg", the field shows
            // "/storage/emulated/0/DCIM/a.jpg", and for "1A2B-3C4D:DCIM/a.jpg"
            // "/storage/1A2B-3C4D/DCIM/a.jpg". wholePath itself keeps the colon of other volumes.
            wholePath = "/storage/" + uri.getLastPathSegment().replace("primary:", "emulated/0/");
            pathText.setText(wholePath.replace(":", "/"));
          }
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
          // A segment without a colon names no file path, so the path is left empty as for other
          // providers above.
          String filePath = uri.getLastPathSegment();
          // Example: "primary:DCIM/a.jpg" splits into ["primary", "DCIM/a.jpg"]; the loop body
          // acts only at index 1, passing the relative part and the volume name to
          // AppUtils.findStoragePath, whose result is prefixed to the relative part, and any parts
          // after a second colon are ignored.
          String[] pathArray = filePath.split(":");
          String beforeFileSeparator = "";
          for (int i = 0; i < pathArray.length; i++) {
            if (i == 1) {
              beforeFileSeparator = AppUtils.findStoragePath(pathArray[1], pathArray[0]);
            }
          }
          wholePath = pathArray.length > 1 ? beforeFileSeparator + pathArray[1] : "";
          pathText.setText(wholePath);
        } else {
          // Same mapping as the branch above, but without checking which provider supplied the
          // URI.
          wholePath = "/storage/" + data.getData().getLastPathSegment().replace("primary:", "emulated/0/");
          pathText.setText(wholePath.replace(":", "/"));
        }

        // use the file name without extension as title when none was entered
        EditText topicText = (EditText) findViewById(R.id.editposttopic);
        // Example: "/storage/emulated/0/DCIM/my_photo-01.jpg" yields "my photo 01". When wholePath
        // is empty or the name has no dot, lastIndexOf('.') is -1 and substring throws, so the
        // catch clears the path and shows the toast; this happens only when the title field was
        // empty, since a filled title skips the block.
        try {
          if (topicText.getText().toString().isEmpty()) {
            final String topic = wholePath.substring(wholePath.lastIndexOf("/") + 1).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
            topicText.setText(topic.substring(0, topic.lastIndexOf('.')));
          }
        } catch (Exception e) {
          pathText.setText("");
          Toast.makeText(ImportImages.this, "Please select a local valid file, no cloud files allowed yet!", Toast.LENGTH_LONG).show();
        }
      }
    }
   
    // Example: a tree URI whose path is "/tree/primary:Pictures" splits into ["/tree/primary",
    // "Pictures"], and as above only index 1 triggers the findStoragePath lookup.
    if (requestCode == MY_PICK_FOLDER_TREE && resultCode == RESULT_OK) {
      final Uri treeUri = data.getData();

      final String primaryName = data.getData().getPath();

      final String[] pathArray = primaryName.split(":");
      for (int i = 0; i < pathArray.length; i++) {
        if (i == 1) {
          externalStorageName = AppUtils.findStoragePath(pathArray[1], pathArray[0]);
        }
      }
      final String wholePath;
      try {
        // Picking a volume root such as "/tree/primary:" leaves one element, because split drops
        // the trailing empty string, so pathArray[1] throws and the catch shows the toast and
        // returns before any file is listed.
        wholePath = externalStorageName + pathArray[1];
      } catch (Exception e) {
        Toast.makeText(this, "No image's were found in this folder, please select a valid folder root is not allowed.", Toast.LENGTH_LONG).show();
        return;
      }

      DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);

      // One pool takes every file's task, so the "import_threads" preference sets how many run at
      // once (one by default).
      final ExecutorService executor = Executors.newFixedThreadPool(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("import_threads", false) ? AppUtils.getCpuCount() : 1);
      for (final DocumentFile file : pickedDir.listFiles()) {
        // Only direct children that are regular files get a task; subfolders are not descended
        // into.
        if (!file.isDirectory() && file.isFile()) {

          final String fileName = file.getName();
          final String name = fileName.substring(fileName.lastIndexOf("/") + 1).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
          final String[] pathArray2 = pathArray;

          executor.execute(new Runnable() {
            @Override
            public void run() {

              // The MIME type is matched by substring, so "image/jpeg" passes through "jpeg";
              // files of any other type get no row.
              if (file.getType().contains("png") || file.getType().contains("jpg") || file.getType().contains("gif") || file.getType().contains("jpeg") || file.getType().contains("bmp") || file.getType().contains("webp")) {
                // The folder part of the tree path, the same for every file in this pick.
                String primaryFolder = pathArray2[1];
                final ImageDbHelper imageDbHelper = new ImageDbHelper(ImportImages.this);
                try {
                  // If the findStoragePath result plus folder contains "primary", the stored path
                  // is rebuilt as AppUtils.getExternalStoragePath() + folder + "/" + name, so
                  // folder "Pictures" and "cat.png" give that root followed by "Pictures/cat.png";
                  // otherwise wholePath itself is used as the folder.
                  if (wholePath.contains("primary")) {
                    // A file name without a dot makes substring throw; the catch below only prints
                    // the trace, so that file gets no row and the other tasks carry on.
                    String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
                    String hash = AppUtils.getFileMd5(AppUtils.getExternalStoragePath() + primaryFolder + "/" + fileName);
                    String path = AppUtils.getExternalStoragePath() + primaryFolder + "/" + fileName;
                    final SQLiteDatabase db = imageDbHelper.getWritableDatabase();
                    ContentValues cv_jpg = new ContentValues();
                    cv_jpg.put("name", title);
                    cv_jpg.put("hash", hash);
                    cv_jpg.put("tab_group", tabGroup);
                    cv_jpg.put("path", path);
                    cv_jpg.put("note", "");
                    cv_jpg.put("sent", (String) null);
                    cv_jpg.put("status", (String) null);
                    db.insert("jpg_images", null, cv_jpg);
                    db.close();
                  } else {
                    String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
                    String hash = AppUtils.getFileMd5(wholePath + "/" + fileName);
                    String path = wholePath + "/" + fileName;
                    final SQLiteDatabase db = imageDbHelper.getWritableDatabase();
                    ContentValues cv_jpg = new ContentValues();
                    cv_jpg.put("name", title);
                    cv_jpg.put("hash", hash);
                    cv_jpg.put("tab_group", tabGroup);
                    cv_jpg.put("path", path);
                    cv_jpg.put("note", "");
                    cv_jpg.put("sent", (String) null);
                    cv_jpg.put("status", (String) null);
                    db.insert("jpg_images", null, cv_jpg);
                    db.close();
                  }

                } catch (Exception exception) {
                  exception.printStackTrace();
                } finally {
                  // Each task owns its helper, so closing it here leaves tasks on other threads
                  // unaffected.
                  imageDbHelper.close();
                }
              }
            }
          });
        }
      }
      // shutdown lets the queued tasks finish and refuses new ones.
      executor.shutdown();
    }
  }

  /**
   * Opens a StorageChooser directory picker; on selection every matching image file directly
   * inside that folder becomes a row and ShowImage2 opens.
   */
  public void gotoSelectDir(View v) {

    ArrayList<String> exs = new ArrayList<>();
    exs.add("jpg");
    exs.add("img");
    exs.add("bmp");
    exs.add("gif");
    exs.add("webp");

    // The chooser's colour scheme comes from the paranoid_theme array resource.
    final int[] c = getResources().getIntArray(R.array.paranoid_theme);
    final StorageChooser.Theme theme = new StorageChooser.Theme(this);
    theme.setScheme(c);
    StorageChooser pickerdir = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
            .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true)
            .setType(StorageChooser.DIRECTORY_CHOOSER).customFilter(exs).setTheme(theme).build();
    pickerdir.show();
    // onSelectListener is a static field of StorageChooser, so this assignment replaces the one
    // set by gotoMultiSelectPDF or gotoSelectPDF, and the latest opener decides what a selection
    // does.
    StorageChooser.onSelectListener = new StorageChooser.OnSelectListener() {
      @Override
      public void onSelect(final String path) {
        final ImageDbHelper imageDbHelper = new ImageDbHelper(ImportImages.this);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ImportImages.this);
        boolean multiThreaded = prefs.getBoolean("import_threads", false);
        // Only one task is submitted to this pool, so the whole folder is handled in order on a
        // single background thread whatever the pool size.
        final ExecutorService executor = Executors.newFixedThreadPool(multiThreaded ? AppUtils.getCpuCount() : 1);
        Runnable execute = new Runnable() {
          @Override
          public void run() {
            FilenameFilter imgFilter = new FilenameFilter() {
              @Override
              public boolean accept(File dir, String name) {
                // Suffixes are matched case-sensitively, so "A.JPG" is not imported; this filter,
                // not the chooser's extension list, decides which files get rows.
                return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".webp");
              }
            };
            // File.list returns bare names without the folder, and only for the folder's direct
            // entries.
            List<String> filez = Arrays.asList(new File(path).list(imgFilter));
            for (int i = 0; i < filez.size(); i++) {
              // Example: "summer_trip-2.jpg" becomes "summer trip 2"; every accepted name contains
              // a dot because it ends in an extension.
              String name2 = filez.get(i).substring(0, filez.get(i).lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
              // The hash column receives the folder path, so every row from one selection carries
              // the same value.
              String hash = path;
              String path2 = path + "/" + filez.get(i);
              // Each row opens and closes the database; getWritableDatabase reopens it on the next
              // pass.
              final SQLiteDatabase db = imageDbHelper.getWritableDatabase();
              ContentValues cv_jpg = new ContentValues();
              cv_jpg.put("name", name2);
              cv_jpg.put("hash", hash);
              cv_jpg.put("tab_group", tabGroup);
              cv_jpg.put("path", path2);
              cv_jpg.put("note", name2);
              cv_jpg.put("sent", (String) null);
              cv_jpg.put("status", (String) null);
              db.insert("jpg_images", null, cv_jpg);
              db.close();
            }
            imageDbHelper.close();
            Intent intent = new Intent(ImportImages.this, ShowImage2.class);
            intent.putExtra("mainTabText", mainTabText); // needed to pass values between activities!
            intent.putExtra("middleTabText", middleTabText); // needed to pass values between activities!
            intent.putExtra("productTabText", productTabText); // needed to pass values between activities!
            intent.putExtra("showManualPosition", showManualPosition); // needed to pass values between activities!
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            // ShowImage2 is started from the background thread after the last row is written.
            startActivity(intent);
          }
        };
        executor.execute(execute);
        executor.shutdown();
      }
    };
  }

  /**
   * Opens a multi-select StorageChooser file picker for the listed image extensions; a
   * multi-selection inserts rows at once, while a single selection only fills the form.
   */
  public void gotoMultiSelectPDF(View v) {

    ArrayList<String> exs = new ArrayList<>();
    exs.add("jpg");
    exs.add("png");
    exs.add("gif");
    exs.add("bmp");
    exs.add("webp");

    final int[] c = getResources().getIntArray(R.array.paranoid_theme);

    final StorageChooser.Theme theme = new StorageChooser.Theme(this);
    theme.setScheme(c);
    StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
            .withMemoryBar(true).allowCustomPath(true).shouldResumeSession(true)
            .setType(StorageChooser.FILE_PICKER).customFilter(exs).setTheme(theme).build();
    // Both static callbacks are assigned before picker.show() is called.
    StorageChooser.onMultipleSelectListener = new StorageChooser.OnMultipleSelectListener() {
      @Override
      public void onDone(ArrayList<String> data) {
        final ImageDbHelper imageDbHelper = new ImageDbHelper(ImportImages.this);

        for (int i = 0; i < data.size(); i++) {
          // Example: "/sdcard/Pics/my_cat.jpg" loses its extension and becomes "/sdcard/Pics/my
          // cat"; the last "/" of the original path sits at index 12, so the next line keeps "my
          // cat".
          String name = data.get(i).substring(0, data.get(i).lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
          name = name.substring(data.get(i).lastIndexOf("/") + 1);
          final String path = data.get(i);
          // As in the directory route, the path itself goes into the hash column.
          String hash = path;
          String path2 = data.get(i);

          final SQLiteDatabase db = imageDbHelper.getWritableDatabase();
          ContentValues cv_jpg = new ContentValues();
          cv_jpg.put("name", name);
          cv_jpg.put("hash", hash);
          cv_jpg.put("tab_group", tabGroup);
          cv_jpg.put("path", path2);
          // note is null here, whereas the other routes store an empty string or the title.
          cv_jpg.put("note", (String) null);
          cv_jpg.put("sent", (String) null);
          cv_jpg.put("status", (String) null);
          db.insert("jpg_images", null, cv_jpg);
          db.close();
        }
        imageDbHelper.close();
        Intent intent = new Intent(ImportImages.this, ShowImage2.class);
        intent.putExtra("mainTabText", mainTabText); // needed to pass values between activities!
        intent.putExtra("middleTabText", middleTabText); // needed to pass values between activities!
        intent.putExtra("productTabText", productTabText); // needed to pass values between activities!
        intent.putExtra("showManualPosition", showManualPosition); // needed to pass values between activities!
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    };

    // Handles a single pick: the path field gets the full path, and the title field gets the file
    // name without extension, with hyphens, underscores and "%20" turned into spaces, passed
    // through AppUtils.capitalize.
    StorageChooser.onSelectListener = new StorageChooser.OnSelectListener() {
      @Override
      public void onSelect(String data) {
        ((EditText) findViewById(R.id.editpostpath)).setText(data);
        EditText topicText = (EditText) findViewById(R.id.editposttopic);
        final String name = data.substring(data.lastIndexOf("/") + 1);
        final String topic = name.replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
        topicText.setText(AppUtils.capitalize(topic.substring(0, topic.lastIndexOf('.'))));
      }
    };
    picker.show();
  }

  /**
   * Single-file picker limited by StorageChooser's IMAGES type, with multi-select turned off and
   * no memory bar; the selection only fills the form.
   */
  public void gotoSelectPDF(View v) {

    ArrayList<String> exs = new ArrayList<>();
    exs.add("jpg");
    exs.add("img");
    exs.add("bmp");
    exs.add("gif");
    exs.add("webp");

    final int[] c = getResources().getIntArray(R.array.paranoid_theme);
    final StorageChooser.Theme theme = new StorageChooser.Theme(this);
    theme.setScheme(c);
    StorageChooser picker = new StorageChooser.Builder().withActivity(this).withFragmentManager(getFragmentManager())
            .withMemoryBar(false).allowCustomPath(true).shouldResumeSession(true).setType(StorageChooser.FILE_PICKER)
            .filter(StorageChooser.FileType.IMAGES).disableMultiSelect().setTheme(theme).build();
    picker.show();
    // Same form-filling listener as in gotoMultiSelectPDF; a row is written only when the send
    // button is pressed.
    StorageChooser.onSelectListener = new StorageChooser.OnSelectListener() {
      @Override
      public void onSelect(String data) {
        ((EditText) findViewById(R.id.editpostpath)).setText(data);
        EditText topicText = (EditText) findViewById(R.id.editposttopic);
        final String name = data.substring(data.lastIndexOf("/") + 1);
        final String topic = name.replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
        topicText.setText(AppUtils.capitalize(topic.substring(0, topic.lastIndexOf('.'))));
      }
    };
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first result is looked at, and only logged.
    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);

    }
  }


  /**
   * Opens MainActivity in a new task without keeping it in history; this activity is not finished,
   * and the view argument is not read.
   */
  public void goToHome(View v) {
    Intent intent = new Intent(ImportImages.this, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Starts the system chooser for any openable image; the answer arrives in onActivityResult under
   * MY_SELECT_FILE_RESULT_CODE and is turned into a path there.
   */
  public void oldgotoSelectPDF(View v) {
    Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
    chooseFile.setType("image/*");
    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

    try {
      startActivityForResult(
              Intent.createChooser(chooseFile, "Select an image File"), MY_SELECT_FILE_RESULT_CODE);
    } catch (ActivityNotFoundException ex) {
      // startActivityForResult throws ActivityNotFoundException when no app can handle the
      // request, and then only this toast appears.
      Toast.makeText(ImportImages.this, "Please install a File Manager.",
              Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onBackPressed() {
    // Back leads to MainActivity instead of finishing; getCurrentFocus may return null, which
    // goToHome tolerates because it never reads its view.
    goToHome(getCurrentFocus());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_back_only, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The back menu item leads to MainActivity; the superclass result is still returned for every
    // item, this one included.
    if (id == R.id.back) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
