/*
 * Drives MainActivity's sync and the notes screen's sync against a SyncServer listening on a real
 * local port, then checks what landed in the app's SQLite tables, the downloads folder and the
 * preferences. Each test writes records and files into the server's store folder with note and
 * fileRecord, taps a toolbar item with tapMenu, and waits with syncAndWait or waitFor. Both of
 * those idle the main looper until the spoken phrases, toasts or stored posts show that the
 * background work is done. Robolectric only records started services, so runStartedDownloads runs
 * the download intents by hand before any file is checked.
 */
package com.calretec;

import static com.calretec.AppDriver.insertDiscipline;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.data.NoteDbHelper;
import sync.SyncServer;

/** Sync with the server stand-in (stubs/sync/SyncServer), started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * WHERE fragment for the group the synced records are filed under: the records' discipline,
     * manufacturer and product in capitals, joined by hyphens, matching what setUp inserts.
     */
    private static final String GROUP = "tab_group = 'FIRE-ACME-PANEL'";

    /**
     * A fresh folder per test holds both the server's store and the app's thumbpath, so no files
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private SyncServer server;
    private File store;
    private File thumb;
    private File downloads;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        store = temp.newFolder("store");
        thumb = temp.newFolder("thumb");
        // Where downloads are expected: under thumbpath, the app's files/downloads folder, one
        // folder per part of the group, then a folder named after the file type such as pdf or
        // jpg.
        downloads = new File(thumb, "Android/data/com.calretec/files/downloads/FIRE/ACME/PANEL");
        // Port 0 lets the system choose a free port; port() reports the chosen one, and the three
        // sync addresses below are built from it.
        server = new SyncServer(0, store);
        String base = "http://localhost:" + server.port() + "/includes/";
        // The app takes its three sync addresses from these preferences, so every request goes to
        // the local server; business_id B7 must come back in the posted note.
        prefs.edit().putString("sync_notes_url", base + "app_sync_notes.php")
                .putString("sync_files_url", base + "app_sync.php")
                .putString("sync_add_note_url", base + "app_sync_add_notes.php")
                .putString("thumbpath", thumb.getPath()).putString("business_id", "B7").commit();
        // Gives the main screen a discipline, manufacturer and product whose group matches the one
        // the synced records map to.
        insertDiscipline("FIRE", "ACME", "PANEL");
    }

    @After
    public void tearDown() {
        // Runs after every test to release the port; the server-down test has already stopped it,
        // so a second stop has to be harmless.
        server.stop();
    }

    @Test
    public void syncAddsTheNotesAndDownloadsTheFiles() throws Exception {
        MainActivity main = startWithSync(true);
        String appId = prefs.getString("app_id", "");
        note("n1", "Wiring", appId, "2024-01-01 10:00:00");
        note("n2", "Reset", appId, "2024-01-01 10:00:00");
        // fileRecord takes the file type from the last three characters of the name, so guide.pdf
        // gives pdf and front.jpg gives jpg; these pick both the subfolder and the table, Manuals
        // or jpg_images.
        fileRecord("f1", "guide.pdf", "Guide", "Panel", appId, "%PDF-1.4 guide");
        fileRecord("f2", "front.jpg", "Front", "Panel", appId, "jpeg bytes");

        // times 1: waits for the first completion phrase from each of the two tasks.
        syncAndWait(main, 1);

        assertEquals(2, count("notes", GROUP + " AND name IN ('Wiring', 'Reset')"));
        // Both files arrive through DownloadService; the notes are stored without any service.
        assertEquals(2, runStartedDownloads());
        assertArrayEquals(bytes("%PDF-1.4 guide"), Files.readAllBytes(new File(downloads, "pdf/guide.pdf").toPath()));
        assertArrayEquals(bytes("jpeg bytes"), Files.readAllBytes(new File(downloads, "jpg/front.jpg").toPath()));
        // A PDF row's name is the file title, " : " and the description, so Guide with description
        // "about Guide" gives "Guide : about Guide"; a JPG keeps the bare title as name and puts
        // the description in note.
        assertEquals(1, count("Manuals", GROUP + " AND name = 'Guide : about Guide'"));
        assertEquals(1, count("jpg_images", GROUP + " AND name = 'Front' AND note = 'about Front'"));

        // The progress dialog opens after a short idle and has closed itself by three seconds
        // later.
        AppDriver.idle(100);
        MyAlertDialog dialog = AppDriver.follow(MyAlertDialog.class);
        // The dialog's message is the first child of its content frame.
        assertEquals("Download in progress...", ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        AppDriver.idle(3000);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void showNotesSyncPostsTheShownNote() throws Exception {
        // The note goes straight into the notes table, as if saved earlier, so only the upload is
        // exercised; its tab_group must reappear split into discipline, manufacturer and product
        // in the posted JSON.
        SQLiteDatabase db = new NoteDbHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "Battery");
        row.put("hash", "h1");
        row.put("tab_group", "FIRE-ACME-PANEL");
        row.put("note", "Replace every 4 years");
        row.put("site_company", "");
        db.insert("notes", null, row);
        db.close();
        MainActivity main = AppDriver.start();
        String appId = prefs.getString("app_id", "");

        main.findViewById(R.id.txtNotes).performClick();
        // ShowData lists the notes; performItemClick needs a real row view from the adapter, and
        // position 0 is the single inserted note, which opens ShowNotes.
        ListView list = AppDriver.follow(ShowData.class).findViewById(R.id.list_title);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShowNotes notes = AppDriver.follow(ShowNotes.class);
        tapMenu(notes, R.id.Sync);
        // The upload counts as done when the server has stored exactly one object and the success
        // toast is the latest one.
        waitFor(() -> server.stored().length == 1 && "Sync Completed OK".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject posted = server.stored()[0];
        assertEquals("B7", posted.getString("business_id"));
        assertEquals(appId, posted.getString("app_id"));
        assertEquals("Battery", posted.getString("title"));
        assertEquals("Replace every 4 years", posted.getString("description"));
        assertEquals("FIRE/ACME/PANEL", posted.getString("discipline") + "/" + posted.getString("manufacturer") + "/" + posted.getString("product"));
    }

    @Test
    public void syncWithBothSettingsOffOnlySaysSyncingIsDisabled() {
        MainActivity main = startWithSync(false);
        // The count is taken after start, so only phrases spoken by the tap are counted.
        int before = spoken().size();

        tapMenu(main, R.id.Sync);
        AppDriver.idle(100);

        assertEquals(before + 1, spoken().size());
        // trim because the spoken phrases carry padding spaces, like the completion and error
        // phrases matched elsewhere.
        assertEquals("unable sync, you currently have syncing disabled", spoken().get(before).trim());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pBar3).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theSettingsScreenOffersTheThreeAddressesWithTheCodesDefaults() {
        // Without the three keys, the settings screen falls back to the defaults its preferences
        // declare, which is what the asserts read.
        prefs.edit().remove("sync_notes_url").remove("sync_files_url").remove("sync_add_note_url").commit();
        tapMenu(AppDriver.start(), R.id.Settings);
        SettingsActivity settings = AppDriver.follow(SettingsActivity.class);
        // The settings fragment is placed in android.R.id.content.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);

        assertEquals("https://appsync.example/includes/app_sync_notes.php", ((EditTextPreference) screen.findPreference("sync_notes_url")).getText());
        assertEquals("https://appsync.example/includes/app_sync.php", ((EditTextPreference) screen.findPreference("sync_files_url")).getText());
        assertEquals("https://sync.example/includes/app_sync_add_notes.php", ((EditTextPreference) screen.findPreference("sync_add_note_url")).getText());
    }

    @Test
    public void aLaterSyncFetchesOnlyWhatIsNewerThanTheLastOne() throws Exception {
        MainActivity main = startWithSync(true);
        String appId = prefs.getString("app_id", "");
        // Notes name their owner in app_id and files in app_ids; the records owned by another-app
        // must not be fetched.
        note("n1", "Wiring", appId, "2024-01-01 10:00:00");
        note("n2", "Other app", "another-app", "2024-01-01 10:00:00");
        fileRecord("f1", "guide.pdf", "Guide", "Panel", appId, "%PDF-1.4 guide");
        fileRecord("f2", "other.pdf", "Other", "Panel", "another-app", "%PDF-1.4 other");
        // First sync: only this app's note and file come through, so one download and no "Other
        // app" note.
        syncAndWait(main, 1);
        assertEquals(1, runStartedDownloads());
        assertEquals(0, count("notes", "name = 'Other app'"));
        // Deleting Wiring locally shows whether the next sync asks for everything again or only
        // for records newer than the stamp it saved; Wiring's old stamp means it must not return.
        SQLiteDatabase db = new NoteDbHelper(app).getWritableDatabase();
        db.delete("notes", "name = ?", new String[] {"Wiring"});
        db.close();

        // A stamp far later than the first sync, so this is the only record that passes the
        // newer-than filter.
        note("n3", "Later", appId, "2999-01-01 10:00:00");
        AppDriver.idle(15000);
        // times is 2 because the spoken list still holds the first sync's phrases, so each count
        // must reach two.
        syncAndWait(main, 2);

        assertEquals(1, count("notes", GROUP + " AND name = 'Later'"));
        assertEquals(0, count("notes", "name = 'Wiring'"));
        // guide.pdf is not newer than the saved stamp, so no download service is started the
        // second time.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadsStayInsideTheDownloadsFolderAndOnlyKnownTypesGetARow() throws Exception {
        MainActivity main = startWithSync(true);
        String appId = prefs.getString("app_id", "");
        fileRecord("f1", "kept.pdf", "Kept", "Panel", appId, "%PDF-1.4 new");
        fileRecord("f2", "readme.txt", "Readme", "Panel", appId, "plain text");
        // A product of "../../../OUT" would lead a per-product folder out of downloads; the check
        // on OUT below confirms nothing was written above the files folder.
        fileRecord("f3", "escape.pdf", "Escape", "../../../OUT", appId, "%PDF-1.4 escape");
        // kept.pdf already exists with different bytes, so the test can see whether a download
        // replaces it.
        new File(downloads, "pdf").mkdirs();
        Files.write(new File(downloads, "pdf/kept.pdf").toPath(), bytes("%PDF-1.4 old"));

        syncAndWait(main, 1);

        // All three records start a service, even though two of them end up writing nothing.
        assertEquals(3, runStartedDownloads());
        // An existing file is left untouched.
        assertArrayEquals(bytes("%PDF-1.4 old"), Files.readAllBytes(new File(downloads, "pdf/kept.pdf").toPath()));
        // A file of an unknown type is still downloaded, into a folder named after its type.
        assertArrayEquals(bytes("plain text"), Files.readAllBytes(new File(downloads, "txt/readme.txt").toPath()));
        assertFalse(new File(thumb, "Android/data/com.calretec/files/OUT").exists());
        // A where of "1" counts every row: none was added, neither for the txt file, nor for the
        // existing pdf, nor for the one outside the folder.
        assertEquals(0, count("Manuals", "1") + count("jpg_images", "1"));
    }

    @Test
    public void syncWithTheServerDownSpeaksBothErrorsAndAddsNothing() throws Exception {
        MainActivity main = startWithSync(true);
        // Stopping the server before the tap makes both requests fail to connect.
        server.stop();

        tapMenu(main, R.id.Sync);
        // Error phrases are matched exactly, surrounding spaces included.
        waitFor(() -> spoken().contains(" error syncing notes with server ") && spoken().contains(" error syncing files with server "));

        assertEquals(0, count("notes", "1"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pBar3).getVisibility());
        // The two stamps joined equal "" only if neither sync_stamp nor nsync_stamp was written.
        assertEquals("", prefs.getString("sync_stamp", "") + prefs.getString("nsync_stamp", ""));
    }

    @Test
    public void syncAnsweredWithAPageThatIsNoJsonSpeaksBothErrorsAndKeepsTheStamps() throws Exception {
        // The server also serves plain files from store/files, so pointing both sync addresses at
        // this page answers them with HTML instead of JSON.
        Files.write(new File(store, "files/busy.html").toPath(), bytes("<html>Down for maintenance</html>"));
        String page = "http://localhost:" + server.port() + "/files/busy.html";
        prefs.edit().putString("sync_notes_url", page).putString("sync_files_url", page).commit();
        MainActivity main = startWithSync(true);

        tapMenu(main, R.id.Sync);
        waitFor(() -> spoken().contains(" error syncing notes with server ") && spoken().contains(" error syncing files with server "));

        assertEquals("", prefs.getString("sync_stamp", "") + prefs.getString("nsync_stamp", ""));
    }

    @Test
    public void syncDownloadsOnlyTheFilesSharedWithThisAppsOwnId() throws Exception {
        // app_id is set to "1" before start, so the records list "other,1" and "other,12"; "12"
        // contains "1" as text, and only matching whole ids keeps theirs.pdf out.
        prefs.edit().putString("app_id", "1").commit();
        MainActivity main = startWithSync(true);
        fileRecord("f1", "mine.pdf", "Mine", "Panel", "1", "%PDF-1.4 mine");
        fileRecord("f2", "theirs.pdf", "Theirs", "Panel", "12", "%PDF-1.4 theirs");

        syncAndWait(main, 1);

        assertEquals(1, runStartedDownloads());
        assertTrue(new File(downloads, "pdf/mine.pdf").exists());
        assertFalse(new File(downloads, "pdf/theirs.pdf").exists());
    }

    @Test
    public void aNewFileBesideAnOlderOneIsFetchedAndOneTheServerLacksLeavesNothingAndIsReported() throws Exception {
        MainActivity main = startWithSync(true);
        String appId = prefs.getString("app_id", "");
        new File(downloads, "pdf").mkdirs();
        Files.write(new File(downloads, "pdf/old.pdf").toPath(), bytes("%PDF-1.4 old"));
        fileRecord("f1", "fresh.pdf", "Fresh", "Panel", appId, "%PDF-1.4 fresh");
        // gone.pdf keeps its record, but its file is deleted from the store, so the server cannot
        // send it.
        fileRecord("f2", "gone.pdf", "Gone", "Panel", appId, "");
        new File(store, "files/gone.pdf").delete();

        syncAndWait(main, 1);
        // Both records start a service, the failing one included.
        assertEquals(2, runStartedDownloads());
        // Idles so the failure toast is shown before it is read.
        AppDriver.idle(100);

        assertArrayEquals(bytes("%PDF-1.4 fresh"), Files.readAllBytes(new File(downloads, "pdf/fresh.pdf").toPath()));
        assertEquals(1, count("Manuals", GROUP + " AND name = 'Fresh : about Fresh'"));
        assertFalse(new File(downloads, "pdf/gone.pdf").exists());
        assertEquals("Unable to download gone.pdf", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both switches are set before AppDriver.start, so they are in place whenever MainActivity
     * reads them.
     */
    private MainActivity startWithSync(boolean on) {
        prefs.edit().putBoolean("sync_notes", on).putBoolean("sync_files", on).commit();
        return AppDriver.start();
    }

    /** Taps a screen's toolbar menu item (the real item, icon and all). */
    private static void tapMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Taps Sync and waits until both tasks have said they are done, for the times'th time. */
    private void syncAndWait(MainActivity main, int times) throws Exception {
        // The counts run over every phrase the last TextToSpeech instance has spoken, so a second
        // sync in the same test passes times 2; the comparison is exact, spaces included.
        tapMenu(main, R.id.Sync);
        waitFor(() -> spoken().stream().filter(" syncing notes completed ok "::equals).count() == times
                && spoken().stream().filter(" syncing files completed ok "::equals).count() == times);
    }

    /** Runs each DownloadService intent the app started, as Android would; returns how many. */
    private int runStartedDownloads() {
        int services = 0;
        Intent service;
        // getNextStartedService pops the recorded intents in order, so the loop drains them and a
        // second call returns 0; each intent is handed to a freshly built DownloadService's
        // onHandleIntent on this thread.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(DownloadService.class, service).create().get().onHandleIntent(service);
            services++;
        }
        return services;
    }

    private static List<String> spoken() {
        // Reads only the most recently created TextToSpeech; phrases spoken by an earlier instance
        // are not in this list.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private void note(String name, String title, String appId, String stamp) throws Exception {
        // Written with single quotes and bare keys, which JSONObject accepts and record rewrites
        // as standard JSON; a title of T also gives the description "about T".
        record(name, "{business_id:'B7', app_id:'" + appId + "', filetype:'TEXT', title:'" + title + "',"
                + " description:'about " + title + "', discipline:'Fire', manufacturer:'Acme', product:'Panel', stamp:'" + stamp + "'}");
    }

    private void fileRecord(String name, String fileName, String title, String product, String appId, String content) throws Exception {
        Files.write(new File(store, "files/" + fileName).toPath(), bytes(content));
        // app_ids always puts "other" before the given id, so the app has to find its own id
        // inside a comma-separated list.
        record(name, "{business_id:'B7', app_ids:'other," + appId + "', filetype:'" + fileName.substring(fileName.length() - 3) + "',"
                + " filename:'" + fileName + "', file_title:'" + title + "', description:'about " + title + "',"
                + " discipline:'Fire', manufacturer:'Acme', product:'" + product + "', stamp:'2024-01-01 10:00:00'}");
    }

    private void record(String name, String json) throws Exception {
        // One file per record under store/records, named after the record name.
        Files.write(new File(store, "records/" + name + ".json").toPath(), bytes(new JSONObject(json).toString()));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private int count(String table, String where) {
        SQLiteDatabase db = new NoteDbHelper(app).getReadableDatabase();
        // table and where are pasted into the SQL as they are, so callers pass whole expressions
        // such as GROUP or "1".
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private interface Check {
        /**
         * Allowed to throw so the lambdas can call the server and the preferences directly.
         */
        boolean done() throws Exception;
    }

    /** Idles the main looper until a background task's result shows, for at most 10 s. */
    private static void waitFor(Check check) throws Exception {
        // The network work runs on real threads, so the limit is wall-clock time rather than
        // looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!check.done() && System.currentTimeMillis() < end) {
            AppDriver.idle(10);
        }
        // Checks once more after the loop, so a result that arrives during the last idle still
        // passes.
        assertTrue("the sync did not finish", check.done());
    }
}
