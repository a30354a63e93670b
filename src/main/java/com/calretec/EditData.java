/*
 * Lets the user edit one note, whose id is the showManualPosition extra, and save it to the notes
 * table under a tab group built from the three tab texts. onCreate sets up the screen, loads the
 * note into the topic and note fields and wires the save button. The menu save item and
 * goToEditData repeat the same save and then return to ShowData. Every save deletes currentNote's
 * row and inserts a new one with its hash, so currentNote must hold the last written row before
 * the next save. tabGroup and currentNote are static, so every instance of this activity shares
 * them.
 */
package com.calretec;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.StringUtils;
import app.data.Note;
import app.data.NoteDbHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class EditData extends AppCompatActivity {

  public static String tabGroup;
  public String mainTabText;
  public String middleTabText;
  public String productTabText;
  /**
   * Defaults to 0 and is overwritten from the showManualPosition extra. It is both the note id
   * loaded in onCreate and the position handed back to ShowData.
   */
  public Integer manualPosition = 0;
  public static Note currentNote;

  public EditData() {
    new NoteDbHelper(this);
  }

  @Override
  public void attachBaseContext(Context newBase) {
    // Wrapping the base context lets the ViewPump interceptors, including the Calligraphy font
    // interceptor set up in onCreate, act on views inflated for this activity.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_edit_data);

    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    DisplayMetrics dm = StringUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());

    // Width in inches, squared. It is passed with the height in inches to diagonalInches, whose
    // result is compared with 7 below.
    double widthSquared = Math.pow(dm.widthPixels/dm.xdpi,2);
    double screenInches = StringUtils.diagonalInches(dm.heightPixels/dm.ydpi, 2.0, widthSquared);
    /**
     * Compute the Device Screen Size; screens under 7 inches are locked to portrait.
     */
    boolean large;
    if(screenInches >=7){
      large=true;
    }else{
      large=false;
    }
    if(large){
    }else{
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    ViewPump.Builder builder = ViewPump.builder();
    CalligraphyConfig.Builder conf = new CalligraphyConfig.Builder();
    CalligraphyInterceptor cal = new CalligraphyInterceptor(StringUtils.buildFontConfig(prefs,
            "font_name",
            "",
            conf, R.attr.fontPath));
    builder.addInterceptor(cal);
    // ViewPump.init sets a process-wide instance, so the font interceptor built here also applies
    // to later inflation outside this screen.
    ViewPump.init(builder.build());

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
    double alpha = StringUtils.applyToolbarColor(prefs,
            "toolbar_color", -13930852, myToolbar);
    // The toolbar alpha is clamped up to 0.2, so a stored colour giving alpha 0.05 still draws the
    // toolbar at 0.2.
    if(alpha < 0.2 ){
      myToolbar.setAlpha((float) 0.2);
    }
    setSupportActionBar(myToolbar);
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setDisplayShowTitleEnabled(false);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mainTabText = (String) extras.get("mainTabText");
      middleTabText = (String) extras.get("middleTabText");
      productTabText = (String) extras.get("productTabText");
      // getInt returns 0 when the key is missing, so a caller that passes no position loads note
      // id 0.
      manualPosition = extras.getInt("showManualPosition");
    }
    // If there were no extras, the three texts are null and the group becomes "null-null-null".
    // Otherwise spaces become hyphens, e.g. "Fire Alarm", "Brand", "Panel 2" gives
    // Fire-Alarm-Brand-Panel-2, with the case left as it was.
    tabGroup = mainTabText + "-" + middleTabText + "-" + productTabText;
    tabGroup = tabGroup.replaceAll(" ", "-");

    // Get The Notes Table Database Reference and
    // A Writable Database for this Notes Table
    NoteDbHelper dbHelper = new NoteDbHelper(this);

    EditText myEditText = (EditText) findViewById(R.id.editpostnote);
    // Show the remaining characters for the note field
    Integer maxLength = 2000;
    // Shows the remaining characters as 2000 minus the current length, e.g. 150 typed characters
    // show 1850. The watcher only displays the count and does not change the text.
    myEditText.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {

        TextView cntrText = findViewById(R.id.mTextView);
        cntrText.setText(String.valueOf(maxLength - s.length()));
      }

      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

      public void afterTextChanged(Editable s) {
      }
    });

    String topicText = null;
    String noteText = null;
    try{
      // Any exception from getNote, not only a missing row, switches to a blank Note. The helper
      // is closed in either case.
      Note readNote = dbHelper.getNote(manualPosition);
      currentNote = readNote;
      noteText = readNote.note;
      topicText = readNote.name;
    }catch (Exception e){
      // No note under this id: a save stores a new note, not the one an earlier editor held.
      currentNote = new Note();
    }finally{
      dbHelper.close();
    }

    final EditText topicField = findViewById(R.id.editposttopic);
    // After a failed load both texts are null, and setText(null) leaves the fields empty.
    topicField.setText(topicText);
    final EditText noteField = findViewById(R.id.editpostnote);
    noteField.setText(noteText);

    Button sendButton = findViewById(R.id.btnPostData);

    if (sendButton != null) {
      sendButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

              String topic = topicField.getText().toString();
              String details = noteField.getText().toString();
              String emailAccount  = PreferenceManager.getDefaultSharedPreferences(EditData.this).getString(
                      "email_account", "");

              String name = null;

                // Saving needs a topic or details. With both empty the click does nothing and
                // shows no message.
                if (!TextUtils.isEmpty(details) || !TextUtils.isEmpty(topic)) {
                  NoteDbHelper dbHelper = new NoteDbHelper(EditData.this);

                  // The hash is read before deleteNote removes currentNote's row, and the new row
                  // reuses it. The delete is not undone if the insert below throws; the error
                  // toast then shows and the success toast is skipped.
                  String hash = currentNote.hash;
                  // Get The Notes Table Database Reference and
                  // A Writable Database for this Notes Table
                  try {
                    /* Delete The Previous Item from Notes Database */
                    dbHelper.deleteNote(currentNote);

                    String tab_group = tabGroup;
                    String note = details;
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues val = new ContentValues();
                    val.put("name", topic.replaceAll("'","'"));
                    val.put("hash", hash);
                    val.put("tab_group", tab_group);
                    val.put("note", note);
                    // Here sent and status are both null, while the menu save and goToEditData
                    // write status as an empty string.
                    val.put("sent", name);
                    val.put("status", name);
                    val.put("site_name", "");
                    val.put("site_company", "");
                    val.put("site_town", "");
                    val.put("job_number", "");
                    // The new row is the note that the next save replaces.
                    currentNote.id = (int) db.replaceOrThrow("notes", null, val);
                    db.close();
                  } catch (Exception ee) {
                    ee.printStackTrace();
                    Toast.makeText(EditData.this, ee.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                  } finally {
                    // Always close the Database to avoid Memory Leaks and Errors
                    dbHelper.close();
                  }

                  Toast.makeText(EditData.this, "Data Submitted to Database", Toast.LENGTH_LONG).show();
                }
        }
      });
    }
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_edit_data, menu);
    return true;
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int id = item.getItemId();
    // Menu save repeats the button save but does not update currentNote.id. It returns to ShowData
    // only when something was saved; with both fields empty it stays on this screen.
    if (id == R.id.editdata) {
      // Get The Notes Table Database Reference and
      // A Writable Database for this Notes Table
      NoteDbHelper dbHelper = new NoteDbHelper(EditData.this);
      final EditText topicField = findViewById(R.id.editposttopic);
      final EditText noteField = findViewById(R.id.editpostnote);
      String topic = topicField.getText().toString();
      String details = noteField.getText().toString();
      String emailAccount = PreferenceManager.getDefaultSharedPreferences(this).getString(
              "email_account", "");
      String name = null;

        if (!TextUtils.isEmpty(details) || !TextUtils.isEmpty(topic)) {

            String hash = currentNote.hash;
            // Get The Notes Table Database Reference and
            // A Writable Database for this Notes Table
            try {
              /* Delete The Previous Item from Notes Database */
              dbHelper.deleteNote(currentNote);

              String tab_group = tabGroup;
              String note = details;
              SQLiteDatabase db = dbHelper.getWritableDatabase();
              ContentValues val = new ContentValues();
              val.put("name", topic.replaceAll("'","'"));
              val.put("hash", hash);
              val.put("tab_group", tab_group);
              val.put("note", note);
              val.put("sent", name);
              val.put("status", "");
              val.put("site_name", "");
              val.put("site_company", "");
              val.put("site_town", "");
              val.put("job_number", "");
              db.replaceOrThrow("notes", null, val);
              db.close();
            } catch (Exception ee) {
              ee.printStackTrace();
              Toast.makeText(EditData.this, ee.getMessage(), Toast.LENGTH_LONG).show();
              // A failed save still marks the item as handled and stays on this screen with the
              // error toast.
              return true;
            } finally {
              // Always close the Database to avoid Memory Leaks and Errors
              dbHelper.close();
            }

          goHome(getCurrentFocus());

        }

      return true;
    }
    // The back item goes through onBackPressed, so both back paths reach ShowData the same way.
    if(id == R.id.back){
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
      // super is not called, so this activity is not finished here. ShowData is started instead,
      // and unsaved edits in the fields are not written.
      goHome(getCurrentFocus());
  }


  /**
   * Hands back the three tab texts and manualPosition this screen received, with NO_HISTORY and
   * NEW_TASK set on the intent. The view argument is not used.
   */
  public void goHome(View v) {
    Intent intent = new Intent(this, ShowData.class);
    intent.putExtra("mainTabText", mainTabText);
    intent.putExtra("middleTabText", middleTabText);
    intent.putExtra("productTabText", productTabText);
    intent.putExtra("showManualPosition", manualPosition);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Runs the same save as the menu item and takes a View so it matches the click handler
   * signature. It moves to ShowData only after a successful save and does nothing when both fields
   * are empty.
   */
  public void goToEditData(View v){
    // Get The Notes Table Database Reference and
    // A Writable Database for this Notes Table
    NoteDbHelper dbHelper = new NoteDbHelper(EditData.this);
    final EditText topicField = findViewById(R.id.editposttopic);
    final EditText noteField = findViewById(R.id.editpostnote);
    String topic = topicField.getText().toString();
    String details = noteField.getText().toString();
    String emailAccount = PreferenceManager.getDefaultSharedPreferences(this).getString(
            "email_account", "");
    String name = null;

    if (!TextUtils.isEmpty(details) || !TextUtils.isEmpty(topic)) {

      String hash = currentNote.hash;
      // Get The Notes Table Database Reference and
      // A Writable Database for this Notes Table
      try {
        /* Delete The Previous Item from Notes Database */
        dbHelper.deleteNote(currentNote);

        String tab_group = tabGroup;
        String note = details;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("name", topic.replaceAll("'","'"));
        val.put("hash", hash);
        val.put("tab_group", tab_group);
        val.put("note", note);
        val.put("sent", name);
        val.put("status", "");
        val.put("site_name", "");
        val.put("site_company", "");
        val.put("site_town", "");
        val.put("job_number", "");
        db.replaceOrThrow("notes", null, val);
        db.close();
      } catch (Exception ee) {
        ee.printStackTrace();
        Toast.makeText(EditData.this, ee.getMessage(), Toast.LENGTH_LONG).show();
        return;
      } finally {
        // Always close the Database to avoid Memory Leaks and Errors
        dbHelper.close();
      }

      goHome(getCurrentFocus());

    }
  }
}
