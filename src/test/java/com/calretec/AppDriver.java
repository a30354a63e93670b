/*
 * Helpers for the Robolectric tests that move through the app. Each step takes the intent an
 * activity has queued on the application and builds the next activity from it, and the main
 * looper's fake clock is advanced so that timers, dialog clicks and posted results get delivered.
 * The helpers also seed the app's SQLite tables directly and read tables and list rows back as
 * strings for assertions. They find and click buttons by their text and supply two content
 * providers that answer like the system's document pickers. A caller must idle after a click
 * before reading anything the app posts to the main looper.
 */
package com.calretec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.data.EngineerDbHelper;
import app.data.ManualDbHelper;

/** Drives the app as Android would: starts the launcher, then each activity that the app starts. */
final class AppDriver {
    /**
     * Only static members; the class is never instantiated.
     */
    private AppDriver() {
    }

    /** Launches Splashscreen, lets its timer run, and starts the activity it hands on to. */
    static MainActivity start() {
        Robolectric.buildActivity(Splashscreen.class).setup();
        // The idle must outlast whatever delay Splashscreen posts before starting MainActivity;
        // otherwise started() finds no intent and the assertion fails.
        idle(6000);
        return follow(MainActivity.class);
    }

    /** Runs the main looper's tasks that are due within the next millis milliseconds. */
    static void idle(long millis) {
        // Moves the looper's fake clock forward, so delayed posts run at once without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last activity intent the app started for type (others, like Dexter's, are passed by). */
    static Intent started(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        Intent intent;
        // Each intent returned is removed from the application's queue, so the loop drains the
        // whole queue and keeps the last match. Asking again for the same type then fails unless
        // the app has started it once more.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents with no component, such as implicit ones, are skipped.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull("the app started no " + type.getSimpleName(), found);
        return found;
    }

    /** Starts the activity of type with the intent the app started it with, as Android would. */
    static <T extends Activity> T follow(Class<T> type) {
        // setup drives the new activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The app's default shared preferences. */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Adds a row of the main screen's menu (the disciplines table) through EngineerDbHelper. */
    static void insertDiscipline(String discipline, String company, String product) {
        ContentValues values = new ContentValues();
        values.put("discipline", discipline);
        values.put("company", company);
        values.put("product", product);
        SQLiteDatabase db = new EngineerDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("disciplines", null, values);
        db.close();
    }

    /** Adds a Manuals row as the add screens store it: the path is its hash too, the password empty. */
    static void manual(String name, String group, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("hash", path);
        values.put("tab_group", group);
        values.put("path", path);
        values.put("password", "");
        // This connection is left open, unlike the one in insertDiscipline.
        new ManualDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("Manuals", null, values);
    }

    /** The rows sql finds in db (args fill its ?s), each row's columns joined by "|". */
    static List<String> rows(SQLiteDatabase db, String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor; with no args given, an empty array is passed,
        // which suits sql that has no ?.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // A SQL NULL comes back from getString as null and is appended as the text
                    // null, so the columns a, NULL and 3 give "a|null|3".
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The texts the list's rows show in their ListTextView. */
    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so every item is read,
            // even though the list is never laid out.
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.ListTextView)).getText().toString());
        }
        return labels;
    }

    /** Long-presses the list's row at position and returns the dialog shown last. */
    static AlertDialog longPress(ListView list, int position) {
        // The listener is called directly with a null view because the list has no laid-out rows;
        // the row id passed is the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's button which; the dialog hands the click on through the looper. */
    static void press(AlertDialog dialog, int which) {
        // getButton only finds a button once the dialog has been shown.
        dialog.getButton(which).performClick();
        idle(100);
    }

    /** Clicks the button with this text on the activity's screen (there must be one), then idles. */
    static void click(Activity activity, String text) {
        assertTrue("no button " + text, click(activity.getWindow().getDecorView(), text));
        idle(100);
    }

    /** Clicks the first button under view with this text whose click is handled; false if none is. */
    private static boolean click(View view, String text) {
        // Hidden buttons are searched too. A matching button with no click listener gets false
        // back from performClick, so the search goes on to later matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown button with this text under view, or null. */
    static Button button(View view, String text) {
        // A view that is not visible hides its whole subtree, so none of its children is searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The documents provider behind a picked file: it answers each document's display name. */
    public static class PickedDocuments extends ContentProvider {
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            String id = Uri.decode(u.getLastPathSegment());
            // The projection is ignored and one row is returned with only the display name, taken
            // after the last '/' of the id: the id primary:Docs/wiring.docx gives wiring.docx.
            cursor.addRow(new Object[]{id.substring(id.lastIndexOf('/') + 1)});
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Only queries are answered; inserts, updates and deletes change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Waits (up to ten seconds) for the app's worker threads until done holds, running the main looper meanwhile. */
    static void await(java.util.function.BooleanSupplier done) {
        // done is checked before each step, so a condition that is already true returns at once.
        // Once ten seconds pass, the method returns without failing and leaves the caller's
        // assertions to report. Each step runs looper tasks due within 10 ms of fake time, then
        // parks the test thread for 10 ms of real time so worker threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(10);
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
        }
    }

    /** The documents provider behind a picked folder tree: it lists files (name to MIME type) and answers each one's columns. */
    public static class PickedTree extends PickedDocuments {
        /**
         * The map is static, so it outlives each provider instance and every test must clear it;
         * its insertion order is the order in which children are listed.
         */
        static final java.util.Map<String, String> files = new java.util.LinkedHashMap<>();

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(p);
            String tree = android.provider.DocumentsContract.getTreeDocumentId(u);
            String id = android.provider.DocumentsContract.getDocumentId(u);
            // A URI ending in /children lists every file. Any other URI gives one document, named
            // by its id with the tree id and the slash cut off: tree primary:Library with id
            // primary:Library/intro.ppt gives intro.ppt.
            for (String name : u.getPath().endsWith("/children") ? files.keySet() : java.util.Collections.singleton(id.substring(tree.length() + 1))) {
                Object[] row = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    // Each requested column gets tree/name for the document id and the file's type
                    // for the MIME type. Every other column, the display name included, reads as
                    // the name.
                    row[i] = android.provider.DocumentsContract.Document.COLUMN_DOCUMENT_ID.equals(p[i]) ? tree + "/" + name
                            : android.provider.DocumentsContract.Document.COLUMN_MIME_TYPE.equals(p[i]) ? files.get(name) : name;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}
