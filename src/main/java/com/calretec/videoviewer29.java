/*
 * Plays a video whose location comes in the "PDFpath" intent extra, resuming at a position saved
 * in preferences when the path matches. Web addresses are handed to WebVideoBrowser instead.
 * onCreate turns document-provider paths into storage paths and starts playback. If no WebP
 * thumbnail exists for the video under Pictures, it saves one from an early frame through
 * saveThumbnail. The screenshot menu item saves the frame at the playing position the same way.
 * Back, home and returnToList send the tab names and the path back to a list activity. The static
 * pdfPath and tabGroup carry these values between onCreate and saveThumbnail.
 */
package com.calretec;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class videoviewer29 extends AppCompatActivity {

    /**
     * Static, so the value is shared by every instance and outlives this activity. onCreate sets
     * it from the extra and rewrites it to a storage path, and saveThumbnail and the return
     * intents read it.
     */
    public static String pdfPath;
    /**
     * Built from the three tab names joined by '-', with spaces also turned to '-'. "Pumps",
     * "Water Pumps" and "X1" give "Pumps-Water-Pumps-X1". It prefixes the thumbnail file name and
     * is stored as its description.
     */
    public static String tabGroup;
    public String mainTab;
    public String middleTab;
    public String productTab;
    /**
     * When this equals "true", returnToList goes to ShowAllDocuments. It falls back to "false"
     * when the extra is missing.
     */
    public String showAllDocuments = "false";
    public VideoView videoView;
    /**
     * Only set here and never changed in this class. It is passed back as "showManualPosition".
     */
    public Integer manualPosition = 0;
    /**
     * Playback start in milliseconds. It is taken from preferences only when the stored name
     * matches this video.
     */
    public int savedPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // ViewPump.init replaces the process-wide configuration, so the Calligraphy font from
        // "font_name" (default empty) applies to views inflated after this call.
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        CalligraphyConfig.Builder config = new CalligraphyConfig.Builder();
        config.setDefaultFontPath(sharedPref.getString("font_name", ""));
        config.setFontAttrId(R.attr.fontPath);
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(config.build()));
        ViewPump.init(viewPumpBuilder.build());

        boolean fullScreen = true;
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        getSupportActionBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without extras, pdfPath keeps whatever an earlier instance stored in the static field.
        Bundle extras = getIntent().getExtras();
        String savetab = null;
        if (extras != null) {
            pdfPath = (String) extras.get("PDFpath");
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
            showAllDocuments = (String) extras.get("showalldocuments");

            if (showAllDocuments == null) {
                showAllDocuments = "false";
            }
        }

        // Document-provider paths become file paths. "/document/primary:Movies/a.mp4" gives
        // "/storage/emulated/0/Movies/a.mp4", and "/document/SD01:v.mp4" gives
        // "/storage/SD01/v.mp4". The second branch replaces every ':', including any in the file
        // name. getPath drops a web address's scheme and host, so the address is kept for the
        // network check below.
        String www = pdfPath;
        pdfPath = String.valueOf(Uri.parse(pdfPath).getPath());
        if (pdfPath.contains("/document/primary:")) {
            pdfPath = pdfPath.replace("/document/primary:", "/storage/emulated/0/");
        } else {
            pdfPath = pdfPath.replace("/document/", "/storage/");
            pdfPath = pdfPath.replace(":", "/");
        }

        tabGroup = (mainTab + "-" + middleTab + "-" + productTab);
        tabGroup = tabGroup.replaceAll(" ", "-");

        boolean is_Network = Boolean.FALSE;
        if ((www.contains("http://") || www.contains("https://"))) {
            is_Network = Boolean.TRUE;
        }

        // Tab names and the untouched address go to WebVideoBrowser. NO_HISTORY keeps that screen
        // off the back stack, and returning here skips playback and the thumbnail.
        if (is_Network) {
            Intent rtnIntent = new Intent(this, WebVideoBrowser.class);
            rtnIntent.putExtra("savetab", savetab);
            rtnIntent.putExtra("tabgroup", tabGroup);
            rtnIntent.putExtra("mainTabText", mainTab);
            rtnIntent.putExtra("middleTabText", middleTab);
            rtnIntent.putExtra("productTabText", productTab);
            rtnIntent.putExtra("local", "");
            rtnIntent.putExtra("local", "");
            rtnIntent.putExtra("www", www);
            rtnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(rtnIntent);
            return;
        }

        // A stored position is used only when "storedVidName" equals this exact path. Any other
        // video starts at 0.
        int vidpos = sharedPref.getInt("storedVidPos", 0);
        String viname = sharedPref.getString("storedVidName", null);
        if ( pdfPath.equals(viname) ){
            savedPosition = vidpos;
        } else {
            savedPosition = 0;
        }

        videoView = findViewById(R.id.VideoView);
        DisplayMetrics dimensions = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimensions);
        // Pixel size comes from the system display metrics and is written straight into the layout
        // params, so the view is sized to the whole screen.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;

        videoView.getLayoutParams().height = height;
        videoView.getLayoutParams().width = width;

        MediaController mediaController= new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // VideoView keeps a seek asked for before the media is prepared and applies it once the
        // media is ready, so seeking before start still resumes at the saved spot.
        videoView.setVideoPath(pdfPath);
        videoView.seekTo(savedPosition);


        videoView.start();


        String filename;
        String res;
        try {

            res = URLDecoder.decode(pdfPath, "UTF-8");
            filename = res.substring(res.lastIndexOf("/") + 1);
            if (filename.contains(".")) {
                filename = filename.substring(0,filename.lastIndexOf('.'));
            }


        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // "/storage/emulated/0/Movies/pump.mp4" gives "pump". A name without '.' is kept whole.
        String vidname = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);
        if (vidname.contains(".")) {
            vidname = vidname.substring(0,vidname.lastIndexOf('.'));
        }




        // A thumbnail is made only when no file sits at this path. tabGroup "Pumps-X1" and video
        // "pump.mp4" give "/storage/emulated/0/Pictures/Pumps-X1 pump.webp", the same path
        // saveThumbnail checks.
        if (!((new File("/storage/emulated/0/Pictures/" + tabGroup + " " + vidname + ".webp")).exists())) {
            // Create bitmap
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A video file that is gone or cannot be read has no frame to take.
            try {
                retriever.setDataSource(this, Uri.parse(pdfPath));
                // The time is in microseconds, so this asks for a frame 3 µs in, near the start,
                // using the default option (closest sync frame).
                Bitmap bitmap = retriever.getFrameAtTime(3L);
                // No frame (null) leaves the list's placeholder in place.
                if (bitmap != null) {
                    saveThumbnail(bitmap);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Scales the frame to the width in "thumb_resolution" (default 800), keeping its aspect ratio.
     * It then removes any media entry for the target path and writes a new WebP image at the
     * quality in "thumb_compression" (default 80). Both settings are stored as strings, and
     * Integer.parseInt throws NumberFormatException on a non-number.
     */
    public final void saveThumbnail(Bitmap bitmap) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int thumbresolution = Integer.parseInt(sharedPref.getString("thumb_resolution", "800"));
        int thumbcompression = Integer.parseInt(sharedPref.getString("thumb_compression", "80"));
        float aspectRatio = bitmap.getWidth() /
                (float) bitmap.getHeight();
        int width = thumbresolution;
        // A 1920x1080 frame gives a ratio of 1.7778, so at width 800 the height is round(800 /
        // 1.7778) = 450.
        int height = Math.round(width / aspectRatio);

        // Passing false turns off bilinear filtering, so scaling uses nearest-neighbour sampling.
        bitmap = Bitmap.createScaledBitmap(
                bitmap, width, height, false);

        String folder= "Engineer Wizard " + tabGroup;
        String vidname = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);
        if (vidname.contains(".")) {
            vidname = vidname.substring(0,vidname.lastIndexOf('.'));
        }

        File file = new File("/storage/emulated/0/Pictures/" + tabGroup + " " + vidname + ".webp");
        // Deletes the MediaStore row whose DATA column equals the file's absolute path, through
        // the external Files table. The second delete runs only if the file is still present after
        // the first.
        if (file.exists()) {
            Context thiscontext = this.getBaseContext();
            String realPath = file.getAbsolutePath();
            String where = MediaStore.Images.Media.DATA + "=?";
            String[] whereArgs = { realPath };
            ContentResolver cr = thiscontext.getContentResolver();
            Uri filesUri = MediaStore.Files.getContentUri("external");

            //delete file
            cr.delete(filesUri, where, whereArgs);
            if (file.exists()) {
                cr.delete(filesUri, where, whereArgs);
            }
            file.exists();
        }



        // The display name matches the name checked in onCreate without its extension, and the
        // title is the same text without the space. The folder string goes into BUCKET_ID and
        // tabGroup into DESCRIPTION.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, tabGroup + vidname);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, tabGroup + " " + vidname);
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, tabGroup);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");
        Uri uri = videoviewer29.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outStream = getContentResolver().openOutputStream(uri);
            // Writes WebP at the configured quality into the stream of the newly inserted row. The
            // stream is closed after writing, and an IOException is only printed.
            bitmap.compress(Bitmap.CompressFormat.WEBP, thumbcompression, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the base context with ViewPump's wrapper before the activity uses it, so layouts
     * inflated through this activity pass through the ViewPump interceptors.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View so it can serve as a click handler. It does the same as back.
     */
    public void goToHome(View view) {
        returnToList();
    }

    @Override
    public void onBackPressed(){
        returnToList(); }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_viewer, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection once the activity is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The frame at the playing position is taken from the video (the view's drawing
            // cache does not hold its surface) and passed to saveThumbnail, which rescales it.
            case R.id.screenshot:
                File sourceFile = new File(pdfPath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(this, Uri.parse(pdfPath));
                    // The position is in milliseconds and the retriever wants microseconds, so
                    // 12.5 s becomes 12,500,000 µs. OPTION_CLOSEST asks for that exact frame
                    // rather than the nearest sync frame.
                    Bitmap bitmap = retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (bitmap != null) {
                        saveThumbnail(bitmap);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // After saving, the result of the superclass handler is returned.
                return super.onOptionsItemSelected(item);
            // Always goes to ShowVideo2, whatever showAllDocuments holds, unlike returnToList.
            case R.id.back:
                String savetab = null;
                Intent rtnIntent = new Intent(this, ShowVideo2.class);
                rtnIntent.putExtra("savetab", savetab);
                rtnIntent.putExtra("mainTabText", mainTab);
                rtnIntent.putExtra("middleTabText", middleTab);
                rtnIntent.putExtra("productTabText", productTab);
                rtnIntent.putExtra("PDFpath", pdfPath);
                rtnIntent.putExtra("showManualPosition", manualPosition);
                rtnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(rtnIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Chooses ShowAllDocuments when showAllDocuments is "true" and ShowVideo2 otherwise. It passes
     * the tab names, the rewritten path and manualPosition, with a null "savetab". NEW_TASK with
     * NO_HISTORY starts the list, and this activity is not finished here.
     */
    public final void returnToList(){

        String savetab = null;
        Intent rtnIntent;
        if(showAllDocuments.equals("true")) {

            rtnIntent = new Intent(this, ShowAllDocuments.class);
        }
        else{
            rtnIntent = new Intent(this, ShowVideo2.class);
        }
        rtnIntent.putExtra("savetab", savetab);
        rtnIntent.putExtra("mainTabText", mainTab);
        rtnIntent.putExtra("middleTabText", middleTab);
        rtnIntent.putExtra("productTabText", productTab);
        rtnIntent.putExtra("PDFpath", pdfPath);
        rtnIntent.putExtra("showManualPosition", manualPosition);
        rtnIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(rtnIntent);

    }

}
