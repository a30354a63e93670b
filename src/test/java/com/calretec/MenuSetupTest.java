/*
 * Drives the menu-setup and speech-prompt screens under Robolectric, always reaching the setup
 * screen from the main screen's options menu. It checks what lands in the discipline and Manuals
 * tables, in shared preferences, in the backup files in external storage, and in the main screen's
 * tab bars. Each test seeds rows with AppDriver.insertDiscipline or insertManual and opens the
 * screen with openMenuSetup. It then clicks buttons found by their label and answers dialogs with
 * press. Restore and rescan fill Manuals on a background scan, so tests poll the table through
 * waitForManuals rather than trusting one idle. Each test gets its own drive roots from the
 * temporary folder rule, and the "thumbpath" preference names which root is the storage folder.
 */
package com.calretec;

import static com.calretec.AppDriver.button;
import static com.calretec.AppDriver.insertDiscipline;
import static com.calretec.AppDriver.prefs;
import static com.calretec.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data.EngineerDbHelper;
import app.data.ItemRecord;
import app.data.Manual;
import app.data.ManualDbHelper;

/** Issue 7: menu setup (AddDiscipline) and speech prompts (AddSpeechKeywords), from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuSetupTest {
    /**
     * Tab group that insertManual stamps on every manual row; the backup and restore tests also
     * use it as the section folder's name.
     */
    private static final String SECTION = "FIRE-ACME-PANEL";

    /**
     * Gives each test fresh folders to act as drive roots, removed after the test, so PDFs and
     * section folders never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addedRowShowsInTheListAndInTheMainScreenBars() {
        // addRow returns the restarted setup screen, and later lookups must use that instance, not
        // the first one.
        AddDiscipline setup = openMenuSetup();
        setup = addRow(setup, "fire", "acme", "panel");

        // Row labels are the row number, then discipline, company and product in upper case,
        // joined by " / ", even though they were typed in lower case.
        assertEquals("1 / FIRE / ACME / PANEL", rows(setup).get(0));
        button(setup.getWindow().getDecorView(), "Home").performClick();
        // Home ends the setup screen; follow picks up the main screen it started, whose first tab
        // in each of the three bars shows the new row's parts.
        MainActivity main = AppDriver.follow(MainActivity.class);
        assertEquals("FIRE", tabText(main.mainTabLayout.getTabAt(0).getCustomView()));
        assertEquals("ACME", tabText(main.middleTabs.getTabAt(0).getCustomView()));
        assertEquals("PANEL", tabText(main.productTabs.getTabAt(0).getCustomView()));
    }

    @Test
    public void blankProductIsRefusedWithAMessageAndNoRow() {
        // A product of only spaces must count as blank, so the check has to trim before testing
        // for empty.
        AddDiscipline setup = openMenuSetup();
        ((EditText) setup.findViewById(R.id.editDiscipline)).setText("FIRE");
        ((EditText) setup.findViewById(R.id.editCompany)).setText("ACME");
        ((EditText) setup.findViewById(R.id.editProduct)).setText("   ");
        button(setup.getWindow().getDecorView(), "Add New Discipline").performClick();

        assertEquals("Please complete the product section to add a discpline.", ShadowToast.getTextOfLatestToast());
        assertTrue(new EngineerDbHelper(setup).listDisciplines().isEmpty());
        // The refused add must leave the user on the form with their input rather than closing the
        // screen.
        assertFalse(setup.isFinishing());
    }

    @Test
    public void rowIsDeletedThroughItsDialog() {
        insertDiscipline("FIRE", "ACME", "PANEL");
        AddDiscipline setup = openMenuSetup();
        ListView list = setup.findViewById(R.id.DisciplineList);
        // Clicking position 0 with a null view is enough for the item listener to open the row's
        // dialog; the neutral button then asks for confirmation and the positive button confirms.
        list.performItemClick(null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(new EngineerDbHelper(setup).listDisciplines().isEmpty());
        // Reopening the setup screen shows whether the list is rebuilt from the now empty table.
        assertEquals(0, rows(AppDriver.follow(AddDiscipline.class)).size());
    }

    @Test
    public void keywordIsAddedToBothSpinnersAndDeleted() {
        AddDiscipline setup = openMenuSetup();
        // Keywords are added as lift then fire; each one is upper-cased and also fills the
        // discipline field, which now holds the last one.
        addKeyword(setup, "lift");
        addKeyword(setup, "fire");
        Spinner delete = setup.findViewById(R.id.ListDeleteDisciplines);
        Spinner pick = setup.findViewById(R.id.ListDisciplines);
        assertEquals(2, pick.getAdapter().getCount());
        assertEquals("FIRE", ((EditText) setup.findViewById(R.id.editDiscipline)).getText().toString());

        // Index 1 of the delete spinner holds LIFT, as the next assertion checks; the idle lets
        // the selection listener run before the delete button reads the choice.
        delete.setSelection(1);
        AppDriver.idle(100);
        assertEquals("LIFT", delete.getSelectedItem());
        button(setup.getWindow().getDecorView(), "Delete Keyword").performClick();

        // Keywords persist as a JSON array under "lstDisciplines", so only FIRE may remain there
        // after the delete.
        assertEquals("[\"FIRE\"]", prefs().getString("lstDisciplines", ""));
        assertEquals(1, delete.getAdapter().getCount());
        assertEquals("FIRE", pick.getAdapter().getItem(0));
        // the shown spinners hear of the change
        assertEquals(1, delete.getCount());
        // Adapter counts alone could pass even if the views were never told of the change, hence
        // the direct getCount checks on both spinners.
        assertEquals(1, pick.getCount());
    }

    @Test
    public void backupThenRestoreOnANewDriveBringsBackRowsAndSectionPdfs() throws Exception {
        // Two roots stand for the old drive and a new one; backup runs against the old, restore
        // against the new.
        File oldRoot = tmp.newFolder("old");
        File newRoot = tmp.newFolder("new");
        insertDiscipline("FIRE", "ACME", "PANEL");
        // Manual b lives in a "Pumps" folder yet carries the same tab group, so sections.dat must
        // hold two lines, both keyed by SECTION.
        insertManual("a", pdf(new File(oldRoot, SECTION), "a.pdf"));
        insertManual("b", pdf(new File(oldRoot, "Pumps"), "b.pdf"));
        prefs().edit().putString("thumbpath", oldRoot.getPath()).commit();
        AddDiscipline setup = openMenuSetup();
        button(setup.getWindow().getDecorView(), "Backup").performClick();

        File external = Environment.getExternalStorageDirectory();
        assertEquals("1 / FIRE / ACME / PANEL", read(new File(external, "disciplines.dat")));
        // Each sections.dat line is tab group, a "±" separator and the folder path, one line per
        // manual folder.
        assertEquals(SECTION + "±" + new File(oldRoot, SECTION).getPath() + "\n" + SECTION + "±" + new File(oldRoot, "Pumps").getPath(),
                read(new File(external, "sections.dat")));

        // a new drive: the tables are empty, the files sit under another root
        SQLiteDatabase db = new EngineerDbHelper(setup).getWritableDatabase();
        db.delete("disciplines", null, null);
        db.delete("Manuals", null, null);
        db.close();
        prefs().edit().putString("thumbpath", newRoot.getPath()).commit();
        // The new drive holds a.pdf again, plus d.pdf in a Wiring subfolder and b.pdf in Pumps;
        // the scan after restore should find all three.
        File moved = pdf(new File(newRoot, SECTION), "a.pdf");
        File inSub = pdf(new File(newRoot, SECTION + "/Wiring"), "d.pdf");
        File inSecond = pdf(new File(newRoot, "Pumps"), "b.pdf");

        button(setup.getWindow().getDecorView(), "Restore").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The restore dialog's field takes the old root, so backed-up paths under it are rewritten
        // to the new "thumbpath" root.
        editText(dialog.getWindow().getDecorView()).setText(oldRoot.getPath());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        List<ItemRecord> restored = new EngineerDbHelper(setup).listDisciplines();
        assertEquals("FIRE", restored.get(0).name);
        // The Manuals table was emptied, so all three rows come from the post-restore scan and
        // each gets SECTION as tab group, including the one from the subfolder.
        List<Manual> manuals = waitForManuals(setup, 3);
        assertEquals(3, manuals.size());
        Set<String> paths = new HashSet<>();
        for (Manual manual : manuals) {
            assertEquals(SECTION, manual.tabGroup);
            paths.add(manual.path);
        }
        assertEquals(new HashSet<>(Arrays.asList(moved.getPath(), inSub.getPath(), inSecond.getPath())), paths);
    }

    @Test
    public void aRowDeletedRightAfterARestoreIsTheRowPicked() throws Exception {
        insertDiscipline("FIRE", "ACME", "PANEL");
        insertDiscipline("LIFT", "OTIS", "CAR");
        insertManual("a", pdf(new File(tmp.getRoot(), SECTION), "a.pdf"));
        prefs().edit().putString("thumbpath", tmp.getRoot().getPath()).commit();
        AddDiscipline setup = openMenuSetup();
        button(setup.getWindow().getDecorView(), "Backup").performClick();
        button(setup.getWindow().getDecorView(), "Restore").performClick();
        // Confirming without typing an old path keeps the backed-up folders as they are.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Waiting for the scan keeps its late list refresh from landing between the click and the
        // delete.
        waitForManuals(setup, 1);

        ListView list = setup.findViewById(R.id.DisciplineList);
        assertTrue(rows(setup).get(0).contains("LIFT"));
        list.performItemClick(null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        List<ItemRecord> left = new EngineerDbHelper(setup).listDisciplines();
        assertEquals(1, left.size());
        assertEquals("FIRE", left.get(0).name);
    }

    @Test
    public void backupPointsAFolderOutsideTheStorageFolderAtItsNameUnderIt() throws Exception {
        File root = tmp.newFolder("old");
        insertDiscipline("FIRE", "ACME", "PANEL");
        insertManual("a", new File(root, SECTION + "/a.pdf"));
        insertManual("b", new File(tmp.getRoot(), "elsewhere/Valves/b.pdf"));
        // The /x/Pumps folder need not exist; backup only uses the stored path's parent and name.
        insertManual("c", new File("/x/Pumps/c.pdf"));
        prefs().edit().putString("thumbpath", root.getPath()).commit();
        AddDiscipline setup = openMenuSetup();
        File sections = new File(Environment.getExternalStorageDirectory(), "sections.dat");

        button(setup.getWindow().getDecorView(), "Backup").performClick();
        assertEquals(Arrays.asList(SECTION + "±" + new File(root, SECTION), SECTION + "±" + new File(root, "Valves"),
                SECTION + "±" + new File(root, "Pumps")), Arrays.asList(read(sections).split("\n")));

        // no storage folder chosen yet: each section keeps its own folder
        prefs().edit().remove("thumbpath").commit();
        // The same button writes sections.dat afresh, so the second read shows only the new lines.
        button(setup.getWindow().getDecorView(), "Backup").performClick();
        assertEquals(Arrays.asList(SECTION + "±" + new File(root, SECTION), SECTION + "±" + new File(tmp.getRoot(), "elsewhere/Valves"),
                SECTION + "±/x/Pumps"), Arrays.asList(read(sections).split("\n")));
    }

    @Test
    public void restoreWithAnEmptyOldPathOrNoStorageFolderKeepsTheBackedUpFolders() throws Exception {
        File root = tmp.newFolder("drive");
        insertDiscipline("FIRE", "ACME", "PANEL");
        File pdf = pdf(new File(root, SECTION), "a.pdf");
        insertManual("a", pdf);
        prefs().edit().putString("thumbpath", root.getPath()).commit();
        AddDiscipline setup = openMenuSetup();
        button(setup.getWindow().getDecorView(), "Backup").performClick();

        for (String oldPath : new String[]{"", root.getPath()}) {
            // Only Manuals is cleared each round; the discipline rows stay, so the rescan alone is
            // under test.
            new ManualDbHelper(setup).getWritableDatabase().delete("Manuals", null, null);
            button(setup.getWindow().getDecorView(), "Restore").performClick();
            editText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText(oldPath);
            press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

            List<Manual> manuals = waitForManuals(setup, 1);
            assertEquals(1, manuals.size());
            assertEquals(pdf.getPath(), manuals.get(0).path);
            // Restore must not create extra folders under the root; SECTION must still be its only
            // entry.
            assertEquals(Arrays.asList(SECTION), Arrays.asList(root.list()));
            // the second round: no storage folder chosen on this drive yet
            prefs().edit().remove("thumbpath").commit();
        }
    }

    @Test
    public void restoreWithoutItsDisciplinesFileKeepsTheRowsAndSaysWhy() throws Exception {
        insertDiscipline("FIRE", "ACME", "PANEL");
        insertManual("a", pdf(new File(tmp.getRoot(), SECTION), "a.pdf"));
        prefs().edit().putString("thumbpath", tmp.getRoot().getPath()).commit();
        AddDiscipline setup = openMenuSetup();
        button(setup.getWindow().getDecorView(), "Backup").performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "disciplines.dat").delete());

        button(setup.getWindow().getDecorView(), "Restore").performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("disciplines.dat"));
        assertEquals(1, new EngineerDbHelper(setup).listDisciplines().size());
        // Reopening the screen shows that the list was not emptied either.
        assertEquals("1 / FIRE / ACME / PANEL", rows(AppDriver.follow(AddDiscipline.class)).get(0));
    }

    @Test
    public void rescanFoldersAddsAPdfNewlyPutIntoASectionFolder() throws Exception {
        File section = new File(tmp.getRoot(), SECTION);
        insertDiscipline("FIRE", "ACME", "PANEL");
        insertManual("a", pdf(section, "a.pdf"));
        File added = pdf(section, "New-Manual.pdf");
        File inSub = pdf(new File(section, "Old"), "Pump_curves.pdf");
        AddDiscipline setup = openMenuSetup();

        button(setup.getWindow().getDecorView(), "Rescan Folders").performClick();

        List<Manual> manuals = waitForManuals(setup, 3);
        assertEquals(3, manuals.size());
        // The assertions expect the subfolder's file at index 1 and the top-level new file at
        // index 2, after the existing row.
        assertEquals("Pump curves", manuals.get(1).name);
        assertEquals(inSub.getPath(), manuals.get(1).path);
        assertEquals("New Manual", manuals.get(2).name);
        assertEquals(added.getPath(), manuals.get(2).path);
        assertEquals(SECTION, manuals.get(2).tabGroup);
        // The scan shows a wait dialog; each shown ProgressDialog must have been dismissed when
        // the scan ended.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a wait dialog is left over the screen", dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void rescanPassesByAManualWhoseFolderIsGone() throws Exception {
        insertDiscipline("FIRE", "ACME", "PANEL");
        insertManual("gone", new File("/document/primary:Download/gone.pdf"));
        insertManual("a", pdf(new File(tmp.getRoot(), SECTION), "a.pdf"));
        pdf(new File(tmp.getRoot(), SECTION), "New-Manual.pdf");
        AddDiscipline setup = openMenuSetup();

        button(setup.getWindow().getDecorView(), "Rescan Folders").performClick();

        assertEquals(3, waitForManuals(setup, 3).size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a wait dialog is left over the screen", dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void speechPromptsAreAddedAndDeletedAndMainScreenSpeaksTheReplacement() {
        // an earlier run has finished its first-run setup, and no speech prompt is stored yet
        prefs().edit().putString("app_id", "x").putString("just_installed", "0").commit();
        insertDiscipline("FIRE", "ACME", "PANEL");
        AddDiscipline setup = openMenuSetup();
        // The FIRE keyword is added so the speech-prompt screen has a menu to work from.
        addKeyword(setup, "fire");
        button(setup.getWindow().getDecorView(), "Speech Prompts").performClick();
        AddSpeechKeywords prompts = AppDriver.follow(AddSpeechKeywords.class);
        // Each prompt pairs what is said with what should be spoken, stored upper case as
        // "SAID/SPOKEN"; ACME's prompt lands at list index 1.
        addPrompt(prompts, "panel", "pan el");
        addPrompt(prompts, "acme", "ack me");
        ListView list = prompts.findViewById(R.id.speechPromptList);
        assertEquals("ACME/ACK ME", list.getAdapter().getItem(1));

        // Deleting index 1 goes through the same neutral-then-positive dialog pair as discipline
        // rows, leaving only PANEL's prompt in "allSpeechPrompts".
        list.performItemClick(null, 1, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[\"PANEL/PAN EL\"]", prefs().getString("allSpeechPrompts", ""));

        // Back from both screens returns to a main screen; the one-second idle lets its speech run
        // before the last spoken text is read.
        prompts.onBackPressed();
        AppDriver.follow(AddDiscipline.class).onBackPressed();
        MainActivity main = AppDriver.follow(MainActivity.class);
        AppDriver.idle(1000);
        // The spoken text is the replacement with a space on each side, as the main screen passed
        // it to text-to-speech.
        assertEquals(" pan el ", shadowOf(main.textToSpeech).getLastSpokenText());
    }

    /**
     * The idle lets work the setup screen posts on start finish before the test reads its lists or
     * spinners.
     */
    private static AddDiscipline openMenuSetup() {
        MainActivity main = AppDriver.start();
        shadowOf(main).clickMenuItem(R.id.idManageMenubar);
        AddDiscipline setup = AppDriver.follow(AddDiscipline.class);
        AppDriver.idle(100);
        return setup;
    }

    /**
     * The discipline field is filled by adding it as a keyword, as the keyword test shows. Adding
     * a row restarts the setup screen, so the restarted instance is returned for callers to use.
     */
    private static AddDiscipline addRow(AddDiscipline setup, String discipline, String company, String product) {
        addKeyword(setup, discipline);
        ((EditText) setup.findViewById(R.id.editCompany)).setText(company);
        ((EditText) setup.findViewById(R.id.editProduct)).setText(product);
        button(setup.getWindow().getDecorView(), "Add New Discipline").performClick();
        AddDiscipline restarted = AppDriver.follow(AddDiscipline.class);
        AppDriver.idle(100);
        return restarted;
    }

    private static void addKeyword(AddDiscipline setup, String keyword) {
        ((EditText) setup.findViewById(R.id.editAddDiscipline)).setText(keyword);
        // The short idle lets the keyword spinners refresh before the next step reads them.
        setup.findViewById(R.id.idBtnCreateDiscipline).performClick();
        AppDriver.idle(100);
    }

    private static void addPrompt(AddSpeechKeywords prompts, String said, String spoken) {
        ((EditText) prompts.findViewById(R.id.editOriginalSpeech)).setText(said);
        ((EditText) prompts.findViewById(R.id.editNewSpeech)).setText(spoken);
        button(prompts.getWindow().getDecorView(), "Add Prompt").performClick();
    }

    /**
     * Reads the list's adapter items as strings; items of any other type would make the cast fail.
     */
    private static List<String> rows(AddDiscipline setup) {
        ListView list = setup.findViewById(R.id.DisciplineList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static String tabText(View tab) {
        return ((TextView) tab.findViewById(R.id.tabItem)).getText().toString();
    }

    /**
     * Depth-first search returning the first EditText found, or null when there is none; a view
     * that is not a ViewGroup ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes a Manuals row straight into the table with the PDF's parent folder in "hash" and
     * SECTION as tab group. It uses the application context, so it works before any screen is
     * open.
     */
    private static void insertManual(String name, File pdf) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("hash", pdf.getParent());
        values.put("tab_group", SECTION);
        values.put("path", pdf.getPath());
        values.put("password", "");
        SQLiteDatabase db = new ManualDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("Manuals", null, values);
        db.close();
    }

    /**
     * Creates the folder and any parents, then writes only a PDF header line; the scans need a
     * file with the name and extension, not a real document.
     */
    private static File pdf(File folder, String name) throws java.io.IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        return file;
    }

    private static String read(File file) throws java.io.IOException {
        // Decodes as Cp1252 and trims, so a trailing newline in the backup file does not change
        // the comparison; the expected strings with "±" assume the files use that single-byte
        // encoding.
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("Cp1252")).trim();
    }

    /** Waits, for at most ten seconds, until the background scan has left count rows in Manuals. */
    private static List<Manual> waitForManuals(AddDiscipline setup, int count) {
        // Ten seconds in nanoseconds; past the deadline the current rows are returned and the
        // caller's size assertion reports the shortfall.
        long deadline = System.nanoTime() + 10_000_000_000L;
        List<Manual> manuals = new ManualDbHelper(setup).getAllManuals();
        while (manuals.size() < count && System.nanoTime() < deadline) {
            // Idling the main looper and yielding lets the background scan and any work it posts
            // make progress between reads.
            AppDriver.idle(10);
            Thread.yield();
            manuals = new ManualDbHelper(setup).getAllManuals();
        }
        // One more idle runs the scan's final posted work, such as closing its wait dialog, before
        // the rows are read again; the result may hold more than count rows.
        AppDriver.idle(100);
        return new ManualDbHelper(setup).getAllManuals();
    }
}
