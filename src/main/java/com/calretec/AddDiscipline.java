/*
 * Manages the discipline menu: keyword strings kept as Gson JSON in shared preferences under
 * "lstDisciplines", and discipline/company/product rows kept in the "disciplines" table reached
 * through EngineerDbHelper. onCreate reads the table into disciplineRows and the list view, and
 * builds two spinners over one shared keyword list. A successful add and a confirmed delete both
 * finish and restart the activity, so onCreate reloads everything. goBackupDisciplines writes
 * disciplineRows and the tab group and folder of the stored manuals to "disciplines.dat" and
 * "sections.dat" under external storage, and goRestoreDisciplines rebuilds the table from those
 * files. Restore, like goRefreshFolders, then scans each listed folder and its immediate
 * sub-folders on a background thread, adding a "Manuals" row per PDF found.
 */
package com.calretec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.AppUtils;
import app.data.EngineerDbHelper;
import app.data.ItemRecord;
import app.data.Manual;
import app.data.ManualDbHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Activity whose public fields carry state between onCreate, the button handlers named in the
 * layout, and the dialog and thread callbacks created inside them.
 */
public class AddDiscipline extends AppCompatActivity
{

    /**
     * Holds the "thumbpath" preference, read again by the backup loop and by restore. It is null
     * when that preference was never saved, which the backup loop and the restore thread both
     * treat as leaving folder paths unchanged.
     */
    public String thumbPath = "";
    /**
     * Flag value passed to hideSoftInputFromWindow; zero asks for no special hiding behaviour.
     */
    public static final int NO_FLAG = 0;
    /**
     * Keyword list backing both spinner adapters at once. onCreate swaps in the saved list before
     * building them, so later add, remove and sort calls on this one object show in both spinners
     * after notifyDataSetChanged. onBackPressed refuses to leave while it is empty.
     */
    public ArrayList<String> disciplines = new ArrayList<>();
    /**
     * Left holding the id of the last row seen by the onCreate loop. With the query ordered by id
     * descending, that is the lowest id in the table; it stays -1 when the table is empty.
     */
    public int lastRecordId = -1;

    /**
     * Value of the "default_discipline" preference at creation, used only to preselect the add
     * spinner, compared ignoring case.
     */
    public String defaultDiscipline = "";
    /**
     * Upper-cased, trimmed text of the discipline box, set by goAddDiscipline and onBackPressed.
     * The delete confirmation writes whatever it holds to "default_discipline", and that is still
     * the empty string if neither has run in this instance.
     */
    public String currentDiscipline = "";
    /**
     * Item last reported by the delete spinner. It is null until the spinner reports a selection,
     * and goDeleteDiscipline removes it from disciplines by equality.
     */
    public Object selectedDiscipline;
    /**
     * Upper-cased, trimmed manufacturer text, saved as "default_company" when a row is added while
     * the "result" preference is empty.
     */
    public String currentCompany = "";

    /**
     * Preference value placed in the manufacturer box when the screen opens.
     */
    public String defaultCompany = "";
    /**
     * Created while the activity object is built on the main thread, so runnables the scan threads
     * post here run on the main thread, where the dialogs and progressCount are touched.
     */
    public Handler handler = new Handler();

    /**
     * Count of folders finished by the latest scan. It only changes inside runnables posted to
     * handler, so every increment happens on the main thread. goRefreshFolders resets it to zero;
     * restore does not.
     */
    public int progressCount = 0;
    /**
     * One entry per table row in the form "id / discipline / company / product"; null until
     * onCreate fills it. It backs the list view, is what goBackupDisciplines writes out, and is
     * cleared and refilled by restore.
     */
    public ArrayList<String> disciplineRows = null;

    /**
     * Button handler that checks the three boxes, writes one row with SQLiteDatabase.replace, and
     * then restarts the activity so onCreate shows the new row. Each failed check shows a toast
     * and returns before anything is written.
     */
    public void goAddDiscipline(View view)
    {
        EditText txtDiscipline = (EditText) findViewById(R.id.editDiscipline);
        EditText txtCompany = (EditText) findViewById(R.id.editCompany);
        EditText txtProduct = (EditText) findViewById(R.id.editProduct);
        EditText txtNewDiscipline = (EditText) findViewById(R.id.editAddDiscipline);

        // The discipline must be at least two characters after trimming; for example " F " becomes
        // "F" and is refused.
        currentDiscipline = txtDiscipline.getText().toString().toUpperCase().trim();
        if(currentDiscipline.length() < 2)
        {
            Toast.makeText(this, "Please create a valid Discipline to continue.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Company and product are tested after trimming, so a box holding only spaces is refused.
        if(txtCompany.getText().toString().trim().equals(""))
        {
            Toast.makeText(this, "Please complete the manufacturer section to add a discipline.", Toast.LENGTH_SHORT).show();
            return;
        }
        if(txtProduct.getText().toString().trim().equals(""))
        {
            Toast.makeText(this, "Please complete the product section to add a discpline.", Toast.LENGTH_SHORT).show();
            return;
        }
        currentCompany = txtCompany.getText().toString().toUpperCase().trim();
        String currentProduct = txtProduct.getText().toString().toUpperCase().trim();

        EngineerDbHelper dbHelper = new EngineerDbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("discipline", currentDiscipline);
        values.put("company", currentCompany);
        values.put("product", currentProduct);
        // replace is an insert that, on a unique-constraint clash, removes the clashing row first.
        // It returns the new row id, or -1 on failure, and that result is not checked here.
        db.replace("disciplines", null, values);
        db.close();

        //Changes screen display message counts back to 0
        //These display messages will not now be displayed
        final SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();

        // "0" stops onCreate from showing the first-launch instructions, which it shows only while
        // this preference reads "1". commit writes synchronously, before the restart below.
        edit.putString("show_discipline_message", "0");
        edit.commit();

        new ArrayList<>();
        // Null when "allDisciplines" was never saved, because loadStringList hands the missing
        // value to Gson, which returns null; the check below guards for that.
        ArrayList<String> thisDisciplineList = loadStringList("allDisciplines");

        if(!txtDiscipline.getText().toString().equals("") && !txtCompany.getText().toString().equals("")
                && !txtProduct.getText().toString().equals(""))
        {
            // Looks for the discipline, company and product texts, trimmed but not upper-cased and
            // joined by commas, such as "Fire,ABC,P1". The table row was already written above, so
            // returning here only skips the preference update and the restart.
            if(thisDisciplineList != null && thisDisciplineList.contains(txtDiscipline.getText().toString().trim() + "," + txtCompany.getText().toString().trim() + "," + txtProduct.getText().toString().trim()))
            {
                Toast.makeText(this, "This discipline already exists in your discipline list.", Toast.LENGTH_LONG).show();
                // Only these two boxes are cleared; the discipline box keeps its text for the next
                // entry.
                txtCompany.setText("");
                txtProduct.setText("");
                return;
            }
        }
        else
        {
            Toast.makeText(this, "Please complete all the information boxes to add a discipline to your account.", Toast.LENGTH_LONG).show();
        }

        // The new discipline and company become the defaults, and "restart" becomes "1", only when
        // "result" is missing or empty. Any other stored value, such as "1", leaves those three
        // preferences as they were.
        final String setDiscipline = pref.getString("result", "");

        if (setDiscipline.equals(""))   //If there is no result
        {
            edit.putString("default_discipline", currentDiscipline); //Set value of spinner to the right one
            edit.putString("default_company", currentCompany);
            edit.putString("restart", "1");

            edit.commit();                              //Commit this setting
        }

        // Calling finish and then startActivity with the same intent replaces this screen with a
        // fresh instance. Its onCreate reloads the table, the list and the defaults saved above.
        finish();
        startActivity(getIntent());
    }

    /**
     * Button handler that writes two plain-text files to the external storage root. Each file
     * reports its own failure as a toast with the exception message, so a failure on the first
     * file still lets the second be written.
     */
    public void goBackupDisciplines(View view)
    {
        try {
            // The same fixed name is used on every call, so each backup replaces the last one.
            // createNewFile does nothing when the file exists, and FileOutputStream then truncates
            // it.
            File myFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "disciplines" + ".dat");
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            // Cp1252 is the charset restore reads with. It also encodes the "±" separator used in
            // sections.dat as a single byte, so the separator survives the round trip.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "Cp1252");

            // One line per list row, already in the " / " form that restore splits on, for example
            // "12 / FIRE / ABC / P1".
            for (int i = 0; i < disciplineRows.size(); i++) {
                myOutWriter.append(disciplineRows.get(i) + "\n");
            }
            myOutWriter.close();
            fOut.close();
            Toast.makeText(getBaseContext(),"Clone created",Toast.LENGTH_SHORT).show();}
        catch (Exception e)
        {
            Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        String myPath = "";
        String myDirectory = "";
        ArrayList<String> mySectionTabGroupHash = new ArrayList<>();
        ManualDbHelper manDbHelper = new ManualDbHelper(this);

        // Each manual gives one "tabGroup±folder" entry, where folder is the parent of the
        // manual's stored path. A path with no parent, such as a bare file name, is skipped.
        // Several manuals in one folder give repeated lines, which restore drops through a
        // HashSet.
        ArrayList<Manual> manuals = (ArrayList<Manual>) manDbHelper.getAllManuals();
        for (Manual cn : manuals) {
            String name = cn.tabGroup;

            myPath = cn.path;

            File doc = new File(myPath);
            myDirectory = doc.getParent();
            if(myDirectory != null)
            {
                mySectionTabGroupHash.add(name + "±" + myDirectory);
            }
        }

        try {
            File myFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "sections" + ".dat");
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "Cp1252");

            // Each entry is split back into tab group and folder so the folder can be rewritten
            // against the current thumb path before it is written.
            for (int i = 0; i < mySectionTabGroupHash.size(); i++)
            {
                {
                    String sData = mySectionTabGroupHash.get(i);
                    String[] spData = mySectionTabGroupHash.get(i).split("±");
                    String sName = spData[0];
                    String sPath = spData[1];
                    // Read from preferences on each pass, which also refreshes the thumbPath field
                    // that restore uses later.
                    thumbPath = PreferenceManager.getDefaultSharedPreferences(this).getString("thumbpath", null);
                    // With no saved thumbpath every section keeps its own path.
                    boolean fpMatch = thumbPath == null || sPath.startsWith(thumbPath);
                    //Point the section at the current thumb path
                    if (!fpMatch) {
                        // The section's folder keeps its name under the thumb path: "/a/b/Fire"
                        // becomes thumbpath + "/Fire".
                        sPath = thumbPath + sPath.substring(sPath.lastIndexOf('/'));
                        sData = sName + "±" + sPath;
                    }

                    // Each output line keeps the "name±path" form that restore splits on "±".
                    myOutWriter.append(sData + "\n");
                }
            }

            myOutWriter.close();
            fOut.close();
            // After a run where both files succeed, this toast has been shown twice, once per
            // file.
            Toast.makeText(getBaseContext(),"Clone created",Toast.LENGTH_SHORT).show();}
        catch (Exception e)
        {
            Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Button handler that rescans the folders of every stored manual for PDF files and inserts a
     * "Manuals" row for each. The file and database work happens on a new thread, so the main
     * thread keeps drawing the wait dialog.
     */
    public void goRefreshFolders(View view)
    {

        progressCount = 0;

        // ProgressDialog.show already displays this dialog. It stays up until the thread's final
        // post, or until the empty-manuals return below.
        final ProgressDialog progressRefreshingFolderDialog = ProgressDialog.show(this,
                "Please wait..",
                "Please wait while your folders are being scanned for updated documents.");
        progressRefreshingFolderDialog.setCancelable(false);
        progressRefreshingFolderDialog.show();

        // Each entry is "tabGroup±folder", built the same way goBackupDisciplines builds its
        // sections.dat lines.
        final ArrayList<String> sectionList = new ArrayList<>();

        ManualDbHelper manDbHelper = new ManualDbHelper(this);

        ArrayList<Manual> manuals = (ArrayList<Manual>) manDbHelper.getAllManuals();
        for (Manual cn : manuals) {
            String name = cn.tabGroup;

            String myPath = cn.path;

            File doc = new File(myPath);
            String myDirectory = doc.getParent();

            if(myDirectory != null)
                sectionList.add(name + "±" + myDirectory);
        }

        // With no manuals stored there is nothing to scan, so the wait dialog is closed before any
        // thread starts.
        if(manuals.isEmpty()) {
            progressRefreshingFolderDialog.dismiss();
            return;
        }

        // The horizontal dialog is shown here but dismissed by the last line of this method, right
        // after the thread starts. The first wait dialog is the one that stays visible during the
        // scan.
        final ProgressDialog scanDialog = new ProgressDialog(this);
        scanDialog.setMessage("Please wait processing files");
        scanDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        scanDialog.setIndeterminate(true);
        scanDialog.setProgress(0);
        scanDialog.setCancelable(false);
        scanDialog.show();

        //Remove any duplicates from the section list
        final Thread thread = new Thread(new Runnable() {
            public void run()
            {

                // Passing the list through a HashSet drops repeated "tabGroup±folder" entries, so
                // a folder holding many manuals is scanned once. The HashSet does not keep the
                // original order.
                HashSet<String> hs = new HashSet<>(sectionList);
                ArrayList<String> uniqueSections = new ArrayList<>(hs);

                // One less than the number of unique folders, for example 3 for four folders.
                // setMax uses it, and the posted runnable below tests progressCount against it.
                final int fileCount = uniqueSections.size() - 1;
                scanDialog.setMax(fileCount);

                for (int i = 0; i < uniqueSections.size(); i++)
                {
                    // The first part is the tab group given to every PDF found under this folder,
                    // sub-folders included; the second part is the folder itself.
                    String[] spData = uniqueSections.get(i).split("±");
                    String fbTabGroup = spData[0];
                    String fbHash = spData[1];
                    File node = new File(fbHash);

                    //Get the children of the chosen folder as an array list
                    File[] directoryList = node.listFiles(new FileFilter()
                    {
                        public boolean accept(File file)
                        {
                            return file.isDirectory();
                        }
                    });
                    // A manual whose folder is gone (or a document path) has no folder to scan.
                    if (directoryList == null) continue;
                    //Go through this list and get the children of each item
                    for (int j = 0; j < directoryList.length; j++)
                    {
                        //Put any pdfs found into list; a sub-folder that cannot be read adds none
                        List pdfList = directoryList[j].list() == null ? new ArrayList<String>() : Arrays.asList(directoryList[j].list(new FilenameFilter() {
                            // Only names ending in lower-case ".pdf" or upper-case ".PDF" are
                            // accepted; a name ending in ".Pdf" is not listed.
                            public boolean accept(File dir, String name) {
                                if (name.endsWith(".pdf")){
                                    return name.endsWith(".pdf");
                                } else if (name.endsWith(".PDF")) {
                                    return name.endsWith(".PDF");
                                }
                                return false;
                            }
                        }));
                        // The rows below store the sub-folder's path as "hash" and the file's full
                        // path as "path", and keep the section's own tab group.
                        String fileSubHash = directoryList[j].getPath();
                        String fileSubTabGroup = fileSubHash.substring(fileSubHash.lastIndexOf('/') + 1);

                        for (int k = 0; k < pdfList.size(); k++) {
                            String name = (String) pdfList.get(k);
                            // Sub-folder names are cleaned in this order: drop the extension, turn
                            // hyphens, underscores and "%20" into spaces. For example,
                            // "Fire-Panel_v2.pdf" becomes "Fire Panel v2".
                            String fixedBookName = name.substring(0, name.lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                            // Any name containing "._" anywhere is skipped, for example both
                            // "._Manual.pdf" and "Fire._old.pdf".
                            if(!pdfList.get(k).toString().contains("._"))
                            {

                                // Spaces in the tab group become hyphens, so "Fire Alarm" becomes
                                // "Fire-Alarm"; repeating this on later files changes nothing.
                                fbTabGroup = fbTabGroup.replaceAll(" ", "-");
                                Log.d("TEST", "TEST " + fbTabGroup);

                                // The database is opened and closed around each insert, and
                                // getWritableDatabase reopens it after a close. "password" is
                                // stored empty, and "sent" and "status" as NULL, for every scanned
                                // file.
                                SQLiteDatabase db = manDbHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("name", fixedBookName.replaceAll("'", "'"));
                                values.put("hash", directoryList[j].getPath());
                                values.put("tab_group", fbTabGroup);
                                values.put("path", directoryList[j].getPath() + "/" + pdfList.get(k).toString());
                                values.put("password", "");
                                values.put("sent", (String) null);
                                values.put("status", (String) null);
                                // insert returns -1 rather than throwing when SQLite refuses the
                                // row, and the result is not checked.
                                db.insert("Manuals", null, values);
                                db.close();
                            }
                        }
                    }

                    // Top-level PDFs of the section folder itself, matched by the same case rule
                    // as the sub-folder files.
                    List pdfList = Arrays.asList(node.list(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            if (name.endsWith(".pdf")){
                                return name.endsWith(".pdf");
                            } else if (name.endsWith(".PDF")) {
                                return name.endsWith(".PDF");
                            }
                            return false;
                        }
                    }));

                    for (int l = 0; l < pdfList.size(); l++) {
                        String name = (String) pdfList.get(l);
                        // Top-level files are cleaned as sub-folder files are.
                        String fixedBookName = name.substring(0, name.lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                        // Unlike the sub-folder test, only names whose cleaned form starts with
                        // "." are skipped. For example ".cache.pdf" is skipped here, while
                        // "A._b.pdf" is kept.
                        if(!fixedBookName.startsWith("."))
                        {

                            fbTabGroup = fbTabGroup.replaceAll(" ", "-");
                            SQLiteDatabase db = manDbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", fixedBookName.replaceAll("'", "'"));
                            // Top-level rows store the section folder itself as "hash", while the
                            // sub-folder rows above store the sub-folder's path.
                            values.put("hash", fbHash);
                            values.put("tab_group", fbTabGroup);
                            values.put("path", fbHash + "/" + pdfList.get(l).toString());
                            values.put("password", "");
                            values.put("sent", (String) null);
                            values.put("status", (String) null);
                            db.insert("Manuals", null, values);
                            db.close();

                        }
                    }

                    // The helper is closed after each folder, so the next folder's first
                    // getWritableDatabase opens it again.
                    manDbHelper.close();

                    // The extra thread only posts to handler, so the increment and the dialog
                    // update run on the main thread, once per finished folder.
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            handler.post(new Runnable() {
                                public void run() {
                                    progressCount += 1;
                                    scanDialog.setProgress(progressCount);
                                    // With four unique folders the max is 3, so the dialog is
                                    // dismissed when the count reaches 2. With one folder the max
                                    // is 0, and the count never equals -1.
                                    if(progressCount == scanDialog.getMax() - 1)
                                        scanDialog.dismiss();
                                }
                            });
                        }
                    }).start();
                }

                // The scan is over: lift the wait dialog shown when it began.
                handler.post(new Runnable() {
                    public void run() {
                        progressRefreshingFolderDialog.dismiss();
                    }
                });

            }
        });
        thread.start();

        scanDialog.dismiss();
    }

    /**
     * Handles Back itself without calling the superclass, so leaving always goes through the
     * checks and the MainActivity launch below.
     */
    @Override
    public void onBackPressed()
    {
        // Add a check that there is at least one item in the list and the number of disciplines in the list is greater than 0;
        ListView lvDiscipline = (ListView) findViewById(R.id.DisciplineList);

        // Both the keyword list and the shown rows must be non-empty; if either is empty, a toast
        // keeps the user here.
        if(disciplines.size() == 0 || lvDiscipline.getCount() == 0)
        {
            Toast.makeText(this, "Please follow the instructions to create a valid menu discipline before leaving this page.", Toast.LENGTH_SHORT).show();
            return;
        }
        //Get list of settings
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The reload toast appears only when "result" is "1"; the steps after it run either way.
        final String setDiscipline = pref.getString("result", "");

        if (setDiscipline.equals("1"))
        {
            Toast.makeText(this, "Please wait while the app reloads your changes.", Toast.LENGTH_LONG).show();
        }

        EditText editDiscipline = (EditText) findViewById(R.id.editDiscipline);
        // The discipline box may be empty here, and then an empty "default_discipline" is saved.
        currentDiscipline = editDiscipline.getText().toString().toUpperCase().trim();

        SharedPreferences.Editor edit = pref.edit();
        edit.putString("default_discipline", currentDiscipline);
        edit.commit();

        Intent intent = new Intent(this, MainActivity.class);
        // NO_HISTORY keeps MainActivity out of the back stack once the user leaves it, and this
        // screen is finished right after the launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        // Static hook called last, after MainActivity has been requested and this screen finished.
        ActivityHelper.onDisciplinesClosed();
    }

    /**
     * Builds the whole screen from stored state: preferences for defaults, font and colour, the
     * table for the row list, and the saved keyword list for both spinners. It then attaches every
     * listener and input filter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discipline);

        // Hides the navigation bar; IMMERSIVE_STICKY lets a swipe show it briefly before it hides
        // again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(uiOptions);
        //Lock phones to portrait, screens of 7 inches and more may rotate
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Finds the diagonal in inches by dividing pixels by dots per inch. For example, 1080 by
        // 1920 pixels at 420 dpi gives 2.57 and 4.57 inches, which square to 6.6 and 20.9, for a
        // diagonal of about 5.2 inches, so the device is locked to portrait.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        boolean isSevenInches = screenInches >= 7.0;
        if(!isSevenInches)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Get list of settings
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The default "1" means the instructions dialog shows until goAddDiscipline stores "0".
        final String showMessage = pref.getString("show_discipline_message", "1");

        //This one shows on first launch
        if (showMessage.equals("1"))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(AddDiscipline.this).create();
            alertDialog.setTitle("Lets get started....");
            alertDialog.setMessage("1. Click in the Enter Discipline Keyword box and enter a Discipline Keyword this will be a keyword like FIRE\n\n"
                    + "2. Second Enter a manufacture name in the Manufacturer box\n\n"
                    + "3. Third Enter a product name in the Product box,\n\n"
                    + " Finally check you have selected the correct Discipline in the drop down box above the manufacturer and product names you have entered\n\n"
                    + "Now press ADD NEW DISCIPLINE to create your menu.");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            return;
                        }
                    });
            alertDialog.show();
        }

        // Sets the app-wide ViewPump with a Calligraphy default font path read from "font_name",
        // which is empty when unset.
        ViewPump.Builder builder = ViewPump.builder();
        CalligraphyConfig.Builder builderSub =  new CalligraphyConfig.Builder();
        // get the font name
        String fontName = pref.getString("font_name", "");
        builder.addInterceptor(new CalligraphyInterceptor(builderSub.setDefaultFontPath(fontName).setFontAttrId(R.attr.fontPath).build()));
        ViewPump.init(builder.build());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        //Set the background colour to what is defined by the settings toolbar_color
        String hex = AppUtils.colorToHex(pref.getInt("toolbar_color", -13930852));
        defaultDiscipline = pref.getString("default_discipline", "");
        defaultCompany = pref.getString("default_company", "");

        // The colorToHex output goes to Color.parseColor, which throws IllegalArgumentException
        // for any string it cannot parse.
        toolbar.setBackgroundColor(Color.parseColor(hex));

        // A toolbar alpha below 0.2 is raised to 0.2.
        if(toolbar.getAlpha() < 0.2)
            toolbar.setAlpha(0.2f);

        setSupportActionBar(toolbar);

        // setSupportActionBar above makes getSupportActionBar return this toolbar's bar, so these
        // calls do not meet null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ///Get the current list of disciplines and add them to the list view


        EngineerDbHelper dbHelper = new EngineerDbHelper(this);
        ArrayList<ItemRecord> itemList = new ArrayList<>();

        // Used only for reading here and closed before any listener runs; the delete listener
        // later asks dbHelper for a writable database again.
        SQLiteDatabase dbItem = dbHelper.getWritableDatabase();

        String sqlQuery = "SELECT * FROM disciplines order by id desc";
        Cursor cursor = dbItem.rawQuery(sqlQuery, null);
        ItemRecord itemRecord;

        // Columns are read by position. Column 0 is parsed as the integer id, and columns 1, 2 and
        // 3 go into the name, hash and tabGroup fields, which the loop below treats as discipline,
        // company and product.
        if (cursor.moveToFirst()) {
            do {
                itemRecord = new ItemRecord();
                itemRecord.id = Integer.parseInt(cursor.getString(0));
                itemRecord.name = cursor.getString(1);
                itemRecord.hash = cursor.getString(2);
                itemRecord.tabGroup = cursor.getString(3);
                itemList.add(itemRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbItem.close();

        // Rebuilt on every onCreate, so each restart shows the table as it now stands.
        disciplineRows = new ArrayList<>();

        Button recreateButton = (Button) findViewById(R.id.refresh);

        // The refresh button is made visible only when there are more than 10 rows; otherwise its
        // layout visibility stands.
        if(itemList.size() > 10)
            recreateButton.setVisibility(View.VISIBLE);
        for (ItemRecord c : itemList) {
            lastRecordId = c.id;
            String discipline = c.name;
            String company = c.hash;
            String product = c.tabGroup;

            // A row with id 12 shows as "12 / FIRE / ABC / P1", the form that backup writes and
            // that both the click handler and restore split.
            disciplineRows.add(lastRecordId + " / " + discipline + " / " + company + " / " + product);
        }

        final ListView disciplineList = (ListView) findViewById(R.id.DisciplineList);

        disciplineList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, disciplineRows));
        // The list sits inside this ScrollView. The touch listener below keeps the ScrollView out
        // of each gesture until ACTION_UP.
        ScrollView scrollView = (ScrollView) findViewById(R.id.mScrollView);

        // Set a touch listener on the list-view one
        disciplineList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                scrollView.requestDisallowInterceptTouchEvent(true);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Allow ScrollView to intercept touch events.
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                // Handle ListView touch events.
                return false;
            }
        });

        disciplineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> adapter, View v, final int position, long arg3){
                String row = (String) disciplineList.getItemAtPosition(position);

                // Splitting on "/" keeps the spaces around each part, so "12 / FIRE / ABC / P1"
                // gives "12 ", " FIRE ", " ABC " and " P1". Only the id is trimmed later, before
                // it is parsed.
                String[] splitted = row.split("/");
                final String id = splitted[0].toUpperCase();
                final String discipline = splitted[1].toUpperCase();
                final String company = splitted[2].toUpperCase();
                final String product = splitted[3].toUpperCase();

                // Deleting takes two confirmations: this dialog's "Delete Record" button opens the
                // "Are you sure?" dialog, and only that dialog's YES button deletes.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDiscipline.this, R.style.MyAlertDialogStyle);
                alertDialog.setTitle(discipline + " : Delete data entry, please note this will remove all items in the deleted section."
                        + "\n\nPlease Confirm you wish to delete this entry.");
                alertDialog.setNegativeButton("Cancel", null).setNeutralButton("Delete Record",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDiscipline.this);
                                alertDialog.setMessage("Are you sure?");
                                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final SharedPreferences.Editor edit =
                                                PreferenceManager.getDefaultSharedPreferences(AddDiscipline.this).edit();
                                        // currentDiscipline and a "restart" value of "1" are
                                        // committed synchronously before the delete and the
                                        // restart.
                                        edit.putString("default_discipline", currentDiscipline);
                                        edit.putString("restart", "1");
                                        edit.commit();
                                        int recordId = Integer.parseInt(id.trim());
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        // Deletes by the row's id, passed as a bound argument; an
                                        // id no longer in the table removes nothing.
                                        db.delete("disciplines", "id = ?", new String[]{String.valueOf(recordId)});
                                        db.close();
                                        dbHelper.close();
                                        // The restart reloads the list without the deleted row.
                                        finish();
                                        startActivity(AddDiscipline.this.getIntent());
                                    }
                                });
                                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.create().show();
                            }
                        }).create();

                alertDialog.show();
            }
        });

        // Returning true consumes the long press, so the item click listener does not fire after
        // it.
        disciplineList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                return true;
            }
        });

        disciplines = new ArrayList<>();
        //try to load our previously saved list
        ArrayList<String> thisDisciplineList = loadStringList("lstDisciplines");
        //check we loaded it ok
        if(thisDisciplineList != null) {
            if (!thisDisciplineList.isEmpty()) {
                // From here disciplines and thisDisciplineList are the same object, and the
                // preselection loop below relies on that for matching indices.
                disciplines = thisDisciplineList;
            }
        }
        //get our sppiner form the UI
        final Spinner spinnerDeleteDisciplines = (Spinner) findViewById(R.id.ListDeleteDisciplines);
        //create a generic array adapter for our disiplines
        final ArrayAdapter<String> dataDeleteDisciplines = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, disciplines);

        // ArrayAdapter.sort sorts the list it was built on in place. Both spinner adapters share
        // disciplines, so sorting here orders the add spinner too. compareTo is case-sensitive, so
        // "Zeta" sorts before "alpha".
        dataDeleteDisciplines.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        //Set the dropdown type
        dataDeleteDisciplines.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // attach the data source to our UI spinner
        spinnerDeleteDisciplines.setAdapter(dataDeleteDisciplines);
        //Drop down for selecting discipline

        final Spinner spinnerAddDisciplines = (Spinner) findViewById(R.id.ListDisciplines);
        final ArrayAdapter<String> dataAddDisciplines = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, disciplines);
        dataAddDisciplines.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        //Set the dropdown type
        dataAddDisciplines.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerAddDisciplines.setAdapter(dataAddDisciplines);

        int countDisciplines = 0;
        if(thisDisciplineList != null) {
            countDisciplines = thisDisciplineList.size();
        }
        // When the saved list was non-empty, these indices refer to the sorted shared list and so
        // match the add spinner's positions. If several entries match ignoring case, the last one
        // wins; with no match, the spinner keeps its first position.
        for (int i = 0; i < countDisciplines; i++) {
            if(thisDisciplineList.get(i).toUpperCase().equals(defaultDiscipline.toUpperCase()))
            {
                spinnerAddDisciplines.setSelection(i);
            }
        }

        final EditText initAddManufacturer = (EditText) findViewById(R.id.editCompany);

        initAddManufacturer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Prefilled with the saved company.
        initAddManufacturer.setText(defaultCompany);

        // Any touch event on the manufacturer box empties it, so the prefilled company is cleared
        // as soon as the box is touched. Returning false keeps the normal focus and cursor
        // handling.
        initAddManufacturer.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                initAddManufacturer.setText("");
                return false;

            }

        });

        // setFilters replaces any filters the layout gave this box. The filter refuses a whole
        // insertion if any character in it is not a letter, digit, space or hyphen: typing "A"
        // passes, but pasting "AB/C" inserts nothing, because returning "" drops the whole chunk
        // while returning null keeps it.
        initAddManufacturer.setFilters(new InputFilter[]{

                new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isUpperCase(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ") && !Character.toString(source.charAt(i)).equals("-"))  {
                                return "";
                            }
                        }
                        return null;
                    }
                }

        });

        final EditText initAddProductCode = (EditText) findViewById(R.id.editProduct);

        initAddProductCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Same character rule as the manufacturer box: only letters, digits, spaces and hyphens,
        // judged per inserted chunk.
        initAddProductCode.setFilters(new InputFilter[]{

                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isUpperCase(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ") && !Character.toString(source.charAt(i)).equals("-")) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        });

        final EditText initAddDisciplineKeyword = (EditText) findViewById(R.id.editAddDiscipline);
        initAddDisciplineKeyword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        // The keyword box uses the same rule, so keywords can hold only letters, digits, spaces
        // and hyphens.
        initAddDisciplineKeyword.setFilters(new InputFilter[]{

                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isUpperCase(source.charAt(i)) && !Character.toString(source.charAt(i)).equals(" ") && !Character.toString(source.charAt(i)).equals("-")) {
                                return "";
                            }
                        }
                        return null;
                    }
                }

        });

        // Adds a keyword to the shared spinner list and to preferences; it writes nothing to the
        // table.
        Button addDiscipline =  (Button) findViewById(R.id.idBtnCreateDiscipline);

        addDiscipline.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                View view = AddDiscipline.this.getCurrentFocus();

                InputMethodManager imm =  (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // A new unattached View stands in when nothing has focus, so getWindowToken is
                // called on a non-null object.
                if (view == null) {
                    view = new View(AddDiscipline.this);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), NO_FLAG);

                // Length is measured before trimming, so "AB " passes and is stored as "AB". The
                // discipline box check in goAddDiscipline accepts two characters after trimming.
                if(initAddDisciplineKeyword.getText().toString().length() > 2)
                {
                    // Stored upper-cased, so "fire" becomes "FIRE".
                    disciplines.add(initAddDisciplineKeyword.getText().toString().toUpperCase().trim());
                    //remove duplicates
                    HashSet<String> hs = new HashSet<>();
                    // Repeats are removed through a HashSet, which also loses the sorted order.
                    // The sort on dataDeleteDisciplines below restores that order for both
                    // spinners, since they share the list.
                    hs.addAll(disciplines);
                    disciplines.clear();
                    disciplines.addAll(hs);
                    dataAddDisciplines.notifyDataSetChanged();
                    //Get the EditText view
                    EditText editDisciplinename = (EditText) findViewById(R.id.editDiscipline);
                    //Update its value

                    editDisciplinename.setText(initAddDisciplineKeyword.getText().toString().toUpperCase().trim());

                    // The keyword box is cleared only after its text has been copied into the
                    // discipline box above.
                    initAddDisciplineKeyword.setText("");

                    // Saved after the repeats are removed but before the sort below, so the stored
                    // JSON keeps the HashSet order; onCreate sorts it again when it loads.
                    saveStringList(disciplines, "lstDisciplines");
                    final Spinner spinnerDeleteDisciplines = (Spinner) findViewById(R.id.ListDeleteDisciplines);
                    dataDeleteDisciplines.sort(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    dataDeleteDisciplines.notifyDataSetChanged();

                }
                else
                {
                    // Shown when the raw text has two or fewer characters, spaces included.
                    Toast.makeText(AddDiscipline.this, "Please enter a valid discipline keyword, longer than 2 characters.", Toast.LENGTH_LONG).show();
                }
            }
        });


        final EditText editDisciplineKeyword = (EditText) findViewById(R.id.editDiscipline);
        
        editDisciplineKeyword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        
        // Choosing a keyword in the add spinner copies it into the discipline box, which
        // goAddDiscipline and onBackPressed read.
        spinnerAddDisciplines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Object item = parentView.getItemAtPosition(position);
                editDisciplineKeyword.setText(item.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spinnerDeleteDisciplines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the chosen keyword for goDeleteDiscipline.
                selectedDiscipline = parentView.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    /**
     * Runs each time the screen comes to the front. With no connected network it shows a dialog
     * that closes only through OK, and OK schedules the splash screen and ends the process.
     */
    @Override
    public void onResume() {
        super.onResume();

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so null counts as offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if(!isConnected) {
            AlertDialog alertDialog = new AlertDialog.Builder(AddDiscipline.this).create();
            alertDialog.setTitle("Internet Required");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("This free release of the Manual Finder App requires internet access, the app will now restart");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mStartActivity = new Intent(AddDiscipline.this, Splashscreen.class);
                            int mPendingIntentId = 123456;
                            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same
                            // request code before creating this one.
                            PendingIntent mPendingIntent = PendingIntent.getActivity(AddDiscipline.this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            // The alarm fires 100 ms later in wall-clock time, after System.exit
                            // has ended the process, so the splash screen starts in a new process.
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Returns the list that saveStringList saved under key, or null when nothing is saved there,
     * because Gson returns null for a null JSON string.
     */
    public ArrayList<String> loadStringList(String key)
    {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String jsonText = pref.getString(key, null);
        return gson.fromJson(jsonText, new TypeToken<ArrayList<String>>(){}.getType());
    }

    /**
     * Wraps the base context so ViewPump can intercept view inflation for this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * On each ACTION_DOWN outside the visible bounds of the focused text box, focus is cleared and
     * the keyboard hidden. The event is then dispatched as usual, so the tap still reaches its
     * target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY()))
                {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    /**
     * Removes the keyword last chosen in the delete spinner. An item not in the list, including
     * null, leaves the list unchanged, and it is still sorted and saved.
     */
    public void goDeleteDiscipline(View view)
    {
        disciplines.remove(selectedDiscipline);

        final ArrayAdapter<String> dataAddDisciplines = (ArrayAdapter<String>) ((Spinner) findViewById(R.id.ListDisciplines)).getAdapter();


        final Spinner spinnerDeleteDisciplines = (Spinner) findViewById(R.id.ListDeleteDisciplines);
        // The count is read after the removal, so the delete spinner moves to the last position;
        // for example, with four keywords left it moves to position 3.
        spinnerDeleteDisciplines.setSelection(dataAddDisciplines.getCount()-1);
        // Sorting through the add adapter orders the shared list for both spinners, and both
        // adapters are then notified.
        dataAddDisciplines.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        dataAddDisciplines.notifyDataSetChanged();
        final ArrayAdapter<String> dataDeleteDiscipline = (ArrayAdapter<String>) spinnerDeleteDisciplines.getAdapter();
        dataDeleteDiscipline.notifyDataSetChanged();

        saveStringList(disciplines, "lstDisciplines");

    }

    /**
     * Leaves for MainActivity without the empty-list checks and the saved default that
     * onBackPressed applies.
     */
    public void goHome(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Button handler that asks for the old folder prefix, then on OK replaces every table row with
     * those in disciplines.dat and rescans every folder in sections.dat. Only sections.dat is
     * checked up front; a missing disciplines.dat fails inside the OK handler and rolls the table
     * back.
     */
    public void goRestoreDisciplines(View view)
    {
        final File sectionsFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "sections" + ".dat");

        if (!sectionsFile.exists())
        {
            Toast.makeText(this, "Restore files missing", Toast.LENGTH_SHORT).show();
            return;
        }

        // Read errors are only printed, so the list holds whatever lines were read before a
        // failure. An empty list meets the "corrupt" toast below.
        ArrayList<String> sectionFile = new ArrayList<>();

        try {

            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "sections" + ".dat";
            String line;
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(filePath), "Cp1252"), 90000);


            while ((line = myReader.readLine()) != null) {
                sectionFile.add(line);

            }

            myReader.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (sectionFile.size() == 0) {
            Toast.makeText(this, "Restore files corrupt", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String savedPath = sharedPref.getString("thumbpath", null);

        thumbPath = savedPath;

        // sections.dat lines must contain "±". The first line's folder is shown as a hint for the
        // old path to type.
        String[] spData = sectionFile.get(0).split("±");
        String sPath = spData[1];

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDiscipline.this);
        alertDialog.setTitle( "Remove data and import new disciplines and files.");
        alertDialog.setMessage("What is the old path to replace\n" + sPath + "\n\nnew path is\n" + thumbPath);
        // The typed text is matched literally, at every place it occurs in each folder path. For
        // example, typing "/storage/A" with thumb path "/storage/B" turns "/storage/A/Fire" into
        // "/storage/B/Fire".
        final EditText input = new EditText(AddDiscipline.this);
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        EngineerDbHelper dbHelper = new EngineerDbHelper(AddDiscipline.this);

                        // Refilled below with one entry per row inserted from the file.
                        disciplineRows.clear();
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // All discipline rows are removed before the backup rows are added back,
                        // in one transaction that a failed read of the backup rolls back.
                        db.beginTransaction();
                        db.delete("disciplines", null, null);
                        String line;
                        try {

                            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "disciplines" + ".dat";

                            BufferedReader myReader = new BufferedReader(
                                    new InputStreamReader(new FileInputStream(filePath), "Cp1252"), 90000);


                            while ((line = myReader.readLine()) != null) {

                                // Each backup line must split on " / " into at least four parts,
                                // as written by goBackupDisciplines in the form "id / discipline /
                                // company / product". A shorter line throws and lands in the catch
                                // below, which keeps the table as it was and stops the restore.
                                String[] spData = line.split(" / ");
                                // The id from the file is not kept: the insert below does not
                                // set the id column, so the row shows the id the insert gave,
                                // which the row's delete uses.
                                String rowId = spData[0].trim();

                                final String currentDiscipline = spData[1].trim();
                                final String currentCompany = spData[2].trim();
                                final String currentProduct = spData[3].trim();

                                SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("discipline", currentDiscipline);
                                values.put("company", currentCompany);
                                values.put("product", currentProduct);
                                rowId = String.valueOf(dbWrite.replace("disciplines", null, values));
                                // Rebuilt in the same " / " form, using the id that the replace
                                // just returned.
                                disciplineRows.add(rowId + " / " + currentDiscipline + " / " + currentCompany + " / " + currentProduct);

                            }
                            db.setTransactionSuccessful();
                            db.endTransaction();

                            // A new adapter over the refilled list replaces the one set in
                            // onCreate. The rows are also saved under "allDisciplines", the list
                            // goAddDiscipline checks for repeats.
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddDiscipline.this,
                                    android.R.layout.simple_list_item_1, disciplineRows);

                            final ListView disciplineList = (ListView) findViewById(R.id.DisciplineList);
                            disciplineList.setAdapter(arrayAdapter);
                            //update the list

                            saveStringList(disciplineRows, "allDisciplines");
                            dbHelper.close();
                            myReader.close();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            db.endTransaction();
                            Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                            // The shown rows were cleared above: reload them from the table.
                            finish();
                            startActivity(getIntent());
                            return;
                        }
                        ArrayList<String> mySectionList = new ArrayList<>();

                        for (int i = 0; i < sectionFile.size(); i++)
                        {
                        }

                        // Shared with the thread below, which closes it after each folder; the
                        // next getWritableDatabase call reopens it.
                        ManualDbHelper manDbHelper = new ManualDbHelper(AddDiscipline.this);

                        //Remove any duplicates from the section list
                        final Thread thread = new Thread(new Runnable() {
                            // Runs beside the rest of the OK handler, so the toast and the
                            // "restart" preference below can be set while the scan is still going.
                            public void run() {
                                // Repeated section lines, such as those from several manuals in
                                // one folder, are scanned only once.
                                HashSet<String> hs = new HashSet<>();
                                hs.addAll(sectionFile);
                                ArrayList<String> thisFileList = new ArrayList<>(hs);

                                for (int i = 0; i < thisFileList.size(); i++) {

                                    String[] spData = thisFileList.get(i).split("±");
                                    String fbTabGroup = spData[0];
                                    String fbHash = spData[1];

                                    //Swap the old volume path for the current one. An empty old-path box
                                    //or no saved thumbpath leaves the path as it is.
                                    if (!input.getText().toString().isEmpty() && thumbPath != null)
                                        fbHash = fbHash.replace(input.getText().toString(), thumbPath);

                                    // Folders named in the backup that do not exist here are
                                    // created, along with any missing parents. The result is only
                                    // logged, and a new empty folder yields no rows.
                                    File node = new File(fbHash);
                                    if (!node.exists()) {
                                        boolean isDirectoryCreated = node.mkdirs();
                                        if (isDirectoryCreated) {
                                            Log.d("TEST","Successfully created the parent dir:" + node.getName());
                                        } else {
                                            Log.d("TEST","Failed to create the parent dir:" + node.getName());
                                        }
                                    }

                                    //Get the children of the folder as an array list
                                    File[] allManuals = node.listFiles(new FileFilter() {
                                        // When listFiles returns null, reading allManuals.length
                                        // throws, and the catch below goes straight on to the
                                        // top-level files.
                                        public boolean accept(File file) {
                                            return file.isDirectory();
                                        }
                                    });

                                    //A failing sub folder skips the remaining sub folders
                                    try {
                                        //Go through this list and get the children of each item
                                        for (int j = 0; j < allManuals.length; j++) {

                                            //Put any pdfs found into list
                                            List pdfList = Arrays.asList(allManuals[j].list(new FilenameFilter() {
                                                public boolean accept(File dir, String name) {
                                                    if (name.endsWith(".pdf")) {
                                                        return name.endsWith(".pdf");
                                                    } else if (name.endsWith(".PDF")) {
                                                        return name.endsWith(".PDF");
                                                    }
                                                    return false;
                                                }
                                            }));

                                            String fileSubHash = allManuals[j].getPath();
                                            String fileSubTabGroup = fileSubHash.substring(fileSubHash.lastIndexOf('/') + 1);

                                            for (int k = 0; k < pdfList.size(); k++) {
                                                String name = (String) pdfList.get(k);
                                                //Remove the .pdf from the string
                                                String fixedBookName = name.substring(0, name.lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                                                // Same skip rule as the refresh scan: any name
                                                // containing "._" is left out.
                                                if (!pdfList.get(k).toString().contains("._")) {
                                                    fbTabGroup = fbTabGroup.replaceAll(" ", "-");

                                                    SQLiteDatabase dbManual = manDbHelper.getWritableDatabase();
                                                    ContentValues values = new ContentValues();
                                                    values.put("name", fixedBookName.replaceAll("'", "'"));
                                                    // Sub-folder rows store the sub-folder's path as
                                                    // "hash"; the top-level rows below store the section
                                                    // folder.
                                                    values.put("hash", allManuals[j].getPath());
                                                    values.put("tab_group", fbTabGroup);
                                                    values.put("path", allManuals[j].getPath() + "/" + pdfList.get(k).toString());
                                                    values.put("password", "");
                                                    values.put("sent", (String) null);
                                                    values.put("status", (String) null);
                                                    dbManual.insert("Manuals", null, values);
                                                    dbManual.close();
                                                }

                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //Get the top level folders PDFs
                                    List pdfList2;
                                    try {
                                        // For a folder that cannot be listed, node.list returns
                                        // null and Arrays.asList throws, so pdfList2 is set to
                                        // null. The size call in the next try then throws too, so
                                        // that folder adds no top-level rows.
                                        pdfList2 = Arrays.asList(node.list(new FilenameFilter() {
                                            public boolean accept(File dir, String name) {
                                                if (name.endsWith(".pdf")) {
                                                    return name.endsWith(".pdf");
                                                } else if (name.endsWith(".PDF")) {
                                                    return name.endsWith(".PDF");
                                                }
                                                return false;
                                            }
                                        }));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        pdfList2 = null;
                                    }

                                    try {
                                        for (int l = 0; l < pdfList2.size(); l++) {
                                            String name = (String) pdfList2.get(l);
                                            //Remove the .pdf from the string
                                            String fixedBookName = name.substring(0, name.lastIndexOf('.')).replaceAll("-", " ").replaceAll("_", " ").replaceAll("%20", " ");
                                            // As in the refresh scan, only names whose cleaned
                                            // form starts with "." are skipped here.
                                            if (!fixedBookName.startsWith(".")) {
                                                fbTabGroup = fbTabGroup.replaceAll(" ", "-");
                                                SQLiteDatabase dbManual = manDbHelper.getWritableDatabase();
                                                ContentValues values = new ContentValues();
                                                values.put("name", fixedBookName.replaceAll("'", "'"));
                                                values.put("hash", fbHash);
                                                values.put("tab_group", fbTabGroup);
                                                values.put("path", fbHash + "/" + pdfList2.get(l).toString());
                                                values.put("password", "");
                                                values.put("sent", (String) null);
                                                values.put("status", (String) null);
                                                dbManual.insert("Manuals", null, values);
                                                dbManual.close();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Closed once per folder; the next folder's first
                                    // getWritableDatabase reopens it.
                                    manDbHelper.close();
                                    //Update the screen
                                    new Thread(new Runnable() {
                                        public void run() {
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    // progressCount is only counted here; the restore
                                                    // scan shows and updates no dialog.
                                                    progressCount += 1;
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }
                        });
                        thread.start();
                        // Shown as soon as the thread starts, before the folder scan has finished.
                        Toast.makeText(getApplicationContext(), "Disciplines Restored, Please restart to update changes", Toast.LENGTH_SHORT).show();

                        //Activate restart

                        //Get list of settings
                        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AddDiscipline.this);

                        // "restart" is set to "1" only when "result" is missing or empty, as in
                        // goAddDiscipline.
                        final String setDiscipline = pref.getString("result", "");

                        if (setDiscipline.equals(""))   //If there is no result
                        {
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("restart", "1");

                            edit.commit();                              //Commit this setting
                        }
                    }
                });

        // Cancel closes the dialog without touching the table, the files or the preferences.
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();

    }

    /**
     * Opens the speech keyword screen on top of this one. Unlike goHome and onBackPressed, it does
     * not finish this screen.
     */
    public void goToSpeechKeywords(View view)
    {
        Intent intent = new Intent(this, AddSpeechKeywords.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returning true shows the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_discipline, menu);
        return true;
    }

    /**
     * The back item repeats onBackPressed's empty-list check before calling it; any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.back:

                // Add a check that there is at least one item in the list and the number of disciplines in the list is greater than 0;
                ListView lvDiscipline = (ListView) findViewById(R.id.DisciplineList);

                if(disciplines.size() == 0 || lvDiscipline.getCount() == 0)
                {
                    Toast.makeText(this, "Please follow the instructions to create a valid menu discipline before leaving this page.", Toast.LENGTH_SHORT).show();
                    return true;
                }

                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the list as a Gson JSON array string under key. apply updates the in-memory
     * preferences at once, so loadStringList sees the new value immediately, and writes to disk in
     * the background, unlike the commit calls elsewhere.
     */
    public void saveStringList(ArrayList<String> inputItem, String key)
    {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(inputItem);
        editor.putString(key, json);
        editor.apply();
    }

}
