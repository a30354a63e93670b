/*
 * Drives the app's image screens under Robolectric, from the main screen's Camera and Images
 * buttons through capture, import, listing, viewing, note edits and deletion, and checks the
 * results in the jpg_images table and on disk. Before each test, seed points the thumbpath
 * preference at a temporary folder and adds the discipline that GROUP comes from. It also
 * registers MediaStoreStandIn under the media authority and routes that provider's entry stream
 * into mediaEntry. Helpers open the camera or the list through AppDriver and answer a capture by
 * writing a real 40x30 JPEG where the capture intent asks. They also read table rows back as
 * strings, so one assertion can compare several columns.
 */
package com.calretec;

import static com.calretec.AppDriver.click;
import static com.calretec.AppDriver.insertDiscipline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import com.codekidlabs.storagechooser.StorageChooser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.ImageDbHelper;

/** Issue 10: images and camera photos, from the main screen's Images and Camera buttons. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * The tab_group value the image rows get for the discipline seeded as FIRE, ACME, PANEL 2. The
     * three names are joined by hyphens, and the space inside PANEL 2 also becomes a hyphen, as
     * the first test's row assertion requires.
     */
    private static final String GROUP = "FIRE-ACME-PANEL-2";

    /**
     * A new folder for every test, stored as thumbpath in seed; the import, list and delete tests
     * create their files in it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Collects the bytes the app writes to MediaStoreStandIn.ENTRY; the viewer test checks that it
     * is non-empty, which shows that showing an image added it to the media store.
     */
    private final ByteArrayOutputStream mediaEntry = new ByteArrayOutputStream();

    @Before
    public void seed() {
        // commit writes synchronously, so the folder is already stored before any activity reads
        // the preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("thumbpath", storage.getRoot().getAbsolutePath()).commit();
        // Gives the main screen a product page, so the Camera and Images buttons exist.
        insertDiscipline("FIRE", "ACME", "PANEL 2");
        // Installs the media provider before the app can scan files or insert entries.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // inserts is static and would carry over from earlier tests, so it is reset; the
        // missing-file viewer test needs it at zero.
        MediaStoreStandIn.inserts = 0;
        // Any output stream the app opens on ENTRY writes into mediaEntry rather than a real file.
        shadowOf(app.getContentResolver()).registerOutputStream(MediaStoreStandIn.ENTRY, mediaEntry);
    }

    @Test
    public void takePhotoGiveTitleSubmitListsItForThatProduct() throws IOException {
        AddImages add = takePhoto();
        ((EditText) add.findViewById(R.id.edittitle)).setText("Panel front");
        ((EditText) add.findViewById(R.id.editdescription)).setText("Wiring side");
        // The path field shows the capture output; it is read here because the same value must
        // appear in the stored row.
        String path = ((EditText) add.findViewById(R.id.editpath)).getText().toString();
        click(add, "Submit");
        // The photo file still holds data after the submit.
        assertTrue(new File(path).length() > 0);

        // Submit returns to the main screen, and its Images button opens the list for the same
        // product.
        AppDriver.follow(MainActivity.class).findViewById(R.id.txtImages).performClick();
        ShowImage2 list = AppDriver.follow(ShowImage2.class);
        assertEquals(1, list.listView.getAdapter().getCount());
        // The list labels a row with its description (the note column), not with the title.
        assertEquals("Wiring side", label(list, 0));
        // rows joins a row's columns with | and List.toString adds the brackets, so the name,
        // group and path are checked together.
        assertEquals("[Panel front|" + GROUP + "|" + path + "]", rows("SELECT name, tab_group, path FROM jpg_images").toString());
    }

    @Test
    public void submitWithoutTitleAsksForOneAndStoresNothing() throws IOException {
        AddImages add = takePhoto();

        // Neither a title nor a description has been entered.
        click(add, "Submit");

        assertEquals("Please enter a title for the image, the description is not required.", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", rows("SELECT name FROM jpg_images").toString());
        // The form stays open so the user can still add a title.
        assertFalse(add.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadIsTakenAgainFromBackAndSubmitted() throws IOException {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, an empty file decodes to no bitmap
        AddImages add = openCamera();
        // Nothing was written to the capture output, so the RESULT_OK returned with the original
        // intent leaves the app nothing it can decode.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Unable to read the photo, please take it again.", ShadowToast.getTextOfLatestToast());

        // Back opens a dialog. Its negative button starts a new capture, which capture then
        // answers with a real photo.
        shadowOf(add).clickMenuItem(R.id.back);
        AppDriver.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        File photo = capture(add, Activity.RESULT_OK);
        ((EditText) add.findViewById(R.id.edittitle)).setText("Panel front");
        click(add, "Submit");

        // The row keeps the path of the retaken photo.
        assertEquals("[Panel front|" + photo.getPath() + "]", rows("SELECT name, path FROM jpg_images").toString());
        // A successful submit goes on to the main screen.
        AppDriver.started(MainActivity.class);
    }

    @Test
    public void twoPhotosTakenWithinAMinuteKeepTheirOwnFiles() throws Exception {
        AddImages first = takePhoto();
        ((EditText) first.findViewById(R.id.edittitle)).setText("Front");
        click(first, "Submit");
        Thread.sleep(1000); // a second apart, as two photos taken by hand at least are
        AddImages second = takePhoto();
        ((EditText) second.findViewById(R.id.edittitle)).setText("Rear");
        click(second, "Submit");

        List<String> paths = rows("SELECT path FROM jpg_images ORDER BY name");
        assertEquals(2, paths.size());
        // The two photos get different file names even a second apart, so the second does not
        // overwrite the first.
        assertFalse(paths.get(0).equals(paths.get(1)));
        // Both files are still on disk after both submits.
        assertTrue(new File(paths.get(0)).exists() && new File(paths.get(1)).exists());
    }

    @Test
    public void cancelledCaptureReturnsToTheMainScreenAndLeavesNothing() throws IOException {
        AddImages add = openCamera();

        // The camera wrote a file even though it reports the capture as cancelled.
        File raw = capture(add, Activity.RESULT_CANCELED);

        AppDriver.started(MainActivity.class);
        assertTrue(add.isFinishing());
        // The app deletes the file the cancelled capture left behind.
        assertFalse(raw.exists());
        assertEquals("[]", rows("SELECT name FROM jpg_images").toString());
    }

    @Test
    public void backAfterAPhotoDiscardsIt() throws IOException {
        AddImages add = takePhoto();
        File photo = new File(((EditText) add.findViewById(R.id.editpath)).getText().toString());
        assertTrue(photo.exists());

        // The file is already gone after the menu click, with no dialog button pressed, unlike the
        // back press in the unreadable-photo test.
        shadowOf(add).clickMenuItem(R.id.back);

        assertFalse(photo.exists());
        AppDriver.started(MainActivity.class);
        assertEquals("[]", rows("SELECT name FROM jpg_images").toString());
    }

    @Test
    public void importTwoByMultiSelectAndOneByThePickerListsThem() throws IOException {
        // Empty files are enough, since an import only records the path. Each name becomes the
        // file name without its extension, with _ and - turned into spaces, as the row assertion
        // shows.
        File pump = storage.newFile("pump_inlet.jpg");
        File fan = storage.newFile("fan-belt.png");
        // Lets content uris under the external storage documents authority resolve for the picker
        // flows.
        Robolectric.setupContentProvider(AppDriver.PickedDocuments.class, "com.android.externalstorage.documents");
        ShowImage2 list = openImages();

        click(list, "Add");
        ImportImages importer = AppDriver.follow(ImportImages.class);
        click(importer, "Choose several images");
        // Answers the multi-select as the chooser would, with absolute file paths.
        StorageChooser.onMultipleSelectListener.onDone(new ArrayList<>(Arrays.asList(pump.getPath(), fan.getPath())));
        list = AppDriver.follow(ShowImage2.class);
        assertEquals(2, list.listView.getAdapter().getCount());

        // The menu's add item opens ImportImages29, which hides its import buttons and starts the
        // system picker at once.
        shadowOf(list).clickMenuItem(R.id.addimage);
        ImportImages29 picker = AppDriver.follow(ImportImages29.class);
        assertEquals(View.GONE, picker.findViewById(R.id.importButtons).getVisibility());
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fvalve_front.jpg"));
        // A single pick comes back as the intent's data uri.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        list = AppDriver.follow(ShowImage2.class);
        assertEquals(3, list.listView.getAdapter().getCount());
        // Rows are sorted by name. The row for the picked document stores the uri's encoded path,
        // not a file path.
        assertEquals("[fan belt|" + fan.getPath() + ", pump inlet|" + pump.getPath() + ", valve front|/document/primary%3APictures%2Fvalve_front.jpg]",
                rows("SELECT name, path FROM jpg_images WHERE tab_group='" + GROUP + "' ORDER BY name").toString());
        // For the picked document, the list label is its name.
        assertEquals("valve front", label(list, 2));
    }

    @Test
    public void anImageWhoseFileNameHasAPercentSignIsListed() {
        // A literal % in the file name must not stop the row from rendering with its note as
        // label.
        addRow("Board", storage.getRoot() + "/board 100%.jpg", "Front");
        assertEquals("Front", label(openImages(), 0));
    }

    @Test
    public void pickingImagesOneNamedWithoutAnExtensionImportsBoth() {
        Robolectric.setupContentProvider(AppDriver.PickedDocuments.class, "com.android.externalstorage.documents");
        ShowImage2 list = openImages();
        shadowOf(list).clickMenuItem(R.id.addimage);
        ImportImages29 picker = AppDriver.follow(ImportImages29.class);

        // The first pick has no extension. newRawUri takes an empty label, and a second item is
        // added to the same ClipData.
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fgauge"));
        picked.addItem(new ClipData.Item(Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fvalve_front.jpg")));
        Intent data = new Intent();
        data.setClipData(picked);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);

        // Both picks get rows. The extensionless name is kept as it is, and valve_front.jpg loses
        // its extension and underscore.
        assertEquals("[gauge, valve front]", rows("SELECT name FROM jpg_images ORDER BY name").toString());
        // After an import, the picker returns to the list.
        AppDriver.started(ShowImage2.class);
    }

    @Test
    public void theSystemChooserFillsTheStoragePathOfAFileOnInternalStorage() {
        Robolectric.setupContentProvider(AppDriver.PickedDocuments.class, "com.android.externalstorage.documents");
        click(openImages(), "Add");
        ImportImages importer = AppDriver.follow(ImportImages.class);
        click(importer, "System chooser");

        // The document id names DCIM/pump_inlet.jpg on the primary volume. The assertion below
        // expects it under /storage/emulated/0.
        Intent picked = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fpump_inlet.jpg"));
        shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The chooser only fills the form, so Add image stores the row.
        click(importer, "Add image");

        assertEquals("[pump inlet|/storage/emulated/0/DCIM/pump_inlet.jpg]", rows("SELECT name, path FROM jpg_images").toString());
    }

    @Test
    public void tapOnAnImageWhoseFileIsGoneOpensTheViewerAndAddsNoGalleryEntry() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a missing file decodes to no bitmap
        addRow("Board", new File(storage.getRoot(), "gone.jpg").getPath(), "Front");

        // Taps position 0, the only row.
        openImages().listView.performItemClick(null, 0, 0);
        ShowImageFile29 viewer = AppDriver.follow(ShowImageFile29.class);

        // The viewer stays open even though the file cannot be decoded.
        assertFalse(viewer.isFinishing());
        // No media store entry is made for an image that could not be read.
        assertEquals(0, MediaStoreStandIn.inserts);
    }

    @Test
    public void tapOpensTheViewerOnThatImageAndBackReturnsToTheList() throws IOException {
        File photo = storage.newFile("board.jpg");
        // A decodable 40x30 JPEG, so the viewer's bitmap size can be checked.
        writeJpeg(photo);
        addRow("Board", photo.getPath(), "Front");
        ShowImage2 list = openImages();

        list.listView.performItemClick(null, 0, 0);
        ShowImageFile29 viewer = AppDriver.follow(ShowImageFile29.class);
        Bitmap shown = ((BitmapDrawable) viewer.displayImageView.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // Showing the image also wrote it to the media store entry.
        assertTrue(mediaEntry.size() > 0);

        // Back from the viewer reopens the list with the row unchanged.
        viewer.onBackPressed();
        list = AppDriver.follow(ShowImage2.class);
        assertEquals("Front", label(list, 0));
    }

    @Test
    public void longPressUpdateSavesTheNewNoteOnThatProductsRowOnly() {
        addRow("Board", "/sdcard/board.jpg", "Front");
        // This second row belongs to another group. The list shows only GROUP's rows, so the count
        // is 1.
        addRow(GROUP + "-B", "Board", "/sdcard/other.jpg", "Other product");
        ShowImage2 list = openImages();
        assertEquals(1, list.listView.getAdapter().getCount());

        // Long-pressing opens an edit dialog; its positive button saves the text as the note.
        longPress(list, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.taskEditText)).setText("Rear terminals");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives queued work time to run before the table is read.
        AppDriver.idle(100);

        // Rows in id order: only the first row gets the new note, and the other product's row
        // keeps its own.
        assertEquals("[Board|Rear terminals, Board|Other product]", rows("SELECT name, note FROM jpg_images ORDER BY id").toString());
        assertEquals("Rear terminals", label(AppDriver.follow(ShowImage2.class), 0));
    }

    @Test
    public void deleteRecordAnsweredNoKeepsTheRowAndItsFile() throws IOException {
        File photo = storage.newFile("a.jpg");
        addRow("A", photo.getPath(), "one");
        ShowImage2 list = openImages();

        longPress(list, 0);
        // On the long-press dialog, the neutral button leads to a yes/no confirmation of the
        // delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(100);
        // The negative answer keeps both the row and the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(100);

        assertEquals("[A]", rows("SELECT name FROM jpg_images").toString());
        assertTrue(photo.exists());
    }

    @Test
    public void longPressDeleteRecordRemovesTheRowAndItsFile() throws IOException {
        File keep = storage.newFile("a.jpg");
        File gone = storage.newFile("b.jpg");
        addRow("A", keep.getPath(), "one");
        addRow("B", gone.getPath(), "two");
        ShowImage2 list = openImages();

        // Position 1 is B, the row inserted second.
        longPress(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(100);
        // The positive answer deletes the row and its file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);

        assertEquals("[A]", rows("SELECT name FROM jpg_images").toString());
        // Only the chosen row's file is removed.
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(1, AppDriver.follow(ShowImage2.class).listView.getAdapter().getCount());
    }

    /**
     * The device's media store: its file scan (Android runs it on a file:// capture output) names the
     * same file, and each new image entry is ENTRY, whose bytes go to the stream registered for it.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The single uri that every insert returns; seed sends output streams opened on it to
         * mediaEntry.
         */
        static final Uri ENTRY = Uri.parse("content://media/external/images/media/1");
        /**
         * Counts inserts. It is static because Robolectric creates the provider instance itself,
         * so the test cannot reach the instance.
         */
        static int inserts;

        /**
         * Answers a call by returning a file uri for the path given in arg, under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Counts the insert and always hands back ENTRY, whatever values were passed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserts++; return ENTRY; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps Camera on the main screen (a camera app is installed): AddImages starts the capture. */
    private AddImages openCamera() {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the app finds a camera and starts the
        // capture instead of failing to resolve one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // AppDriver.start opens the main screen, whose Camera button leads to AddImages.
        AppDriver.start().findViewById(R.id.txtCameras).performClick();
        return AppDriver.follow(AddImages.class);
    }

    /** The camera writes the file the capture's EXTRA_OUTPUT names, then its result comes back. */
    private static File capture(AddImages add, int resultCode) throws IOException {
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT holds a file uri, and its path is where the photo must be written.
        File output = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The file is written before the result is delivered, just as a camera app saves the photo
        // before returning.
        writeJpeg(output);
        // The data intent is null: when EXTRA_OUTPUT is given, the photo arrives only as the file.
        shadowOf(add).receiveResult(capture.intent, resultCode, null);
        return output;
    }

    private AddImages takePhoto() throws IOException {
        AddImages add = openCamera();
        capture(add, Activity.RESULT_OK);
        return add;
    }

    private ShowImage2 openImages() {
        // Images on the seeded product's page opens the list filtered to GROUP.
        AppDriver.start().findViewById(R.id.txtImages).performClick();
        return AppDriver.follow(ShowImage2.class);
    }

    private void addRow(String name, String path, String note) {
        addRow(GROUP, name, path, note);
    }

    private void addRow(String group, String name, String path, String note) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("hash", path);
        row.put("tab_group", group);
        row.put("path", path);
        row.put("note", note);
        // Writes straight into the database the app reads, bypassing the screens.
        new ImageDbHelper(app).getWritableDatabase().insert("jpg_images", null, row);
    }

    private static void longPress(ShowImage2 list, int position) {
        // Calls the long-click listener directly with a null view; only the list and the position
        // are needed to pick the row.
        list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, position, 0);
    }

    private static void writeJpeg(File file) throws IOException {
        // The capture output's folder may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; its size is what the viewer test expects back.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static String label(ShowImage2 list, int position) {
        ListView listView = list.listView;
        // Builds the row view from the adapter, as the list would show it at that position.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.ListTextView)).getText().toString();
    }

    private List<String> rows(String sql) {
        // Reads through a new ImageDbHelper, the same helper addRow writes through.
        return AppDriver.rows(new ImageDbHelper(app).getReadableDatabase(), sql);
    }
}
