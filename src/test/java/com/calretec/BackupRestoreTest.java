/*
 * Seeds the app's database through EngineerDbHelper with one discipline and two rows each in
 * Manuals, notes and jpg_images. The seeded values hold commas, quotes, newlines, empty strings
 * and nulls, and the thumbpath preference points at a temporary folder. The tests then drive
 * MainActivity's menu items. A backup followed by wiping the three tables and restoring each must
 * give back the same rows. A restore with no backup files must leave the rows alone and toast a
 * failure, and a storage path naming a file must toast an export failure.
 */
package com.calretec;

import static com.calretec.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.EngineerDbHelper;

/** Issue 5: the main menu's backup writes three files, and each restore brings its table back. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private static final String GROUP = "FIRE-ACME-PANEL-2";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void seed() {
        // thumbpath is the root the backup folder is made under, so the files land in the
        // temporary folder. commit writes it synchronously, before AppDriver.start launches the
        // app.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("thumbpath", storage.getRoot().getAbsolutePath()).commit();
        // The same database file that the app's helper opens; this connection stays open for the
        // whole test.
        db = new EngineerDbHelper(app).getWritableDatabase();
        insert("disciplines", "discipline", "FIRE", "company", "ACME", "product", "PANEL 2");
        for (int i = 1; i <= 2; i++) {
            // The values give a backup text file something to get wrong: a comma in the name, a
            // quote and a newline in the note, and null, empty and set values in sent and status.
            insert("Manuals", "name", "Manual, part " + i, "hash", "h" + i, "tab_group", GROUP,
                    "path", "/sdcard/m" + i + ".pdf", "password", "pw" + i, "sent", null, "status", "read");
            insert("notes", "name", "Topic " + i, "hash", "n" + i, "tab_group", GROUP, "note", "Line one\nline 'two' " + i,
                    "sent", null, "status", null, "site_company", "", "site_name", "", "site_town", "", "job_number", "");
            insert("jpg_images", "name", "Photo " + i, "hash", "i" + i, "tab_group", GROUP, "path", "/sdcard/p" + i + ".jpg",
                    "note", "Note " + i, "sent", "", "status", "done");
        }
    }

    @Test
    public void backupThenRestoreBringsBackEveryRow() {
        // The snapshots are taken before the app starts, for comparison after the restore; sent is
        // not among the compared columns.
        List<String> manuals = rows("SELECT name, hash, tab_group, path, password, status FROM Manuals");
        List<String> notes = rows("SELECT name, hash, tab_group, note FROM notes");
        List<String> images = rows("SELECT name, hash, tab_group, path, note, status FROM jpg_images");
        MainActivity main = AppDriver.start();

        shadowOf(main).clickMenuItem(R.id.action_backupdb);
        // The folder under the thumbpath root where the three files must appear, each with some
        // content.
        File backup = new File(storage.getRoot(), "Android/data/com.calretec/backup");
        for (String name : new String[]{"files.txt", "notes.txt", "images.txt"}) {
            assertTrue(name, new File(backup, name).length() > 0);
        }

        for (String table : new String[]{"Manuals", "notes", "jpg_images"}) {
            // The tables are emptied through the test's own connection, so only the restore can
            // bring rows back.
            db.delete(table, null, null);
        }
        restore(main, R.id.action_restore_Manual_data);
        restore(main, R.id.action_restore_Note_data);
        restore(main, R.id.action_restore_image_data);

        assertEquals(manuals, rows("SELECT name, hash, tab_group, path, password, status FROM Manuals"));
        assertEquals(notes, rows("SELECT name, hash, tab_group, note FROM notes"));
        assertEquals(images, rows("SELECT name, hash, tab_group, path, note, status FROM jpg_images"));
    }

    @Test
    public void restoreWithoutABackupFileKeepsTheManualsImagesAndNotesAndSaysSo() {
        // No backup has been made in this test, so every restore finds no file.
        List<String> manuals = rows("SELECT name, hash, tab_group, path FROM Manuals");
        List<String> images = rows("SELECT name, hash, tab_group, path, note FROM jpg_images");
        List<String> notes = rows("SELECT name, hash, tab_group, note FROM notes");
        MainActivity main = AppDriver.start();

        restore(main, R.id.action_restore_Manual_data);
        // The toast is read after each restore because a later toast replaces the latest one.
        assertEquals("Unable to import data.", ShadowToast.getTextOfLatestToast());
        restore(main, R.id.action_restore_image_data);
        assertEquals("Unable to import data.", ShadowToast.getTextOfLatestToast());
        restore(main, R.id.action_restore_Note_data);

        assertEquals(manuals, rows("SELECT name, hash, tab_group, path FROM Manuals"));
        assertEquals(images, rows("SELECT name, hash, tab_group, path, note FROM jpg_images"));
        assertEquals(notes, rows("SELECT name, hash, tab_group, note FROM notes"));
        assertEquals("Unable to import data.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupWhereNothingCanBeWrittenSaysItFailed() throws Exception {
        // the stored storage path names a file, so no backup folder can be made under it
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("thumbpath", storage.newFile("card").getAbsolutePath()).commit();
        MainActivity main = AppDriver.start();

        shadowOf(main).clickMenuItem(R.id.action_backupdb);

        assertEquals("Unable to export data.", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the restore item and answers YES to its "Delete existing data and import" question. */
    private static void restore(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        // The menu click must come first, because it shows the dialog that getLatestAlertDialog
        // returns here.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Entries come in column, value pairs, so an odd count throws; a null value is stored
            // as SQL NULL.
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // insertOrThrow makes a bad column or a constraint failure stop the seeding at once.
        db.insertOrThrow(table, null, values);
    }

    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // ORDER BY 1 sorts on the first selected column, so both snapshots list rows in the same
        // order, whatever order restore inserts them in. Each column, null included, is followed
        // by " | ".
        try (Cursor c = db.rawQuery(sql + " ORDER BY 1", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(c.getString(i)).append(" | ");
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
