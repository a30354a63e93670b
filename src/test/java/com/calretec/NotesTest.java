/*
 * Drives the notes screens end to end under Robolectric: Create on the main screen opens AddNote,
 * saving leads to the ShowData list, a tapped row opens ShowNotes, and its edit item opens
 * EditData. Assertions read the list's row labels, the notes table, toasts and any started
 * activity. setUpMenu gives a menu whose first product is PANEL A, and putNote writes rows under
 * that product's group in the shape AddNote stores them. breakDatabase replaces the database file
 * with a folder so a save fails, and tap and openNote reach a note by its row index.
 */
package com.calretec;

import static com.calretec.AppDriver.insertDiscipline;
import static com.calretec.AppDriver.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.data.NoteDbHelper;

/** Notes: add from the main screen's Create, list, show, share, delete and edit. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Group of the product shown first; notes filed under another group, such as
     * "FIRE-ACME-PANEL-B", must not appear in its list.
     */
    private static final String GROUP = "FIRE-ACME-PANEL-A";

    /** The menu the user set up: discipline FIRE, company ACME, products PANEL A (shown first) and PANEL B. */
    @Before
    public void setUpMenu() {
        // PANEL A is inserted first, which makes it the product the main screen shows and the one
        // new notes are filed under.
        for (String product : new String[]{"PANEL A", "PANEL B"}) {
            insertDiscipline("FIRE", "ACME", product);
        }
    }

    @Test
    public void createTwoNotesThenTheListShowsBothButNotAnotherProductsNote() {
        // A note under the other product is stored beforehand; it must stay out of the list.
        putNote("FIRE-ACME-PANEL-B", "Wiring", "Other product");
        MainActivity main = AppDriver.start();
        main.findViewById(R.id.txtCreate).performClick();
        ShowData list = save(AppDriver.follow(AddNote.class), "Pump", "Check the pressure");
        // The list's add-note menu item opens AddNote again, so a second note is saved from the
        // list rather than from the main screen.
        shadowOf(list).clickMenuItem(R.id.addnote);
        list = save(AppDriver.follow(AddNote.class), "Alarm", "Test it weekly");

        // Labels come in topic order: Alarm before Pump, although Pump was saved first.
        assertEquals(Arrays.asList("Alarm", "Pump"), shown(list));
    }

    @Test
    public void aTappedNoteShowsItsTextSharesItAsTextAndDeletes() {
        putNote(GROUP, "Pump", "Check the pressure");
        putNote(GROUP, "Alarm", "Test it weekly");
        // Row 1 of the topic-ordered list is Pump.
        ShowNotes note = openNote(1);
        assertEquals("Check the pressure", ((TextView) note.findViewById(R.id.txtNotes)).getText().toString());

        shadowOf(note).clickMenuItem(R.id.share);
        // Share starts a chooser, and the send intent rides inside it as EXTRA_INTENT.
        Intent send = shadowOf(note).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Pump", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start is checked, so the shared text may carry more after the note itself.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check the pressure"));

        shadowOf(note).clickMenuItem(R.id.deletenote);
        // Confirming the delete returns to the main screen, whose Notes entry reopens the list to
        // show only Alarm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        AppDriver.follow(MainActivity.class).findViewById(R.id.txtNotes).performClick();
        assertEquals(Arrays.asList("Alarm"), shown(AppDriver.follow(ShowData.class)));
    }

    @Test
    public void anEditedNoteShowsItsNewTopicInTheListAndItsNewText() {
        putNote(GROUP, "Pump", "Check the pressure");
        putNote(GROUP, "Alarm", "Test it weekly");
        shadowOf(openNote(1)).clickMenuItem(R.id.editnote);
        EditData edit = AppDriver.follow(EditData.class);
        // The edit screen opens with the stored topic already filled in.
        assertEquals("Pump", ((EditText) edit.findViewById(R.id.editposttopic)).getText().toString());

        ShowData list = saveEdit(edit, "Pump room", "Check the pressure and the valves");
        assertEquals(Arrays.asList("Alarm", "Pump room"), shown(list));
        // After the save the renamed note sorts to row 1, and tapping it must show its new text.
        tap(list, 1);
        ShowNotes note = AppDriver.follow(ShowNotes.class);
        assertEquals("Check the pressure and the valves", ((TextView) note.findViewById(R.id.txtNotes)).getText().toString());
    }

    @Test
    public void editingTwoNotesToOneTopicKeepsBoth() {
        putNote(GROUP, "Pump", "Check the pressure");
        putNote(GROUP, "Valve", "Turn it slowly");
        shadowOf(openNote(0)).clickMenuItem(R.id.editnote);
        ShowData list = saveEdit(AppDriver.follow(EditData.class), "Pump", "Check the pressure monthly");
        tap(list, 1);
        shadowOf(AppDriver.follow(ShowNotes.class)).clickMenuItem(R.id.editnote);
        list = saveEdit(AppDriver.follow(EditData.class), "Pump", "Pump valve: turn it slowly");

        assertEquals(Arrays.asList("Pump", "Pump"), shown(list));
    }

    @Test
    public void aNoteWithAnEmptyTopicIsRefusedWithAMessage() {
        MainActivity main = AppDriver.start();
        main.findViewById(R.id.txtCreate).performClick();
        AddNote add = AppDriver.follow(AddNote.class);
        ((EditText) add.findViewById(R.id.editpostnote)).setText("Check the pressure");
        shadowOf(add).clickMenuItem(R.id.addNote);

        assertEquals("Your topic or note description is empty, please amend and try again.", ShadowToast.getTextOfLatestToast());
        // The application's started-activity queue is empty only if no save went on to open the
        // list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SQLiteDatabase db = new NoteDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notes"));
        db.close();
    }

    @Test
    public void aNoteThatCannotBeStoredStaysOnTheScreenWithTheError() {
        MainActivity main = AppDriver.start();
        main.findViewById(R.id.txtCreate).performClick();
        AddNote add = AppDriver.follow(AddNote.class);
        ((EditText) add.findViewById(R.id.editposttopic)).setText("Pump");
        ((EditText) add.findViewById(R.id.editpostnote)).setText("Check the pressure");
        breakDatabase();
        shadowOf(add).clickMenuItem(R.id.addNote);

        assertEquals(1, ShadowToast.shownToastCount());
        assertNotEquals("Data Submitted to Database", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Check the pressure", ((EditText) add.findViewById(R.id.editpostnote)).getText().toString());
    }

    @Test
    public void anEditThatCannotBeStoredStaysOnTheScreenWithTheErrorWhicheverSaveIsPressed() {
        putNote(GROUP, "Pump", "Check the pressure");
        shadowOf(openNote(0)).clickMenuItem(R.id.editnote);
        EditData edit = AppDriver.follow(EditData.class);
        ((EditText) edit.findViewById(R.id.editpostnote)).setText("Check the pressure and the valves");
        breakDatabase();

        edit.findViewById(R.id.btnPostData).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotEquals("Data Submitted to Database", ShadowToast.getTextOfLatestToast());
        shadowOf(edit).clickMenuItem(R.id.editdata);
        assertEquals(2, ShadowToast.shownToastCount());
        AppDriver.click(edit, "Save and Close");
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Check the pressure and the valves", ((EditText) edit.findViewById(R.id.editpostnote)).getText().toString());
    }

    @Test
    public void saveThenSaveAndCloseUnderANewTopicLeavesOneNote() {
        putNote(GROUP, "Pump", "Check the pressure");
        putNote(GROUP, "Alarm", "Test it weekly");
        shadowOf(openNote(1)).clickMenuItem(R.id.editnote);
        EditData edit = AppDriver.follow(EditData.class);
        ((EditText) edit.findViewById(R.id.editposttopic)).setText("Pump room");
        edit.findViewById(R.id.btnPostData).performClick();
        ((EditText) edit.findViewById(R.id.editposttopic)).setText("Pump house");
        AppDriver.click(edit, "Save and Close");

        assertEquals(Arrays.asList("Alarm", "Pump house"), shown(AppDriver.follow(ShowData.class)));
    }

    @Test
    public void longPressDeleteRemovesTheRowsNoteWhenAnEarlierNoteIsNotListed() {
        putNote(GROUP, "Alarm", "Test it weekly");
        putNote(GROUP, "Legacy", "Stored before the site columns were filled");
        putNote(GROUP, "Pump", "Check the pressure");
        SQLiteDatabase db = new NoteDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("UPDATE notes SET site_company = NULL WHERE name = 'Legacy'");
        AppDriver.start().findViewById(R.id.txtNotes).performClick();
        ShowData list = AppDriver.follow(ShowData.class);
        assertEquals(Arrays.asList("Alarm", "Pump"), shown(list));

        AppDriver.press(AppDriver.longPress(list.findViewById(R.id.list_title), 1), DialogInterface.BUTTON_POSITIVE);
        // The db handle stays open from the UPDATE through this check and is closed afterwards.
        assertEquals(Arrays.asList("Alarm", "Legacy"), AppDriver.rows(db, "SELECT name FROM notes ORDER BY name"));
        db.close();
    }

    @Test
    public void aNoteGoneSinceTheListWasShownShowsDeletesAndEditsNoOtherNote() {
        putNote(GROUP, "Alarm", "Test it weekly");
        putNote(GROUP, "Pump", "Check the pressure");
        shadowOf(openNote(0)).clickMenuItem(R.id.editnote);
        AppDriver.follow(EditData.class);
        AppDriver.start().findViewById(R.id.txtNotes).performClick();
        ShowData list = AppDriver.follow(ShowData.class);
        SQLiteDatabase db = new NoteDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete("notes", "name = ?", new String[]{"Pump"});
        db.close();
        tap(list, 1);
        ShowNotes note = AppDriver.follow(ShowNotes.class);
        assertEquals("", ((TextView) note.findViewById(R.id.txtNotes)).getText().toString());

        shadowOf(note).clickMenuItem(R.id.deletenote);
        AppDriver.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(note).clickMenuItem(R.id.editnote);
        // Saving the edit leaves Valve listed beside Alarm.
        list = saveEdit(AppDriver.follow(EditData.class), "Valve", "Turn it slowly");
        assertEquals(Arrays.asList("Alarm", "Valve"), shown(list));
    }

    /** The notes can no longer be stored: a folder stands where the database file was. */
    private static void breakDatabase() {
        // deleteDatabase returns true only when the file existed, and a folder at the same path
        // then keeps the database from being opened.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("engineer_data");
        assertTrue(SQLiteDatabase.deleteDatabase(file));
        assertTrue(file.mkdirs());
    }

    /** A note already stored, as AddNote writes it. */
    private static void putNote(String group, String topic, String text) {
        // The hash is the md5 of topic, group and text joined by colons. The site columns are
        // empty strings, not null, since a null site_company keeps a row out of the list.
        SQLiteDatabase db = new NoteDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", topic);
        row.put("hash", app.data.AppUtils.md5(topic + ":" + group + ":" + text));
        row.put("tab_group", group);
        row.put("note", text);
        for (String column : new String[]{"site_name", "site_company", "site_town", "job_number"}) {
            row.put(column, "");
        }
        db.insert("notes", null, row);
        db.close();
    }

    /** From the main screen's Notes, taps row index of the list. */
    private static ShowNotes openNote(int index) {
        // Starts a fresh main screen each time, so the list is always read from the table as it is
        // now.
        AppDriver.start().findViewById(R.id.txtNotes).performClick();
        tap(AppDriver.follow(ShowData.class), index);
        return AppDriver.follow(ShowNotes.class);
    }

    private static void tap(ShowData list, int index) {
        ListView view = list.findViewById(R.id.list_title);
        // The row view is built through the adapter so the click listener gets a real view, as it
        // would from a user's tap.
        view.performItemClick(view.getAdapter().getView(index, null, view), index, index);
    }

    private static ShowData save(AddNote add, String topic, String text) {
        ((EditText) add.findViewById(R.id.editposttopic)).setText(topic);
        ((EditText) add.findViewById(R.id.editpostnote)).setText(text);
        shadowOf(add).clickMenuItem(R.id.addNote);
        return AppDriver.follow(ShowData.class);
    }

    private static ShowData saveEdit(EditData edit, String topic, String text) {
        ((EditText) edit.findViewById(R.id.editposttopic)).setText(topic);
        ((EditText) edit.findViewById(R.id.editpostnote)).setText(text);
        shadowOf(edit).clickMenuItem(R.id.editdata);
        return AppDriver.follow(ShowData.class);
    }

    /** The labels the list's rows show. */
    private static List<String> shown(ShowData list) {
        // Reads the labels through AppDriver.labels from the list view itself, in the order they
        // are shown.
        return labels(list.findViewById(R.id.list_title));
    }
}
