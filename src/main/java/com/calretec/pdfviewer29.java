/*
 * Shows one PDF, chosen by a path in the launching intent, in a main PDFView with a horizontal
 * strip of page thumbnails beneath it. The default SharedPreferences drive zoom, cache, border,
 * colour-filter, quality, font and speech settings, and each page change is saved there so that
 * reopening the same path resumes on that page. On the first draw of a document that has no
 * thumbnail image yet, a delayed task captures the main view's drawing cache and saveThumbnail
 * writes it through MediaStore as a scaled WebP. The static counters AppState.thumbnailStarted and
 * AppState.renderedPages are reset per document and link that capture to when the strip is loaded,
 * shown and hidden. Menu actions turn the screen into a one-page PDF recorded in the Manuals
 * table, share a window screenshot, or save a thumbnail. Back and home rebuild the list screen
 * from the tab texts, and both onCreate and onResume restart the app through an alarm when no
 * network is connected.
 */
package com.calretec;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppState;
import app.data.AppUtils;
import app.data.ManualDbHelper;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.Constants;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class pdfviewer29 extends AppCompatActivity  {

    /**
     * Static, so it survives into the next instance of this activity. onCreate sets it from the
     * "PDFpath" extra and rewrites it into a filesystem path. Thumbnail naming, sharing and the
     * navigation extras all read it.
     */
    public static String pdfPath;
    /**
     * Holds the "password" extra. An empty string is turned into null before it reaches the
     * configurators, so a document with no password opens without one.
     */
    public static String pdfPassword;
    /** True once the process-wide crash handler below is installed. */
    public static boolean crashHandlerSet;
    /**
     * Text typed into the generate-PDF dialog. It becomes the Manuals row name and part of the
     * hashed file name.
     */
    public String pdfDescription = "";
    public String middleTabText;
    /**
     * Static group key built from the three tab texts, with spaces replaced by hyphens. It is part
     * of every thumbnail file name and of the generated-PDF folder, and it is the tab_group stored
     * in Manuals.
     */
    public static String documentGroup;
    public String productTabText;
    public String mainTabText;
    /**
     * The onDraw listener replaces this with a new Handler each time it schedules a thumbnail
     * capture. The Runnable runs on the main looper.
     */
    public Handler handler = new Handler();
    public String manualNo = "0";
    /**
     * Stays null unless the launcher passed a search keyword. It decides whether back and home go
     * to keywordSearch or ShowManual2, and whether saveThumbnail may jump back to the list.
     */
    public String keyword = null;
    /**
     * Refers to the same layout as the local miniLayout in onCreate, the container of the
     * thumbnail strip. Listeners animate it and switch it between VISIBLE and GONE.
     */
    public ViewGroup miniViewLayout = null;
    public String placeholderText = "";
    /**
     * Passed through unchanged to the list screens so they can restore their position.
     */
    public Integer showManualPosition = 0;
    public PDFView mainPdfView = null;
    /**
     * Milliseconds between the first draw and the thumbnail capture. It is read from a string
     * preference, so a non-numeric value makes parseInt throw during onCreate.
     */
    public int thumbnailDelay = 300;
    public PDFView miniPdfView = null;
    /**
     * Static page index that both configurators open at. It is zero whenever the stored document
     * name differs from the current path.
     */
    public static int storedPageNum;
    /**
     * Static engine, created only when speechEnabled is true. Every error listener checks
     * speechEnabled before calling it.
     */
    public static TextToSpeech tts;
    public static boolean speechEnabled;
    /**
     * Kept as a string. Only the exact value "true" makes back open ShowAllDocuments, and a
     * missing extra becomes "false" so the equals call in onBackPressed has a value.
     */
    public String showAllDocuments = "false";

    /**
     * Builds the screen in one pass: connectivity check, window and crash-handler setup, fonts and
     * toolbar, library-wide Constants, intent extras into fields, path normalisation and page
     * restore, the thumbnail existence test, optional speech, then configuring and loading the
     * main view and, when needed, the strip. The AppState counters and storedPageNum must be set
     * before the load() calls, because the listeners read them when the library calls back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fit-to-height is used for both horizontal layouts: the "pdfPage" main mode and the
        // thumbnail strip.
        FitPolicy heightMode = FitPolicy.HEIGHT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar, and the immersive flag keeps it hidden until the user swipes.
        // onResume applies the same flags again each time the activity returns to the foreground.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        // When offline, a non-cancelable dialog is shown, but onCreate goes on setting up the
        // viewer behind it. Leaving the dialog is possible only through OK, which restarts the
        // app.
        if (!isInternetConnected()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Internet Required");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("This free release of the Tech Atlas App requires internet access, the app will now restart");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The restart is done by an alarm that opens Splashscreen 100 ms
                            // later, after System.exit(0) has ended this process.
                            // FLAG_CANCEL_CURRENT replaces any pending intent left with the same
                            // request code.
                            Intent mStartActivity = new Intent(pdfviewer29.this, Splashscreen.class);
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(pdfviewer29.this, mPendingIntentId,    mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager)pdfviewer29.this.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        }
                    });
            alertDialog.show();
        }


        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pdfviewer29.this);
        // Defaults to true. The window flag is only ever added here and never cleared, so turning
        // the preference off just skips this step.
        Boolean hardwareEnabled = preferences.getBoolean("hardwareEnabled", true);
        if (hardwareEnabled){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // ignore finalizer watchdog timeouts, pass every other crash to the default handler
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is installed for the whole process, once. It swallows only a TimeoutException
        // from the FinalizerWatchdogDaemon thread. Every other crash goes to the handler that was
        // the default at the moment this line ran.
        if (!crashHandlerSet) Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                if(!(paramThread.getName().equals("FinalizerWatchdogDaemon") && paramThrowable instanceof  TimeoutException)) {
                    defaultHandler.uncaughtException(paramThread, paramThrowable);
                }
            }
        });
        // The flag is static, so it stays true for the life of the process. Later instances of
        // this activity therefore neither install nor wrap the handler again.
        crashHandlerSet = true;

        thumbnailDelay = Integer.parseInt(preferences.getString("thumbnail_delay", "300"));

        // Both antialiasing choices are read once and kept in finals that the configurators below
        // use.
        final Boolean antialiasingPdf = preferences.getBoolean("antialiasingPDF", false);
        final Boolean antialiasingMiniPdf = preferences.getBoolean("antialiasingMiniPDF", false);

        // APPLY CUSTOM FONT TO VIEW
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        // Sets a process-wide ViewPump whose Calligraphy interceptor applies the font path stored
        // in "font_name" to inflated views. attachBaseContext wraps the context so that inflation
        // goes through it.
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(preferences.getString("font_name", ""))
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(viewPumpBuilder.build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar colour is an ARGB int, and its alpha byte divided by 255 gives the opacity.
        // For example, an alpha of 25 gives about 0.098, which is below 0.2, so the whole toolbar
        // view is set to alpha 0.2.
        int toolbarColor = preferences.getInt("toolbar_color", -13930852);
        toolbar.setBackgroundColor(toolbarColor);
        float opacity = Color.alpha(toolbarColor) / 255f;
        if (opacity<0.2){
            toolbar.setAlpha((float) 0.2);
        }
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // thumbnailStarted is static and reset before the file check below sets it for this
        // document.
        AppState.thumbnailStarted = 0;

        Intent intent = getIntent();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        mainPdfView = (PDFView) findViewById(R.id.pdfView);
        miniPdfView = (PDFView) findViewById(R.id.pdfMiniView);
        miniPdfView.setEnabled(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The strip takes one third of the screen height. For example, a 1920-pixel-tall display
        // gives a strip 640 pixels high.
        int defaultHeight = (metrics.heightPixels)/3;

        final LinearLayout miniLayout = (LinearLayout) findViewById(R.id.pdfMiniViewlayout);
        ViewGroup.LayoutParams params = miniLayout.getLayoutParams();
        params.height = defaultHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        miniLayout.setLayoutParams(params);

        final Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);

        miniViewLayout = (ViewGroup) findViewById(R.id.pdfMiniViewlayout);

        // The FAB toggles the strip. When it is visible, it slides down and becomes GONE.
        // Otherwise it slides up and becomes VISIBLE. The animation is started before the
        // visibility change in both cases.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( miniLayout.getVisibility() == View.VISIBLE) {
                    Animation slideUpAnimation = AnimationUtils.loadAnimation(pdfviewer29.this, R.anim.bottom_down);
                    miniViewLayout.startAnimation(slideUpAnimation);
                    miniViewLayout.setVisibility(View.GONE);
                } else {
                    Animation slideUpAnimation = AnimationUtils.loadAnimation(pdfviewer29.this, R.anim.bottom_up);
                    miniViewLayout.startAnimation(slideUpAnimation);
                    miniViewLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The zoom preference is a string holding an integer. It sets the maximum pinch zoom and
        // also shrinks the page-part cache.
        String pdfZoom = preferences.getString("pdf_zoom", "4");

        Constants.PART_SIZE = 256f;
        Constants.PRELOAD_OFFSET = 20;
        // These are static fields of the PDF library, so they apply to every PDFView in the
        // process, including the strip, and they stay in force after this activity ends. The cache
        // size is 110 minus the zoom value: the default "4" gives 106 parts, and "10" gives 100.
        Constants.Cache.CACHE_SIZE = ((120 - Integer.parseInt(pdfZoom)) -10);
        Constants.Cache.THUMBNAILS_CACHE_SIZE = 8;
        // THUMBNAIL_RATIO is parsed as a float from "thumbnail_ratio", which defaults to "0.75". A
        // non-numeric value throws here.
        Constants.THUMBNAIL_RATIO = Float.parseFloat(preferences.getString("thumbnail_ratio", "0.75"));

        Constants.Pinch.MAXIMUM_ZOOM = Integer.parseInt(pdfZoom);
        // With "pdf_borders" on, this turns on the library's DEBUG_MODE flag. With it off, the
        // flag is cleared.
        if (preferences.getBoolean("pdf_borders", true)){
            Constants.DEBUG_MODE = true;
            Constants.BORDER_COLOR = preferences.getInt("pdf_bordercolor", R.color.white);
            Integer.parseInt(preferences.getString("pdf_bordersize", "5"));
        } else {
            Constants.DEBUG_MODE = false;
        }

        // This assignment runs whatever branch ran above, so the stored "pdf_bordercolor" is
        // always what ends up in BORDER_COLOR. Only the fallback used when the preference is unset
        // differs from the one inside the branch.
        Constants.BORDER_COLOR = preferences.getInt("pdf_bordercolor", R.color.black);

        // renderedPages is reset for each document opened. It gates hiding the strip while
        // scrolling.
        AppState.renderedPages=0;
        // Greyscale wins over "pdf_night1" when both are set. A saturation of 0 in a paint given
        // to a hardware layer filters everything each view draws, so the main view and the strip
        // turn grey together.
        if (preferences.getBoolean("pdf_greyscale", false) == true) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            mainPdfView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            miniPdfView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else if (preferences.getBoolean("pdf_night1", false) == true) {
            // Each colour channel becomes 255 minus its value, and alpha is left as it was. For
            // example, white (255,255,255) becomes black, and a red channel of 200 becomes 55.
            ColorMatrix inverseMatrix = new ColorMatrix(new float[]
                    {
                            -1,  0,  0, 0, 255,
                            0, -1,  0, 0, 255,
                            0,  0, -1, 0, 255,
                            0,  0,  0, 1, 0
                    });

            ColorFilter filterInvert = new ColorMatrixColorFilter(inverseMatrix);

            Paint invertPaint = new Paint();
            invertPaint.setColorFilter(filterInvert);
            mainPdfView.setLayerType(View.LAYER_TYPE_HARDWARE, invertPaint);
            miniPdfView.setLayerType(View.LAYER_TYPE_HARDWARE, invertPaint);
        } else {
            // Only the main view is reset to having no layer. The strip keeps whatever layer type
            // it already had.
            mainPdfView.setLayerType(View.LAYER_TYPE_NONE, null);
        }


        // A missing "voice_pref" leaves voice null. voice.equals then throws inside onInit's try,
        // and the catch falls back to the default locale.
        final String voice = preferences.getString("voice_pref", null);
        speechEnabled = preferences.getBoolean("speech_enabled", true);
        final boolean doubleSpeed = preferences.getBoolean("double_speed_voice", true);
        // Without extras, every field keeps its default, and the static pdfPath keeps whatever an
        // earlier instance stored in it.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            pdfPath = (String) extras.get("PDFpath");
            pdfPassword = (String) extras.get("password");
            manualNo = (String) extras.get("manualNo");
            showManualPosition = extras.getInt("showManualPosition", 0);
            mainTabText = (String) extras.get("mainTabText");
            middleTabText = (String) extras.get("middleTabText");
            productTabText = (String) extras.get("productTabText");
            keyword  = extras.getString("keyword");
            showAllDocuments = (String) extras.get("showalldocuments");
            if (showAllDocuments == null){
                showAllDocuments = "false";
            }
        }
        // Turns a document-provider path into a filesystem path. For example,
        // "/document/primary:Download/a.pdf" becomes "/storage/emulated/0/Download/a.pdf". A path
        // on another volume such as "/document/ABCD-1234:Docs/a.pdf" becomes
        // "/storage/ABCD-1234/Docs/a.pdf". In that branch every colon in the path is replaced with
        // a slash.
        pdfPath = String.valueOf(Uri.parse(pdfPath).getPath());
        if (pdfPath.contains("/document/primary:")) {
            pdfPath = pdfPath.replace("/document/primary:", "/storage/emulated/0/");
        } else {
            pdfPath = pdfPath.replace("/document/", "/storage/");
            pdfPath = pdfPath.replace(":","/");
        }

        // GET STORED PDF PAGENUMBER
        documentGroup = mainTabText + "-" + middleTabText + "-" + productTabText;
        // For example, the tabs "Main Tab", "Mid" and "Prod X" give "Main-Tab-Mid-Prod-X".
        documentGroup = documentGroup.replaceAll(" ", "-");

        // The saved page is trusted only when the last document opened had exactly this path.
        // Otherwise the view starts at page 0. The current path is then stored as the new document
        // name, and the onPageChange listeners keep "storedPageNum" up to date.
        int storedPageNum1 = preferences.getInt("storedPageNum", 0);
        final String storedDocName = preferences.getString("storedDocName", null);
        if (pdfPath.equals(storedDocName)==false) {
            storedPageNum1 = 0;
        }

        storedPageNum = storedPageNum1;
        SharedPreferences.Editor editorNum = preferences.edit();
        editorNum.putString("storedDocName", pdfPath);
        editorNum.apply(); // <- this runs async

        String thumbnail = "";
        try {
            // URL-decodes the path, so "%20" becomes a space, then keeps the last path segment
            // without its extension: "Pump Manual.pdf" gives "Pump Manual". saveThumbnail builds
            // the same "/storage/emulated/0/Pictures/<group> <name>.webp" path in its own way, and
            // the two must produce the same name for this test to find a saved thumbnail.
            String filePath = URLDecoder.decode(pdfPath, "UTF-8");
            String pdfName = filePath.substring(filePath.lastIndexOf("/")+1).replaceAll(".pdf","").replaceAll(".PDF","");
            thumbnail = "/storage/emulated/0/Pictures/" + documentGroup + " " + pdfName + ".webp";
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }

        Log.d("TEST1", "TEST1 second " + thumbnail);
        // thumbnailStarted decides three things: whether the first render saves a thumbnail,
        // whether the strip slides up once loading finishes, and whether the mini view is loaded
        // at all.
        if(new File(thumbnail).exists()){
            AppState.thumbnailStarted = 1;
            Log.d("TEST1", "TEST1 file exists" );
        } else {
            AppState.thumbnailStarted = 0;
            Log.d("TEST1", "TEST1 file missing" );
        }

        // INITIALIZE THE VOICE
        if (speechEnabled) {

            // The engine initialises asynchronously, and onInit only sets the rate and language.
            // With double speed on, speech runs at 2.0, which is twice the normal rate.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (doubleSpeed) {
                        tts.setSpeechRate(2.0f);
                    } else {
                        tts.setSpeechRate(1);
                    }
                    try {
                        // "def" or an empty value selects the device locale, "us" selects US
                        // English and "uk" selects UK English. Any other value leaves the engine's
                        // own language.
                        if (voice.equals("def") || voice.isEmpty()) {
                            tts.setLanguage(Locale.getDefault());
                        }
                        if (voice.equals("us")) {
                            tts.setLanguage(Locale.US);
                        }
                        if (voice.equals("uk")) {
                            tts.setLanguage(Locale.UK);
                        }
                    } catch (Exception e) {
                        tts.setLanguage(Locale.getDefault());
                    }
                }
            });

            // These zoom limits are applied only when speech is enabled. They fix the main view's
            // double-tap steps at 1.25, 1.5 and 1.75.
            mainPdfView.enableRenderDuringScale(false);
            Constants.Pinch.MINIMUM_ZOOM = (float)  1;
            mainPdfView.setMinZoom((float) 1.25);
            mainPdfView.setMidZoom((float) 1.50);
            mainPdfView.setMaxZoom((float) 1.75);

        }

        final File file = new File(pdfPath);
        final boolean bestQuality = preferences.getBoolean("BestQualityPDF", false);
        // Converts the file length from bytes to mebibytes. For example, 5,242,880 bytes gives
        // 5.0. Only a size above the threshold on the next line sends the file to an external
        // viewer chooser instead of showing it here.
        final double pdfSize = (file.length()/1024.0)/1024.0;
        Integer.parseInt(preferences.getString("thresh_ext_pdf", "8000000"));
        if ( pdfSize > 99999999) {
            Intent mimeIntent = new Intent(Intent.ACTION_VIEW);
            mimeIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
            Intent mimeIntentChooser = Intent.createChooser(mimeIntent, "Open File");
            try {
                startActivity(mimeIntentChooser);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Unable to locate PDF viewer please install a PDF reader and try again.", Toast.LENGTH_LONG).show();
            }
        } else {
            final boolean externalPDF = preferences.getBoolean("externalPDF", false);
            try {
                // Turns an empty password into null. A null password makes isEmpty throw, and the
                // exception is ignored, so pdfPassword simply stays null.
                if (pdfPassword.isEmpty()) {
                    pdfPassword = null;
                }
            } catch (Exception ignored) {}
            try {
                if (bestQuality) {
                    mainPdfView.useBestQuality(false);
                } else {
                    mainPdfView.useBestQuality(true);
                }

                if (preferences.getBoolean("BestMiniQualityPDF", false)) {
                    miniPdfView.useBestQuality(false);
                } else {
                    miniPdfView.useBestQuality(true);
                }

                // The view's alpha comes from a string preference. "1" is fully opaque, and "0.5"
                // draws the document at half opacity.
                float alphaTransparency = Float.parseFloat(preferences.getString("transparentPDF", "1"));
                mainPdfView.setAlpha(alphaTransparency);
                Integer localOverSize = Integer.parseInt(preferences.getString("pdfOverSize", "0"));


                // "pdfPage" selects a horizontal, fit-to-height, swipe-between-pages layout. This
                // branch sets no tap, scroll or draw behaviour, so it has no strip hiding, no
                // thumbnail capture and no watermark.
                if (preferences.getBoolean("pdfPage", false)) {
                    Uri uri = Uri.fromFile(file);  // convert path to URI
                    byte[] buffer = new byte[getContentResolver().openInputStream(uri).available()];
                    PDFView.Configurator configurator = mainPdfView.fromFile(file);
                    configurator.enableAntialiasing(true);
                    configurator.onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int page) {
                            // On top of defaultPage, the first render jumps to the restored page
                            // once more.
                            mainPdfView.jumpTo(storedPageNum);
                        }
                    });
                    configurator.pageFitPolicy(heightMode);
                    configurator.enableSwipe(true);
                    configurator.swipeHorizontal(true);
                    configurator.enableDoubletap(true);
                    configurator.defaultPage(storedPageNum);
                    configurator.spacing(Integer.parseInt(preferences.getString("pdf_bordersize", "1")));
                    configurator.onPageScroll(new OnPageScrollListener() {
                        @Override
                        public void onPageScrolled(int page, float positionOffset) {
                        }
                    });
                    configurator.scrollHandle(new DefaultScrollHandle(this));
                    configurator.enableAnnotationRendering(true);
                    configurator.password(pdfPassword);
                    // Each page change saves the page index asynchronously, and the next onCreate
                    // for the same path opens at that page.
                    configurator.onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            SharedPreferences.Editor editorNum = preferences.edit();
                            editorNum.putInt("storedPageNum", page);
                            editorNum.apply(); // <- this runs async
                        }
                    });
                    configurator.onPageError(new OnPageErrorListener() {
                        @Override
                        public void onPageError(int i, Throwable throwable) {
                        }
                    });
                    // On a load failure, the message is spoken if speech is on, shown as a toast,
                    // and then onBackPressed opens the list screen.
                    configurator.onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            if (speechEnabled) {
                                tts.stop();
                                tts.speak("Please check if the PDF is corrupted as it did not load correctly, you can try to reload the PDF.", TextToSpeech.QUEUE_FLUSH, null);
                            }
                            Toast.makeText(pdfviewer29.this, "Please check if the PDF is corrupted as it did not load correctly or please try to reload the PDF again.", Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    });
                    configurator.onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        }
                    });
                    configurator.onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                        }
                    });
                    configurator.load();

                } else {
                    // This is the default vertical mode. The drawing cache is enabled here because
                    // the thumbnail capture and the generate-PDF and screenshot actions all read
                    // getDrawingCache from this view.
                    mainPdfView.setEnabled(true);
                    mainPdfView.setDrawingCacheEnabled(true);
                    mainPdfView.buildDrawingCache();
                    PDFView.Configurator configurator = mainPdfView.fromFile(file);
                    // A tap on the main document hides the strip.
                    configurator.onTap(new MiniViewHideTouchListener());
                    configurator.enableAntialiasing(true);
                    configurator.onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int page) {
                        }
                    });
                    configurator.autoSpacing(false);
                    // Pages fit the width and scroll vertically. Fling, antialiasing and night
                    // mode come from preferences. "pdf_night" is the library's own night mode,
                    // separate from the colour-inverting layer chosen by "pdf_night1".
                    configurator.pageFitPolicy(FitPolicy.WIDTH);
                    configurator.enableSwipe(true);
                    configurator.swipeHorizontal(false);
                    configurator.enableDoubletap(true);
                    configurator.defaultPage(storedPageNum);
                    configurator.pageFling(preferences.getBoolean("pdf_fling", false));
                    configurator.enableAntialiasing(antialiasingPdf);
                    configurator.nightMode(preferences.getBoolean("pdf_night", false));
                    configurator.spacing(Integer.parseInt(preferences.getString("pdf_bordersize", "5")));
                    configurator.onPageScroll(new OnPageScrollListener() {
                        @Override
                        public void onPageScrolled(int page, float positionOffset) {
                            // hide the thumbnail strip while the main document scrolls
                            LinearLayout miniLayoutView = ((LinearLayout) findViewById(R.id.pdfMiniViewlayout));
                            // renderedPages above 0 means at least one draw has already happened
                            // for this document, so scroll events that come before the first draw
                            // cannot hide the strip.
                            if ((miniLayoutView.getVisibility() == View.VISIBLE) && (AppState.renderedPages > 0) ) {
                                Animation slideUpAnimation = AnimationUtils.loadAnimation(pdfviewer29.this, R.anim.bottom_down);
                                miniViewLayout.startAnimation(slideUpAnimation);
                                miniViewLayout.setVisibility(View.GONE); }
                        }
                    });
                    configurator.scrollHandle(new DefaultScrollHandle(this));
                    configurator.enableAnnotationRendering(true);
                    configurator.password(pdfPassword);
                    configurator.onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            SharedPreferences.Editor editorNum = preferences.edit();
                            editorNum.putInt("storedPageNum", page);
                            editorNum.apply(); // <- this runs async
                        }
                    });
                    configurator.onPageError(new OnPageErrorListener() {
                        @Override
                        public void onPageError(int i, Throwable throwable) {
                        }
                    });
                    configurator.onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            if (speechEnabled) {
                                tts.stop();
                                tts.speak("Please check if the PDF is corrupted as it did not load correctly, you can try to reload the PDF.", TextToSpeech.QUEUE_FLUSH, null);
                            }
                            Toast.makeText(pdfviewer29.this, "Please check if the PDF is corrupted as it did not load correctly or please try to reload the PDF again.", Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    });
                    configurator.onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                            // The first draw after a load saves a thumbnail when none exists yet.
                            // thumbnailStarted is set to 1 before the save is posted, so later page
                            // draws never schedule another one during this activity.
                            AppState.renderedPages++;
                            if (AppState.renderedPages >= 1){
                                if (AppState.thumbnailStarted == 0) {
                                    AppState.thumbnailStarted = 1;
                                    handler = new Handler();
                                    // save a thumbnail of the first rendered view after a short delay
                                    final Runnable screenshotThumb = new Runnable() {
                                        public void run() {
                                            File file = new File(pdfPath);
                                            Bitmap bitmap;
                                            // Captures what the main view shows at the moment the
                                            // task runs, which is after the first draw. The bitmap
                                            // handed to saveThumbnail is recycled afterwards.
                                            bitmap = Bitmap.createBitmap(mainPdfView.getDrawingCache());
                                            try {
                                                // saveThumbnail may throw, for example when
                                                // MediaStore gives no URI. The catch keeps that from
                                                // ending the task. With "thumbnail_return" on and no
                                                // keyword, it also navigates away to ShowManual2.
                                                saveThumbnail(bitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bitmap.recycle();
                                        }
                                    };
                                    // The capture runs on the main looper thumbnailDelay
                                    // milliseconds later, for example 300 ms, outside the draw
                                    // callback.
                                    handler.postDelayed(screenshotThumb, thumbnailDelay);
                                }
                            }

                            Bitmap copyright_symbol = BitmapFactory.decodeResource(getResources(), R.drawable.copyright);
                            if (copyright_symbol == null) {
                                final Resources res = pdfviewer29.this.getResources();
                                copyright_symbol = BitmapFactory.decodeResource(res, R.drawable.copyright);
                            }

                            // draw the copyright mark semi-transparent at the bottom centre of the page
                            Bitmap watermark = Bitmap.createBitmap(copyright_symbol.getWidth(), copyright_symbol.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvasCopyright = new Canvas(watermark);
                            canvasCopyright.drawARGB(0, 0, 0, 0);
                            Paint alphaPaint = new Paint();
                            alphaPaint.setAlpha(150);
                            canvasCopyright.drawBitmap(copyright_symbol, 0, 0, alphaPaint);

                            // Centres the mark horizontally, 15 pixels above the bottom of the
                            // page. For example, with a page width of 1000 and a 100 by 40 symbol,
                            // x is 450 and y is the page height minus 55. The symbol's width is
                            // halved with integer division.
                            float xpos = pageWidth / 2 - copyright_symbol.getWidth() / 2;
                            canvas.drawBitmap(watermark, xpos , pageHeight - copyright_symbol.getHeight() - 15, null );
                            copyright_symbol.recycle();

                        }
                    });
                    // The strip stays hidden for documents with fewer than 4 pages, or when no
                    // thumbnail file existed at the file check and no draw has set
                    // thumbnailStarted yet. For example, a 10-page document that already has a
                    // thumbnail shows the FAB and slides the strip up.
                    configurator.onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            if ((mainPdfView.getPageCount() < 4) || (AppState.thumbnailStarted == 0)) {
                                miniLayout.setVisibility(View.GONE);
                            } else {
                                fab.show();
                                Animation slideUpAnimation = AnimationUtils.loadAnimation(pdfviewer29.this, R.anim.bottom_up);
                                miniViewLayout.startAnimation(slideUpAnimation);
                                miniViewLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    configurator.load();
                }
            } catch (Exception e) {
                Toast.makeText(pdfviewer29.this, "The PDF did not load: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }


            // Decides whether the strip is loaded at all. The test passes when the main view
            // already reports more than 4 pages, or when the file check above found an existing
            // thumbnail for this document.
            if ((mainPdfView.getPageCount() > 4) || (AppState.thumbnailStarted != 0)) {
                // Zoom is pinned at 1 so the strip cannot be zoomed. It fits pages to its height,
                // swipes horizontally, ignores double taps and always starts at page 0.
                miniPdfView.setMinZoom((float) 1);
                miniPdfView.setMidZoom((float) 1);
                miniPdfView.setMaxZoom((float) 1);

                miniPdfView.setDrawingCacheEnabled(true);
                miniPdfView.buildDrawingCache();
                PDFView.Configurator miniConfigurator = miniPdfView.fromFile(file);
                if (!antialiasingMiniPdf) {
                    miniConfigurator.enableAntialiasing(false);
                } else {
                    miniConfigurator.enableAntialiasing(true);
                }
                miniConfigurator.onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int page) {
                    }
                });
                miniConfigurator.pageFitPolicy(heightMode);
                miniConfigurator.enableSwipe(true);
                miniConfigurator.swipeHorizontal(true);
                miniConfigurator.enableDoubletap(false);
                miniConfigurator.defaultPage(0);
                miniConfigurator.pageFling(preferences.getBoolean("pdf_minifling", false));
                miniConfigurator.autoSpacing(false);
                miniConfigurator.spacing(Integer.parseInt(preferences.getString("pdf_bordersize", "1")));
                miniConfigurator.spacing(2);
                miniConfigurator.onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        miniPdfView.getPageAtPositionOffset(positionOffset);
                    }
                });
                // A tap in the strip picks a page and moves the main view to it.
                miniConfigurator.onTap(new MiniViewTapListener());
                miniConfigurator.enableAnnotationRendering(false);
                miniConfigurator.password(pdfPassword);
                // The strip writes "storedPageNum" too, so the page that reopens is whichever page
                // either view reported last.
                miniConfigurator.onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        SharedPreferences.Editor editorNum = preferences.edit();
                        editorNum.putInt("storedPageNum", page);
                        editorNum.apply(); // <- this runs async
                    }
                });
                miniConfigurator.onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int i, Throwable throwable) {
                    }
                });
                // A failure in the strip is handled the same way as in the main view, so it also
                // leaves this screen.
                miniConfigurator.onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        if (speechEnabled) {
                            tts.stop();
                            tts.speak("Please check if the PDF is corrupted as it did not load correctly, you can try to reload the PDF.", TextToSpeech.QUEUE_FLUSH, null);
                        }
                        Toast.makeText(pdfviewer29.this, "Please check if the PDF is corrupted as it did not load correctly or please try to reload the PDF again.", Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                });
                miniConfigurator.onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                        int numberOfRenders = AppState.renderedPages;
                    }
                });
                miniConfigurator.onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Only the strip's PDFView is made visible here. Whether its container
                        // shows is decided by the FAB, the main onLoad and the hide listeners.
                        miniPdfView.setVisibility(View.VISIBLE);
                    }


                });
                miniConfigurator.load();

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final View shareMenuItem = findViewById(R.id.share);
        if (shareMenuItem != null)
            shareMenuItem.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View arg0) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File file = new File(pdfPath);
                    if (file.exists()) {
                        shareIntent.setType("application/pdf");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pdfPath));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tech Atlas is sharing a file with you...");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Tech Atlas is sharing a file with you from the " + mainTabText + " " + middleTabText + " " + productTabText + " section" + "\n\n");
                        startActivityForResult(Intent.createChooser(shareIntent, "Share File"), 1);
                    }
                    return true;
                }
            });
        switch (menuItem.getItemId()) {
            // Asks for a description and refuses a blank one. It then draws the main view's
            // drawing cache onto one page the size of the screen in pixels, writes the page as a
            // PDF and records it in the Manuals table.
            case R.id.genPDF:
                final EditText input = new EditText(this);
                input.setHint("Enter PDF name");
                AlertDialog.Builder alert = new AlertDialog.Builder(this)
                        .setTitle("Generating PDF document")
                        .setMessage("Please enter a brief description for your new PDF document")
                        .setView(input)
                        .setCancelable(true)
                        .setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                pdfDescription = input.getText().toString();
                                if (pdfDescription.equals("")) {
                                    Toast.makeText(pdfviewer29.this, "PDF not created, you cannot submit a blank PDF description.", Toast.LENGTH_SHORT).show();
                                } else {
                                    PdfDocument myPdfDocument = null;
                                    String highlightName = null;
                                    // The attributes ask for US Letter at 300 dpi in colour with
                                    // no margins. The page itself is sized from the display, so a
                                    // 1080 by 1920 screen gives a 1080 by 1920 point page.
                                    PrintAttributes printAttrs = new PrintAttributes.Builder().
                                            setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                                            setMediaSize(PrintAttributes.MediaSize.NA_LETTER).
                                            setResolution(new PrintAttributes.Resolution("pdf_tag", Context.PRINT_SERVICE, 300, 300)).
                                            setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                                            build();
                                    myPdfDocument = new PrintedPdfDocument(pdfviewer29.this, printAttrs) ;
                                    DisplayMetrics displaymetrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                    int height = displaymetrics.heightPixels;
                                    int width = displaymetrics.widthPixels;
                                    PdfDocument.Page page = myPdfDocument.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());

                                    mainPdfView.setDrawingCacheEnabled(true);
                                    Bitmap screenshot = mainPdfView.getDrawingCache();
                                    page.getCanvas().drawBitmap(screenshot, 0, 0, null);

                                    myPdfDocument.finishPage(page);

                                    // The file name is the hashCode of the epoch seconds followed
                                    // by the description. For example, 1000 and "pump" hash the
                                    // string "1000pump". The int can be negative, which gives a
                                    // name such as "-52341.pdf".
                                    highlightName = new StringBuilder(
                                                    Long.valueOf(System.currentTimeMillis() / 1000).toString()
                                            )
                                            .append(pdfDescription)
                                            .toString();

                                    try {
                                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(pdfviewer29.this);
                                        String pathNames = appSharedPrefs.getString("thumbpath", null);
                                        // The folders on this path are not created here. When they
                                        // are missing, the stream constructor throws an
                                        // IOException, which the catch below turns into the
                                        // failure toast.
                                        File file = new File(pathNames + "/Android/data/com.calretec/thumbnails/" + documentGroup + "/pdfs/" + highlightName.hashCode() + ".pdf");
                                        FileOutputStream fos = new FileOutputStream(file);
                                        myPdfDocument.writeTo(fos);
                                        myPdfDocument.close();
                                        fos.close();
                                        SQLiteOpenHelper manualDbHelper = new ManualDbHelper(pdfviewer29.this);
                                        try {
                                            String manualname = pdfDescription;
                                            // The MD5 of the PDF just written is stored as the
                                            // row's hash. The password, sent and status columns
                                            // are set to null.
                                            String hash = AppUtils.getFileMd5(String.valueOf(file));
                                            String tab_group = documentGroup;
                                            String manualpath = String.valueOf(file);
                                            SQLiteDatabase db = manualDbHelper.getWritableDatabase();
                                            ContentValues values = new ContentValues();
                                            values.put("name", manualname.replaceAll("\'","\'"));
                                            values.put("hash",  hash);
                                            values.put("tab_group", tab_group);
                                            values.put("path", manualpath);
                                            values.put("password", (String) null);
                                            values.put("sent", (String) null);
                                            values.put("status", (String) null);
                                            // Insert errors are only printed, so the success toast
                                            // still appears when the row is not added.
                                            long id = db.insert("Manuals", null, values);
                                            db.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            manualDbHelper.close();
                                        }
                                        Toast.makeText(pdfviewer29.this, "PDF created sucessfully", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(pdfviewer29.this, "PDF not created there was an issue.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // DO NOT DO ANYTHING - NO FEEDBACK IS NEEDED
                            }
                        });
                alert.show();
                // The dialog's work happens later, in its listeners, so this returns super's
                // result right after showing it.
                return super.onOptionsItemSelected(menuItem);
            // Draws the whole window, toolbar included, into a bitmap and writes it to one
            // screenshot file under the "thumbpath" folder, overwriting the previous screenshot.
            // It then opens a share chooser with that file attached.
            case R.id.share:
                // share a screenshot of the whole window
	                PdfDocument myPdfDocument = new PdfDocument();
	                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	                StrictMode.setVmPolicy(builder.build());

	                View content = getWindow().getDecorView();
	                Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
	                Canvas canvas = new Canvas(bitmap);
	                content.draw(canvas);

	                SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	                String pathNames = appSharedPrefs.getString("thumbpath", null);
	                final File screenshotdirectory = new File(pathNames + "/Android/data/com.calretec/screenshots/");
	                if (!screenshotdirectory.exists()) {
	                    screenshotdirectory.mkdirs();
	                }
	                final File screenshotImagefile = new File(screenshotdirectory, "screenshot" + ".webp");
	                Boolean fileexists = screenshotImagefile.exists();
	                try {
	                    screenshotImagefile.createNewFile();
	                    FileOutputStream fileout = new FileOutputStream(screenshotImagefile);
	                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileout);
	                    fileout.flush();
	                    fileout.close();
	                    bitmap.recycle();
	                } catch (Exception ignored) {
	                }

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The subject is the product tab text followed by today's date in day-month-year
                // form, for example "Prod X Screenshot : 05-03-2024".
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, productTabText + " Screenshot : " + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()));

                // send the screenshot as an attachment
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "<br/><br/>** Image shared from the Tech Atlas App **");
                    emailIntent.setType("image/png");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenshotImagefile));

                startActivity(Intent.createChooser(emailIntent, "Share screenshot")); //Choose email client


                return true;

            // Hides the strip, then saves the main view's drawing cache as this document's
            // thumbnail, replacing any earlier one. Errors are printed and the menu result still
            // comes from super.
            case R.id.screenshot:
                Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
                miniViewLayout.startAnimation(slideUpAnimation);
                miniViewLayout.setVisibility(View.GONE);
                File file = new File(pdfPath);
                View v1 = findViewById(R.id.pdfView);
                v1.setDrawingCacheEnabled(true);
                try {
                    saveThumbnail(v1.getDrawingCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.onOptionsItemSelected(menuItem);
            case R.id.back:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Runs every time the activity returns to the foreground. It re-applies the immersive flags
     * and repeats the connectivity check with the same restart dialog as onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

        if (!isInternetConnected()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Internet Required");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("This free release of the Tech Atlas App requires internet access, the app will now restart");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mStartActivity = new Intent(pdfviewer29.this, Splashscreen.class);
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(pdfviewer29.this, mPendingIntentId,    mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager)pdfviewer29.this.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            System.exit(0);
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Attached to the main view's taps. It slides the strip down and hides it only when the strip
     * is showing. Returning false leaves the tap unhandled, so the library still applies its own
     * tap handling.
     */
    public class MiniViewHideTouchListener implements OnTapListener {
        @Override
        public boolean onTap(MotionEvent e) {
            LinearLayout miniLayoutView = ((LinearLayout) findViewById(R.id.pdfMiniViewlayout));
            if (miniLayoutView.getVisibility() == View.VISIBLE) {
                Animation slideUpAnimation = AnimationUtils.loadAnimation(pdfviewer29.this, R.anim.bottom_down);
                miniViewLayout.startAnimation(slideUpAnimation);
                miniViewLayout.setVisibility(View.GONE);
            }
            return false;

        }
    }

    /**
     * Turns a tap on the strip into a page number, hides the strip and scrolls the main view to
     * that page with animation.
     */
    public class MiniViewTapListener implements OnTapListener {
        @Override
        public boolean onTap(MotionEvent e) {
            int screenX = (int)e.getX();
            int screenY = (int)e.getY();
            mainPdfView = (PDFView) findViewById(R.id.pdfView);
            miniPdfView = (PDFView) findViewById(R.id.pdfMiniView);
            LinearLayout miniLayout = (LinearLayout) findViewById(R.id.pdfMiniViewlayout);
            PDFView miniView = miniPdfView;
            int currentPage = miniView.getCurrentPage();
            // The width is parsed from the page size's text form, the part before the "x". One
            // pixel is added for the gap between thumbnails.
            String widthHeightMini = String.valueOf(miniView.getPageSize(currentPage));
            double widthMini = Double.parseDouble(widthHeightMini.split("x")[0]);
            widthMini = widthMini + 1;
            // page under the tap in the horizontal thumbnail strip
            int pageMini = (int) ((screenX + Math.abs(miniPdfView.getCurrentXOffset())) / widthMini);
            Animation slideUpAnimation = AnimationUtils.loadAnimation(pdfviewer29.this, R.anim.bottom_down);
            miniViewLayout.startAnimation(slideUpAnimation);
            miniViewLayout.setVisibility(View.GONE);
            mainPdfView.jumpTo(pageMini, true);

            return false;

        }
    }

    /**
     * Scales the bitmap to "thumb_resolution" pixels wide, keeping its aspect ratio. It deletes
     * any MediaStore entry already at this document's thumbnail path, inserts a new WebP image row
     * and writes the scaled bitmap into it. With "thumbnail_return" on and no keyword, it then
     * opens ShowManual2.
     */
    public final void saveThumbnail(Bitmap bitmapImage) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pdfviewer29.this);
        Integer thumb_resolution = Integer.parseInt(preferences.getString("thumb_resolution", "800"));
        Integer thumb_compression = Integer.parseInt(preferences.getString("thumb_compression", "80"));
        // Calculate the new thumbnail size
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapImage, thumb_resolution, Math.round(thumb_resolution / ((float) bitmapImage.getWidth() / (float) bitmapImage.getHeight())), false);

        String pdfFileName = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);
        // Drops everything from the last dot onward, so "Pump Manual.pdf" becomes "Pump Manual". A
        // name with no dot makes substring(0, -1) throw.
        pdfFileName = pdfFileName.substring(0, pdfFileName.lastIndexOf('.'));
        final File screenshotImagefile = new File(new StringBuilder("/storage/emulated/0/Pictures/")
                .append(documentGroup)
                .append(" ")
                .append(pdfFileName)
                .append(".webp")
                .toString()
        );

        // Deletes the MediaStore rows whose DATA column matches the existing file's path before a
        // new row is inserted. The delete is tried a second time if the file is still present
        // after the first attempt.
        if( screenshotImagefile.exists() ) {
            getBaseContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[] {screenshotImagefile.getAbsolutePath()});
            if (screenshotImagefile.exists()) {
                getBaseContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", new String[] {screenshotImagefile.getAbsolutePath()});
            }
            screenshotImagefile.exists();
        }

        // The display name repeats the group and file name used in the path above, and the
        // description stores the group. The row is typed image/webp.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, documentGroup + pdfFileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, documentGroup + " " + pdfFileName );
        values.put(MediaStore.Images.Media.BUCKET_ID , "Tech Atlas " + documentGroup);
        values.put(MediaStore.Images.Media.DESCRIPTION, documentGroup);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");

        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outStream = null;
        try {
            outStream = getContentResolver().openOutputStream(uri);
            // The quality comes from "thumb_compression" on a 0 to 100 scale, with 80 as the
            // default. When insert gives no URI, the stream cannot be opened and an unchecked
            // exception reaches the caller.
            scaledBitmap.compress(Bitmap.CompressFormat.WEBP, thumb_compression, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Boolean thumbnailReturn = preferences.getBoolean("thumbnail_return", false);
        if ( thumbnailReturn && ( keyword == null) ) {
            Intent intent = new Intent(pdfviewer29.this, ShowManual2.class);
            intent.putExtra("showManualPosition", showManualPosition);
            intent.putExtra("mainTabText", mainTabText);
            intent.putExtra("middleTabText", middleTabText);
            intent.putExtra("productTabText", productTabText);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Click handler taking a View. It opens the search screen with the keyword when the viewer
     * came from a search, and ShowManual2 otherwise. It passes the tab texts, position, path and
     * password back, and this activity is not finished here.
     */
    public void goToHome(View view) {
        Intent intent;
        if (keyword == null) {
            intent = new Intent(pdfviewer29.this, ShowManual2.class);
        } else {
            intent = new Intent(pdfviewer29.this, keywordSearch.class);
            intent.putExtra("keyword", keyword);
        }
        intent.putExtra("showManualPosition", showManualPosition);
        intent.putExtra("mainTabText", mainTabText);
        intent.putExtra("middleTabText", middleTabText);
        intent.putExtra("productTabText", productTabText);
        intent.putExtra("PDFpath", pdfPath);
        intent.putExtra("password", pdfPassword);
        intent.putExtra("contactsid", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Does the same as the screenshot menu item, but without a try, so any exception from
     * saveThumbnail propagates to the click dispatch.
     */
    public void goToSnapshot(View view) {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        miniViewLayout.startAnimation(slideUpAnimation);
        miniViewLayout.setVisibility(View.GONE);
        File file = new File(pdfPath);
        View v1 = findViewById(R.id.pdfView);
        v1.setDrawingCacheEnabled(true);
        saveThumbnail(v1.getDrawingCache());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called, so this activity is not finished here, and back only starts the chosen
     * screen. ShowAllDocuments takes priority, then ShowManual2 when there is no keyword, then
     * keywordSearch with the keyword.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (showAllDocuments.equals("true")) {
            intent = new Intent(pdfviewer29.this, ShowAllDocuments.class);
        } else if (keyword == null) {
            intent = new Intent(pdfviewer29.this, ShowManual2.class);
        } else {
            intent = new Intent(pdfviewer29.this, keywordSearch.class);
            intent.putExtra("keyword", keyword);
        }
        intent.putExtra("mainTabText", mainTabText);
        intent.putExtra("middleTabText", middleTabText);
        intent.putExtra("productTabText", productTabText);
        intent.putExtra("showManualPosition", showManualPosition);
        intent.putExtra("PDFpath", pdfPath);
        intent.putExtra("password", pdfPassword);
        intent.putExtra("contactsid", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pdf_back_only, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        miniPdfView.recycle();
        mainPdfView.recycle();
    }

    /**
     * Returns true only when there is an active network that reports itself connected. A missing
     * active network counts as offline.
     */
    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }




}
