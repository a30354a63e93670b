/*
 * Lets the user write a note with a topic under the current three-level tab selection, saves it as
 * a row of the notes table, then returns to ShowData. onCreate reads the three tab texts from the
 * launching intent and joins them into tabGroup. It also sets up the font, the toolbar and a
 * remaining-characters counter. The add action checks the two fields and writes the row. The
 * system back, the goToBack handler, a successful save and a confirmed cancel each start ShowData
 * with the same three tab extras, so it can reopen the same selection.
 */
package com.calretec;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StringUtils;

import app.data.AppUtils;
import app.data.NoteDbHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AddNote extends AppCompatActivity {

    /**
     * Key for the current tab selection, set in onCreate and used in onOptionsItemSelected for
     * both the hash and the tab_group column. Being static, it holds whatever the most recent
     * onCreate computed.
     */
    public static String tabGroup;
    public AddNote(){
        new NoteDbHelper(this);
    }
    /**
     * Tab texts taken from the launching intent and passed back unchanged to ShowData; they stay
     * null when the intent carried no extras.
     */
    public String mainTab,middleTab,productTab;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors, such as the font interceptor set
        // up in onCreate, act on views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving this screen is done by starting ShowData.
        ActivityHelper.handleBackPressed();
        openShowData();
    }

    //Back Button Pressed
    public void goToBack(View v){
        openShowData();
    }

    /**
     * Shared by onBackPressed and goToBack; onOptionsItemSelected builds the same intent inline.
     */
    public final void openShowData(){
        Intent i = new Intent(this,ShowData.class);
        i.putExtra("mainTabText", mainTab);
        i.putExtra("middleTabText", middleTab);
        i.putExtra("productTabText", productTab);
        // NO_HISTORY keeps ShowData out of the back stack once the user navigates away from it.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        // Hides the navigation bar in sticky immersive mode; together with FLAG_FULLSCREEN below,
        // the note editor takes the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Apply the font chosen in the preferences
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        CalligraphyConfig calligraphyConfig = StringUtils.buildFontConfig(sharedPref,"font_name", "", new CalligraphyConfig.Builder(), R.attr.fontPath);
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(calligraphyConfig));
        ViewPump.init(viewPumpBuilder.build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The returned value is treated as the toolbar's alpha. Anything under 0.2 is raised to
        // 0.2, so for example a returned 0.05 is shown as 0.2 and the toolbar stays visible.
        double toolbarAlpha = StringUtils.applyToolbarColor(sharedPref,"toolbar_color", -13930852,toolbar);
        if (toolbarAlpha<.20) {toolbar.setAlpha((float) 0.2);}
        setSupportActionBar(toolbar);
        // Shows the up arrow and hides the title, so the toolbar shows only the layout's own
        // content.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");

        }
        // Example: "Pumps", "Main Line" and "X 200" become "Pumps-Main Line-X 200", then
        // "Pumps-Main-Line-X-200" once spaces are replaced. Without extras, the concatenation
        // yields "null-null-null".
        tabGroup=mainTab+"-"+middleTab+"-"+productTab;
        tabGroup = tabGroup.replaceAll(" ", "-");

        EditText editText = (EditText)findViewById(R.id.editpostnote);
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Show how many of the 2000 characters are left
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView mTextView = (TextView) findViewById(R.id.mTextView);
                // Example: after 150 typed characters the counter reads 1850.
                mTextView.setText(String.valueOf(2000-s.length()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.addNote:
                EditText topicText = (EditText) findViewById(R.id.editposttopic);
                EditText noteText = (EditText) findViewById(R.id.editpostnote);
                String topic = topicText.getText().toString();
                String note = noteText.getText().toString();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                sharedPref.getString("email_account","");

                // Both fields must hold at least one character. Lengths are not trimmed, so a lone
                // space counts as filled.
                if (note.length()<1 || topic.length()<1 ) {
                    Toast.makeText(this, "Your topic or note description is empty, please amend and try again.", Toast.LENGTH_LONG).show();
                }else{
                    NoteDbHelper dbHelper = new NoteDbHelper(this);
                    try
                    {
                        // The hash joins topic, tab group and note with colons, so saving
                        // identical text under the same tab group gives the same hash.
                        String hash = AppUtils.md5(topic + ":" + tabGroup + ":" + note);

                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("name", topic.replaceAll("'", "'"));
                        values.put("hash", hash);
                        values.put("tab_group", tabGroup);
                        values.put("note", note);
                        // sent and status are stored as SQL NULL, while the site and job fields
                        // are empty strings.
                        values.put("sent", (String) null);
                        values.put("status", (String) null);
                        values.put("site_name", "");
                        values.put("site_company", "");
                        values.put("site_town", "");
                        values.put("job_number", "");
                        // replace inserts the row or, when it clashes with a unique constraint of
                        // the table, overwrites the clashing row. A failed write throws.
                        db.replaceOrThrow("notes", null, values);
                        db.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The note stays on the screen with the error.
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        // Returning here skips the success toast and the navigation below.
                        return true;
                    }
                    finally
                    {
                        // Runs on success and on failure, so the helper is closed even when the
                        // write threw before db.close.
                        dbHelper.close();
                    }
                    Toast.makeText(this,"Data Submitted to Database",Toast.LENGTH_LONG).show();
                    Intent i = new Intent(this,ShowData.class);
                    i.putExtra("mainTabText", mainTab);
                    i.putExtra("middleTabText", middleTab);
                    i.putExtra("productTabText", productTab);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                return true;
            case R.id.back:

                // YES leaves for ShowData without saving the typed text; NO only dismisses the
                // dialog and keeps the editor as it is.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Cancel Note");
                alertBuilder.setMessage("Would you like to cancel your note?");
                alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new Intent(AddNote.this, MainActivity.class);
                        Intent i = new Intent(AddNote.this, ShowData.class);
                        i.putExtra("mainTabText", mainTab);
                        i.putExtra("middleTabText", middleTab);
                        i.putExtra("productTabText", productTab);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        dialog.dismiss();

                    }
                });
                alertBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

                alertBuilder.create().show();

                return true;
            default:
                // Items other than add and back go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
