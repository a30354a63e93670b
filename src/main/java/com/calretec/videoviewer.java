/*
 * Plays a local video named by the "PDFpath" extra, or hands a web address to WebVideoBrowser, and
 * keeps a thumbnail of it for the list screens. onCreate reads the tab names and builds tabGroup,
 * then resumes playback from a stored position when the stored video name matches. If no thumbnail
 * exists it makes one from the first frame; the screenshot menu item replaces it with the frame
 * now on screen. saveThumbnail names the file after videoPath's hashCode in the tabGroup
 * "/videos/" folder. Back and home return to ShowAllDocuments or ShowVideo2 according to the
 * "showalldocuments" extra.
 */
package com.calretec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppState;

import app.util.StringUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;

public class videoviewer extends AppCompatActivity {

    /**
     * Static, so it keeps the last opened video across instances; saveThumbnail reads it to name
     * the thumbnail.
     */
    public static String videoPath;
    /**
     * Static as well; saveThumbnail reads it to choose the thumbnail folder.
     */
    public static String tabGroup;
    public String mainTab;
    public String middleTab;
    public String productTab;
    /**
     * "true" sends returnToList to ShowAllDocuments, and any other value sends it to ShowVideo2.
     */
    public String showAllFlag = "false";

    /**
     * Playback start in milliseconds, as seekTo expects.
     */
    public int resumePosition = 0;
    public VideoView videoView;
    public Integer manualPosition = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);
        
        View decorView = this.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        //Change Font to user default
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ViewPump.Builder config = ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        StringUtils.buildFontConfig(prefs, "font_name", "", new CalligraphyConfig.Builder(), R.attr.fontPath)));
        ViewPump.init(config.build());

        //Turn off Status bar
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar();
        

        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Get intent passed from previous activity
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            videoPath = (String) bundle.get("PDFpath");
            mainTab = (String) bundle.get("mainTabText");
            middleTab = (String) bundle.get("middleTabText");
            productTab = (String) bundle.get("productTabText");
            showAllFlag = (String) bundle.get("showalldocuments");
            // A missing extra resets the flag to "false", so returnToList always has a string to
            // compare.
            if (showAllFlag == null) {
                showAllFlag = "false";
            }
        }

        //tab Group extracted from Main Tab, Middle Tab and Product Tab
        tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        //Replace spaces in directory path
        tabGroup = tabGroup.replaceAll(" ", "-");

        //Web browser intent for online videos
        if (videoPath.contains("http://") || videoPath.contains("https://")) {
            Intent intent_pdf = new Intent(this, WebVideoBrowser.class);
            intent_pdf.putExtra("savetab", (String) null);
            intent_pdf.putExtra("tabgroup", tabGroup);
            intent_pdf.putExtra("mainTabText", mainTab);
            intent_pdf.putExtra("middleTabText", middleTab);
            intent_pdf.putExtra("productTabText", productTab);
            intent_pdf.putExtra("local", "");
            intent_pdf.putExtra("local", "");
            intent_pdf.putExtra("www", videoPath);
            intent_pdf.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent_pdf);
            return;
        }

        // Check to resume video
        int storedPosition = prefs.getInt("storedVidPos", 0);
        // The stored position only applies to the same video. Example: storedVidName
        // "/sdcard/a.mp4" with storedVidPos 65000 resumes that file at 65 s, and any other path
        // starts at 0.
        String storedPath = prefs.getString("storedVidName", null);
        if (!videoPath.equals(storedPath)) {
            storedPosition = 0;
        }
        resumePosition = storedPosition;

        //set up video player
        videoView = findViewById(R.id.VideoView);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // System resources give the full display size in pixels, which is forced onto the
        // VideoView's layout params.
        int heightpx = Resources.getSystem().getDisplayMetrics().heightPixels;

        int widthpx = Resources.getSystem().getDisplayMetrics().widthPixels;

        //set height and width of videoView
        videoView.getLayoutParams().height = heightpx;
        videoView.getLayoutParams().width = widthpx;

        MediaController mediaController = new MediaController(this);
        //This will activate the Media controller
        mediaController.setAnchorView(videoView);
        //This is the action of the Media controller
        videoView.setMediaController(mediaController);
        //Specify the video file to play (File Path)
        videoView.setVideoPath(videoPath);
        // Seeking before start makes playback begin at the resume point.
        videoView.seekTo(resumePosition);
        videoView.start();

        //Generate Thumbnail if none found
        String thumbLocation = prefs.getString("thumbpath", null);
        // Must match saveThumbnail's naming: thumbpath + "/Android/data/com.calretec/thumbnails/"
        // + tabGroup + "/videos/" + videoPath.hashCode() + "x150.webp". With any mismatch, this
        // check would never find the saved file.
        String videolocation = StringUtils.concatToBuilder(thumbLocation, "/Android/data/com.calretec/thumbnails/").append(tabGroup).append("/videos/").append(videoPath.hashCode()).append("x150.webp").toString();
        final File preparePics = new File(videolocation);
        boolean generatedPic1 = preparePics.exists();

        if (generatedPic1) {
            // Records in shared AppState that the thumbnail already exists.
            AppState.thumbExists = 1;
        } else {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // A video file that is gone or cannot be read has no frame to take.
            try {
                mmr.setDataSource(this, Uri.parse(videoPath));// videoPath is Video's URI
                // The time is given in microseconds, so 3 asks for a frame at the very start of
                // the video.
                Bitmap b = mmr.getFrameAtTime(3);
                // No frame (null) leaves the list's placeholder in place.
                if (b != null) {
                    saveThumbnail(b, true);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void goToHome(View view) {
        returnToList();
    }

    @Override
    public void onBackPressed() {
        returnToList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_viewer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection once the activity and its player are torn
        // down.
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        int id = item.getItemId();

        // Takes the frame at the playing position from the video (the VideoView's drawing cache
        // does not hold its surface) and overwrites the existing thumbnail with it.
        if (id == R.id.screenshot) {

            String dirPath;
            dirPath = videoPath;// videoPath is Video's URI
            File filename = new File(dirPath);

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(this, Uri.parse(videoPath));
                // getCurrentPosition is in milliseconds, and multiplying by 1000L converts to
                // microseconds in long arithmetic. Example: 2500 s is 2500000 ms and becomes
                // 2500000000 µs, which is past the int limit. OPTION_CLOSEST takes the frame
                // nearest that time instead of the nearest sync frame.
                Bitmap b = mmr.getFrameAtTime(videoView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);

                if (b != null) {
                    // Passing true replaces the thumbnail made when the video opened.
                    saveThumbnail(b, true);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }


        }

        if (id == R.id.back) {
            // Unlike returnToList, this always goes to ShowVideo2, whatever showAllFlag holds.
            Intent show_video = new Intent(this, ShowVideo2.class);
            show_video.putExtra("savetab", (String) null);
            show_video.putExtra("mainTabText", mainTab);
            show_video.putExtra("middleTabText", middleTab);
            show_video.putExtra("productTabText", productTab);
            show_video.putExtra("PDFpath", videoPath);
            show_video.putExtra("showManualPosition", manualPosition);
            show_video.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(show_video);
            return true;

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Scales the frame to the width set in "thumb_resolution" (default 800) and keeps its aspect
     * ratio. Example: 1920x1080 gives a factor of 1.778 and a height of round(800/1.778) = 450.
     * The result is saved as WebP at the "thumb_compression" quality (default 80). An existing
     * file is replaced only when overWrite is true, and a non-numeric setting makes parseInt throw
     * NumberFormatException.
     */
    public final void saveThumbnail(Bitmap originalBmp, boolean overWrite) {
        //Generate Thumbnail
        String folderLocation;
        String fileLocation;
        FileOutputStream output;
        final File preparePics;
        boolean generatedPic;

        final SharedPreferences prefsThumbSize = PreferenceManager.getDefaultSharedPreferences(videoviewer.this);
        int iconSizePref = Integer.parseInt(prefsThumbSize.getString("thumb_resolution", "800"));
        @SuppressWarnings("UnnecessaryLocalVariable") int thumbSize = iconSizePref;

        int orignalWidth = originalBmp.getWidth();
        int orignalHeight = originalBmp.getHeight();
        float correctionFactor = orignalWidth / (float) orignalHeight;

        int width = thumbSize;
        int height = Math.round(width / (float) correctionFactor);

        // With filter set to false, scaling uses nearest-neighbour sampling instead of filtering.
        Bitmap processedImage = Bitmap.createScaledBitmap(originalBmp, width, height, false);
        String filename = ".webp";

        //Create folder structure if not present
        String thumbLocation = prefsThumbSize.getString("thumbpath", null);
        int compression = Integer.parseInt(prefsThumbSize.getString("thumb_compression", "80"));
        folderLocation = StringUtils.buildPath(StringUtils.concatToBuilder(thumbLocation, "/Android/data/com.calretec/thumbnails/"), tabGroup, "/videos/");
        File thumbDirectory = new File(folderLocation);
        // mkdirs also creates any missing parents, such as the tabGroup folder on the first save
        // in a section.
        if (!thumbDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            thumbDirectory.mkdirs();
        }

        // name the thumbnail after the hashcode of the video path
        String filenameWithExtension = StringUtils.newBuilder("").append(videoPath.hashCode()).append("x150").append(filename).toString();
        // folderLocation already ends in "/videos/", so the name appends directly. The fixed
        // "x150" label, whatever the width, is what onCreate looks for.
        fileLocation = folderLocation + filenameWithExtension;

        preparePics = new File(fileLocation);
        generatedPic = preparePics.exists();
        if (!generatedPic || overWrite) {
            try {
                // If the file already exists, createNewFile just returns false, and the
                // FileOutputStream then truncates and overwrites it.
                preparePics.createNewFile();

                output = new FileOutputStream(preparePics);
                processedImage.compress(Bitmap.CompressFormat.WEBP, compression, output);
                output.flush();
                output.close();
                processedImage.recycle();
            } catch (Exception e) {
                // the thumbnail is left unsaved
            }
        }
        processedImage.recycle();

        return;
    }

    /**
     * The target screen depends on showAllFlag, and the extras carry the tab names, the video path
     * and manualPosition back to it. The intent starts a new task with no history, and this
     * activity is not finished here.
     */
    public final void returnToList() {
        Intent intent;
        //Go back to previous activity (list pdfs)
        if (showAllFlag.equals("true")) {
            intent = new Intent(this, ShowAllDocuments.class);
        } else {
            intent = new Intent(this, ShowVideo2.class);
        }
        intent.putExtra("savetab", (String) null);
        intent.putExtra("mainTabText", mainTab);
        intent.putExtra("middleTabText", middleTab);
        intent.putExtra("productTabText", productTab);
        intent.putExtra("PDFpath", videoPath);
        intent.putExtra("showManualPosition", manualPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
