package com.calretec;

import android.Manifest;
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
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.AppUtils;
import app.data.ImageDbHelper;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImportImages29 extends AppCompatActivity {
  public String mainTabText, middleTabText, productTabText;
  /**
   * Belongs to this class alone, apart from the static field of the same name in ImportImages; the
   * picker callback builds its own tabGroup2 from the instance fields.
   */
  public static String tabGroup;
  public Integer showManualPosition = 0;
  private ImageDbHelper imgDb = new ImageDbHelper(this);
  private ImageDbHelper dbHelper = new ImageDbHelper(this);

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.import_image);
    // The layout is shared with ImportImages; here the picker opens by itself, so the import
    // buttons are hidden.
    findViewById(R.id.importButtons).setVisibility(android.view.View.GONE);

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    ViewPump.Builder holder_builder = ViewPump.builder();

    holder_builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
            .setDefaultFontPath(sharedPref.getString("font_name", ""))
            .setFontAttrId(R.attr.fontPath)
            .build()));

    ViewPump.init(holder_builder.build());

    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());

    Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
    mainToolbar.setBackgroundColor(sharedPref.getInt("toolbar_color", 0xff2b6e9c));
    if (mainToolbar.getAlpha() < 0.2) {
      mainToolbar.setAlpha(0.2f);
    }
    setSupportActionBar(mainToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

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
      // Bundle.getInt gives 0 when the key is missing.
      showManualPosition = (Integer) extras.getInt("showManualPosition"); // needed to pass values between activities!
    }
    tabGroup = mainTabText + "-" + middleTabText + "-" + productTabText;
    tabGroup = tabGroup.replaceAll(" ", "-");

    final SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmm");
    final String format = s.format(new Date());

    final EditText topicText = (EditText) findViewById(R.id.editposttopic);
    final EditText pathText = (EditText) findViewById(R.id.editpostpath);
    final EditText passwordText = (EditText) findViewById(R.id.editpassword);

    // let the user pick several images and store each of them
    registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), new ActivityResultCallback<List<Uri>>() {
      // Registration happens in onCreate, before the activity is started, as the Activity Result
      // API requires; the picker therefore launches each time the activity is created, a
      // configuration change included.
      @Override
      public void onActivityResult(List<Uri> result) {
        // GetMultipleContents hands over an empty list when the user cancels; the loop then
        // inserts nothing, but ShowImage2 still opens.
        List<Uri> urlis = (List<Uri>) result;
        final ImageDbHelper imageDbHelper = new ImageDbHelper(ImportImages29.this);

        // Example: "Main", "Top Shelf" and "Red Box" give "Main-Top-Shelf-Red-Box".
        String tabGroup2 = mainTabText + "-" + middleTabText + "-" + productTabText;
        tabGroup2 = tabGroup2.replaceAll(" ", "-");

        for (Uri uri : urlis) {
          // The extension is cut off; a display name without a dot is kept whole.
          String title = AppUtils.getDisplayName(getContentResolver(), uri).replaceAll("_", " ").replaceAll("-", " ");
          if (title.contains(".")) {
            title = title.substring(0, title.lastIndexOf('.'));
          }
          // The hash comes from the URI text, not the image bytes, so picking the same URI twice
          // yields the same hash.
          String hash = AppUtils.md5(uri.toString());
          // Only the encoded path is stored: the scheme and authority are dropped, and percent
          // escapes stay encoded.
          String encodedPath = uri.getEncodedPath();

          // One helper serves all rows; getWritableDatabase reopens the database after each close.
          final SQLiteDatabase db = imageDbHelper.getWritableDatabase();
          ContentValues cv_jpg = new ContentValues();
          cv_jpg.put("name", title);
          cv_jpg.put("hash", hash);
          cv_jpg.put("tab_group", tabGroup2);
          cv_jpg.put("path", encodedPath);
          cv_jpg.put("note", title);
          cv_jpg.put("sent", (String) null);
          cv_jpg.put("status", (String) null);
          db.insert("jpg_images", null, cv_jpg);
          db.close();
        }

        imageDbHelper.close();
        Intent intent = new Intent(ImportImages29.this, ShowImage2.class);
        intent.putExtra("mainTabText", mainTabText); // needed to pass values between activities!
        intent.putExtra("middleTabText", middleTabText); // needed to pass values between activities!
        intent.putExtra("productTabText", productTabText); // needed to pass values between activities!
        intent.putExtra("showManualPosition", showManualPosition); // needed to pass values between activities!
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

      }
    }).launch("image/*");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first grant result is read, and only logged.
    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);

    }
  }
}
