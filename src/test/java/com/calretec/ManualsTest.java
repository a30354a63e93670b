/*
 * Robolectric tests that drive the manuals feature through the app's own screens: adding PDFs,
 * opening them in the two viewers, renaming and deleting them, listing all documents, keyword
 * search and an old-database upgrade. Each test starts from seed(), inserts Manuals rows with
 * AppDriver.manual or adds them through the screens, and writes tiny PDF files into the temporary
 * folder. It then moves from screen to screen by following started intents with AppDriver.follow.
 * It checks list labels, rows read back through ManualDbHelper, toasts and files on disk.
 * targetBefore29 switches the app onto its pre-29 routes (AddManual and pdfviewer2 instead of
 * AddPDF and pdfviewer29), and the OnePagePdf shadow replaces PdfDocument's native writer so
 * generated pages can be counted.
 */
package com.calretec;

import static com.calretec.AppDriver.insertDiscipline;
import static com.calretec.AppDriver.labels;
import static com.calretec.AppDriver.longPress;
import static com.calretec.AppDriver.manual;
import static com.calretec.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.codekidlabs.storagechooser.StorageChooser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AppState;
import app.data.ManualDbHelper;

/** Issue 8: PDF manuals, all documents and keyword search, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ManualsTest {
    /**
     * Must equal the tab_group the app gives the discipline seeded in seed(), because rows added
     * through the screens are asserted against it and thumbnail paths and screenshot names are
     * built from it.
     */
    private static final String GROUP = "PUMPS-ACME-MODEL-A";

    /**
     * A fresh folder for every test: its root is both the thumbnail root stored in preferences and
     * the home of most test PDFs, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Thumbnails are expected under thumbs + "/Android/data/com.calretec/thumbnails/" + group +
     * "/pdfs/".
     */
    private String thumbs;

    @Before
    public void seed() {
        thumbs = storage.getRoot().getAbsolutePath();
        // commit() writes synchronously, so the path is in place before any activity started by
        // the test reads "thumbpath".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("thumbpath", thumbs).commit();
        insertDiscipline("PUMPS", "ACME", "MODEL A");
        // These AppState fields are static and outlive a single activity, so they are reset here;
        // the resume and first-page tests depend on starting from these values.
        AppState.thumbnailState = 0;
        AppState.pdfIndex = -1;
    }

    @Test
    public void addTwoPdfsThroughAddManualListsBothForThatProductOnly() throws IOException {
        // Below 29 the add menu opens AddManual with its storage chooser; without this call it
        // starts AddPDF, as the next test shows.
        targetBefore29();
        File root = Environment.getExternalStorageDirectory();
        pdf(root, "Pump_start-guide.pdf", 3);
        pdf(root, "Seal_kit.pdf", 3);
        // A row for another product proves that the list shows only the seeded product's manuals.
        manual("Other product", "PUMPS-ACME-MODEL-B", pdf(storage.getRoot(), "other.pdf", 3).getPath());

        ShowManual2 list = openManuals();
        shadowOf(list).clickMenuItem(R.id.addmanual);
        AddManual add = AppDriver.follow(AddManual.class);
        click(add, "Add PDFs");
        choose("Pump_start-guide.pdf", "Seal_kit.pdf");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(add).clickMenuItem(R.id.back);

        list = AppDriver.follow(ShowManual2.class);
        // Labels come from file names: the extension is dropped, '_' and '-' become spaces and
        // only the first letter is upper case, e.g. "Pump_start-guide.pdf" gives "Pump start
        // guide".
        assertEquals(Arrays.asList("Pump start guide", "Seal kit"), labels(list.manualList));
    }

    @Test
    public void addPdfThroughThePickerResultListsIt() {
        // Registers a provider under the external-storage documents authority so AddPDF can query
        // the picked content Uri.
        Robolectric.setupContentProvider(AppDriver.PickedDocuments.class, "com.android.externalstorage.documents");
        ShowManual2 list = openManuals();
        shadowOf(list).clickMenuItem(R.id.addmanual);
        // On the current target the add item starts AddPDF for a result, so the test builds that
        // activity from the started intent itself.
        Intent addPdf = shadowOf(list).getNextStartedActivityForResult().intent;
        AddPDF add = Robolectric.buildActivity(AddPDF.class, addPdf).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals("application/pdf", picker.intent.getType());
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2FPump_guide.pdf");
        // The picked Uri is handed back as the system picker would; the stored path is the Uri's
        // path, not a file path, as the row assertion shows.
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        list = AppDriver.follow(ShowManual2.class);
        assertEquals(Arrays.asList("Pump guide"), labels(list.manualList));
        // rows() joins each row's columns with '|'.
        assertEquals(Arrays.asList("Pump guide|" + GROUP + "|/document/primary%3ADownload%2FPump_guide.pdf"),
                rows("SELECT name, tab_group, path FROM Manuals"));
    }

    @Test
    public void tapOpensTheViewerOnItWithItsPagesAndReopeningResumesThere() throws IOException {
        manual("Pump guide", GROUP, pdf(storage.getRoot(), "pump.pdf", 3).getPath());
        String seal = pdf(storage.getRoot(), "seal.pdf", 5).getPath();
        manual("Seal kit", GROUP, seal);
        ShowManual2 list = openManuals();
        // Position 1 is "Seal kit", the second row inserted.
        tap(list.manualList, 1);
        pdfviewer29 viewer = AppDriver.follow(pdfviewer29.class);
        // Gives the viewer's load time to finish before its page count is read.
        AppDriver.idle(500);
        assertEquals(seal, pdfviewer29.pdfPath);
        assertEquals(5, viewer.mainPdfView.getPageCount());
        // The viewer remembers this page; reopening the same manual resumes at 3, while reopening
        // a different one starts at 0 (see reopeningAnotherManualStartsAtItsFirstPage).
        viewer.mainPdfView.jumpTo(3);
        AppDriver.idle(100);

        shadowOf(viewer).clickMenuItem(R.id.back);
        list = AppDriver.follow(ShowManual2.class);
        tap(list.manualList, 1);
        viewer = AppDriver.follow(pdfviewer29.class);
        AppDriver.idle(500);
        assertEquals(3, viewer.mainPdfView.getCurrentPage());

        // On this viewer the screenshot goes to MediaStore, named from the group and the file name
        // without ".pdf": "seal.pdf" gives GROUP + " seal".
        shadowOf(viewer).clickMenuItem(R.id.screenshot);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(viewer.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement thumbnail = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbnail.getUri());
        assertEquals(GROUP + " seal", thumbnail.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        // The process-wide crash handler is installed once, not wrapped around the last viewer again.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        shadowOf(viewer).clickMenuItem(R.id.back);
        tap(AppDriver.follow(ShowManual2.class).manualList, 0);
        AppDriver.follow(pdfviewer29.class);
        // Opening a second viewer must leave the same handler object in place.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    @Config(shadows = OnePagePdf.class)
    public void viewerScreenshotWritesTheListThumbnailAndGenPdfAddsAOnePageRow() throws IOException {
        targetBefore29();
        String path = pdf(storage.getRoot(), "pump.pdf", 3).getPath();
        manual("Pump guide", GROUP, path);
        ShowManual2 list = openManuals();
        tap(list.manualList, 0);
        pdfviewer2 viewer = AppDriver.follow(pdfviewer2.class);
        AppDriver.idle(500);
        assertEquals(3, viewer.pdfView.getPageCount());
        // The thumbnail file is named after String.hashCode of the PDF path plus "x150.webp";
        // delete() returning true proves that opening the viewer wrote it.
        File thumbnail = new File(thumbs + "/Android/data/com.calretec/thumbnails/" + GROUP + "/pdfs/" + path.hashCode() + "x150.webp");
        assertTrue(thumbnail.delete());

        shadowOf(viewer).clickMenuItem(R.id.screenshot);
        // The screenshot rewrites the deleted thumbnail with content.
        assertTrue(thumbnail.length() > 0);

        shadowOf(viewer).clickMenuItem(R.id.genPDF);
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText("Wiring page");
        press(describe, AlertDialog.BUTTON_POSITIVE);
        List<String> generated = rows("SELECT tab_group, path FROM Manuals WHERE name='Wiring page'");
        assertEquals(1, generated.size());
        // Column 1 of "tab_group|path" is the generated file's path.
        File page = new File(generated.get(0).split("\\|")[1]);
        assertTrue(page.getPath().startsWith(thumbs + "/Android/data/com.calretec/thumbnails/" + GROUP + "/pdfs/"));
        // Counts page objects: splitting on "/Type /Page /" gives one more piece than the matches,
        // and "/Type /Pages" does not match because 's' follows "Page". One finished page in
        // OnePagePdf therefore gives 1.
        assertEquals(1, new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1).split("/Type /Page /").length - 1);
    }

    @Test
    public void longPressUpdateRenamesAndDeleteRecordRemovesRowFileAndThumbnail() throws IOException {
        File pump = pdf(storage.getRoot(), "pump.pdf", 3);
        File thumbnail = storedThumbnail(pump.getPath());
        manual("Pump guide", GROUP, pump.getPath());
        manual("Seal kit", GROUP, pdf(storage.getRoot(), "seal.pdf", 3).getPath());
        ShowManual2 list = openManuals();

        // A long press opens the edit dialog; its positive button saves the new name.
        longPress(list.manualList, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.taskEditText)).setText("Pump manual");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        list = AppDriver.follow(ShowManual2.class);
        assertEquals(Arrays.asList("Pump manual", "Seal kit"), labels(list.manualList));

        // Neutral asks to delete, the first positive confirms removing the row, and the second
        // positive also deletes the PDF and its thumbnail.
        longPress(list.manualList, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        list = AppDriver.follow(ShowManual2.class);
        assertEquals(Arrays.asList("Seal kit"), labels(list.manualList));
        assertFalse(pump.exists());
        assertFalse(thumbnail.exists());
    }

    @Test
    public void allDocumentsListsEveryKindAndOpensEachInItsViewer() throws IOException {
        targetBefore29();
        String guide = pdf(storage.getRoot(), "guide.pdf", 3).getPath();
        manual("Guide", GROUP, guide);
        manual("Letter", GROUP, file("letter.docx").getPath());
        manual("Readme", GROUP, file("readme.txt").getPath());
        manual("Slides", GROUP, file("slides.ppt").getPath());
        manual("Tour", GROUP, file("tour.mp4").getPath());
        manual("Elsewhere", "PUMPS-ACME-MODEL-B", file("else.pdf").getPath());
        storedThumbnail(guide);
        MainActivity main = AppDriver.start();
        main.findViewById(R.id.txtCollections).performClick();
        ShowAllDocuments all = AppDriver.follow(ShowAllDocuments.class);
        // The .txt row and the other product's row are left out of this list.
        assertEquals(Arrays.asList("Guide", "Letter", "Slides", "Tour"), labels(all.listView));

        tap(all.listView, 0);
        // Below 29 a PDF opens in pdfviewer2 marked as coming from this list; thumbExists is 1
        // because storedThumbnail made its file.
        assertEquals("true", AppDriver.started(pdfviewer2.class).getStringExtra("showalldocuments"));
        assertEquals(1, AppState.thumbExists);
        tap(all.listView, 1);
        // Office files go through a chooser whose inner intent carries a MIME type chosen from the
        // extension.
        assertEquals("application/msword", chosen().getType());
        tap(all.listView, 2);
        assertEquals("application/vnd.ms-powerpoint", chosen().getType());
        tap(all.listView, 3);
        // Video opens in videoviewer with the file path in "PDFpath".
        assertTrue(AppDriver.started(videoviewer.class).getStringExtra("PDFpath").endsWith("tour.mp4"));
    }

    @Test
    public void keywordSearchListsMatchesOpensRenamesAndDeletesThem() throws IOException {
        String pumpPath = pdf(storage.getRoot(), "pump.pdf", 3).getPath();
        manual("Pump guide", GROUP, pumpPath);
        manual("Valve kit", GROUP, pdf(storage.getRoot(), "valve.pdf", 3).getPath());
        manual("Seal guide", "PUMPS-ACME-MODEL-B", pdf(storage.getRoot(), "seal.pdf", 3).getPath());
        storedThumbnail(pumpPath);
        keywordSearch search = search("guide");
        // Search is not limited to one product: "Seal guide" belongs to model B.
        assertEquals(Arrays.asList("Pump guide", "Seal guide"), labels(search.listView));

        tap(search.listView, 0);
        Intent open = AppDriver.started(pdfviewer2.class);
        assertEquals(pumpPath, open.getStringExtra("PDFpath"));
        // The viewer receives the search word as well as the path.
        assertEquals("guide", open.getStringExtra("keyword"));
        assertEquals(1, AppState.thumbExists);

        // Position 1 here is "Seal guide".
        longPress(search.listView, 1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.taskEditText)).setText("Seal guide 2");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        search = AppDriver.follow(keywordSearch.class);
        assertEquals(Arrays.asList("Pump guide", "Seal guide 2"), labels(search.listView));

        // The same three answers that delete the file from the manuals list are given here, yet
        // the PDF stays on disk.
        longPress(search.listView, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        search = AppDriver.follow(keywordSearch.class);
        assertEquals(Arrays.asList("Seal guide 2"), labels(search.listView));
        assertTrue(new File(pumpPath).exists());

        // No stored name contains "Gasket", so the list is empty.
        assertEquals(new ArrayList<String>(), labels(search("Gasket").listView));
    }

    @Test
    public void pickOneAndPostNeedsATitleAndAPath() throws IOException {
        targetBefore29();
        pdf(Environment.getExternalStorageDirectory(), "pump-START_guide.pdf", 3);
        ShowManual2 list = openManuals();
        shadowOf(list).clickMenuItem(R.id.addmanual);
        AddManual add = AppDriver.follow(AddManual.class);
        // With an empty title and path nothing is inserted and a toast explains why.
        add.findViewById(R.id.btnPostData).performClick();
        assertEquals("Please enter a title and full path including filename", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), rows("SELECT name FROM Manuals"));

        click(add, "Pick PDF");
        choose("pump-START_guide.pdf");
        // Picking a file fills the title: "pump-START_guide.pdf" becomes "Pump start guide".
        assertEquals("Pump start guide", ((EditText) add.findViewById(R.id.editposttopic)).getText().toString());
        add.findViewById(R.id.btnPostData).performClick();
        assertEquals(Arrays.asList("Pump start guide"), labels(AppDriver.follow(ShowManual2.class).manualList));
    }

    @Test
    public void folderImportAddsItsPdfsAndThoseOfItsSubFoldersWhenTicked() throws IOException {
        targetBefore29();
        File folder = new File(Environment.getExternalStorageDirectory(), "Library");
        new File(folder, "Old").mkdirs();
        pdf(folder, "Pump_guide.pdf", 3);
        pdf(folder, ".hidden.pdf", 3);
        write(new File(folder, "notes.txt"), "text");
        // With the box ticked, files in subfolders are imported too; ".hidden.pdf" and "notes.txt"
        // are not.
        pdf(new File(folder, "Old"), "Seal-kit_v2.pdf", 3);
        ShowManual2 list = openManuals();
        shadowOf(list).clickMenuItem(R.id.addmanual);
        AddManual add = AppDriver.follow(AddManual.class);
        ((CheckBox) add.findViewById(R.id.reclusive)).setChecked(true);
        click(add, "Add folder");
        choose("Library/");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The import runs off the main thread and ends by starting ShowManual2, so this polls for
        // up to 10 seconds, draining every started intent each pass and keeping the ShowManual2
        // one.
        Intent back = null;
        for (long end = System.currentTimeMillis() + 10000; back == null && System.currentTimeMillis() < end; ) {
            AppDriver.idle(10);
            for (Intent next; (next = shadowOf(add).getNextStartedActivity()) != null; ) {
                back = next.getComponent() != null && ShowManual2.class.getName().equals(next.getComponent().getClassName()) ? next : back;
            }
        }
        list = Robolectric.buildActivity(ShowManual2.class, back).setup().get();
        assertEquals(Arrays.asList("Pump guide", "Seal kit v2"), labels(list.manualList));
    }

    @Test
    public void pickedDocumentOpensAtItsStoragePathAndAMissingOneReturnsToTheList() {
        // The stored value has the form a picked document's Uri path takes.
        manual("Pump guide", GROUP, "/document/primary%3ADownload%2FPump_guide.pdf");
        tap(openManuals().manualList, 0);
        AppDriver.follow(pdfviewer29.class);
        AppDriver.idle(500);
        // The viewer turns the encoded document id into a storage path: "%3A" is ':', "%2F" is
        // '/', and "primary:" maps to /storage/emulated/0.
        assertEquals("/storage/emulated/0/Download/Pump_guide.pdf", pdfviewer29.pdfPath);
        // That file does not exist here, so the viewer shows this toast and goes back to the list.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check if the PDF is corrupted"));
        AppDriver.started(ShowManual2.class);
    }

    @Test
    public void reopeningAnotherManualStartsAtItsFirstPage() throws IOException {
        manual("Pump guide", GROUP, pdf(storage.getRoot(), "pump.pdf", 5).getPath());
        manual("Seal kit", GROUP, pdf(storage.getRoot(), "seal.pdf", 5).getPath());
        tap(openManuals().manualList, 0);
        pdfviewer29 viewer = AppDriver.follow(pdfviewer29.class);
        AppDriver.idle(500);
        viewer.mainPdfView.jumpTo(2);
        shadowOf(viewer).clickMenuItem(R.id.back);
        tap(AppDriver.follow(ShowManual2.class).manualList, 1);
        viewer = AppDriver.follow(pdfviewer29.class);
        AppDriver.idle(500);
        // A manual other than the one last viewed opens at page 0, not at the page saved from the
        // first.
        assertEquals(0, viewer.mainPdfView.getCurrentPage());
    }

    @Test
    public void blankGenPdfDescriptionAddsNothing() throws IOException {
        manual("Pump guide", GROUP, pdf(storage.getRoot(), "pump.pdf", 3).getPath());
        tap(openManuals().manualList, 0);
        pdfviewer29 viewer = AppDriver.follow(pdfviewer29.class);
        AppDriver.idle(500);
        shadowOf(viewer).clickMenuItem(R.id.genPDF);
        // The dialog is confirmed with its text left empty.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("PDF not created, you cannot submit a blank PDF description.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Pump guide"), rows("SELECT name FROM Manuals"));
    }

    @Test
    public void deleteRecordAnsweredNoKeepsTheFileAndThumbnail() throws IOException {
        File pump = pdf(storage.getRoot(), "pump.pdf", 3);
        File thumbnail = storedThumbnail(pump.getPath());
        manual("Pump guide", GROUP, pump.getPath());
        ShowManual2 list = openManuals();
        longPress(list.manualList, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Answering no to the second question still removes the row but keeps the PDF and the
        // thumbnail.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(new ArrayList<String>(), rows("SELECT name FROM Manuals"));
        assertTrue(pump.exists());
        assertTrue(thumbnail.exists());
    }

    @Test
    public void emptySectionDeletesThatProductsPdfsAndOnNoItsThumbnails() throws IOException {
        manual("Pump guide", GROUP, pdf(storage.getRoot(), "pump.pdf", 3).getPath());
        manual("Letter", GROUP, file("letter.docx").getPath());
        manual("Seal kit", "PUMPS-ACME-MODEL-B", pdf(storage.getRoot(), "seal.pdf", 3).getPath());
        File thumbnails = new File(thumbs + "/Android/data/com.calretec/thumbnails/" + GROUP + "/pdfs");
        thumbnails.mkdirs();
        ShowManual2 list = openManuals();
        shadowOf(list).clickMenuItem(R.id.emptymanual);
        // The first positive removes this product's PDF rows; the .docx row and the other
        // product's PDF stay. Answering no to the second dialog still removes the thumbnail
        // folder, and the app returns to MainActivity.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Letter", "Seal kit"), rows("SELECT name FROM Manuals ORDER BY name"));
        assertFalse(thumbnails.exists());
        AppDriver.started(MainActivity.class);
    }

    @Test
    public void aPdfWhoseFileNameHasAPercentSignIsListed() {
        // A '%' in a plain file path must not keep the row from being listed.
        manual("Pump guide", GROUP, thumbs + "/Pump 100%.pdf");
        assertEquals(Arrays.asList("Pump guide"), labels(openManuals().manualList));
    }

    @Test
    public void aVersionOneDatabaseOpensAndKeepsItsNotes() {
        app.deleteDatabase("engineer_data");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("engineer_data"), null);
        // A version 1 schema with only the notes table; opening it through ManualDbHelper must add
        // Manuals and keep the existing note.
        old.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,note TEXT,sent TEXT,status TEXT,site_company TEXT,site_name TEXT,site_town TEXT,job_number TEXT,UNIQUE(name,hash) ON CONFLICT REPLACE)");
        old.execSQL("INSERT INTO notes(name, hash) VALUES ('Pump note', 'n1')");
        old.setVersion(1);
        old.close();
        assertEquals(0, new ManualDbHelper(app).getAllManuals().size());
        assertEquals(Arrays.asList("Pump note"), rows("SELECT name FROM notes"));
    }

    @Test
    public void folderTreeImportAddsItsPdfsAndPassesOverANameWithoutADot() {
        // PickedTree answers child queries for the tree from its static files map, which is
        // cleared first so no earlier entries remain.
        Robolectric.setupContentProvider(AppDriver.PickedTree.class, "com.android.externalstorage.documents");
        AppDriver.PickedTree.files.clear();
        AppDriver.PickedTree.files.put("README", "text/plain");
        AppDriver.PickedTree.files.put("Pump_guide.pdf", "application/pdf");
        targetBefore29();
        ShowManual2 list = openManuals();
        shadowOf(list).clickMenuItem(R.id.addmanual);
        AddManual add = AppDriver.follow(AddManual.class);
        // Request code 2 is fed straight to onActivityResult with a tree Uri, as a folder pick
        // would deliver it.
        add.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Library")));
        // Waits for the asynchronous import; "README" has no dot in its name and is passed over.
        AppDriver.await(() -> !rows("SELECT name FROM Manuals").isEmpty());
        shadowOf(add).clickMenuItem(R.id.back);
        assertEquals(Arrays.asList("Pump guide"), labels(AppDriver.follow(ShowManual2.class).manualList));
    }

    @Test
    public void folderImportOfAFolderThatCannotBeListedAddsNothingAndReturnsToTheList() {
        targetBefore29();
        ShowManual2 list = openManuals();
        shadowOf(list).clickMenuItem(R.id.addmanual);
        AddManual add = AppDriver.follow(AddManual.class);
        ((CheckBox) add.findViewById(R.id.reclusive)).setChecked(true);
        click(add, "Add folder");
        // The storage chooser's static listener is called directly with a folder that does not
        // exist.
        StorageChooser.onSelectListener.onSelect(storage.getRoot() + "/gone");
        // Listing fails, so the app goes back to the list without adding rows.
        AppDriver.await(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(new ArrayList<String>(), labels(AppDriver.follow(ShowManual2.class).manualList));
    }

    @Test
    @Config(shadows = OnePagePdf.class)
    public void singlePageViewWithSpeechOffLoadsAndGenPdfAddsARowInBothViewers() throws IOException {
        // "pdfPage" switches to the single-page view and speech is turned off; genPDF must still
        // add a row in both viewers.
        AppDriver.prefs().edit().putBoolean("pdfPage", true).putBoolean("speech_enabled", false).commit();
        new File(thumbs + "/Android/data/com.calretec/thumbnails/" + GROUP + "/pdfs").mkdirs();
        manual("Pump guide", GROUP, pdf(storage.getRoot(), "pump.pdf", 3).getPath());
        tap(openManuals().manualList, 0);
        pdfviewer29 viewer29 = AppDriver.follow(pdfviewer29.class);
        AppDriver.idle(500);
        assertEquals(3, viewer29.mainPdfView.getPageCount());
        shadowOf(viewer29).clickMenuItem(R.id.genPDF);
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText("Wiring page");
        press(describe, AlertDialog.BUTTON_POSITIVE);

        // The second half repeats the same steps on pdfviewer2.
        targetBefore29();
        tap(openManuals().manualList, 0);
        pdfviewer2 viewer2 = AppDriver.follow(pdfviewer2.class);
        AppDriver.idle(500);
        assertEquals(3, viewer2.pdfView.getPageCount());
        shadowOf(viewer2).clickMenuItem(R.id.genPDF);
        describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText("Valve page");
        press(describe, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Pump guide", "Valve page", "Wiring page"), rows("SELECT name FROM Manuals ORDER BY name"));
    }

    @Test
    public void aViewerSetupThatFailsIsToldToTheUser() throws IOException {
        AppDriver.prefs().edit().putBoolean("pdfPage", true).commit();
        manual("Pump guide", GROUP, storage.getRoot() + "/gone.pdf");
        tap(openManuals().manualList, 0);
        AppDriver.follow(pdfviewer29.class);
        AppDriver.idle(500);
        // A missing file in single-page mode is reported with this toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The PDF did not load"));

        // Clears earlier toasts so the next assertion sees only the one raised by pdfviewer2.
        ShadowToast.reset();
        AppDriver.prefs().edit().putBoolean("pdfPage", false).putString("transparentPDF", "half").commit();
        targetBefore29();
        manual("Seal kit", GROUP, pdf(storage.getRoot(), "seal.pdf", 3).getPath());
        // Position 1 is "Seal kit", since "Pump guide" is still listed first.
        tap(openManuals().manualList, 1);
        AppDriver.follow(pdfviewer2.class);
        AppDriver.idle(500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The PDF did not load"));
    }

    /** The app as it runs on a device or target below API 29, where the older routes are taken. */
    private void targetBefore29() {
        // Changes the running application's own info, so every check of targetSdkVersion after
        // this call sees 28.
        app.getApplicationInfo().targetSdkVersion = 28;
    }

    private ShowManual2 openManuals() {
        // Starts a new main screen each time, so a test may call this again after leaving a
        // viewer.
        MainActivity main = AppDriver.start();
        main.findViewById(R.id.txtManuals).performClick();
        return AppDriver.follow(ShowManual2.class);
    }

    private keywordSearch search(String word) {
        MainActivity main = AppDriver.start();
        EditText box = main.findViewById(R.id.searchKeyword);
        box.setText(word);
        // Only a key-down Enter is sent; that is enough to start the search screen.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return AppDriver.follow(keywordSearch.class);
    }

    /** Ticks or opens the named entries of the storage chooser shown last. */
    private static void choose(String... names) {
        // The chooser is the latest dialog; every name is looked up in its list by exact text.
        ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (String name : names) {
            int at = -1;
            for (int i = 0; i < entries.getCount(); i++) {
                // Keeps the last match; a folder entry such as "Library/" is clicked the same way
                // as a file.
                at = name.equals(entries.getItemAtPosition(i).toString()) ? i : at;
            }
            entries.performItemClick(null, at, at);
        }
        // Lets the chooser react to the clicks before the caller presses a button.
        AppDriver.idle(100);
    }

    private static Intent chosen() {
        // Office files are started through the application context, so the intent is read from the
        // application's shadow.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void tap(ListView list, int position) {
        // The row view is built through the adapter so that item click listeners receive a real
        // view for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle(100);
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may show the text, so a renamed or duplicated button fails here.
        assertEquals("button " + text, 1, found.size());
        found.get(0).performClick();
        AppDriver.idle(100);
    }

    /** A small PDF whose page objects the viewer counts. */
    /** The list thumbnail of the PDF at pdfPath, made where the viewers write it. */
    private File storedThumbnail(String pdfPath) throws IOException {
        // Uses the same name the viewers write: the path's hashCode, which can be negative,
        // followed by "x150.webp"; createNewFile returning true also proves the file was absent.
        File thumbnail = new File(thumbs + "/Android/data/com.calretec/thumbnails/" + GROUP + "/pdfs/" + pdfPath.hashCode() + "x150.webp");
        thumbnail.getParentFile().mkdirs();
        assertTrue(thumbnail.createNewFile());
        return thumbnail;
    }

    private static File pdf(File dir, String name, int pages) throws IOException {
        // Writes a catalog as object 1 and a page tree as object 2 whose /Count is pages; page
        // objects follow from number 3, so pages = 3 gives objects 3, 4 and 5. No cross-reference
        // table is written.
        StringBuilder text = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        text.append("2 0 obj << /Type /Pages /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) {
            text.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R >> endobj\n");
        }
        return write(new File(dir, name), text.append("%%EOF\n").toString());
    }

    private File file(String name) throws IOException {
        return write(new File(storage.getRoot(), name), "data");
    }

    /**
     * ISO-8859-1 turns each char into one byte; an existing file is overwritten.
     */
    private static File write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    private List<String> rows(String sql) {
        // A new helper on each call opens, and if needed upgrades, the database before the query.
        return AppDriver.rows(new ManualDbHelper(app).getReadableDatabase(), sql);
    }

    /** The platform's PDF writer, whose native part this host lacks: it writes the pages it was given. */
    @Implements(PdfDocument.class)
    public static class OnePagePdf {
        private static long started;
        private int pages;

        @Implementation
        protected long nativeCreateDocument() {
            // A nonzero handle, so the document counts as open.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            return ++started;
        }

        @Implementation
        protected void nativeFinishPage(long document) {
            pages++;
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // Writes a page-object PDF with one object per finished page into the shared temp dir,
            // then copies its bytes to the caller's stream; "written.pdf" is overwritten on each
            // write.
            File text = pdf(new File(System.getProperty("java.io.tmpdir")), "written.pdf", pages);
            out.write(Files.readAllBytes(text.toPath()));
        }

        @Implementation
        protected void nativeClose(long document) {
        }
    }
}
