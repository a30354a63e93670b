/*
 * Shows the notes saved for one tab group and lets the user open, delete or add them. onCreate
 * builds a group key from three tab strings passed as extras. It reads the matching rows from the
 * notes table, sorted by name, and turns each one into a display string for ThumbnailAdapter,
 * keeping each row's id in a parallel list. A tap forwards the row's id and text to ShowNotes. A
 * long press confirms, deletes the row and restarts this activity so the list reloads. The three
 * tab strings go out on each outgoing intent so the next screen can rebuild the same group.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.NoteDbHelper;
import app.data.Note;
import app.data.ThumbnailAdapter;

import app.util.StringUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShowData extends AppCompatActivity {
    /**
     * Static, so the last value read from the showManualPosition extra is shared by every instance
     * in the process; it becomes the initial list selection and is passed back out by the add and
     * return paths.
     */
    public static Integer manualPosition = 0;
    public String mainTab;
    public String middleTab;
    public String productTab;
    NoteDbHelper NDb = new NoteDbHelper(this);

    @Override
    public void onBackPressed() {
        // MainActivity is started with the tab extras before the shared back handling runs, so the
        // main screen can restore the same tabs.
        returnToMain();
        ActivityHelper.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_show_data);
        // Sticky immersive mode hides the navigation bar; a swipe shows it only briefly before it
        // hides again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this);
        // Installs a process-wide ViewPump built from the font_name preference, which defaults to
        // an empty name; it only affects views inflated after this call, and setContentView has
        // already run above.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        StringUtils.buildFontConfig(defaults,
                                "font_name", "",
                                new CalligraphyConfig.Builder(),
                                R.attr.fontPath)))
                .build());
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // When the value returned by the color helper is below 0.2, the toolbar alpha is set to
        // exactly 0.2; otherwise this line leaves the alpha alone.
        if (StringUtils.applyToolbarColor(defaults, "toolbar_color",
                -13930852, toolbar) < 0.2) {
            toolbar.setAlpha((float) 0.2);
        }
        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar exists, but after setSupportActionBar the toolbar
        // serves as one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Bundle b = getIntent().getExtras();

        // Without extras the tab fields stay null, and the key below becomes "null-null-null",
        // which matches no stored group.
        if (b != null) {
            mainTab = (String) b.get("mainTabText");
            middleTab = (String) b.get("middleTabText");
            productTab = (String) b.get("productTabText");
            manualPosition = b.getInt("showManualPosition", 0);
        }

        // The key must match the tab_group column format; for example, tabs "Main Tab", "Sub" and
        // "P 1" give "Main-Tab-Sub-P-1".
        String tabgroup = mainTab + "-" + middleTab + "-" + productTab;
        tabgroup = tabgroup.replaceAll(" ", "-");
        ListView listView = findViewById(R.id.list_title);
        // The list's scroll behaviour comes from boolean preferences that default to false when
        // never set.
        Boolean fastScrollPDF = defaults.getBoolean("smoothscrollPDF", false);
        Boolean smoothPDF = defaults.getBoolean("smoothscrollPDF", false);
        Boolean cacheScrollPDF = defaults.getBoolean("cachescrollPDF", false);
        listView.setFastScrollEnabled(fastScrollPDF);
        listView.setSmoothScrollbarEnabled(smoothPDF);
        listView.setScrollingCacheEnabled(cacheScrollPDF);
        final NoteDbHelper db = new NoteDbHelper(this);
        final List<Note> notes = new ArrayList<>();
        // The group key is bound to the ? placeholder rather than concatenated into the SQL.
        String SQL_CODE_SELECT = "SELECT  * FROM notes WHERE tab_group=? order by name ASC";
        SQLiteDatabase Sdb = db.getWritableDatabase();
        Cursor cursor = Sdb.rawQuery(SQL_CODE_SELECT, new String[]{tabgroup});
        // On an empty result moveToFirst returns false, so notes stays empty and the list shows
        // nothing.
        if (cursor.moveToFirst()) {
            do {
                Note note = new Note();
                // Columns are read by position from SELECT *, so this order must match the table's
                // column order. parseInt throws on a null or non-numeric id.
                int i = 0;
                note.id = Integer.parseInt(cursor.getString(i++));
                note.name = cursor.getString(i++);
                note.title = cursor.getString(i++);
                note.body = cursor.getString(i++);
                note.sectionName = cursor.getString(i++);
                note.group = cursor.getString(i++);
                note.version = cursor.getString(i++);
                note.notes = cursor.getString(i++);
                note.extra = cursor.getString(i++);
                note.category = cursor.getString(i++);
                note.date = cursor.getString(i);
                notes.add(note);
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed before building the adapter; from here on only the
        // in-memory Note objects are used.
        cursor.close();
        Sdb.close();
        final ArrayList<String> full_titles = new ArrayList<>();
        final ArrayList<Integer> full_ids = new ArrayList<>();
        // The loop runs over a copy so that notes.remove in the catch block does not cause a
        // ConcurrentModificationException.
        for (Note data : new ArrayList<>(notes)) {
            try {
                String name = data.name;
                String manual_date = data.date;
                String extra = data.extra;
                String manual_notes = data.notes;
                String manual_category = data.category;
                defaults.getBoolean("show_ext", false);
                // A null notes field throws here and the note is skipped, and dropped from notes
                // below. Because both adds come after this point, notes, full_titles and full_ids
                // stay index-aligned.
                if ((manual_notes.length() < 1)) {
                    // A note with empty notes text shows only its name after the marker prefix,
                    // which the tap handler strips again.
                    full_titles.add("NTE!$@" + name);
                } else {
                    // For example, notes "Oil", extra "x", category "c", date "d" and name "n"
                    // give "NTE!$@Oil\nx\nc\n\n# d\n\nn"; a null extra, category or date appears
                    // as the text "null".
                    full_titles.add("NTE!$@" + manual_notes + "\n" + extra + "\n" + manual_category + "\n\n# " + manual_date + "\n\n" + name);
                }
                // full_ids holds each row's database id at the same index as its title, so the tap
                // handler can map a list position to an id.
                full_ids.add(data.id);
            }
            catch (Exception e) {
                e.printStackTrace();
                notes.remove(data);
            } finally {
                db.close();
            }
        }
        // The adapter gets the titles in the same order as notes and full_ids, so a list position
        // indexes all three lists.
        final ArrayAdapter<String> adapter = new ThumbnailAdapter(this, R.layout.custom_list, full_titles, tabgroup);
        listView.setAdapter(adapter);
        // Restores the scroll position passed in through showManualPosition.
        listView.setSelection(manualPosition);
        // Returning true consumes the long press, so the tap listener does not also fire.
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(ShowData.this);
            alert.setTitle("Delete manual entry! Please Confirm");
            alert.setMessage("Are you sure?");
            alert.setPositiveButton("YES", (dialog, which) -> {
                NoteDbHelper dbHelper = new NoteDbHelper(ShowData.this);
                try {
                    // notes.remove(position) takes the Note out of the list and passes it to
                    // deleteNote in one step; any failure is only logged, and the UI update below
                    // still runs.
                    dbHelper.deleteNote(notes.remove(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    dbHelper.close();
                }

                adapter.remove(adapter.getItem(position));
                adapter.notifyDataSetChanged();
                // Finishing and restarting with the original intent reloads the list from the
                // database with the same tab extras; overridePendingTransition(0, 0) on both sides
                // suppresses the transition animation.
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            });

            alert.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
            alert.create().show();
            return true;
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Here showManualPosition carries the note's database id, not a list position, and the
        // title is sent without its marker prefix. NO_HISTORY keeps ShowNotes off the back stack
        // once the user leaves it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent selectIntent = new Intent(ShowData.this, ShowNotes.class);
            selectIntent.putExtra("mainTabText", mainTab);
            selectIntent.putExtra("middleTabText", middleTab);
            selectIntent.putExtra("productTabText", productTab);
            selectIntent.putExtra("showManualPosition", full_ids.get(position));
            selectIntent.putExtra("title", full_titles.get(position).replace("NTE!$@", ""));
            selectIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(selectIntent);
        });
    }

    /**
     * Wrapping the base context lets the ViewPump interceptors, including the font one, apply to
     * views inflated in this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View so it can act as a click handler; the view is ignored, and it sends the same
     * extras as the addnote menu item.
     */
    public void goToAddNotes(View view) {
        Intent AddNote = new Intent(this, AddNote.class);

        AddNote.putExtra("mainTabText", mainTab);
        AddNote.putExtra("middleTabText", middleTab);
        AddNote.putExtra("productTabText", productTab);
        AddNote.putExtra("showManualPosition", manualPosition);
        AddNote.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(AddNote);
    }

    public void goToBack(View view) {
        returnToMain();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Opens AddNote with the current tabs and list position so the entry is saved under this
        // group.
        if (id == R.id.addnote) {
            Intent AddNote = new Intent(this, AddNote.class);

            AddNote.putExtra("mainTabText", mainTab);
            AddNote.putExtra("middleTabText", middleTab);
            AddNote.putExtra("productTabText", productTab);
            AddNote.putExtra("showManualPosition", manualPosition);
            AddNote.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(AddNote);
            return true;
        }

        // Going through onBackPressed also runs the shared ActivityHelper back handling, not just
        // returnToMain.
        if (id == R.id.back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the back button, the back menu item and goToBack. It passes the current tabs and
     * manualPosition so MainActivity can reopen the same section.
     */
    public final void returnToMain() {
        Intent Return = new Intent(this, MainActivity.class);
        Return.putExtra("mainTabText", mainTab);
        Return.putExtra("middleTabText", middleTab);
        Return.putExtra("productTabText", productTab);
        Return.putExtra("showManualPosition", manualPosition);
        Return.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Return);
    }
}
