/*
 * Exercises the video list ShowVideo2 and the screens it leads to: adding, playing, thumbnails,
 * screenshots, web videos, renaming and deleting. Rows are seeded straight into the Manuals table
 * with row, then read back with names or through the list's adapter with rows. The menu method
 * gives the main screen two products and points thumbpath at a temporary folder, and openVideos
 * opens the Videos list of the first product. The app's targetSdkVersion picks the player: by
 * default videoviewer29, which saves images through MediaStore, and at 28 videoviewer, which
 * writes webp files under thumbpath. Frames, content streams and network state come from
 * Robolectric shadows.
 */
package com.calretec;

import static com.calretec.AppDriver.button;
import static com.calretec.AppDriver.insertDiscipline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.codekidlabs.storagechooser.StorageChooser;

import app.data.ManualDbHelper;

/** Videos, web videos and the web portal (issue 11), from the main screen's Videos and Web buttons. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * The tab_group whose rows openVideos lists: the first product's discipline, company and
     * product, with spaces replaced by hyphens.
     */
    private static final String GROUP = "Fire-Alarm-Acme-Pump-A";
    /**
     * The path of a web link row; its video id reappears in the embed page the browser loads.
     */
    private static final String LINK = "https://www.youtube.com/watch?v=abc123";
    /**
     * The path the list keeps for the picked pump_start.mp4 document: the document URI's path,
     * still percent-encoded.
     */
    private static final String PICKED = "/document/primary%3AMovies%2Fpump_start.mp4";

    @Test
    public void addTwoVideosListsThemWithTheLinkForThatProductOnly() {
        // Only the GROUP rows may be listed; the other two belong to Pump B.
        row("Pump tour", "WEBLINK", GROUP, LINK);
        row("Other clip", "h9", "Fire-Alarm-Acme-Pump-B", "/v/other.mp4");
        row("Other tour", "WEBLINK", "Fire-Alarm-Acme-Pump-B", "https://www.youtube.com/watch?v=other9");
        ShowVideo2 list = openVideos();

        shadowOf(list).clickMenuItem(R.id.addvideo);
        AddVideo29 add = AppDriver.follow(AddVideo29.class);
        // Registers a provider for the external storage documents authority so the picked URIs can
        // be queried.
        Robolectric.setupContentProvider(AppDriver.PickedDocuments.class, "com.android.externalstorage.documents");
        // Picking two documents at once comes back as ClipData items, not as the intent's data
        // URI.
        ClipData picked = ClipData.newRawUri("", document("primary:Movies/pump_start.mp4"));
        picked.addItem(new ClipData.Item(document("primary:Movies/valve_test.mp4")));
        Intent data = new Intent();
        data.setClipData(picked);
        // Feeds the result back to the very request AddVideo29 started.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);

        // Each item is "VID!$@", the name, "VID!PATH" and the path. Names come from the file name
        // with underscores turned to spaces and the extension dropped, so pump_start.mp4 gives
        // "pump start". The existing link stays first.
        assertEquals(Arrays.asList("VID!$@Pump tourVID!PATH" + LINK,
                "VID!$@pump startVID!PATH" + PICKED,
                "VID!$@valve testVID!PATH/document/primary%3AMovies%2Fvalve_test.mp4"),
                rows(AppDriver.follow(ShowVideo2.class)));
    }

    @Test
    public void theBarsAddButtonAddsThroughTheStorageChooser() {
        ShowVideo2 list = openVideos();

        button(list.getWindow().getDecorView(), "Add").performClick();
        AppDriver.follow(AddVideo.class);
        // The chooser reports its picks through a static listener, so calling onDone does what
        // finishing a choice in it does.
        StorageChooser.onMultipleSelectListener.onDone(new ArrayList<>(Arrays.asList("/sdcard/Movies/fan_check.mp4")));

        assertEquals(Arrays.asList("VID!$@fan checkVID!PATH/sdcard/Movies/fan_check.mp4"), rows(AppDriver.follow(ShowVideo2.class)));
    }

    @Test
    public void tappingAnMp4OpensThePlayerOnThatFileAndSavesItsThumbnail() {
        row("pump start", "h1", GROUP, PICKED);
        ListView list = openVideos().listView;
        // A red frame at time 3, registered for the storage path the player turns the document
        // into.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(),
                Uri.parse("/storage/emulated/0/Movies/pump_start.mp4"), 3L, frame());
        ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
        // Robolectric numbers inserted rows from 1, so this captures the stream of the first
        // MediaStore insert.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), thumbnail);

        // No view is needed: the listener only uses position 0, the single GROUP row.
        list.performItemClick(null, 0, 0);
        videoviewer29 player = AppDriver.follow(videoviewer29.class);

        // The player plays the file the document maps to on primary storage, not the document path
        // kept in the row.
        assertEquals("/storage/emulated/0/Movies/pump_start.mp4", shadowOf(player.videoView).getVideoPath());
        List<String> images = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(player.getContentResolver()).getInsertStatements()) {
            images.add(insert.getUri() + " " + insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        }
        // Exactly one image is inserted, named after the group and the file name without its
        // extension.
        assertEquals(Arrays.asList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " " + GROUP + " pump_start"), images);
        byte[] written = thumbnail.toByteArray();
        Bitmap saved = BitmapFactory.decodeByteArray(written, 0, written.length);
        // The 16 by 9 frame is saved 800 pixels wide, and its middle pixel is still red, so the
        // frame was scaled and not replaced.
        assertEquals(800, saved.getWidth());
        int middle = saved.getPixel(400, 225);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50);
    }

    @Test
    public void aVideoWithNoFrameToTakePlaysInEitherPlayerAndSavesNoThumbnail() {
        row("pump start", "h1", GROUP, PICKED);
        openVideos().listView.performItemClick(null, 0, 0);
        videoviewer29 player29 = AppDriver.follow(videoviewer29.class);
        assertEquals("/storage/emulated/0/Movies/pump_start.mp4", shadowOf(player29.videoView).getVideoPath());
        // With no frame registered for the path nothing is inserted, yet the player still opens
        // the video.
        assertTrue(shadowOf(player29.getContentResolver()).getInsertStatements().isEmpty());

        // From here on the list opens the pre-29 player, which plays the row's path exactly as
        // stored.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 28;
        openVideos().listView.performItemClick(null, 0, 0);
        videoviewer player = AppDriver.follow(videoviewer.class);
        assertEquals(PICKED, shadowOf(player.videoView).getVideoPath());
        // That player writes no thumbnails folder for the group either.
        assertFalse(new File(storage.getRoot(), "Android/data/com.calretec/thumbnails/" + GROUP + "/videos").exists());
    }

    @Test
    public void aVideoWhoseFileIsGoneOpensInEitherPlayerAndItsScreenshotSavesNothing() {
        // The row keeps %25 and %20; the asserts show the player decodes them, giving "50%
        // off.mp4".
        String picked = "/document/primary%3AMovies%2F50%25%20off.mp4";
        row("half price", "h1", GROUP, picked);
        Context app = RuntimeEnvironment.getApplication();
        // the platform's answer for a file that is no longer there
        for (String path : new String[]{"/storage/emulated/0/Movies/50% off.mp4", picked}) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.parse(path)),
                    new IllegalArgumentException(path + " does not exist"));
        }
        openVideos().listView.performItemClick(null, 0, 0);
        videoviewer29 player29 = AppDriver.follow(videoviewer29.class);
        assertEquals("/storage/emulated/0/Movies/50% off.mp4", shadowOf(player29.videoView).getVideoPath());
        // The screenshot item has to absorb the failed read and insert no image.
        shadowOf(player29).clickMenuItem(R.id.screenshot);
        assertTrue(shadowOf(player29.getContentResolver()).getInsertStatements().isEmpty());

        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 28;
        openVideos().listView.performItemClick(null, 0, 0);
        videoviewer player = AppDriver.follow(videoviewer.class);
        shadowOf(player).clickMenuItem(R.id.screenshot);
        assertFalse(new File(storage.getRoot(), "Android/data/com.calretec/thumbnails/" + GROUP + "/videos").exists());
    }

    @Test
    public void screenshotInEitherPlayerSavesTheFrameAtThePlayingPosition() throws Exception {
        Bitmap blue = frame();
        blue.eraseColor(Color.BLUE);
        row("pump start", "h1", GROUP, PICKED);
        Uri played = Uri.parse("/storage/emulated/0/Movies/pump_start.mp4");
        // getFrameAtTime takes microseconds, so 5,000,000 is the 5000 ms passed to seekTo below; a
        // blue frame there proves the screenshot used the playing position and not the thumbnail's
        // frame.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), played, 3L, frame());
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), played, 5_000_000L, blue);
        ByteArrayOutputStream screenshot = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The thumbnail saved on opening is insert 1 and goes to a throwaway stream; the
        // screenshot is insert 2.
        media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
        media.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), screenshot);
        openVideos().listView.performItemClick(null, 0, 0);
        videoviewer29 player29 = AppDriver.follow(videoviewer29.class);

        player29.videoView.seekTo(5000);
        shadowOf(player29).clickMenuItem(R.id.screenshot);

        byte[] written = screenshot.toByteArray();
        assertBlue(BitmapFactory.decodeByteArray(written, 0, written.length));

        // A real file for the pre-29 player; playBefore29 switches the target to 28 and returns
        // the webp thumbnail it left behind.
        File video = storage.newFile("clip.mp4");
        row("clip", "h2", GROUP, video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()), 5_000_000L, blue);
        File thumbnail = playBefore29(video);
        openVideos().listView.performItemClick(null, 0, 0);
        videoviewer player = AppDriver.follow(videoviewer.class);

        player.videoView.seekTo(5000);
        shadowOf(player).clickMenuItem(R.id.screenshot);

        // The pre-29 screenshot overwrites that thumbnail file, which now decodes blue.
        assertBlue(BitmapFactory.decodeFile(thumbnail.getPath()));
    }

    @Test
    public void aWebVideoInAllDocumentsOpensInTheWebPlayerAndBackReturnsToThatProduct() {
        // Target 28 so the list opens videoviewer, which passes a web link on to WebVideoBrowser.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 28;
        row("Plant tour", "WEBLINK", GROUP, "https://media.example/plant_tour.mp4");
        AppDriver.start().findViewById(R.id.txtCollections).performClick();
        AppDriver.follow(ShowAllDocuments.class).listView.performItemClick(null, 0, 0);
        AppDriver.follow(videoviewer.class);

        WebVideoBrowser browser = AppDriver.follow(WebVideoBrowser.class);
        // The link is placed in an HTML page passed as load data, not loaded as a URL.
        assertTrue(shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadData().data.contains("https://media.example/plant_tour.mp4"));
        // Back has to find the row's product from its group and land on that product's ShowVideo2.
        browser.onBackPressed();

        assertEquals(Arrays.asList("VID!$@Plant tourVID!PATHhttps://media.example/plant_tour.mp4"), rows(AppDriver.follow(ShowVideo2.class)));
    }

    @Test
    public void tappingTheLinkLoadsItsEmbedPage() {
        row("Pump tour", "WEBLINK", GROUP, LINK);
        openVideos().listView.performItemClick(null, 0, 0);

        WebVideoBrowser browser = AppDriver.follow(WebVideoBrowser.class);

        WebView web = browser.findViewById(R.id.webView);
        // The watch link becomes an embed iframe with the same video id, abc123.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<iframe src=\"https://www.youtube.com/embed/abc123\""));
    }

    @Test
    public void backFromTheWebVideoReturnsToTheSameProductsList() {
        row("Pump tour", "WEBLINK", GROUP, LINK);
        row("pump start", "h1", GROUP, PICKED);
        openVideos().listView.performItemClick(null, 0, 0);
        WebVideoBrowser browser = AppDriver.follow(WebVideoBrowser.class);

        // The browser's own back menu item, not the system back.
        shadowOf(browser).clickMenuItem(R.id.back);

        // Both the link and the local video row are listed again.
        assertEquals(2, rows(AppDriver.follow(ShowVideo2.class)).size());
    }

    @Test
    public void withoutInternetTheLinkOnlySaysSo() {
        row("Pump tour", "WEBLINK", GROUP, LINK);
        ListView list = openVideos().listView;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity check fails before anything is loaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        list.performItemClick(null, 0, 0);
        WebVideoBrowser browser = AppDriver.follow(WebVideoBrowser.class);

        // getLastLoadData stays null, so nothing was loaded.
        assertNull(shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadData());
        assertEquals("Sorry you currently don't have internet access to view this information.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressRenameChangesTheName() {
        row("pump start", "h1", GROUP, PICKED);
        ListView list = openVideos().listView;

        // The long-click listener is called directly with a null view, so it has to work from the
        // position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.taskEditText)).setText("Pump start-up");
        // Idles so the update runs and the dialog closes before names reads the table.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);

        assertEquals(Arrays.asList("Pump start-up"), names(GROUP));
    }

    @Test
    public void longPressDeleteRemovesTheRowTheFileAndTheThumbnailOfAPlayedVideo() throws Exception {
        File video = storage.newFile("clip.mp4");
        row("clip", "h1", GROUP, video.getAbsolutePath());
        row("other", "h2", GROUP, "/v/other.mp4");
        File thumbnail = playBefore29(video);
        ListView list = AppDriver.follow(ShowVideo2.class).listView;

        // Three dialogs in turn: the neutral button of the long-press dialog, then the positive
        // button of each of the two that follow; each idle lets the next dialog appear before
        // getLatestAlertDialog reads it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);

        // Only the chosen row is removed, and its video file and webp thumbnail are deleted with
        // it.
        assertEquals(Arrays.asList("other"), names(GROUP));
        assertFalse(video.exists());
        assertFalse(thumbnail.exists());
    }

    @Test
    public void emptyWithoutKeepingThumbnailsRemovesTheVideosAndTheirThumbnailFolder() throws Exception {
        File video = storage.newFile("clip.mp4");
        row("clip", "h1", GROUP, video.getAbsolutePath());
        File thumbnail = playBefore29(video);
        ShowVideo2 list = AppDriver.follow(ShowVideo2.class);

        // Answering positive and then negative empties the group and removes the whole thumbnails
        // folder.
        shadowOf(list).clickMenuItem(R.id.emptyvideo);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(100);

        assertTrue(names(GROUP).isEmpty());
        assertFalse(thumbnail.getParentFile().exists());
    }

    @Test
    public void deleteKeepingTheThumbnailRemovesOnlyTheRow() throws Exception {
        // A temporary file outside storage, since the only check is that the file survives.
        File video = File.createTempFile("clip", ".mp4");
        row("clip", "h1", GROUP, video.getAbsolutePath());
        ListView list = openVideos().listView;

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // Here the last answer is negative, and the video file stays on disk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(100);

        assertTrue(names(GROUP).isEmpty());
        assertTrue(video.exists());
    }

    @Test
    public void anUnreadableThumbnailShowsTheVideoIcon() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 28;
        row("clip", "h1", GROUP, "/v/clip.mp4");
        // The pre-29 thumbnail path: thumbpath, the app folder, the group, videos, then the String
        // hashCode of the stored path and "x150.webp".
        File thumbnail = new File(storage.getRoot(), "Android/data/com.calretec/thumbnails/" + GROUP + "/videos/" + "/v/clip.mp4".hashCode() + "x150.webp");
        thumbnail.getParentFile().mkdirs();
        Files.write(thumbnail.toPath(), "not a picture".getBytes());
        // Makes BitmapFactory return null for bytes that are not an image, so the adapter has to
        // fall back.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ListView list = openVideos().listView;

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("clip", ((TextView) row.findViewById(R.id.ListTextView)).getText().toString());
        // The row still gets a drawable, the video icon, in place of the unreadable thumbnail.
        assertTrue(((ImageView) row.findViewById(R.id.tabDisciplineImage)).getDrawable() != null);
    }

    @Test
    public void thePortalButtonOpensThePortalPage() {
        MainActivity main = AppDriver.start();

        button(main.getWindow().getDecorView(), "Web").performClick();
        WebBrowser browser = AppDriver.follow(WebBrowser.class);

        assertEquals("http://fieldhub.example", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void theBrowserOpensTheAddressItIsGiven() {
        // The address to open is passed in the "www" extra; without it the browser loads the
        // portal page, as the test above shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class).putExtra("www", "https://example.org/pump-guide");
        WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();

        assertEquals("https://example.org/pump-guide", shadowOf(browser.webView).getLastLoadedUrl());
    }

    /** The main screen's menu: discipline "Fire Alarm", company "Acme", products "Pump A" and "Pump B". */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void menu() {
        // thumbpath points at the temporary folder so pre-29 thumbnails land where the tests look
        // for them.
        AppDriver.prefs().edit().putString("thumbpath", storage.getRoot().getPath()).commit();
        // Pump A is inserted first; openVideos relies on the main screen starting on the first
        // product, whose group is GROUP.
        for (String product : new String[] {"Pump A", "Pump B"}) {
            insertDiscipline("Fire Alarm", "Acme", product);
        }
    }

    /** On target 28, plays video from the list, then goes back to it; the thumbnail it wrote. */
    private File playBefore29(File video) {
        // The target stays at 28 for the rest of the calling test.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 28;
        // Registers a frame for the file's own path so a thumbnail can be drawn.
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath()), 3L, frame());
        openVideos().listView.performItemClick(null, 0, 0);
        // The thumbnail file is expected once the player has gone back to the list.
        AppDriver.follow(videoviewer.class).onBackPressed();
        File thumbnail = new File(storage.getRoot(), "Android/data/com.calretec/thumbnails/" + GROUP + "/videos/" + video.getPath().hashCode() + "x150.webp");
        assertTrue(thumbnail.exists());
        return thumbnail;
    }

    /** From the main screen, on the first product, tap Videos. */
    private static ShowVideo2 openVideos() {
        MainActivity main = AppDriver.start();
        main.findViewById(R.id.txtVideos).performClick();
        ShowVideo2 list = AppDriver.follow(ShowVideo2.class);
        AppDriver.idle(100);
        return list;
    }

    /** A Manuals row as an add, a restored backup or a sync leaves it. */
    private static void row(String name, String hash, String group, String path) {
        // Goes through ManualDbHelper so the table has the schema the app creates; rows with hash
        // WEBLINK are the ones these tests open in the web player.
        SQLiteDatabase db = new ManualDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("hash", hash);
        values.put("tab_group", group);
        values.put("path", path);
        db.insert("Manuals", null, values);
        db.close();
    }

    private static List<String> names(String group) {
        SQLiteDatabase db = new ManualDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Sorted by name so the asserts do not depend on insert order.
        List<String> names = AppDriver.rows(db, "SELECT name FROM Manuals WHERE tab_group=? ORDER BY name", group);
        db.close();
        return names;
    }

    private static List<String> rows(ShowVideo2 list) {
        ListAdapter adapter = list.listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is the adapter's raw string, markers and path included.
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /** A video frame, all red. */
    private static Bitmap frame() {
        // A small 16 by 9 frame; the thumbnail test expects it scaled up to 800 wide.
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        return frame;
    }

    private static void assertBlue(Bitmap saved) {
        // Samples only the centre pixel, so scaling or edges do not affect the check.
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50);
    }

    private static Uri document(String id) {
        // Uri.encode escapes the colon and slashes of the document id, which is why the stored
        // paths show %3A and %2F.
        return Uri.parse("content://com.android.externalstorage.documents/document/" + Uri.encode(id));
    }

}
