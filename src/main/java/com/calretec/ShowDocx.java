/*
 * Lists the .doc and .docx entries of the Manuals table for one tab group and opens, renames,
 * deletes or bulk-deletes them. onCreate builds the group key from three tab extras and loads the
 * matching rows, ordered by name, into a Manual list. That list stays index-aligned with the
 * display titles given to ThumbnailAdapter. A tap sends the row's file path to a chooser for the
 * application/msword type. A long press opens an edit dialog whose actions update or delete the
 * row and then restart this activity so the list reloads. Static fields hold the group, path and
 * manual number so the static deleteAllDocs and the handlers can reach them.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.ManualDbHelper;
import app.data.Manual;
import app.data.ThumbnailAdapter;

import app.util.StringUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShowDocx extends AppCompatActivity {
    public static Integer manualPosition = 0;
    /**
     * These are static, so values from the last onCreate are shared by all instances;
     * deleteAllDocs reads tabGroup, so it depends on onCreate having set it. manualNo must hold a
     * decimal integer string because the Update handler parses it.
     */
    public static String manualNo = "0", saveTab, filePath, tabGroup;
    public ListView listView;
    public String mainTab;
    public String middleTab;
    public String productTab;

    /**
     * Removes this group's rows whose path ends in ".doc" and ".docx" through the helper, logs any
     * failure, and always returns to MainActivity afterwards.
     */
    public static void deleteAllDocs(ShowDocx act) {
        final ManualDbHelper db = new ManualDbHelper(act);
        final ArrayList<String> manual_name = new ArrayList<>();
        // The ".doc" suffix is passed first; appending "x" below gives ".docx" for the second
        // delete.
        final String EMPTY_SQL_CODE_DELETE = ".doc";// ending of file
        ArrayAdapter<String> adapter = new ArrayAdapter<>(act, R.layout.item_list, manual_name);
        try {
            db.deleteByGroupAndShortSuffix(tabGroup, EMPTY_SQL_CODE_DELETE);
            db.deleteByGroupAndLongSuffix(tabGroup, EMPTY_SQL_CODE_DELETE + "x");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        Intent showIntent = new Intent(act, MainActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(showIntent);
    }

    @Override
    public void onBackPressed() {
        // Unlike ShowData, this goes back to MainActivity without any tab extras.
        Intent showIntent = new Intent(this, MainActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(showIntent);
        ActivityHelper.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky immersive mode hides the navigation bar until the user swipes it in.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.fragment_show_docx);

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this);
        // Re-initialises the process-wide ViewPump from the font_name preference; only views
        // inflated after this call are affected.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        StringUtils.buildFontConfig(defaults,
                                "font_name", "",
                                new CalligraphyConfig.Builder(),
                                R.attr.fontPath)))
                .build());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar alpha is forced to 0.2 whenever the color helper returns a value under 0.2.
        if (StringUtils.applyToolbarColor(defaults, "toolbar_color",
                -13930852, toolbar) < 0.2) {
            toolbar.setAlpha((float) 0.2);
        }
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Bundle b = getIntent().getExtras();

        // Without extras the static fields keep their earlier values, and the tab fields stay
        // null.
        if (b != null) {
            String title = (String) b.get("title");
            saveTab = (String) b.get("savetab");
            tabGroup = (String) b.get("tabgroup");
            manualNo = b.getString("manualNo", "0");
            mainTab = (String) b.get("mainTabText");
            middleTab = (String) b.get("middleTabText");
            productTab = (String) b.get("productTabText");
            manualPosition = b.getInt("showManualPosition", 0);
        }

        // Any tabgroup extra is overwritten by a key built from the three tab strings, so that key
        // is the one queries and deletes use. For example, "Main Tab", "Sub" and "P 1" give
        // "Main-Tab-Sub-P-1".
        tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        tabGroup = tabGroup.replaceAll(" ", "-");

        listView = findViewById(R.id.list_title);

        // Scroll behaviour preferences default to false when never set.
        Boolean fastScrollPDF = defaults.getBoolean("smoothscrollPDF", false);
        Boolean smoothPDF = defaults.getBoolean("smoothscrollPDF", false);
        Boolean cacheScrollPDF = defaults.getBoolean("cachescrollPDF", false);
        listView.setFastScrollEnabled(fastScrollPDF);
        listView.setSmoothScrollbarEnabled(smoothPDF);
        listView.setScrollingCacheEnabled(cacheScrollPDF);

        final ManualDbHelper db = new ManualDbHelper(this);
        final List<Manual> manuals = new ArrayList<>();

        // substr with a negative start takes the last characters. For "a/b.docx", the last four
        // are "docx" (no match) and the last five are ".docx" (match). The = comparison is
        // case-sensitive, so ".DOC" is not listed.
        String SQL_CODE_SELECT = "SELECT  * FROM Manuals WHERE tab_group=? " +
                "and (substr(path, -4)='.doc' or substr(path, -5)='.docx') " +
                "order by name ASC";
        SQLiteDatabase Sdb = db.getWritableDatabase();
        Cursor cursor = Sdb.rawQuery(SQL_CODE_SELECT, new String[]{tabGroup});
        if (cursor.moveToFirst()) {
            do {
                Manual contact = new Manual();
                // Columns are read by position from SELECT *, so this order must match the Manuals
                // table; parseInt throws on a null or non-numeric id.
                int i = 0;

                contact.id = Integer.parseInt(cursor.getString(i++));
                contact.name = cursor.getString(i++);
                contact.page = cursor.getString(i++);
                contact.chapter = cursor.getString(i++);
                contact.path = cursor.getString(i++);
                contact.group = cursor.getString(i++);
                contact.version = cursor.getString(i++);
                contact.notes = cursor.getString(i);

                manuals.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Sdb.close();
        final ArrayList<String> vDoc_titles = new ArrayList<>();
        // Each title is the marker "DOC!$@" plus the name, so vDoc_titles index i describes
        // manuals index i.
        for (Manual data : manuals) {
            defaults.getBoolean("show_ext", false);
            vDoc_titles.add("DOC!$@" + data.name);
            db.close();
        }

        final ArrayAdapter<String> adapter = new ThumbnailAdapter(this, R.layout.custom_list, vDoc_titles, tabGroup);
        listView.setAdapter(adapter);

        // The long-press position indexes manuals directly, relying on the alignment with the
        // adapter's titles. Returning true stops the tap listener from also firing.
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            registerForContextMenu(listView);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ShowDocx.this, R.style.MyAlertDialogStyle);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_layout, null);
            builder1.setView(view);
            final EditText editText = view.findViewById(R.id.taskEditText);
            // The dialog opens with the entry's current name so the user edits it in place.
            editText.setText(manuals.get(position).name);
            builder1.setTitle("The Engineer - Edit description");
            builder1.setPositiveButton("Update", (dialogInterface, i) -> {
                // Throws NumberFormatException before the rename if manualNo is not an integer
                // string.
                listView.setSelection(Integer.parseInt(manualNo));//scroll down
                ManualDbHelper db1 = new ManualDbHelper(ShowDocx.this);// rename document.
                // The row is identified by its current name and chapter, not its id, and gets the
                // edited text as its new name; the activity then restarts to show it.
                db1.renameManual(manuals.get(position).name, manuals.get(position).chapter, editText.getText().toString());
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            });
            builder1.setNeutralButton("Delete Record", (dialogInterface, i) -> {
                ManualDbHelper db1 = new ManualDbHelper(ShowDocx.this);
                // The title is removed from the adapter first; manuals itself is not changed,
                // because the restart below rebuilds both lists from the database.
                adapter.remove(adapter.getItem(position));
                adapter.notifyDataSetChanged();
                try {
                    // Any delete failure is only logged, and the dialog still closes and the
                    // screen reloads.
                    db1.deleteManual(manuals.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db1.close();
                }
                dialogInterface.dismiss();
                // Finishing and restarting with the original intent reloads the list; the zero
                // transitions suppress the animation.
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            });
            builder1.setNegativeButton("Cancel",
                    (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog ad = builder1.create();
            ad.show();
            return true;
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            final ManualDbHelper db1 = new ManualDbHelper(ShowDocx.this);
            try {
                // The chosen row's path is stored in the static filePath, which the block below
                // opens.
                filePath = manuals.get(position).path;
                String filename = manuals.get(position).group;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                db1.close();
            }
            try {
                File file = new File(filePath);
                // A path with no file behind it only shows a short toast.
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/msword");
                    // The chooser lets the user pick any app that handles the application/msword
                    // type; the toast covers the case where starting it fails.
                    Intent intent1 = Intent.createChooser(intent, "Open File");
                    try {
                        // setFlags replaces all flags on the chooser intent with NO_HISTORY.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ShowDocx.this, "Unable to locate DOC viewer please install a DOC viewer such as Microsoft Word and try again.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ShowDocx.this, "Sorry your file is invalid!", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Starts AddPresentation, whereas the addpresentation menu item starts AddDocx; both send the
     * same extras, including the group key built in onCreate.
     */
    public void goToAddPresentation(View view) {
        Intent AddManual = new Intent(this, AddPresentation.class);

        AddManual.putExtra("savetab", saveTab);
        AddManual.putExtra("tabgroup", tabGroup);
        AddManual.putExtra("local", "");
        AddManual.putExtra("showManualPosition", manualPosition);
        AddManual.putExtra("mainTabText", mainTab);
        AddManual.putExtra("middleTabText", middleTab);
        AddManual.putExtra("productTabText", productTab);
        AddManual.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(AddManual);
    }

    /**
     * Asks for confirmation before deleteAllDocs removes every .doc and .docx entry in the group;
     * "No" just closes the dialog.
     */
    public void goToEmptyManual(View view) {

        new AlertDialog.Builder(this)
                .setTitle("Delete all presentation entries in this section?")
                .setMessage("Are you sure?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", (dialog, whichButton) -> deleteAllDocs(ShowDocx.this)).setNegativeButton("No", null).show();
    }

    /**
     * Returns to MainActivity without tab extras, like the back button.
     */
    public void goToHome(View view) {
        Intent showIntent = new Intent(this, MainActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(showIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_presentation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Opens AddDocx with the group key and tab strings so a new document is stored under this
        // group.
        if (id == R.id.addpresentation) {
            Intent AddManual = new Intent(this, AddDocx.class);
            AddManual.putExtra("savetab", saveTab);
            AddManual.putExtra("tabgroup", tabGroup);
            AddManual.putExtra("local", "");
            AddManual.putExtra("showManualPosition", manualPosition);
            AddManual.putExtra("mainTabText", mainTab);
            AddManual.putExtra("middleTabText", middleTab);
            AddManual.putExtra("productTabText", productTab);
            AddManual.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(AddManual);
            return true;
        }

        // Same confirmation and bulk delete as goToEmptyManual.
        if (id == R.id.emptypresentation) {

            new AlertDialog.Builder(this)
                    .setTitle("Delete all presentation entries in this section?")
                    .setMessage("Are you sure?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", (dialog, whichButton) -> deleteAllDocs(ShowDocx.this)).setNegativeButton("No", null).show();
            return true;
        }

        // Routes through onBackPressed so the shared ActivityHelper back handling also runs.
        if (id == R.id.back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
