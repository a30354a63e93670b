/*
 * Exercises the Word document and presentation lists end to end. It seeds a discipline plus
 * Manuals rows from another product and a PDF, then opens each list from a fresh MainActivity.
 * Files are added through the storage chooser's static listeners, called directly in place of the
 * picker screen, as well as through a folder import and a picked document tree. Rows are opened,
 * renamed and deleted through the long-press dialog, and the lists, the Manuals table and the sent
 * intents are checked. AppDriver.PickedTree is registered under the external storage documents
 * authority to answer tree queries. Imports that run on worker threads are awaited until the table
 * or the started intents show their result.
 */
package com.calretec;

import static com.calretec.AppDriver.click;
import static com.calretec.AppDriver.insertDiscipline;
import static com.calretec.AppDriver.labels;
import static com.calretec.AppDriver.longPress;
import static com.calretec.AppDriver.manual;
import static com.calretec.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.CheckBox;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.ManualDbHelper;

/** Issue 9: Word documents and presentations, from the main screen's Documents and Presentations buttons. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private static final String GROUP = "FIRE-ACME-PANEL-2";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        // commit writes the storage root synchronously, before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("thumbpath", storage.getRoot().getAbsolutePath()).commit();
        // GROUP is the tab_group under which this discipline's rows are expected.
        insertDiscipline("FIRE", "ACME", "PANEL 2");
        // Another product's document and this product's PDF: neither list shows them.
        manual("Other wiring", "FIRE-ACME-PANEL-3", "/x/other.docx");
        manual("Other deck", "FIRE-ACME-PANEL-3", "/x/other.ppt");
        manual("Panel manual", GROUP, "/x/manual.pdf");
    }

    @Test
    public void addTwoDocxAndTwoPptEachListShowsItsTwoForThatProduct() throws IOException {
        // Empty files are created in the temporary folder, so the stored paths exist.
        String wiring = file("wiring_plan.docx");
        String spec = file("panel-spec.docx");
        ShowDocx docs = openDocs();
        shadowOf(docs).clickMenuItem(R.id.addpresentation);
        AddDocx addDocx = AppDriver.follow(AddDocx.class);
        click(addDocx, "Pick several");
        // As the add screen shows, wiring_plan.docx is stored as "wiring plan", with its extension
        // dropped and the underscore turned into a space.
        StorageChooser.onMultipleSelectListener.onDone(new ArrayList<>(Arrays.asList(wiring)));
        click(addDocx, "Pick file");
        StorageChooser.onSelectListener.onSelect(spec);
        // A single pick fills the title field: panel-spec.docx gives "Panel spec", with the hyphen
        // made a space and the first letter capitalised.
        assertEquals("Panel spec", text(addDocx, R.id.editposttopic));
        addDocx.findViewById(R.id.btnPostData).performClick();
        // Only the two new rows appear; the other product's .docx and this product's PDF are
        // filtered out.
        assertEquals(Arrays.asList("Panel spec", "wiring plan"), labels(AppDriver.follow(ShowDocx.class).listView));

        ShowPresentation2 slides = openSlides();
        shadowOf(slides).clickMenuItem(R.id.addpresentation);
        AddPresentation addSlides = AppDriver.follow(AddPresentation.class);
        click(addSlides, "Pick several");
        StorageChooser.onMultipleSelectListener.onDone(new ArrayList<>(Arrays.asList(file("intro.ppt"), file("fault_finding.ppt"))));
        // No Post is pressed after the multiple pick, yet both slides are listed, so that pick
        // stores its rows itself.
        shadowOf(addSlides).clickMenuItem(R.id.back);
        assertEquals(Arrays.asList("fault finding", "intro"), labels(AppDriver.follow(ShowPresentation2.class).titleList));
    }

    @Test
    public void tapRowSendsTheViewIntentForThatFile() throws IOException {
        String doc = file("wiring.docx");
        String ppt = file("intro.ppt");
        manual("Wiring", GROUP, doc);
        manual("Intro", GROUP, ppt);

        ShowDocx docs = openDocs();
        // Position 0 is the only row of its type for GROUP.
        docs.listView.performItemClick(null, 0, 0);
        // The view intent arrives wrapped in a chooser, and assertViewIntent unwraps it.
        assertViewIntent(shadowOf(docs).getNextStartedActivity(), doc, "application/msword");

        ShowPresentation2 slides = openSlides();
        slides.titleList.performItemClick(null, 0, 0);
        assertViewIntent(shadowOf(slides).getNextStartedActivity(), ppt, "application/vnd.ms-powerpoint");
    }

    @Test
    public void tapRowWhoseFileIsGoneShowsAToastAndSendsNothing() {
        manual("Wiring", GROUP, storage.getRoot() + "/gone.docx");
        ShowDocx docs = openDocs();
        // The path points at a file that was never created.
        docs.listView.performItemClick(null, 0, 0);
        assertNull(shadowOf(docs).getNextStartedActivity());
        assertEquals("Sorry your file is invalid!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressRenameChangesTheNameAndDeleteRemovesTheRow() {
        manual("Wiring", GROUP, "/x/wiring.doc");
        manual("Intro", GROUP, "/x/intro.ppt");
        manual("Outro", GROUP, "/x/outro.ppt");

        ShowDocx docs = openDocs();
        // Row 0 is Wiring, the only Word file in GROUP.
        AlertDialog dialog = longPress(docs.listView, 0);
        assertEquals("Wiring", ((EditText) dialog.findViewById(R.id.taskEditText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.taskEditText)).setText("Wiring rev B");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Wiring rev B"), labels(AppDriver.follow(ShowDocx.class).listView));

        ShowPresentation2 slides = openSlides();
        // The neutral button is Delete Record; row 0 of Intro and Outro is Intro.
        press(longPress(slides.titleList, 0), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("Outro"), labels(AppDriver.follow(ShowPresentation2.class).titleList));
        // Only this product's Intro is gone; the other product's deck stays in the table.
        assertEquals(Arrays.asList("Other deck", "Outro"), names("%.ppt"));
    }

    @Test
    public void renameAndDeleteTouchOnlyThePressedRowNotTheSameNameInAnotherProduct() {
        manual("Intro", GROUP, "/x/intro.ppt");
        manual("Intro", "FIRE-ACME-PANEL-3", "/y/intro.ppt");
        manual("Wiring", GROUP, "/x/wiring.doc");
        manual("Wiring", "FIRE-ACME-PANEL-3", "/y/wiring.docx");

        ShowPresentation2 slides = openSlides();
        AlertDialog dialog = longPress(slides.titleList, 0);
        ((EditText) dialog.findViewById(R.id.taskEditText)).setText("Intro v2");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Intro v2"), names("/x/intro.ppt"));
        assertEquals(Arrays.asList("Intro"), names("/y/intro.ppt"));

        press(longPress(openDocs().listView, 0), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(names("/x/wiring.doc").isEmpty());
        assertEquals(Arrays.asList("Wiring"), names("/y/wiring.docx"));
    }

    @Test
    public void postWithAnEmptyTitleSavesNothingAndAsksForATitle() throws IOException {
        ShowDocx docs = openDocs();
        shadowOf(docs).clickMenuItem(R.id.addpresentation);
        AddDocx add = AppDriver.follow(AddDocx.class);
        ((EditText) add.findViewById(R.id.editpostpath)).setText(file("wiring.docx"));
        add.findViewById(R.id.btnPostData).performClick();
        assertEquals("Please enter a title and full path including filename", ShadowToast.getTextOfLatestToast());
        // %.doc% matches both .doc and .docx, and only the other product's seeded row is left.
        assertEquals(Arrays.asList("Other wiring"), names("%.doc%"));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void folderTreeImportAddsItsWordFilesAndSlidesAndPassesOverANameWithoutADot() {
        // Registered under the authority that the tree URI names, so the app's queries for the
        // tree reach PickedTree.
        Robolectric.setupContentProvider(AppDriver.PickedTree.class, "com.android.externalstorage.documents");
        AppDriver.PickedTree.files.clear();
        // README has no dot and is passed over, and Old is a folder; the rest are one .docx, one
        // .doc and one .ppt.
        AppDriver.PickedTree.files.put("README", "text/plain");
        AppDriver.PickedTree.files.put("Old", DocumentsContract.Document.MIME_TYPE_DIR);
        AppDriver.PickedTree.files.put("wiring_plan.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        AppDriver.PickedTree.files.put("panel-spec.doc", "application/msword");
        AppDriver.PickedTree.files.put("intro.ppt", "application/vnd.ms-powerpoint");
        Intent tree = new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Library"));

        shadowOf(openDocs()).clickMenuItem(R.id.addpresentation);
        AddDocx addDocx = AppDriver.follow(AddDocx.class);
        // The picked tree is delivered straight to onActivityResult, without any picker screen.
        addDocx.onActivityResult(2, Activity.RESULT_OK, tree);
        // The import runs on a worker thread, so the test waits until both Word rows with Library/
        // in their path exist.
        AppDriver.await(() -> names("%Library/%.doc%").size() == 2);
        shadowOf(addDocx).clickMenuItem(R.id.back);
        // The tree import gives lower-case "panel spec", unlike the single pick's "Panel spec".
        assertEquals(Arrays.asList("panel spec", "wiring plan"), labels(AppDriver.follow(ShowDocx.class).listView));

        shadowOf(openSlides()).clickMenuItem(R.id.addpresentation);
        AddPresentation addSlides = AppDriver.follow(AddPresentation.class);
        addSlides.onActivityResult(2, Activity.RESULT_OK, tree);
        AppDriver.await(() -> names("%Library/%.ppt").size() == 1);
        shadowOf(addSlides).clickMenuItem(R.id.back);
        assertEquals(Arrays.asList("intro"), labels(AppDriver.follow(ShowPresentation2.class).titleList));
    }

    @Test
    public void folderImportNamesASubFolderSlideWithSpacesForItsUnderscores() throws IOException {
        // deck/Old is created and the import is given deck, so the slide is only found because the
        // reclusive box is checked.
        File sub = storage.newFolder("deck", "Old");
        assertTrue(new File(sub, "Fault_finding.ppt").createNewFile());
        importFolder(openSlides(), AddPresentation.class, sub.getParent());

        // Fault_finding.ppt gives "Fault finding": the underscore becomes a space, the extension
        // is dropped and the case is kept.
        assertEquals(Arrays.asList("Fault finding"), labels(AppDriver.follow(ShowPresentation2.class).titleList));
    }

    @Test
    public void folderImportOfAFolderThatCannotBeListedAddsNothingAndReturnsToTheList() {
        // This folder was never created, so listing it fails.
        String gone = storage.getRoot() + "/gone";
        importFolder(openDocs(), AddDocx.class, gone);
        // Even so, each add screen starts its list again.
        AppDriver.started(ShowDocx.class);

        importFolder(openSlides(), AddPresentation.class, gone);
        AppDriver.started(ShowPresentation2.class);
        assertEquals(new ArrayList<String>(), names(gone + "%"));
    }

    // On Android 10+ with target SDK 29 SectionFragment hides these two sections (meant: the
    // viewers open file paths); the buttons are tapped as on Android 9 and below, where they show.
    private ShowDocx openDocs() {
        // Each open starts a fresh MainActivity, and started() drains earlier intents, so follow
        // finds the one this click queued.
        AppDriver.start().findViewById(R.id.txtDocuments).performClick();
        return AppDriver.follow(ShowDocx.class);
    }

    private ShowPresentation2 openSlides() {
        AppDriver.start().findViewById(R.id.txtPresentations).performClick();
        return AppDriver.follow(ShowPresentation2.class);
    }

    /** From the list, opens its add screen, imports folder with its sub-folders, and waits until the screen hands on. */
    private static void importFolder(Activity list, Class<? extends Activity> addScreen, String folder) {
        shadowOf(list).clickMenuItem(R.id.addpresentation);
        Activity add = AppDriver.follow(addScreen);
        ((CheckBox) add.findViewById(R.id.reclusive)).setChecked(true);
        click(add, "Import folder");
        StorageChooser.onSelectListener.onSelect(folder);
        // The wait ends as soon as the add screen starts any activity, which is when the import
        // hands back to the list.
        AppDriver.await(() -> shadowOf(add).peekNextStartedActivity() != null);
    }

    private String file(String name) throws IOException {
        return storage.newFile(name).getAbsolutePath();
    }

    private List<String> names(String pathLike) {
        // % in pathLike is a LIKE wildcard; names come back sorted for a stable comparison.
        return AppDriver.rows(new ManualDbHelper(app).getReadableDatabase(),
                "SELECT name FROM Manuals WHERE path LIKE ? ORDER BY name", pathLike);
    }

    private static void assertViewIntent(Intent chooser, String path, String type) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data must be a file URI for the path, and the type must be the MIME type given.
        assertEquals(Uri.fromFile(new File(path)), view.getData());
        assertEquals(type, view.getType());
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
