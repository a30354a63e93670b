/*
 * Shows one stored note, looked up by the position passed in the starting intent, and offers
 * actions on it: edit, add, delete with confirmation, share as text, share a screenshot of the
 * window, and upload it to a sync server in the background. onCreate reads the tab texts, position
 * and title from the intent extras. It then loads the note into static fields and fills the text
 * view, and every later action reads those fields. The static fields are shared by all instances,
 * so the most recent onCreate decides which note delete, share and sync act on. Navigation hands
 * the same tab texts and position to the next screen with the NEW_TASK and NO_HISTORY flags.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.Note;

import app.data.NoteDbHelper;

import app.util.StringUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowNotes extends AppCompatActivity {

    /**
     * Kept for the life of the activity with this activity as its context; the menu delete path is
     * its only user in this class.
     */
    public final NoteDbHelper noteDatabase = new NoteDbHelper(this);
    /**
     * Static, so it survives across instances: when a later start carries no extras, the position
     * from the previous ShowNotes stays in effect. Starts at 0.
     */
    public static Integer manualPosition = 0;
    /**
     * Static note state loaded in onCreate and read by the delete, share and sync actions; the
     * three are set together and cleared together.
     */
    public static Note currentNote;
    /**
     * Filled from the "title" extra rather than from the loaded note; the sync upload sends it as
     * the title.
     */
    public String noteTitle;
    public static String noteDescription;
    public static String shareSubject;
    
    /**
     * The three tab texts from the intent; each navigation and the sync upload pass them on
     * unchanged.
     */
    public String mainTab;
    public String middleTab;
    public String productTab;

    public void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        setContentView(R.layout.fragment_show_notes);

        // Immersive sticky mode hides the navigation bar; a swipe from the screen edge shows it
        // briefly, then it hides again.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        /* Apply the user's chosen font. */
        CalligraphyConfig.Builder configBuilder = new CalligraphyConfig.Builder();
        // Builds a Calligraphy config from the "font_name" preference and installs it as the
        // process-wide ViewPump; the contexts wrapped in attachBaseContext route inflation through
        // it.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(StringUtils.buildFontConfig(prefs, "font_name", "", configBuilder, R.attr.fontPath)))
                .build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The returned value sets a floor on the toolbar's alpha: a result under 0.2, e.g. 0.1, is
        // raised to 0.2 so the toolbar stays visible; 0.2 or more is left alone.
        float alpha = StringUtils.applyToolbarColor(prefs, "toolbar_color", 0xFF2B6E9C, toolbar);
        if (alpha < 0.2)
            toolbar.setAlpha(0.2f);

        // getSupportActionBar only returns the toolbar after this call, and the two calls below
        // rely on it being non-null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* Hide the status bar. */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // If there are no extras, every field below keeps its previous value: null for the
        // instance fields, the last value for the static position.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
            // getInt returns 0 when the key is missing, so an intent without a position looks up
            // position 0.
            manualPosition = extras.getInt("showManualPosition");
            noteTitle = extras.getString("title");
        }

        // Joins the tab texts with hyphens and turns every space into a hyphen, e.g. "Main A",
        // "Mid B", "Prod C" gives "Main-A-Mid-B-Prod-C"; a missing tab reads as "null".
        String tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        final String tabGroupName = tabGroup.replaceAll(" ", "-");

        NoteDbHelper ndb = new NoteDbHelper(ShowNotes.this);

        // If the lookup throws, the static fields are cleared, so no note of an earlier ShowNotes
        // is shown, deleted, shared or synced.
        Note n;
        try {
            // Looks up the note by the position from the intent; the helper is closed in finally
            // whether or not the lookup succeeds.
            n = ndb.getNote(manualPosition);
            currentNote = n;
            noteDescription = currentNote.note;
            shareSubject = currentNote.name;
        } catch (Exception e) {
            e.printStackTrace();
            currentNote = null;
            noteDescription = null;
            shareSubject = null;
        } finally {
            ndb.close();
        }
        TextView text = findViewById(R.id.txtNotes);
        // TextView shows an empty string when given null, so a failed lookup leaves a blank text
        // area rather than a crash.
        text.setText(noteDescription);
    }

    /* Handle Lib Calligraphy. */
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate runs, is what lets the ViewPump
        // interceptor apply fonts to views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Opens the add-note screen with the same tab texts and position this screen received;
     * NO_HISTORY drops the started screen from the back stack once the user leaves it.
     */
    public void goToAddNotes(View view) {
        final Intent intent = new Intent(this, AddNote.class);
        intent.putExtra("mainTabText", mainTab);
        intent.putExtra("middleTabText", middleTab);
        intent.putExtra("productTabText", productTab);
        intent.putExtra("showManualPosition", manualPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_notes, menu);
        return true;
    }


    /**
     * Opens the edit screen for the same position; the View parameter lets the layout bind the
     * method as a click handler.
     */
    public void goToEditData(@SuppressWarnings("unused") View view) {
        final Intent intent = new Intent(this, EditData.class);
        intent.putExtra("mainTabText", mainTab);
        intent.putExtra("middleTabText", middleTab);
        intent.putExtra("productTabText", productTab);
        intent.putExtra("showManualPosition", manualPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
    
    /**
     * Asks for confirmation first; nothing is deleted unless YES is pressed.
     */
    public void goToEmptyNotes(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowNotes.this);
        builder.setTitle("Delete Note! Please Confirm");
        builder.setMessage("Are you sure?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh helper is opened for this one delete and closed in finally, even if
                // deleteNote throws.
                NoteDbHelper noteDb = new NoteDbHelper(ShowNotes.this);
                try {
                    noteDb.deleteNote(currentNote);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    noteDb.close();
                }
                // The toast and the jump to MainActivity run even when the delete threw, since the
                // exception is only logged.
                Toast.makeText(ShowNotes.this, "Note Deleted",
                        Toast.LENGTH_LONG).show();

                dialog.dismiss();

                final Intent intent = new Intent(ShowNotes.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }           

        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Returns to ShowData, forwarding the tab texts and position.
     */
    public void goToHome(View view) {
    	Intent intent;
    	intent = new Intent(this, ShowData.class);
        intent.putExtra("mainTabText", mainTab);
        intent.putExtra("middleTabText", middleTab);
        intent.putExtra("productTabText", productTab);
        intent.putExtra("showManualPosition", manualPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);  
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.screenshot) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            View decorView = getWindow().getDecorView();
            // Draws the whole window, toolbar included, into a full-size 32-bit bitmap; a 1080 by
            // 1920 window takes 1080 × 1920 × 4 = 8,294,400 bytes.
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decorView.draw(canvas);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String thumbpath = prefs.getString("thumbpath", null);

            // The folder sits under the path stored in the "thumbpath" preference; mkdirs creates
            // any missing parent folders as well.
            File screenshotDirectory = new File(StringUtils.concat(thumbpath, "/Android/data/com.calretec/screenshots/"));
            if (!screenshotDirectory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                screenshotDirectory.mkdirs();
            }
            // A fixed file name, so each screenshot overwrites the previous one.
            File imageFile = new File(screenshotDirectory, "screenshot.webp");
            //noinspection ResultOfMethodCallIgnored
            imageFile.exists();
            // Any exception in this block is ignored and the share intent below is still sent with
            // whatever file is on disk.
            try {
                //noinspection ResultOfMethodCallIgnored
                imageFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
                // Frees the bitmap's pixel memory at once; it is only reached after a successful
                // write.
                bitmap.recycle();
            } catch (Exception ignored) {
            }
            Intent intent3 = new Intent(Intent.ACTION_SEND);
            // The subject is the product tab text followed by today's date as day-month-year in
            // the device locale.
            intent3.putExtra(Intent.EXTRA_SUBJECT, productTab + " Notes Screenshot : " + (new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date())));
            intent3.putExtra(Intent.EXTRA_TEXT, "<br/><br/>** Image shared from the Engineer Wizard App **");
            intent3.setType("image/png");
            intent3.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

            startActivity(Intent.createChooser(intent3, "Share screenshot"));

            return true;
        } else if (id == R.id.deletenote) {
            // Same confirmation as goToEmptyNotes, but the delete goes through the activity's
            // noteDatabase helper, which stays open afterwards.
            AlertDialog.Builder builder = new AlertDialog.Builder(ShowNotes.this);
            builder.setTitle("Delete Note! Please Confirm");
            builder.setMessage("Are you sure?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        noteDatabase.deleteNote(currentNote);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(ShowNotes.this, "Note Deleted",
                            Toast.LENGTH_LONG).show();

                    dialog.dismiss();

                    final Intent intent = new Intent(ShowNotes.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            return true;
        } else if (id == R.id.share) {
            // Shares the note as plain text; if the lookup failed, both values are null and the
            // body starts with the word "null".
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            intent.putExtra(Intent.EXTRA_TEXT, noteDescription + "<br/><br/>** Shared from the Engineer Wizard App **");
            startActivity(Intent.createChooser(intent, "Share via"));
            return true;
        } else if (id == R.id.Sync) {
            // Disables the Sync item and dims its icon to 130 of 255 so a second upload cannot be
            // started; the timer below restores it after 300000 ms, i.e. 5 minutes.
            item.setEnabled(false);
            item.getIcon().setAlpha(130);
            // Created on the UI thread, so the Runnable runs there and may touch the menu item.
            final Handler handlerTimer = new Handler();
            handlerTimer.postDelayed(new Runnable() {
                public void run() {
                    item.setEnabled(true);
                    item.getIcon().setAlpha(255);
                }
            }, 300000);
            //Execute Synchronisation
            SyncNotesTask SyncNotes = new SyncNotesTask();
            // execute runs doInBackground off the UI thread; onPreExecute and onPostExecute run on
            // the UI thread before and after it.
            SyncNotes.execute();

            return true;
        } else if (id == R.id.editnote) {
            Intent intent = new Intent(ShowNotes.this, EditData.class);
            intent.putExtra("mainTabText", mainTab);
            intent.putExtra("middleTabText", middleTab);
            intent.putExtra("productTabText", productTab);
            intent.putExtra("showManualPosition", manualPosition);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return true;
        } else if (id == R.id.back) {
            Intent intent = new Intent(ShowNotes.this, ShowData.class);
            intent.putExtra("mainTabText", mainTab);
            intent.putExtra("middleTabText", middleTab);
            intent.putExtra("productTabText", productTab);
            intent.putExtra("showManualPosition", manualPosition);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return true;
        }
        // Items not handled above, such as the home-up arrow, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner (non-static) class, so doInBackground reads the tab fields, note title and static
     * note text as they are when it runs, not when the task was created.
     */
    public class SyncNotesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ShowNotes.this);
            // Account values default to empty strings when the preferences are unset, and are sent
            // as such.
            String b_id = prefs.getString("business_id", "");
            String a_id = prefs.getString("app_id", "");
            String ap = prefs.getString("app_password", "");

            HttpURLConnection urlConnection;
            try {
                // The endpoint comes from the "sync_add_note_url" preference, with a built-in
                // default address.
                String address = prefs.getString("sync_add_note_url", "https://sync.example/includes/app_sync_add_notes.php");
                URL url = new URL(address);
                urlConnection = (HttpURLConnection) url.openConnection();
                // POST with a JSON content type; the body is written after connect through
                // getOutputStream.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                Calendar c = Calendar.getInstance();
                // hh is the 12-hour clock with no AM/PM marker, so 14:05 is formatted as 02:05;
                // the default locale is used.
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm");
                String formattedDate = df.format(c.getTime());

                // Android's JSONObject.put drops the key when the value is null, so a missing note
                // text, title or tab is left out of the payload rather than sent as null.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("dat", formattedDate);
                jsonParam.put("bid", b_id);
                jsonParam.put("aid", a_id);
                jsonParam.put("apa", ap);
                jsonParam.put("des", noteDescription);
                jsonParam.put("tit", noteTitle);
                jsonParam.put("dis", mainTab);
                jsonParam.put("man", middleTab);
                jsonParam.put("pro", productTab);

                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(jsonParam.toString());
                os.flush();
                os.close();
                // getInputStream throws IOException for HTTP error statuses such as 404 or 500, so
                // those end in false; the body is read to the end but its text does not affect the
                // result.
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                } catch (IOException e) {
                    return false;
                }
            } catch (IOException | JSONException e) {
                // Malformed URL, connection and JSON failures all report false; other runtime
                // exceptions are not caught here.
                return false;
            }
            return true;
        }

        @Override
        public void onPreExecute() {
            //Before Task is Started
            //display a progress bar
            ProgressBar spinner;
            // Runs on the UI thread before the upload and shows the pBar3 spinner; onPostExecute
            // hides it again.
            spinner = findViewById(R.id.pBar3);
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Boolean result) {
            //After Task is completed
            if (result) {
                // result cannot be null here because doInBackground returns only true or false.
                Toast.makeText(ShowNotes.this, "Sync Completed OK", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ShowNotes.this, "Error Completing Sync", Toast.LENGTH_LONG).show();
            }
            ProgressBar spinner;
            spinner = findViewById(R.id.pBar3);
            spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this screen is not finished here; back always goes to ShowData
        // with the same tab texts and position.
        navigateToShowData();
    }

    /**
     * Used by the back key; it sends the same extras and flags as goToHome and the back menu item.
     */
    public final void navigateToShowData() {
        final Intent intent = new Intent(this, ShowData.class);
        intent.putExtra("mainTabText", mainTab);
        intent.putExtra("middleTabText", middleTab);
        intent.putExtra("productTabText", productTab);
        intent.putExtra("showManualPosition", manualPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
