/*
 * Runs the main screen, a three-level menu of disciplines, companies and products. Each level is a
 * tab bar linked to a pager and filled from EngineerDbHelper queries, and choosing a higher level
 * rebuilds the bars below it. The selected tab names are passed as extras to the viewer, note,
 * search and picture screens. Tab positions are saved in AppState before leaving and restored with
 * staggered delayed posts in the next onCreate, while preferences hold the colours, fonts,
 * credentials and flags shared between onCreate, onResume and the menu. Text-to-speech announces
 * selections through speakText, a microphone button feeds the voice-command parser in
 * onActivityResult, and menu items export and restore backups and start two AsyncTasks that sync
 * with a server.
 */
package com.calretec;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.data.AppState;
import app.data.AppUtils;
import app.data.EngineerDbHelper;
import app.data.ImageDbHelper;
import app.data.ImageRecord;
import app.data.ItemRecord;
import app.data.Manual;
import app.data.ManualDbHelper;
import app.data.Note;
import app.data.NoteDbHelper;
import app.data.RestartActionListener;
import app.data.StoragePermissionListener;
import app.data.StringListTypeToken;
import app.data.ThumbPathDialogListener;
import app.data.ThumbPathResultListener;
import app.data.UriLogger;
import app.sections.TabPagerAdapter;
import com.codekidlabs.storagechooser.StorageChooser;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static handle to the activity, assigned near the end of onCreate once theme and toolbar are
     * set. onActivityResult uses it as the Toast context, so it is null until the first onCreate
     * reaches that point.
     */
    static public MainActivity instance;
    /**
     * Built by goToTakePicture from the three selected tab names; it stays empty until that method
     * runs.
     */
    public static String tabGroupKey = "";
    /**
     * Created in onCreate only when speech_enabled is true, so otherwise it stays null. speakText
     * returns early on null, and onDestroy shuts it down.
     */
    public TextToSpeech textToSpeech;
    /**
     * Read from speech_enabled, default true. It guards every announcement, and the sync tasks
     * show toasts instead of speaking when it is false.
     */
    public boolean speechEnabled;
    /**
     * The texts of the selected discipline, company and product tabs. The page listeners and tab
     * rebuilds keep them current, and the screen launchers pass them on as mainTabText,
     * middleTabText and productTabText.
     */
    public String mainTabName;
    public String middleTabName;
    public String productTabName;
    /**
     * Storage root for backups, loaded from the thumbpath preference. It is null until a folder is
     * chosen, which is what makes onCreate show the first-run storage dialog.
     */
    public String thumbPath;
    public SharedPreferences prefs;
    public AlertDialog thumbnailDialog = null;
    /**
     * When true, every tab built by this class has its tabDisciplineImage made invisible; read
     * from hide_icons in onCreate.
     */
    public boolean hideIcons = false;
    /**
     * Written by FilesSyncTask for each returned record and saved uppercased as synced_files when
     * a sync succeeds; onCreate resets that preference to empty.
     */
    public String syncFilesString = "";
    /**
     * Sync credentials loaded from business_id, app_id and app_password in onCreate, each
     * defaulting to the string 0. Both sync tasks post them, and FilesSyncTask also matches APP_ID
     * against each record's app_ids.
     */
    public String APP_ID = "";
    public String BUSINESS_ID = "";
    public String APP_PASSWORD = "";
    /**
     * Read from sync_notes and sync_files; the Sync menu item starts the notes and files tasks
     * according to these two flags.
     */
    public Boolean syncNotes = false;
    public Boolean syncFiles = false;
    public ViewPager mainPager;
    public TabPagerAdapter mainAdapter;
    public TabLayout mainTabLayout;
    /**
     * The company whose products fill the product bar. The discipline listener sets it to the
     * first company and the company listener to the chosen one, and both pass it to listProducts.
     */
    public String currentCompanyName = "";
    public TabLayout middleTabs;
    public TabLayout productTabs;
    public ViewPager middlePager;
    public ViewPager productPager;
    public TabPagerAdapter middleAdapter;
    public TabPagerAdapter productAdapter;
    /**
     * Largest size, in dp, for auto-sized text on company and product tabs, parsed from
     * company_font_size and product_font_size. The smallest size is 1 and the step is 1.
     */
    public int companyFontSize = 25;
    public int productFontSize = 25;
    /**
     * Set from the first discipline and company records found while onCreate fills the bars; they
     * decide which companies and products appear before any tab is chosen.
     */
    public String defaultDisciplineName = null;
    public String defaultCompanyName = null;
    /**
     * Hex colours of the chosen preset theme. They are set only when custom_theme is true and stay
     * null on the stored-colours path.
     */
    public String selectedTabColour;
    public String disciplineBarColour;
    public String manufacturerBarColour;
    public String productBarColour;
    public String gradientStartColour;
    public String gradientEndColour;
    public String toolbarColour;
    public String backgroundColour;
    /**
     * Registered in onCreate and used by requestStorageAccess to open the document-tree picker.
     * Calling that method before the registration finds this field null.
     */
    public ActivityResultLauncher<Intent> storageLauncher;

    /**
     * Picks one of two folder choosers. The system document-tree picker is launched through
     * storageLauncher only when the device runs Android 10 or later and the app's targetSdkVersion
     * is exactly 29. Any other combination, for instance a target of 30, shows a warning toast and
     * the StorageChooser directory dialog instead. Its selection goes to ThumbPathDialogListener
     * and its cancel to RestartActionListener.
     */
    public static void requestStorageAccess(final MainActivity activity) {
        final int version = activity.getApplicationContext().getApplicationInfo().targetSdkVersion;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (version == Build.VERSION_CODES.Q)) {
            ActivityResultLauncher<Intent> activityResultLauncher = activity.storageLauncher;
            Intent storageManagerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            storageManagerIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            activityResultLauncher.launch(storageManagerIntent);

        } else {

            Toast.makeText(activity, "Please accept all permissions or you will need to reinstall to accept the permissions for the app to work correctly.", Toast.LENGTH_LONG).show();
            int[] colors = activity.getResources().getIntArray(R.array.paranoid_theme);
            StorageChooser.Theme theme = new StorageChooser.Theme(activity);
            if (colors == null) {
                theme.setScheme(activity.getResources().getIntArray(R.array.default_light));

            } else {
                theme.setScheme(colors);

            }

            // Builds a single-selection directory chooser with a memory bar that resumes its
            // previous session; both listeners below receive this activity.
            StorageChooser f = new StorageChooser.Builder().withActivity(activity).withFragmentManager(activity.getFragmentManager()).withMemoryBar(true).shouldResumeSession(true).setType(StorageChooser.DIRECTORY_CHOOSER).disableMultiSelect().setTheme(theme).build();
            f.setOnSelectListener(new ThumbPathDialogListener(activity));
            f.show();
            f.setOnCancelListener(new RestartActionListener(activity));
        }
    }

    /**
     * Prepares text for the speech engine and speaks it, dropping anything still queued. The text
     * is uppercased and padded with a space on each side, so that whole-word patterns such as " IP
     * " also match at the very start and end. The user replacements stored as a JSON list under
     * allSpeechPrompts are applied first. Then come the fixed respellings, and finally the text is
     * lowercased and a pause is put between two digits separated by a space.
     */
    public final void speakText(String stringParameter) {

        String spokenWord = " " + stringParameter.toUpperCase() + " ";
        List<String> stringList = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Gson jsonHelper = new Gson();
        // StringListTypeToken supplies the generic list type for Gson; an unset preference gives
        // "[]" and so an empty list with nothing replaced.
        ArrayList<String> speechRecordsList = (ArrayList<String>) jsonHelper.fromJson(prefs.getString("allSpeechPrompts", "[]"), new StringListTypeToken(this).getType());

        for (int j = 0; j < speechRecordsList.size(); j++) {

            String speechReplacement = speechRecordsList.get(j);

            // Entries take the form heard/spoken, for instance "mtr/meter". Only entries that
            // contain a slash and are longer than three characters are used. Every match of the
            // uppercased left side is replaced with the uppercased right side, so MTR becomes
            // METER. replaceAll treats the left side as a regular expression, so a dot in it
            // matches any character.
            if (!speechReplacement.equals("") && speechReplacement.contains("/") && speechReplacement.length() > 3) {
                String[] parts = speechReplacement.split("/");
                String instead = parts[0];
                String speak = parts[1];
                spokenWord = spokenWord.replaceAll(instead.toUpperCase(), speak.toUpperCase());
            }
        }

        // The user replacements run even when speech is off; with no engine the method returns
        // here without speaking.
        if (textToSpeech == null) {
            return;
        }

        // Stopping first cuts the previous announcement off at once, so quick tab changes speak
        // only the latest name.
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }

        // spell out names the speech engine mispronounces
        spokenWord = spokenWord.replace("COMELIT", "COMM LIT ");
        spokenWord = spokenWord.replace("HOCHIKI", "HOE CHEEKY ");
        spokenWord = spokenWord.replace("TYNETEC", "TYNE TECH ");
        spokenWord = spokenWord.replace("MHZ", "MEGAHERTZ ");
        // The space-bounded patterns match only whole words: " IP " changes the word IP but not
        // IPS or ZIP, which the padding added at the start makes possible at the edges too.
        spokenWord = spokenWord.replace(" IP ", " I P ");
        spokenWord = spokenWord.replace(" RS ", " R S ");
        spokenWord = spokenWord.replace(" PABX", " P A B X ");
        spokenWord = spokenWord.replace(" PBX", " P B X ");

        // The pattern takes a digit, one space and another digit. "zone 1 2" becomes "zone 1...2",
        // but "1 2 3" becomes "1...2 3" because the 2 is used up by the first match. QUEUE_FLUSH
        // drops anything still waiting to be spoken.
        textToSpeech.speak(spokenWord.toLowerCase().replaceAll("(\\d)\\s(\\d)", "$1...$2"), TextToSpeech.QUEUE_FLUSH, null, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            // getEncodedPath keeps percent escapes, so a folder name containing a space is stored
            // with %20 rather than a space.
            thumbPath = data.getData().getEncodedPath();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Once thumbpath is saved the first-run prompt in onCreate no longer appears. Setting
            // just_installed to 0 lets the next onCreate restore tabs, and clearing restart stops
            // onResume offering a restart.
            editor.putString("thumbpath", thumbPath);
            editor.putString("restart", "");
            editor.putString("just_installed", "0");
            editor.commit();

            Toast.makeText(MainActivity.instance, "Thumbpath " + thumbPath, Toast.LENGTH_SHORT).show();

        }

        // voice commands
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // EXTRA_RESULTS lists the recogniser's alternatives, best first. The discipline match
            // below tests only the first alternative, but the command words are checked in every
            // alternative, so two alternatives that both contain search start two searches.
            ArrayList<String> thingsYouSaid = (ArrayList<String>) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String speechPromptText = thingsYouSaid.get(0).toUpperCase();
            int disciplineNumber = -1;
            int disciplineIndex = -1;
            for (String commands_phrase : thingsYouSaid) {
                if (commands_phrase.contains("reset") || commands_phrase.contains("reset")) {
                }
                if (commands_phrase.contains("initialise") || commands_phrase.contains("initialise")) {
                }
                // For scroll to, disciplineIndex counts only non-empty discipline names, the same
                // names onCreate turns into tabs, so it equals the tab position. With disciplines
                // Fire, an empty record and CCTV, "scroll to cctv" matches CCTV at index 1 and
                // selects the second tab. Names are also tried with their spaces removed, and when
                // several match, the last one wins.
                if (commands_phrase.contains("scroll to")) {

                    EngineerDbHelper db = new EngineerDbHelper(this);

                    List<ItemRecord> disciplines = db.listDisciplines();
                    db.close();
                    for (ItemRecord item : disciplines) {
                        String name = item.name;

                        if (!name.equals("")) {
                            disciplineIndex++;
                            if (speechPromptText.contains(name.toUpperCase()) || speechPromptText.contains(name.replace(" ", "").toUpperCase())) {

                                disciplineNumber = disciplineIndex;
                            }
                        }
                    }
                    if (disciplineNumber > -1) {
                        // Passing true moves the indicator along with the selection; the company
                        // and product bars are then scrolled back to their start.
                        mainTabLayout.selectTab(mainTabLayout.getTabAt(disciplineNumber), true);
                        middleTabs.scrollTo(0, 0);
                        productTabs.scrollTo(0, 0);
                    }
                }
                // Any phrase with search for also contains search, and find is accepted as well.
                // Only "search for" and then "search" are cut out, so "search for panel" gives the
                // keyword " panel" while "find panel" is passed on whole as "find panel".
                if (commands_phrase.contains("search for") || commands_phrase.contains("search") || commands_phrase.contains("find")) {
                    String search1 = commands_phrase.replace("search for", "");
                    String search = search1.replace("search", "");
                    speakText("Searching for " + search);
                    Intent intent = new Intent(this, keywordSearch.class);
                    intent.putExtra("mainTabText", mainTabName);
                    intent.putExtra("middleTabText", middleTabName);
                    intent.putExtra("productTabText", productTabName);
                    intent.putExtra("keyword", search);
                    // NO_HISTORY means the search screen is not kept once the user leaves it; the
                    // same pair of flags is used by most launches from this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                if (commands_phrase.contains("help")) {
                    speakText("If you wish to scroll to a discipline say scroll to discipline name, if you wish to search for a keyword say search for keyword...  This app was written by jordan aka the gadget guru on linkedin copyright 2020.");
                }
            }
        }
    }

    // on create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the whole screen in one pass: theme and layout, analytics and the internet check,
        // permissions and ads, result launchers, the three pagers, colours and fonts, the
        // orientation lock, speech, the first-run storage prompt, the page listeners, then the
        // bars from the database and the restoring of the previous selection. Later steps depend
        // on earlier ones: the listeners and bar filling read the font sizes and hideIcons set
        // above, and the bars must be filled before the delayed reselection runs.
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout takes its attributes.
        setTheme(R.style.MainTheme);
        setContentView(R.layout.activity_main);
        // immersive
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                                                                  @Override
                                                                                  public void onSystemUiVisibilityChange(int visibility) {
                                                                                      // re-enter immersive mode once the status bar is shown again
                                                                                      if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                                                                          MainActivity.this.getWindow().getDecorView().setSystemUiVisibility(
                                                                                                  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                                                                      }
                                                                                  }

                                                                              }

        );
        // Logs one main_activity_ready event on each creation of the activity.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("main_activity_ready", null);
        // check for internet
        if (hasInternet() == false) {
            // The dialog is shown without blocking, so onCreate carries on building the screen. It
            // cannot be cancelled with Back or an outside tap; only its OK button, which finishes
            // the activity, closes it.
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            // set title
            alertDialog.setTitle("Internet Required");
            // set dialog message
            alertDialog.setCancelable(false);
            alertDialog.setMessage("This free release of the Engineer Wizard App requires internet access, the app will now exit");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            });
            alertDialog.show();
        }

        // GET THE PREFS
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // PERMISSIONS TO ACCESS SD CARD ETC.
        Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA).withListener(new StoragePermissionListener(MainActivity.this)).check();

        //LOAD ADS

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // An ad request is built and loaded into the adView on every creation.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mAdView.loadAd(adRequestBuilder.build());

        registerForActivityResult(new ActivityResultContracts.GetContent(), UriLogger.instance);
        // Result launchers must be registered before the activity reaches STARTED, which is why
        // this happens in onCreate. requestStorageAccess, reached from the first-run dialog,
        // launches this one, and ThumbPathResultListener receives its result.
        storageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ThumbPathResultListener(this));

        // TABS SETUP
        mainTabLayout = (TabLayout) findViewById(R.id.mainTabs);
        middleTabs = (TabLayout) findViewById(R.id.middleTabs);
        productTabs = (TabLayout) findViewById(R.id.producttabs);
        mainPager = (ViewPager) findViewById(R.id.mainview_pager);
        middlePager = (ViewPager) findViewById(R.id.middleview_pager);
        productPager = (ViewPager) findViewById(R.id.productsview_pager);

        // All three adapters share this activity and the support fragment manager.
        mainAdapter = new TabPagerAdapter(MainActivity.this, getSupportFragmentManager());
        middleAdapter = new TabPagerAdapter(MainActivity.this, getSupportFragmentManager());
        productAdapter = new TabPagerAdapter(MainActivity.this, getSupportFragmentManager());

        //populate the tabs
        this.runOnUiThread(new Runnable() {
            // onCreate already runs on the main thread, and runOnUiThread runs its action at once
            // when called from that thread, so the main pager is ready before the lines below,
            // just as if this code were inline.
            public void run() {
                mainPager.setAdapter(mainAdapter);
                // An offscreen page limit of 1 keeps one page on each side of the current page
                // alive.
                mainPager.setOffscreenPageLimit(1);
                mainTabLayout.setupWithViewPager(mainPager);
            }
        });

        middlePager.setAdapter(middleAdapter);
        middlePager.setOffscreenPageLimit(1);
        // setupWithViewPager links each bar to its pager, so selecting a tab changes the page and
        // fires the page listeners set below. The tabs it creates from the adapter are cleared
        // later and replaced by custom tabs.
        middleTabs.setupWithViewPager(middlePager);


        productPager.setAdapter(productAdapter);
        productPager.setOffscreenPageLimit(1);
        productTabs.setupWithViewPager(productPager);

        final SharedPreferences.Editor editor1 = prefs.edit();
        editor1.putBoolean("thumbnail_return", true);
        editor1.commit();

        final SharedPreferences.Editor editor = prefs.edit();

        //PREFERENCES
        editor.putString("restart", "");

        // default_colours is a one-shot request. When true, the stored colour, shade and
        // tab-colour keys are removed so the getInt defaults below apply, PDF antialiasing is
        // turned off, and the flag is cleared so the reset happens only once.
        Boolean defaultColours = prefs.getBoolean("default_colours", false);

        hideIcons = prefs.getBoolean("hide_icons", false);
        syncNotes = prefs.getBoolean("sync_notes", false);
        syncFiles = prefs.getBoolean("sync_files", false);
        if (defaultColours) {
            prefs.edit().remove("toolbar_color").commit();
            prefs.edit().remove("discipline_bar_color").commit();
            prefs.edit().remove("manufacturer_bar_color").commit();
            prefs.edit().remove("product_bar_color").commit();
            prefs.edit().remove("background_shade").commit();
            prefs.edit().remove("selected_tab_color").commit();
            prefs.edit().putBoolean("default_colours", false).commit();
            prefs.edit().putBoolean("antialiasingPDF", false).commit();
            prefs.edit().remove("background_start_shade").commit();
            prefs.edit().remove("background_end_shade").commit();
        }
        // The cleared restart flag and an empty synced_files value are committed together here.
        // onResume therefore offers a restart only if restart is set to 1 after this point.
        editor.putString("synced_files", "");
        editor.commit();

        // product page background gradient
        int backgroundStartColor = prefs.getInt("background_start_shade", -12993025);
        int backgroundEndColor = prefs.getInt("background_end_shade", -12993025);
        String orientationPreference = prefs.getString("background_orientation", "1");
        int shadeOrientation = Integer.valueOf(orientationPreference);
        GradientDrawable productPageColourBackground = null;

        if (shadeOrientation == 1) {
            productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{backgroundStartColor, backgroundEndColor});
        }

        if (shadeOrientation == 2) {
            productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{backgroundStartColor, backgroundEndColor});
        }
        if (shadeOrientation == 3) {
            productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{backgroundStartColor, backgroundEndColor});
        }
        if (shadeOrientation == 4) {
            productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{backgroundStartColor, backgroundEndColor});
        }

        productPageColourBackground.setCornerRadius(0f);
        productPager.setBackground(productPageColourBackground);

        FirebaseApp.initializeApp(MainActivity.this);


        //GET EXTRAS
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int orientation = bundle.getInt("orientation");
            int shownManualPosition = bundle.getInt("showManualPosition", 0);
            String shownManualPositionText = String.valueOf(shownManualPosition);
        }


        //tab background
        int stored_Selected_Tab_Color = prefs.getInt("selected_tab_color", Color.argb(80, 255, 255, 255));
        String convertedColorSelectedTabText = AppUtils.colorToHex(stored_Selected_Tab_Color);
        int SelectedColorInt = Color.parseColor(convertedColorSelectedTabText);
        mainTabLayout.setSelectedTabIndicatorColor(SelectedColorInt);
        middleTabs.setSelectedTabIndicatorColor(SelectedColorInt);
        productTabs.setSelectedTabIndicatorColor(SelectedColorInt);

        // ViewPump.init sets the global ViewPump configuration. With the Calligraphy interceptor,
        // views inflated through the context wrapped in attachBaseContext use the font_name file
        // as their default font, and the fontPath attribute can override it for a single view.
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();

        //Font path
        CalligraphyConfig.Builder builderObject = new CalligraphyConfig.Builder();
        CalligraphyConfig calligraphyConfig = builderObject.setDefaultFontPath(prefs.getString("font_name", "")).setFontAttrId(R.attr.fontPath).build();
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(calligraphyConfig));
        ViewPump.init(viewPumpBuilder.build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View viewFull = (View) findViewById(R.id.allTabsBackground);

        //set the colours from prefs
        Boolean customTheme = prefs.getBoolean("custom_theme", false);


        // Font sizes are stored as strings and parsed here; a value that is not an integer makes
        // parseInt throw and ends onCreate. With the default 25, tab text auto-sizes between 1 and
        // 25 dp in steps of 1, because the last argument, 1, is TypedValue.COMPLEX_UNIT_DIP.
        String disciplineFontPrefText = prefs.getString("discipline_font_size", "25");
        int disciplineFontPref = Integer.parseInt(disciplineFontPrefText);
        String companyFontPrefText = prefs.getString("company_font_size", "25");
        companyFontSize = Integer.parseInt(companyFontPrefText);
        String productFontPrefText = prefs.getString("product_font_size", "25");
        productFontSize = Integer.parseInt(productFontPrefText);

        // Without custom_theme, the toolbar, the three bars and the full background take their
        // colours from preferences, with built-in defaults when unset. Each view's alpha is raised
        // to at least 0.2 so that a nearly transparent view stays visible. The product bar colour
        // also serves as the full background colour.
        if (customTheme == false) {

            toolbar.setBackgroundColor(Color.parseColor(AppUtils.colorToHex(prefs.getInt("toolbar_color", -13930852))));
            float toolbarAlpha = toolbar.getAlpha();


            if (toolbarAlpha < 0.2) {
                toolbar.setAlpha((float) 0.2);
            }

            int discipline_bar_color = prefs.getInt("discipline_bar_color", -13468744);
            //convert the colour to hex and set the background using hex value of TAB COLOUR
            String convertedColorTabText = AppUtils.colorToHex(discipline_bar_color);
            mainTabLayout.setBackgroundColor(Color.parseColor(convertedColorTabText));

            //check if it would be visible once the background is semi transparent...
            if (mainTabLayout.getAlpha() < 0.2) {
                mainTabLayout.setAlpha((float) 0.2);
            }

            int manufacturer_bar_color = prefs.getInt("manufacturer_bar_color", -11492923);
            String convertedColorManufacturerText = AppUtils.colorToHex(manufacturer_bar_color);
            middleTabs.setBackgroundColor(Color.parseColor(convertedColorManufacturerText));

            if (middleTabs.getAlpha() < 0.2) {
                middleTabs.setAlpha((float) 0.2);
            }

            int product_bar_color = prefs.getInt("product_bar_color", -12993025);
            String convertedColorProductText = AppUtils.colorToHex(product_bar_color);
            productTabs.setBackgroundColor(Color.parseColor(convertedColorProductText));

            if (productTabs.getAlpha() < 0.2) {
                productTabs.setAlpha((float) 0.2);
            }


            viewFull.setBackgroundColor(Color.parseColor(convertedColorProductText));

            if (viewFull.getAlpha() < 0.2) {
                viewFull.setAlpha((float) 0.2);
            }

        } else {

            //set the custom theme
            int pref_theme = Integer.parseInt(prefs.getString("theme_name", "0"));


            if (pref_theme == 0) {

                selectedTabColour = "#BC0000";
                disciplineBarColour = "#F04A4E";
                manufacturerBarColour = "#FF8394";
                productBarColour = "#FFBCD9";
                gradientStartColour = "#F04A4E";
                gradientEndColour = "#FFBCD9";
                toolbarColour = "#FF8394";
                backgroundColour = "#F04A4E";
            }

            if (pref_theme == 1) {

                selectedTabColour = "#7D008E";
                disciplineBarColour = "#D200DD";
                manufacturerBarColour = "#AE00BB";
                productBarColour = "#620076";
                gradientStartColour = "#DE00E8";
                gradientEndColour = "#68007B";
                toolbarColour = "#AE00BB";
                backgroundColour = "#DE00E8";
            }

            if (pref_theme == 2) {

                selectedTabColour = "#0082FF";
                disciplineBarColour = "#0082FF";
                manufacturerBarColour = "#0067DF";
                productBarColour = "#004DBF";
                gradientStartColour = "#0067DF";
                gradientEndColour = "#000000";
                toolbarColour = "#002183";
                backgroundColour = "#0036A1";
            }
            if (pref_theme == 3) {

                selectedTabColour = "#1D3461";
                disciplineBarColour = "#1F487E";
                manufacturerBarColour = "#376996";
                productBarColour = "#6290C8";
                gradientStartColour = "#376996";
                gradientEndColour = "#000000";
                toolbarColour = "#829CBC";
                backgroundColour = "#829CBA";
            }
            if (pref_theme == 4) {

                selectedTabColour = "#F4AC32";
                disciplineBarColour = "#F3B700";
                manufacturerBarColour = "#FFD131";
                productBarColour = "#FACC6B";
                gradientStartColour = "#FFD289";
                gradientEndColour = "#000000";
                toolbarColour = "#FFD131";
                backgroundColour = "#FACC6B";
            }
            if (pref_theme == 5) {

                selectedTabColour = "#F63E02";
                disciplineBarColour = "#FF6201";
                manufacturerBarColour = "#E57C04";
                productBarColour = "#FAA300";
                gradientStartColour = "#F3B700";
                gradientEndColour = "#FF6201";
                toolbarColour = "#E57C04";
                backgroundColour = "#FAA300";
            }
            if (pref_theme == 6) {

                selectedTabColour = "#2C1A1D";
                disciplineBarColour = "#6C534E";
                manufacturerBarColour = "#A67F8E";
                productBarColour = "#C89FA3";
                gradientStartColour = "#DBB3B1";
                gradientEndColour = "#2C1A1D";
                toolbarColour = "#C89FA3";
                backgroundColour = "#C99FA3";
            }

            if (pref_theme == 7) {

                selectedTabColour = "#91171f";
                disciplineBarColour = "#421820";
                manufacturerBarColour = "#ba1f33";
                productBarColour = "#cd5d67";
                gradientStartColour = "#410b13";
                gradientEndColour = "#ba1f33";
                toolbarColour = "#cf5d67";
                backgroundColour = "#Cd5d67";
            }

            if (pref_theme == 8) {


                selectedTabColour = "#ee0000";
                disciplineBarColour = "#ee6352";
                manufacturerBarColour = "#ff6f59";
                productBarColour = "#ff6f10";

                gradientStartColour = "#d65108";
                gradientEndColour = "#fe9920";

                toolbarColour = "#fa7921";
                backgroundColour = "#ff6f10";

            }
            if (pref_theme == 9) {


                selectedTabColour = "#8aaa79";
                disciplineBarColour = "#474a2c";
                manufacturerBarColour = "#636940";
                productBarColour = "#9bdeac";

                gradientStartColour = "#9bdeac";
                gradientEndColour = "#9bdeac";

                toolbarColour = "#b4e7ce";
                backgroundColour = "#9bdeac";

            }

            // The preset toolbar colour is also saved as toolbar_color, so the partial reload in
            // the options menu shows the preset toolbar. So does the stored-colours path if
            // custom_theme is later turned off.
            int toolbarColourInt = Color.parseColor(toolbarColour);
            editor.putInt("toolbar_color", toolbarColourInt);
            editor.commit();

            mainTabLayout.setSelectedTabIndicatorColor(Color.parseColor(selectedTabColour));
            middleTabs.setSelectedTabIndicatorColor(Color.parseColor(selectedTabColour));
            productTabs.setSelectedTabIndicatorColor(Color.parseColor(selectedTabColour));
            mainTabLayout.setBackgroundColor(Color.parseColor(disciplineBarColour));
            middleTabs.setBackgroundColor(Color.parseColor(manufacturerBarColour));
            productTabs.setBackgroundColor(Color.parseColor(productBarColour));
            toolbar.setBackgroundColor(Color.parseColor(toolbarColour));
            viewFull.setBackgroundColor(Color.parseColor(backgroundColour));


            // The product page gradient is rebuilt from the preset's two colours with the same
            // orientation rule. It replaces the one built from the stored shades above.
            productPageColourBackground = null;
            int[] colorsGradient = new int[]{Color.parseColor(gradientStartColour), Color.parseColor(gradientEndColour)};

            if (shadeOrientation == 1) {
                productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsGradient);
            }

            if (shadeOrientation == 2) {
                productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorsGradient);
            }
            if (shadeOrientation == 3) {
                productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsGradient);
            }
            if (shadeOrientation == 4) {
                productPageColourBackground = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colorsGradient);
            }
            productPageColourBackground.setCornerRadius(0f);
            productPager.setBackground(productPageColourBackground);
        }
        // The toolbar becomes the support action bar, which the getSupportActionBar calls below
        // then configure.
        setSupportActionBar(toolbar);
        // FLAG_FULLSCREEN hides the status bar for this window, alongside the immersive flags set
        // by the visibility listener.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The static handle is published only after layout, colours and toolbar are in place.
        instance = this;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // a fifth of the screen width
        int percentageWidthSmall = (displayMetrics.widthPixels / 5);

        // Shows the up arrow on the toolbar and hides its title text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // lock devices with a diagonal under 8 inches to portrait
        WindowManager mgr = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        mgr.getDefaultDisplay().getMetrics(metrics);
        float wi = metrics.widthPixels / metrics.xdpi;
        float hi = metrics.heightPixels / metrics.ydpi;
        // Width and height in inches are pixels divided by the physical dots per inch. A 1080 by
        // 1920 screen at 420 dpi both ways gives about 2.57 by 4.57 inches and a diagonal near
        // 5.24, so it is locked to portrait. A 1600 by 2560 screen at 240 dpi gives about 12.6
        // inches and keeps rotating.
        double diagonalInches = Math.sqrt(Math.pow(hi, 2.0) + Math.pow(wi, 2.0));

        boolean isTablet = (diagonalInches >= 8);

        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        //SPEECH

        String voicePreference = prefs.getString("voice_pref", null);
        speechEnabled = prefs.getBoolean("speech_enabled", true);
        // With double_speed_voice true the speech rate is 2.0, twice normal; otherwise it is 1.0.
        final boolean doubleSpeed = prefs.getBoolean("double_speed_voice", false);

        // The TTS data check is started with request code 0, the same code the voice button uses.
        // Its answer comes back through onActivityResult, whose voice branch acts only on
        // RESULT_OK.
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, 0);

        if (speechEnabled) {

            // The engine is built on the application context and only when speech is enabled. Its
            // OnInitListener runs later, once the engine has bound, which is why rate and language
            // are set there rather than here.
            Context anyContext = getApplicationContext();

            TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {

                    if (doubleSpeed) {
                        textToSpeech.setSpeechRate(2.0f);
                    } else {
                        textToSpeech.setSpeechRate(1.0f);
                    }

                    try {

                        if (voicePreference.equals("def") || voicePreference.isEmpty()) {
                            textToSpeech.setLanguage(Locale.getDefault());
                        }
                        if (voicePreference.equals("us")) {
                            textToSpeech.setLanguage(Locale.US);
                        }
                        if (voicePreference.equals("uk")) {
                            textToSpeech.setLanguage(Locale.UK);
                        }


                    } catch (Exception e) {
                        textToSpeech.setLanguage(Locale.getDefault());
                    }

                }
            };
            textToSpeech = new TextToSpeech(anyContext, onInitListener);
        }


        // On a fresh install thumbpath is absent and thumbPath is null; the three credentials fall
        // back to the string 0.
        thumbPath = prefs.getString("thumbpath", null);
        BUSINESS_ID = prefs.getString("business_id", "0");
        APP_ID = prefs.getString("app_id", "0");
        APP_PASSWORD = prefs.getString("app_password", "0");

        // The storage prompt appears only when no folder is saved and just_installed is 0. It
        // cannot be dismissed with Back or an outside tap, and its OK button runs
        // requestStorageAccess. Once thumbpath is saved, this prompt no longer appears.
        if (thumbPath == null && prefs.getString("just_installed", "").equals("0")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thumbnail Store");
            builder.setIcon(R.drawable.button_info);
            builder.setMessage("Important:\n\nPlease select the drive where you wish to store your data.\n\nSelect your largest compacity drive, normally this is an external storage drive such as an SDCard, unless you have a device with a large internal storage capacity.").setCancelable(false).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    requestStorageAccess(MainActivity.this);
                }
            });
            thumbnailDialog = builder.create();
            thumbnailDialog.show();
            thumbnailDialog.setCancelable(false);
            thumbnailDialog.setCanceledOnTouchOutside(false);
        }

        String packageName = getPackageName();


        // A drag on the product pager is turned into a cancel. The event is rewritten to
        // ACTION_CANCEL and passed through this handler once more, which now does nothing.
        // Returning false then hands the rewritten event to the pager's own touch handling, which
        // sees a cancel in place of each move.
        productPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    onTouch(v, event);
                }

                return false;
            }
        });

        productPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public Boolean firstTimeRun = true;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The first callback that reports position offset 0 and pixel offset 0 runs onPageSelected(0),
                // the handler below that announces the product, exactly once. After that,
                // firstTimeRun stays false and this callback does nothing.
                if (firstTimeRun == true && v == 0 && i1 == 0) {
                    onPageSelected(0);
                    firstTimeRun = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                // Whatever page is reported, the names are read from the selected tab of each bar.
                // If a bar has no selection or its tab has no custom view, the lookup throws and
                // the exception is dropped, and the names keep their earlier values.
                if (i >= -1) {
                    try {
                        {
                            TextView tvp = mainTabLayout.getTabAt(mainTabLayout.getSelectedTabPosition()).getCustomView().findViewById(R.id.tabItem);
                            mainTabName = tvp.getText().toString();
                            tvp = middleTabs.getTabAt(middleTabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.tabItem);
                            middleTabName = tvp.getText().toString();
                            tvp = productTabs.getTabAt(productTabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.tabItem);

                            productTabName = tvp.getText().toString();
                            if (speechEnabled) speakText(productTabName.toLowerCase());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

        });


        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                // mainTabName is updated first because listProducts below takes it as the
                // discipline.
                TextView tvp = mainTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tabItem);
                mainTabName = tvp.getText().toString();


                if (i >= -1) {

                    String mainText = null;

                    EngineerDbHelper engineerDbHelper = new EngineerDbHelper(MainActivity.this);

                    TextView mTabName = mainTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tabItem);
                    mainText = mTabName.getText().toString();
                    // Company names come from each record's hash field. The middle and product
                    // bars are cleared and the middle bar rebuilt, and the first company becomes
                    // currentCompanyName so that its products can be listed.
                    List<ItemRecord> companyList = engineerDbHelper.listCompanies(mTabName.getText().toString());

                    engineerDbHelper.close();
                    middleTabs.removeAllTabs();
                    productTabs.removeAllTabs();
                    int companyIndex = 0;
                    for (ItemRecord item : companyList) {
                        String name = item.hash;
                        if (!name.equals("")) {
                            middleTabs.addTab(middleTabs.newTab());
                            middleTabs.getTabAt(companyIndex).setCustomView(R.layout.company_custom_tab);
                            TextView tv = middleTabs.getTabAt(companyIndex).getCustomView().findViewById(R.id.tabItem);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, companyFontSize, 1, 1);
                            tv.setText(name);
                            ImageView imageView = middleTabs.getTabAt(companyIndex).getCustomView().findViewById(R.id.tabDisciplineImage);
                            if (hideIcons) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                            if (companyIndex == 0) {
                                currentCompanyName = name;
                            }
                        }
                        companyIndex++;
                    }
                    // Expects at least one company: with an empty list getTabAt(0) is null, and
                    // the dereference throws outside any try.
                    tvp = middleTabs.getTabAt(0).getCustomView().findViewById(R.id.tabItem);  //get the first tab
                    middleTabName = tvp.getText().toString();

                    middleTabs.scrollTo(0, 0);
                    productTabs.scrollTo(0, 0);

                    // PRODUCT

                    productTabs.removeAllTabs();

                    // Products are listed for the first company of the new discipline, and the
                    // first product's name becomes productTabName.
                    List<ItemRecord> productList = engineerDbHelper.listProducts(currentCompanyName, mainTabName);
                    engineerDbHelper.close();
                    int productCountIndex = 0;

                    for (ItemRecord item : productList) {
                        String name = item.tabGroup;
                        if (!name.equals("")) {
                            productTabs.addTab(productTabs.newTab());
                            productTabs.getTabAt(productCountIndex).setCustomView(R.layout.product_custom_tab);
                            TextView tv = productTabs.getTabAt(productCountIndex).getCustomView().findViewById(R.id.tabItem);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, productFontSize, 1, 1);
                            tv.setText(name);
                            ImageView imageView = productTabs.getTabAt(productCountIndex).getCustomView().findViewById(R.id.tabDisciplineImage);
                            if (hideIcons) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                            if (productCountIndex == 0) {
                                productTabName = name;
                            }
                        }
                        productCountIndex++;
                    }
                    // The discipline name is spoken last, after both lower bars are rebuilt; any
                    // failure while speaking is ignored.
                    try {
                        if (speechEnabled) {
                            speakText(mainText.toLowerCase());
                        }
                    } catch (Exception ignored) {

                    }
                }
            }

        });

        middlePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // get the name of the selected company (middleTab) then enumerate through getting all the related products
                try {
                    // The company comes from the tab at the selected position. If that tab or its
                    // view is missing, the stack trace is printed and the previous company is
                    // kept, and its products are listed below.
                    TextView tvp = middleTabs.getTabAt(i).getCustomView().findViewById(R.id.tabItem);
                    currentCompanyName = tvp.getText().toString();

                    middleTabName = currentCompanyName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // speak the new company.
                try {
                    if (speechEnabled) {
                        speakText(currentCompanyName.toLowerCase());
                    }
                } catch (Exception ignored) {
                }

                // The product bar is rebuilt for the chosen company under the current discipline.
                if (i > -1) {
                    EngineerDbHelper engineerDbHelper = new EngineerDbHelper(MainActivity.this);
                    List<ItemRecord> productList = engineerDbHelper.listProducts(currentCompanyName, mainTabName);
                    productTabs.removeAllTabs();
                    engineerDbHelper.close();
                    int productCountIndex = 0;
                    for (ItemRecord item : productList) {
                        String name = item.tabGroup;
                        if (!name.equals("")) {
                            productTabs.addTab(productTabs.newTab());
                            productTabs.getTabAt(productCountIndex).setCustomView(R.layout.product_custom_tab);
                            TextView tv = productTabs.getTabAt(productCountIndex).getCustomView().findViewById(R.id.tabItem);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, productFontSize, 1, 1);
                            tv.setText(name);
                            ImageView imageView = productTabs.getTabAt(productCountIndex).getCustomView().findViewById(R.id.tabDisciplineImage);
                            if (hideIcons) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }
                        productCountIndex++;
                        // productTabName is read from the first tab on each pass, so after the
                        // loop it holds the first product's name.
                        TextView tvp = productTabs.getTabAt(0).getCustomView().findViewById(R.id.tabItem);  //get the first tab
                        productTabName = tvp.getText().toString();
                    }
                }
            }
        });

// The microphone button starts free-form speech recognition with request code 0; the recognised
// phrases come back to the voice-command branch of onActivityResult.
FloatingActionButton fabButton = (FloatingActionButton)

    findViewById(R.id.fab);

fabButton.setOnClickListener(new

    View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Intent myIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            myIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(myIntent, 0); //0 is request code
        }
    });

boolean locationPermissionEnabled = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if(locationPermissionEnabled==false)

    {
        int locationAccessPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    // fill the discipline, company and product bars on loading

    mainTabLayout.removeAllTabs();
        // Together with the line above, this empties all three bars, so only the custom tabs built
        // from the database below remain.
        middleTabs.removeAllTabs();
        productTabs.removeAllTabs();

        // DISCIPLINE

        EngineerDbHelper disciplineDb = new

    EngineerDbHelper(MainActivity.this);
    // Each record is handled in its own try, so a bad record is printed and skipped without
    // stopping the rest. The first record's name, even an empty one, becomes defaultDisciplineName
    // and decides which companies are listed next. Discipline tabs use disciplineFontPref as their
    // largest text size.
    List<ItemRecord> disciplineList = disciplineDb.listDisciplines();

        disciplineDb.close();
        int disciplineIndex = 0;
                for(ItemRecord item :disciplineList)

    {
        try {
            String name = item.name;
            if (!name.equals("")) {
                mainTabLayout.addTab(mainTabLayout.newTab());
                mainTabLayout.getTabAt(disciplineIndex).setCustomView(R.layout.discipline_custom_tab);
                TextView tv = mainTabLayout.getTabAt(disciplineIndex).getCustomView().findViewById(R.id.tabItem);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, disciplineFontPref, 1, 1);
                tv.setText(name);
                ImageView imageView = mainTabLayout.getTabAt(disciplineIndex).getCustomView().findViewById(R.id.tabDisciplineImage);
                if (hideIcons) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
            if (disciplineIndex == 0)
                defaultDisciplineName = name;
            disciplineIndex++;
        } catch (
                Exception e)

        {
            e.printStackTrace();
        }

    }

    // COMPANY

    List<ItemRecord> companyList = disciplineDb.listCompanies(defaultDisciplineName);
        disciplineDb.close();
        // The companies for the first discipline fill the middle bar, and the first becomes
        // defaultCompanyName; as in the live listener, the names come from the hash field.
        int companyIndex = 0;
                for(ItemRecord item :companyList)

    {
        try {
            String name = item.hash;
            if (!name.equals("")) {
                middleTabs.addTab(middleTabs.newTab());
                middleTabs.getTabAt(companyIndex).setCustomView(R.layout.company_custom_tab);
                TextView tv = middleTabs.getTabAt(companyIndex).getCustomView().findViewById(R.id.tabItem);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, companyFontSize, 1, 1);
                tv.setText(name);
                ImageView imageView = middleTabs.getTabAt(companyIndex).getCustomView().findViewById(R.id.tabDisciplineImage);
                if (hideIcons) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
            if (companyIndex == 0)
                defaultCompanyName = name;
            companyIndex++;
        } catch (
                Exception e)

        {
            e.printStackTrace();
        }

    }

    // PRODUCT

    List<ItemRecord> productList = disciplineDb.listProducts(defaultCompanyName, defaultDisciplineName);

        disciplineDb.close();
        // The products for that first company and discipline fill the product bar; the arguments
        // go company first, then discipline, as in the listener calls.
        int productIndex = 0;
                for(ItemRecord item :productList)

    {
        try {
            String name = item.tabGroup;
            if (!name.equals("")) {
                productTabs.addTab(productTabs.newTab());
                productTabs.getTabAt(productIndex).setCustomView(R.layout.product_custom_tab);
                TextView tv = productTabs.getTabAt(productIndex).getCustomView().findViewById(R.id.tabItem);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, productFontSize, 1, 1);
                tv.setText(name);
                ImageView imageView = productTabs.getTabAt(productIndex).getCustomView().findViewById(R.id.tabDisciplineImage);
                if (hideIcons) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
            productIndex++;
        } catch (
                Exception e)

        {
            e.printStackTrace();
        }

    }

                // An empty product bar means no menu has been set up, and the welcome dialog sends
                // the user to AddDiscipline. onResume makes the same check on every resume,
                // including the one that follows this onCreate.
                if(productTabs.getTabCount() == 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Welcome to the Engineer Wizard");
                    builder.setMessage("You have no menu system configured\n\nPlease press Ok to proceed to the menu configuration page where you can start to configure your menu.\n\n");
                    builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainActivity.this, AddDiscipline.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

    // Unless just_installed is 1, the previous selection saved in AppState is restored. The nested
    // posts select the discipline tab about 5 ms after this, the company tab about 10 ms after and
    // the product tab about 15 ms after. So each lower bar is selected after the bar above it, in
    // a separate message turn. A saved index of -1, from a bar with no selection, or one past the
    // end gives a null tab, and the exception is printed.
    if(prefs.

    getString("just_installed","").

    equals("1")==false&&mainTabLayout.

    getTabCount()>-1)

    {
        // reselect the tabs that were active before leaving the menu
        final Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Handler handler3 = new Handler();
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mainTabLayout.getTabAt(AppState.mainTabIndex).select();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        final Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    middleTabs.getTabAt(AppState.middleTabIndex).select();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 5);
                        final Handler handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    productTabs.getTabAt(AppState.productTabIndex).select();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 10);
                    }
                }, 5);
            }
        }, 0);
    }

    // Enter in the search box opens keywordSearch for the trimmed text, but only once at least two
    // characters are typed. With shorter input the listener returns false, so the key is handled
    // normally.
    EditText searchKeyword = (EditText) findViewById(R.id.searchKeyword);
        searchKeyword.

    setOnKeyListener(new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (searchKeyword.getText().length() < 2) {
                return false;
            }
            // If the event is a key-down event on the "enter" or "done" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == EditorInfo.IME_ACTION_DONE))) {
                if (speechEnabled) {
                    textToSpeech.stop();
                    // Speaks directly rather than through speakText, so neither the user nor the
                    // fixed respellings apply to this phrase.
                    textToSpeech.speak("Searching for " + searchKeyword.getText().toString().toLowerCase(), TextToSpeech.QUEUE_FLUSH, null);
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                // Tab positions are saved before leaving so that the next onCreate can reselect
                // them.
                AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
                AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
                AppState.productTabIndex = productTabs.getSelectedTabPosition();


                Intent intent = new Intent(MainActivity.this, keywordSearch.class);
                intent.putExtra("mainTabText", mainTabName);
                intent.putExtra("middleTabText", middleTabName);
                intent.putExtra("productTabText", productTabName);
                intent.putExtra("keyword", searchKeyword.getText().toString().trim());
                // The box is reset to a single space, not emptied, after the keyword has been
                // copied into the intent.
                searchKeyword.setText(" ");

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Returning true consumes the Enter key, so the text field does not also handle
                // it.
                return true;
            }
            return false;
        }

    });
}

    //  OPTIONS MENU
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflates the mainmenu resource into the toolbar menu; returning true lets it show.
    getMenuInflater().

    inflate(R.menu.mainmenu, menu);
    return true;
}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


        /**
         * Dispatches the overflow menu: randomising and reloading the theme, restoring notes,
         * manuals and images, exporting all three, opening other screens, and starting sync. Each
         * handled item returns true, and any other id goes to the superclass.
         */
        @Override
        public boolean onOptionsItemSelected(final MenuItem item){
            // Handle item selection
            Intent i = null;
            switch (item.getItemId()) {

                case R.id.randomColour: {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle("Randomise Theme Colours");
                    dialog.setMessage("Do you want to randomise your colours?\n\nThis will remove your current settings");
                    dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Random rd = new Random();

                            final SharedPreferences.Editor editor = prefs.edit();
                            // Each colour is a random 24-bit value ORed with 0xff000000, which
                            // makes it fully opaque. Since Math.random is below 1, the product
                            // stays under 0xffffff: 0.5 gives 0x7fffff and then 0xff7fffff.
                            // nextInt(4)+1 gives orientations 1 to 4, the range onCreate accepts.
                            editor.putInt("background_start_shade", (int) (Math.random() * 0xffffff) | 0xff000000);
                            editor.putInt("background_end_shade", (int) (Math.random() * 0xffffff) | 0xff000000);
                            editor.putInt("toolbar_color", (int) (Math.random() * 0xffffff) | 0xff000000);
                            editor.putInt("discipline_bar_color", (int) (Math.random() * 0xffffff) | 0xff000000);
                            editor.putInt("manufacturer_bar_color", (int) (Math.random() * 0xffffff) | 0xff000000);
                            editor.putInt("product_bar_color", (int) (Math.random() * 0xffffff) | 0xff000000);
                            editor.putInt("selected_tab_color", (int) (Math.random() * 0xffffff) | 0xff000000);
                            editor.putString("background_orientation", String.valueOf(new Random().nextInt(4) + 1));

                            editor.commit();

                            // The activity is recreated from its own intent so that onCreate
                            // rereads the new colours. If custom_theme is on, onCreate uses a
                            // preset instead and writes its toolbar colour over the random one.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();

                    return true;
                }

                case R.id.reload_theme: {

                    // Saving the tab positions lets the recreated activity reselect them if the
                    // user chooses to restart.
                    AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
                    AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
                    AppState.productTabIndex = productTabs.getSelectedTabPosition();

                    androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                    dialog.setCancelable(false);
                    dialog.setMessage("Would you like to restart the app to update the full theme?\n\nPressing no will do do a partial theme update.");
                    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The dialog does not block, so the partial update below runs at once whatever
                    // the answer, and Yes then recreates the activity for the full theme. The
                    // partial update covers the toolbar, the three bars and the full background,
                    // but not the product gradient or the tab indicator colour.
                    dialog.create().show();


                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    toolbar.setBackgroundColor(Color.parseColor(AppUtils.colorToHex(prefs.getInt("toolbar_color", -13930852))));
                    float toolbarAlpha = toolbar.getAlpha();


                    if (toolbarAlpha < 0.2) {
                        toolbar.setAlpha((float) 0.2);
                    }

                    int discipline_bar_color = prefs.getInt("discipline_bar_color", -13468744);
                    //convert the colour to hex and set the background using hex value of TAB COLOUR
                    String convertedColorTabText = AppUtils.colorToHex(discipline_bar_color);
                    View viewDiscipline = (View) findViewById(R.id.mainTabs);
                    viewDiscipline.setBackgroundColor(Color.parseColor(convertedColorTabText));

                    //check if it would be visible once the background is semi transparent...
                    if (viewDiscipline.getAlpha() < 0.2) {
                        viewDiscipline.setAlpha((float) 0.2);
                    }

                    int manufacturer_bar_color = prefs.getInt("manufacturer_bar_color", -11492923);
                    String convertedColorManufacturerText = AppUtils.colorToHex(manufacturer_bar_color);
                    View viewManufacturer = (View) findViewById(R.id.middleTabs);
                    viewManufacturer.setBackgroundColor(Color.parseColor(convertedColorManufacturerText));

                    if (viewManufacturer.getAlpha() < 0.2) {
                        viewManufacturer.setAlpha((float) 0.2);
                    }

                    int product_bar_color = prefs.getInt("product_bar_color", -12993025);
                    String convertedColorProductText = AppUtils.colorToHex(product_bar_color);
                    View viewProduct = (View) findViewById(R.id.producttabs);
                    viewProduct.setBackgroundColor(Color.parseColor(convertedColorProductText));

                    if (viewProduct.getAlpha() < 0.2) {
                        viewProduct.setAlpha((float) 0.2);
                    }

                    View viewFull = (View) findViewById(R.id.allTabsBackground);
                    viewFull.setBackgroundColor(Color.parseColor(convertedColorProductText));

                    if (viewFull.getAlpha() < 0.2) {
                        viewFull.setAlpha((float) 0.2);
                    }

                    return true;
                }
                case R.id.action_restore_Note_data : {


                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("Import note Information");
                    dialog.setMessage("Delete existing data and import note data");
                    dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // importNotesBackup empties the notes table once it has read the
                            // backup. If the read fails, the notes stay and the failure toast
                            // appears.
                            try {
                                AppUtils.importNotesBackup(MainActivity.this);
                                Toast.makeText(MainActivity.this, "Your data has been imported.", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "Unable to import data.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    return true;
                }
                case R.id.action_backupdb : {

                    // fields are comma separated, records end with #!#
                    ManualDbHelper record_Manual = new ManualDbHelper(MainActivity.this);
                    // Manual rows are written to files.txt, notes to notes.txt and images to
                    // images.txt, all in one backup folder under thumbpath, and the restore items
                    // read them back. A failure writing any file shows an error and stops, so
                    // later files are not written; the success toast appears only after all three.
                    List<Manual> manuals = record_Manual.getAllManuals();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Manual manual : manuals) {
                        // Each manual record starts with a newline. Every field after the id
                        // goes through encodeText, in the order the restore reads them.
                        stringBuilder.append(new StringBuilder("\n")
                                .append(manual.id)
                                .append(',')
                                .append(AppUtils.encodeText(manual.name))
                                .append(',')
                                .append(AppUtils.encodeText(manual.hash))
                                .append(',')
                                .append(AppUtils.encodeText(manual.tabGroup))
                                .append(',')
                                .append(AppUtils.encodeText(manual.path))
                                .append(',')
                                .append(AppUtils.encodeText(manual.password))
                                .append(',')
                                .append(AppUtils.encodeText(manual.sent))
                                .append(',')
                                .append(AppUtils.encodeText(manual.status))
                                .append("#!#").toString());
                    }
                    record_Manual.close();
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    String thumbSubfolderName = "General Info";
                    thumbSubfolderName = sharedPref.getString("ThumbFolderName", thumbSubfolderName);
                    String book_path = sharedPref.getString("thumbpath", null);
                    // For a thumbpath of /storage/ABCD the file goes in
                    // /storage/ABCD/Android/data/ followed by the package name and /backup/. With
                    // no thumbpath saved, string concatenation makes the path begin with the text
                    // null, which is relative to the process's working directory.
                    String filesFolderPath = book_path + "/Android/data/" + getPackageName() + "/backup/";
                    File dir = new File(filesFolderPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String backupFilename = "files.txt";
                    File file = new File(dir, backupFilename);
                    try {
                        file.createNewFile();

                        String fileData = stringBuilder.toString();
                        // FileOutputStream without append truncates the file, so each export
                        // replaces the previous one. An IOException stops the export with an
                        // error toast.
                        FileOutputStream outputStream = new FileOutputStream(file);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                        outputStreamWriter.append(fileData);
                        outputStreamWriter.close();
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        Toast.makeText(MainActivity.this, "Unable to export data.", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    final NoteDbHelper noteDbHelper = new NoteDbHelper(this);
                    List<Note> notes = new ArrayList<Note>();

                    // Select All Query
                    final SQLiteDatabase db_noteFileProducts = noteDbHelper.getWritableDatabase();
                    // Note columns are read by position: 0 id, 1 name, 2 hash, 3 tab group, 4
                    // note, 5 sent, 6 status, and 7 to 10 site company, site name, site town and job
                    // number. A change to the table's column order changes what lands in each
                    // field.
                    Cursor cursor = db_noteFileProducts.rawQuery("SELECT  * FROM notes", null);

                    if (cursor.moveToFirst()) {
                        do {
                            Note note = new Note();

                            note.id = Integer.parseInt(cursor.getString(0));
                            note.name = cursor.getString(1);
                            String disciplineFromDb = cursor.getString(2);
                            note.hash = cursor.getString(2);
                            note.tabGroup = cursor.getString(3);
                            note.sent = cursor.getString(5);
                            note.status = cursor.getString(6);
                            note.note = cursor.getString(4);
                            note.siteName = cursor.getString(8);
                            note.siteCompany = cursor.getString(7);
                            note.siteTown = cursor.getString(9);
                            note.jobNumber = cursor.getString(10);

                            notes.add(note);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    db_noteFileProducts.close();


                    // Notes use a different layout from manuals and images. Each record holds a
                    // newline, then id, name, hash, tab group, note and sent, and sqlEscapeString
                    // wraps it in single quotes, doubling any quote inside, with #!# added outside
                    // the quotes. For id 3 with encoded fields a to e this gives
                    // '\n3,a,b,c,d,e'#!#. Status and the site fields are read from the table but
                    // not written.
                    StringBuilder notebuilder = new StringBuilder();
                    for (Note note : notes) {

                        notebuilder.append(DatabaseUtils.sqlEscapeString(new StringBuilder("\n")
                                .append(note.id)
                                .append(',')
                                .append(AppUtils.encodeText(note.name))
                                .append(',')
                                .append(AppUtils.encodeText(note.hash))
                                .append(',')
                                .append(AppUtils.encodeText(note.tabGroup))
                                .append(',')
                                .append(AppUtils.encodeText(note.note))
                                .append(',')
                                .append(AppUtils.encodeText(note.sent)).toString())
                                + "#!#");
                    }

                    noteDbHelper.close();

                    SharedPreferences sharedPrefNotes = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    String thumbSubfolderNameNotes = "General Info";
                    thumbSubfolderNameNotes = sharedPrefNotes.getString("ThumbFolderName", thumbSubfolderNameNotes);
                    String book_path_notes = sharedPrefNotes.getString("thumbpath", null);
                    String filesFolderPathNotes = book_path_notes + "/Android/data/" + getPackageName() + "/backup/";
                    File dirNotes = new File(filesFolderPathNotes);
                    if (!dirNotes.exists()) {
                        dirNotes.mkdirs();
                    }
                    String backupFilenameNotes = "notes.txt";
                    File fileNotes = new File(dirNotes, backupFilenameNotes);
                    try {
                        fileNotes.createNewFile();

                        String fileDataNotes = notebuilder.toString();
                        FileOutputStream outputStreamNotes = new FileOutputStream(fileNotes);
                        OutputStreamWriter outputStreamWriterNotes = new OutputStreamWriter(outputStreamNotes);
                        outputStreamWriterNotes.append(fileDataNotes);
                        outputStreamWriterNotes.close();
                        outputStreamNotes.flush();
                        outputStreamNotes.close();
                    } catch (IOException e) {
                        Toast.makeText(MainActivity.this, "Unable to export data.", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    final SQLiteOpenHelper imageDbHelper = new ImageDbHelper(this);
                    List<ImageRecord> images = new ArrayList<ImageRecord>();

                    // Select All Query
                    final SQLiteDatabase imageDb = imageDbHelper.getWritableDatabase();
                    // Image columns are read by position, 0 id then name, hash, tab group, path,
                    // note and sent, up to 7 status. A change to the column order of jpg_images
                    // changes which value lands in each field.
                    Cursor imageCursor = imageDb.rawQuery("SELECT  * FROM jpg_images", null);

                    if (imageCursor.moveToFirst()) {
                        do {
                            ImageRecord image = new ImageRecord();

                            image.id = Integer.parseInt(imageCursor.getString(0));
                            image.name = imageCursor.getString(1);
                            image.hash = imageCursor.getString(2);
                            image.tabGroup = imageCursor.getString(3);
                            image.path = imageCursor.getString(4);
                            image.note = imageCursor.getString(5);
                            image.sent = imageCursor.getString(6);
                            image.status = imageCursor.getString(7);

                            images.add(image);
                        } while (imageCursor.moveToNext());
                    }
                    imageCursor.close();
                    imageDb.close();

                    StringBuilder imageBuilder = new StringBuilder();
                    for (ImageRecord image : images) {
                        // Image records have no leading newline. Every field after the id is
                        // encoded, in the order the restore reads them.
                        imageBuilder.append(new StringBuilder().append(image.id).append(",").append(AppUtils.encodeText(image.name)).append(',').append(AppUtils.encodeText(image.hash)).append(',').append(AppUtils.encodeText(image.tabGroup)).append(',').append(AppUtils.encodeText(image.path)).append(',').append(AppUtils.encodeText(image.note)).append(',').append(AppUtils.encodeText(image.sent)).append(',').append(AppUtils.encodeText(image.status)).append("#!#").toString());
                    }

                    imageDbHelper.close();

                    SharedPreferences sharedPrefImages = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    String thumbSubfolderNameImages = "General Info";
                    thumbSubfolderNameImages = sharedPrefImages.getString("ThumbFolderName", thumbSubfolderNameImages);
                    String book_path_images = sharedPrefImages.getString("thumbpath", null);
                    String filesFolderPathImages = book_path_images + "/Android/data/" + getPackageName() + "/backup/";
                    File dirImages = new File(filesFolderPathImages);
                    if (!dirImages.exists()) {
                        dirImages.mkdirs();
                    }
                    String backupFilenameImages = "images.txt";
                    File fileImages = new File(dirImages, backupFilenameImages);
                    try {
                        fileImages.createNewFile();

                        String fileDataImages = imageBuilder.toString();
                        FileOutputStream outputStreamImages = new FileOutputStream(fileImages);
                        OutputStreamWriter outputStreamWriterImages = new OutputStreamWriter(outputStreamImages);
                        outputStreamWriterImages.append(fileDataImages);
                        outputStreamWriterImages.close();
                        outputStreamImages.flush();
                        outputStreamImages.close();
                    } catch (IOException e) {
                        Toast.makeText(MainActivity.this, "Unable to export data.", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    Toast.makeText(MainActivity.this, "Your data has been exported.", Toast.LENGTH_SHORT).show();

                    return true;
                }



                case R.id.action_restore_Manual_data : {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Import Manual Information");
                    builder.setMessage("Delete existing data and import manual data");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        // Restores manuals from files.txt. The file is read first, and only if
                        // that succeeds is the Manuals table emptied and each record inserted
                        // again. Piece 0, the id after the newline, is not used, so rows get new
                        // ids. A piece such as "\n7,A,B,C,D,E,F,G" inserts name A, hash B, tab
                        // group C, path D, password E, sent F and status G, each after decoding.
                        public void onClick(DialogInterface dialog, int which) {

                            /* start to restore into database.*/

                            String restoreEncoded = "";
                            String name = "";
                            String tabGroup = "";
                            String hash = "";
                            String status = "";
                            String path = "";
                            String password = "";
                            String sent = "";

                            ManualDbHelper dbHelperManuals = new ManualDbHelper(MainActivity.this);

                            try {

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                String thumbFolderName = "General Info";
                                thumbFolderName = prefs.getString("ThumbFolderName", thumbFolderName);
                                String book_path = prefs.getString("thumbpath", null);
                                restoreEncoded = AppUtils.readFile(book_path + "/Android/data/" + MainActivity.this.getPackageName() + "/backup/files.txt");
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "Unable to import data.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // clear the table before restoring, once the backup has been read
                            ManualDbHelper manualDbHelper = new ManualDbHelper(MainActivity.this);
                            SQLiteDatabase sqliteDatabase = manualDbHelper.getWritableDatabase();
                            sqliteDatabase.delete("Manuals", null, null);
                            sqliteDatabase.close();
                            manualDbHelper.close();

                            // Splitting on #!# without a limit drops trailing empty strings, so
                            // nothing after the final marker forms a record. Splitting on commas
                            // with -1 keeps empty fields, so the positions stay fixed. The fields
                            // line up only while encodeText output contains no comma and no #!#.
                            String[] splited = restoreEncoded.split("#!#");
                            for (String s : splited) {
                                String[] splited_parts = s.split(",", -1);
                                try {
                                    name = AppUtils.decodeText(splited_parts[1]);
                                    hash = AppUtils.decodeText(splited_parts[2]);
                                    tabGroup = AppUtils.decodeText(splited_parts[3]);
                                    path = AppUtils.decodeText(splited_parts[4]);
                                    password = AppUtils.decodeText(splited_parts[5]);
                                    sent = AppUtils.decodeText(splited_parts[6]);
                                    status = AppUtils.decodeText(splited_parts[7]);
                                } catch (IndexOutOfBoundsException ins) {
                                    // Not a whole record (an empty backup file gives one empty record): nothing to insert.
                                    continue;
                                }


                                SQLiteDatabase sqLiteWriteDatabase = dbHelperManuals.getWritableDatabase();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("name", name.replaceAll("'", "'"));
                                contentValues.put("hash", hash);
                                contentValues.put("tab_group", tabGroup);
                                contentValues.put("path", path);
                                contentValues.put("password", password);
                                contentValues.put("sent", sent);
                                contentValues.put("status", status);
                                sqLiteWriteDatabase.insert("Manuals", null, contentValues);
                                sqLiteWriteDatabase.close();


                            }
                            Toast.makeText(MainActivity.this, "Your data has been imported.", Toast.LENGTH_SHORT).show();

                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return true;
                }

                case R.id.action_restore_image_data : {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Import Image Information");
                    builder.setMessage("Delete existing data and import image data");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        // Same procedure as the manual restore, for images.txt and the jpg_images
                        // table; the sixth field is the note instead of a password.
                        public void onClick(DialogInterface dialog, int which) {

                            /* start to restore into database.*/

                            String restoreEncoded = "";
                            String name = "";
                            String hash = "";
                            String tabGroup = "";
                            String path = "";
                            String note = "";
                            String sent = "";
                            String status = "";

                            ImageDbHelper dbHelperImages = new ImageDbHelper(MainActivity.this);

                            try {

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                String thumbFolderName = "General Info";
                                thumbFolderName = prefs.getString("ThumbFolderName", thumbFolderName);
                                String book_path = prefs.getString("thumbpath", null);
                                restoreEncoded = AppUtils.readFile(book_path + "/Android/data/" + MainActivity.this.getPackageName() + "/backup/images.txt");
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "Unable to import data.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // clear the table before restoring, once the backup has been read
                            ImageDbHelper imageDbHelper = new ImageDbHelper(MainActivity.this);
                            SQLiteDatabase sqliteDatabase = imageDbHelper.getWritableDatabase();
                            sqliteDatabase.delete("jpg_images", null, null);
                            sqliteDatabase.close();
                            imageDbHelper.close();

                            String[] splited = restoreEncoded.split("#!#");
                            for (String s : splited) {
                                String[] splited_parts = s.split(",", -1);
                                try {
                                    name = AppUtils.decodeText(splited_parts[1]);
                                    hash = AppUtils.decodeText(splited_parts[2]);
                                    tabGroup = AppUtils.decodeText(splited_parts[3]);
                                    path = AppUtils.decodeText(splited_parts[4]);
                                    note = AppUtils.decodeText(splited_parts[5]);
                                    sent = AppUtils.decodeText(splited_parts[6]);
                                    status = AppUtils.decodeText(splited_parts[7]);
                                } catch (IndexOutOfBoundsException ins) {
                                    // A piece that is too short, such as the single empty one from
                                    // an empty file, is printed and skipped.
                                    ins.printStackTrace();
                                    continue;
                                }


                                SQLiteDatabase sqLiteWriteDatabase = dbHelperImages.getWritableDatabase();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("name", name);
                                contentValues.put("hash", hash);
                                contentValues.put("tab_group", tabGroup);
                                contentValues.put("path", path);
                                contentValues.put("note", note);
                                contentValues.put("sent", sent);
                                contentValues.put("status", status);
                                sqLiteWriteDatabase.insert("jpg_images", null, contentValues);
                                sqLiteWriteDatabase.close();


                            }
                            Toast.makeText(MainActivity.this, "Your data has been imported.", Toast.LENGTH_SHORT).show();

                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return true;
                }



                case R.id.idManageMenubar: {
                    // Opens the menu editor without saving tab positions, unlike most other items.
                    i = new Intent(this, AddDiscipline.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    return true;
                }

                case R.id.Settings: {
                    // Settings is opened without NO_HISTORY, so it stays on the back stack when
                    // the user moves on.
                    AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
                    AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
                    AppState.productTabIndex = productTabs.getSelectedTabPosition();
                    i = new Intent(this, SettingsActivity.class);
                    startActivity(i);
                    return true;
                }

                case R.id.BinaryCalculator: {
                    AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
                    AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
                    AppState.productTabIndex = productTabs.getSelectedTabPosition();
                    i = new Intent(this, BinaryCalculator.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    return true;
                }

                case R.id.Calendar: {
                    AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
                    AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
                    AppState.productTabIndex = productTabs.getSelectedTabPosition();
                    long startMillis = System.currentTimeMillis();
                    // Appending time and the current milliseconds to CalendarContract.CONTENT_URI
                    // forms the calendar's time URI, which ACTION_VIEW opens at the present
                    // moment.
                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                    builder.appendPath("time");
                    ContentUris.appendId(builder, startMillis);
                    i = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                    startActivity(i);
                    return true;
                }

                case R.id.Sync: {
                    // The item is disabled and its icon dimmed to alpha 130 of 255, about half,
                    // for 15000 ms, so repeated taps within 15 seconds start no more tasks.
                    item.setEnabled(false);
                    item.getIcon().setAlpha(130);

                    // disable the sync button for 15 seconds
                    final MenuItem finalItem = item;
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalItem.setEnabled(true);
                            finalItem.getIcon().setAlpha(255);
                        }
                    }, 15000);

                    // syncFilesCounter counts the tasks started. With both flags off and speech
                    // on, the user hears that syncing is disabled; with speech off nothing is
                    // shown. Both tasks use the pBar3 progress bar, and whichever finishes first
                    // hides it.
                    int syncFilesCounter = 0;
                    if (syncFiles) {
                        speakText("Syncing with server");
                        FilesSyncTask filesSyncTask = new FilesSyncTask();
                        filesSyncTask.execute();
                        syncFilesCounter++;
                    }
                    if (syncNotes) {
                        speakText("Syncing with server");
                        NotesSyncTask notesSyncTask = new NotesSyncTask();
                        notesSyncTask.execute();
                        syncFilesCounter++;
                    }
                    if (speechEnabled == true && syncFilesCounter == 0) {
                        speakText("Unable Sync, you currently have syncing disabled");
                    }

                    return true;
                }

                default:
                    return super.onOptionsItemSelected(item);
            }

        }

        /**
         * Runs on every return to this screen. It reapplies immersive mode, repeats the empty-menu
         * and internet checks, and offers a restart when the restart preference is 1.
         */
        @Override
        public void onResume() {
            super.onResume();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            if (productTabs.getTabCount() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Welcome to the Engineer Wizard");
                builder.setMessage("You have no menu system configured\n\nPlease press Ok to proceed to the menu configuration page where you can start to configure your menu.\n\n");
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MainActivity.this, AddDiscipline.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }


            //check Connectivity
            if (hasInternet() == false) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        MainActivity.this).create();
                // set title
                alertDialog.setTitle("Internet Required");
                // set dialog message
                alertDialog.setCancelable(false);
                alertDialog.setMessage("This free release of the Engineer Wizard App requires internet access, the app will now restart");
                // OK schedules Splashscreen through AlarmManager 100 ms ahead and then ends the
                // whole process with System.exit(0), so the alarm relaunches the app from the
                // splash screen. FLAG_CANCEL_CURRENT cancels any earlier pending intent with the
                // same id before this one is made.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent mStartActivity = new Intent(MainActivity.this, Splashscreen.class);
                        int mPendingIntentId = 123456;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);



                    }
                });
                // show it
                alertDialog.show();
            }

            // offer a restart when the settings have changed

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            final SharedPreferences.Editor editor = prefs.edit();
            // onCreate clears restart, so it can be 1 here only if it was set after this activity
            // was created.
            String restart = prefs.getString("restart", "");

            AlertDialog.Builder builder = null;

            // When both restart and just_installed are 1, the prompt has no way to decline, and
            // accepting also sets just_installed to 0. restart alone gives a prompt that can be
            // put off. Otherwise the method returns before builder is used.
            if (prefs.getString("just_installed", "").equals("1") && restart.equals("1")) {


                builder = new AlertDialog.Builder(this);
                builder.setTitle("Update Settings")
                        .setMessage("\n\nWould you like to update your settings now...\n\nIt will take a second or two to apply your settings..\n\n\n")
                        .setCancelable(false).setPositiveButton("Restart and update settings.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                editor.putString("restart", "");
                                editor.putString("just_installed", "0");
                                editor.commit();

                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);


                            }
                        });


            } else if (restart.equals("1")) {

                builder = new AlertDialog.Builder(this);
                builder.setTitle("Update Settings")
                        .setMessage("\n\nWould you like to update your settings now...\n\nIt will take a second or two to apply your settings..\n\n\n")
                        .setCancelable(false)
                        .setPositiveButton("Restart and update settings.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                editor.putString("restart", "");
                                editor.commit();
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }
                        }).setNegativeButton("Dont update yet..", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            } else {
                return;
            }

            AlertDialog alert = builder.create();
            alert.show();

        }

        /**
         * getActiveNetworkInfo returns null when there is no default network, which counts as
         * offline, as does a network that is present but not connected.
         */
        public boolean hasInternet() {
            ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnected() ) {
                return false;
            }
            return true;
        }

        /**
         * Wrapping the base context with ViewPumpContextWrapper is what lets the interceptors set
         * by ViewPump.init, here the Calligraphy font, act on the views this activity inflates.
         */
        @Override
        public void attachBaseContext(Context newBase) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }

        @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // textToSpeech is null when speech was disabled, hence the check; shutdown releases the
        // engine bound in onCreate.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    /**
     * Selects the first tab of each bar and scrolls it to the start, in the order product,
     * discipline, company, then resets the saved positions to 0. A bar with no tabs gives a null
     * first tab: the exception is printed and the remaining bars are left as they are. The
     * positions are reset either way.
     */
    public void goToResetMenu (View view) {
        try {

            mainTabLayout = (TabLayout) findViewById(R.id.mainTabs);
            middleTabs = (TabLayout) findViewById(R.id.middleTabs);
            productTabs = (TabLayout) findViewById(R.id.producttabs);

            if (productTabs.getTabCount() >= 0) {
                productTabs.getTabAt(0).select();
                productTabs.scrollTo(0, 0);
            }
            if (mainTabLayout.getTabCount() >= 0) {
                mainTabLayout.getTabAt(0).select();
                mainTabLayout.scrollTo(0, 0);

            }
            if (middleTabs.getTabCount() >= 0) {
                middleTabs.getTabAt(0).select();
                middleTabs.scrollTo(0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppState.mainTabIndex = 0;
        AppState.middleTabIndex = 0;
        AppState.productTabIndex = 0;

    }

    /**
     * Opens AddImages for the selected discipline, company and product. Speech is stopped first.
     */
    public void goToTakePicture(View view) {
        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();

        //This stops the text being spoken; the engine is released in onDestroy
        if (speechEnabled) {
            // speechEnabled true means onCreate created the engine, so there is an object to stop.
            textToSpeech.stop();
        }

        Intent myIntent = new Intent(MainActivity.this, AddImages.class);
        myIntent.putExtra("mainTabText", mainTabName);
        myIntent.putExtra("middleTabText", middleTabName);
        myIntent.putExtra("productTabText", productTabName);
        // Joins the three names with hyphens and turns every space into a hyphen: Fire Alarm,
        // North Panels and Model 2 give Fire-Alarm-North-Panels-Model-2. Case is kept, unlike the
        // uppercased tab group that NotesSyncTask builds.
        tabGroupKey = mainTabName + "-" + middleTabName + "-" + productTabName;
        tabGroupKey = tabGroupKey.replaceAll(" ", "-");
        myIntent.putExtra("tabgroup", tabGroupKey);
        startActivity(myIntent);
    }

    /**
     * Opens the WebBrowser screen after saving tab positions; no tab names are passed.
     */
    public void goToDisciplines (View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, WebBrowser.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the same calendar view as the Calendar menu item, after saving tab positions.
     */
    public void goToShowCalendar(View view) {
        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        long startMillis = System.currentTimeMillis();
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, startMillis);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(builder.build());
        startActivity(intent);

    }

    /**
     * The showAllDocuments extra is the string false, not a boolean; goToShowAllDocuments sends
     * the string true to its own screen.
     */
    public void goToShowManual(View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, ShowManual2.class);
        intent.putExtra("mainTabText", mainTabName);
        intent.putExtra("middleTabText", middleTabName);
        intent.putExtra("productTabText", productTabName);
        intent.putExtra("showAllDocuments", "false");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);


    }

    public void goToShowAllDocuments(View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, ShowAllDocuments.class);
        intent.putExtra("mainTabText", mainTabName);
        intent.putExtra("middleTabText", middleTabName);
        intent.putExtra("productTabText", productTabName);
        intent.putExtra("showAllDocuments", "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void goToShowBinaryCalc(View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, BinaryCalculator.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    public void goToAddLocalData(View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, AddNote.class);
        intent.putExtra("mainTabText", mainTabName);
        intent.putExtra("middleTabText", middleTabName);
        intent.putExtra("productTabText", productTabName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * With password_all_notes on, the typed password must match password_account before ShowData
     * opens. When no password is saved the stored value is null, and since equals with null is
     * false, every attempt is refused.
     */
    public void goToShowData(View view) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String password = prefs.getString("password_account",null);
        boolean passwordProtection = prefs.getBoolean("password_all_notes", false);
        if (passwordProtection) {

            final LayoutInflater pwdInflater = LayoutInflater.from(MainActivity.this);
            View pwdView = pwdInflater.inflate(R.layout.password_prompt, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setView(pwdView);
            final EditText userInput = (EditText) pwdView.findViewById(R.id.editTextDialogUserInput);
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // compare the entered password
                    if (userInput.getText().toString().equals(password)) {

                        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
                        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
                        AppState.productTabIndex = productTabs.getSelectedTabPosition();
                        Intent intent = new Intent(MainActivity.this, ShowData.class);
                        intent.putExtra("mainTabText", mainTabName);
                        intent.putExtra("middleTabText", middleTabName);
                        intent.putExtra("productTabText", productTabName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {

                        Toast.makeText(MainActivity.this, "Sorry your password is incorrect", Toast.LENGTH_LONG).show();
                    }
                }
            }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();
        }else {
            AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
            AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
            AppState.productTabIndex = productTabs.getSelectedTabPosition();
            // This launch uses the application context, which needs FLAG_ACTIVITY_NEW_TASK; the
            // flag is set two lines below.
            Intent intent = new Intent(getApplicationContext(), ShowData.class);
            intent.putExtra("mainTabText", mainTabName);
            intent.putExtra("middleTabText", middleTabName);
            intent.putExtra("productTabText", productTabName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }



    /**
     * Opens settings without saving tab positions, unlike the Settings menu item.
     */
    public void goToSettings(View view) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    public void goToShowVideo(View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, ShowVideo2.class);
        intent.putExtra("mainTabText", mainTabName);
        intent.putExtra("middleTabText", middleTabName);
        intent.putExtra("productTabText", productTabName);
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("ThumbFolderName", productTabName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void goToShowPicture(View view) {

        // As in the other launchers, tab positions are saved first so that onCreate's delayed
        // reselection returns to this product later.
        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, ShowImage2.class);
        intent.putExtra("mainTabText", mainTabName);
        intent.putExtra("middleTabText", middleTabName);
        intent.putExtra("productTabText", productTabName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void goToShowDocx(View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, ShowDocx.class);
        intent.putExtra("mainTabText", mainTabName);
        intent.putExtra("middleTabText", middleTabName);
        intent.putExtra("productTabText", productTabName);
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("ThumbFolderName", productTabName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void goToShowPresentation(View view) {

        AppState.mainTabIndex = mainTabLayout.getSelectedTabPosition();
        AppState.middleTabIndex = middleTabs.getSelectedTabPosition();
        AppState.productTabIndex = productTabs.getSelectedTabPosition();
        Intent intent = new Intent(MainActivity.this, ShowPresentation2.class);
        intent.putExtra("mainTabText", mainTabName);
        intent.putExtra("middleTabText", middleTabName);
        intent.putExtra("productTabText", productTabName);
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("ThumbFolderName", productTabName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Posts the credentials and the last notes stamp to the sync_notes_url endpoint, then stores
     * each returned TEXT record as a local note. onPreExecute and onPostExecute run on the main
     * thread and doInBackground on a worker. The result is true only when the whole response was
     * read and parsed.
     */
    public class NotesSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            ProgressBar pBar = (ProgressBar) findViewById(R.id.pBar3);
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // nsync_stamp holds the completion time of the last successful notes sync, and is
            // empty before the first one.
            String stamp = prefs.getString("nsync_stamp","");

            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(prefs.getString("sync_notes_url", "https://appsync.example/includes/app_sync_notes.php")).openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type","application/json");
                httpURLConnection.connect();

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The request date has minutes only, while the stamp saved after success includes
                // seconds.
                String date = sdf.format(cal.getTime());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dat",date);
                jsonObject.put("bid",BUSINESS_ID);
                jsonObject.put("aid",APP_ID);
                jsonObject.put("apa",APP_PASSWORD);
                jsonObject.put("nsta",stamp);

                DataOutputStream os = new DataOutputStream(httpURLConnection.getOutputStream());
                os.writeBytes(jsonObject.toString());
                os.flush();
                os.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }

                    // The body must be a JSON object with a data array, and each record must hold
                    // all nine keys read below. Otherwise getString throws JSONException, which
                    // passes the finally block and ends the task with false.
                    JSONObject jsonData = new JSONObject(stringBuilder.toString());
                    JSONArray jsonArray = jsonData.getJSONArray("data");

                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String businessId = object.getString("business_id");
                        String appId = object.getString("app_id");
                        String description = object.getString("description");
                        String fileType = object.getString("filetype");
                        String noteTitle = object.getString("title");
                        String stamp1 = object.getString("stamp");
                        String discipline = object.getString("discipline");
                        String manufacturer = object.getString("manufacturer");
                        String product = object.getString("product");

                        // Only TEXT records become notes. The tab group joins discipline,
                        // manufacturer and product with hyphens, turns spaces into hyphens and
                        // uppercases the result: Fire Alarm, North and Panel 2 give
                        // FIRE-ALARM-NORTH-PANEL-2.
                        if (fileType.equalsIgnoreCase("TEXT")) {
                            String tabGroup = discipline + "-" + manufacturer + "-" + product;
                            tabGroup = tabGroup.replaceAll(" ", "-").toUpperCase();

                            final SQLiteOpenHelper noteDbHelper = new NoteDbHelper(MainActivity.this);
                            try {
                                // The hash is the md5 of title, tab group and description joined
                                // with colons, so the same note from the server always gives the
                                // same hash.
                                String md5Uid = AppUtils.md5(noteTitle + ":" + tabGroup.toUpperCase() + ":" + description);

                                // Gets the data repository in write mode
                                final SQLiteDatabase db = noteDbHelper.getWritableDatabase();

// Create a new map of values, where column names are the keys
                                ContentValues values = new ContentValues();
                                values.put("name", noteTitle.replaceAll("'","'"));
                                values.put("hash", md5Uid);
                                values.put("tab_group", tabGroup);
                                values.put("note", description);
                                values.put("sent", (String) null);
                                values.put("status", (String) null);
                                values.put("site_name", "");
                                values.put("site_company", "");
                                values.put("site_town", "");
                                values.put("job_number", "");

// Insert or replace the row, returning the primary key value of the row
                                long newRowId;

                                // replace inserts the row, first deleting any row it clashes with
                                // on a unique or primary key; which columns are unique is set by
                                // the notes table. A failure on one note is printed and the loop
                                // goes on.
                                newRowId = db.replace("notes", null, values);
                                // Close the db
                                db.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            noteDbHelper.close();
                        }
                    }
                    // Reached only after every record has been handled; the finally block still
                    // closes the stream.
                    return true;
                }
                catch (IOException e) {
                }
                finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // An IOException while reading ends up here and gives false; a JSONException skips
                // this line and is caught by the outer handler.
                return false;
            }
            catch (MalformedURLException e) {
            }
            catch (IOException e) {
            }
            catch (JSONException el) {
                return false;
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean bool) {
            // On success the current time, with seconds, is saved as nsync_stamp so that the next
            // sync sends it. The result is spoken or, without speech, shown as a toast, and the
            // progress bar is hidden either way.
            if (bool) {

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(cal.getTime());

                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("nsync_stamp",date);
                editor.apply();

                if (speechEnabled) {
                    speakText("Syncing notes completed ok");
                } else {
                    Toast.makeText(MainActivity.this, "Syncing notes completed ok", Toast.LENGTH_LONG).show();
                }
            }


            else {
                if (speechEnabled) {
                    speakText("error syncing notes with server");
                } else {
                    Toast.makeText(MainActivity.this, "Error syncing notes with Sync", Toast.LENGTH_LONG).show();
                }
            }

            hideSyncProgress();
        }
    }

    /**
     * Posts the credentials and the last file sync stamp. It then starts DownloadService once for
     * each returned record whose app_ids list APP_ID. The downloads happen in that service, not
     * in this task.
     */
    public class FilesSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            ProgressBar pBar = (ProgressBar) findViewById(R.id.pBar3);
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // sync_stamp is kept apart from nsync_stamp, so files and notes each send their own
            // last-success time.
            String stamp = prefs.getString("sync_stamp","");

            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(prefs.getString("sync_files_url", "https://appsync.example/includes/app_sync.php")).openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type","application/json");
                httpURLConnection.connect();

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(cal.getTime());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dat",date);
                jsonObject.put("bid",BUSINESS_ID);
                jsonObject.put("aid",APP_ID);
                jsonObject.put("apa",APP_PASSWORD);
                jsonObject.put("sta",stamp);

                DataOutputStream os = new DataOutputStream(httpURLConnection.getOutputStream());
                os.writeBytes(jsonObject.toString());
                os.flush();
                os.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }

                    JSONObject jsonData = new JSONObject(stringBuilder.toString());
                    JSONArray jsonArray = jsonData.getJSONArray("data");

                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String businessId = object.getString("business_id");
                        String appIds = object.getString("app_ids");
                        String description = object.getString("description");
                        String fileType = object.getString("filetype");
                        String fileName = object.getString("filename");
                        String stamp1 = object.getString("stamp");
                        String fileTitle = object.getString("file_title");
                        String discipline = object.getString("discipline").toUpperCase();
                        String manufacturer = object.getString("manufacturer").toUpperCase();
                        String product = object.getString("product").toUpperCase();
                        String httpPath = object.getString("http_path");

                        // Each record overwrites syncFilesString, so after the loop it holds only
                        // the last record's line, for instance TITLE : FIRE / NORTH / PANEL
                        // followed by two newlines once uppercased. It is set for every record,
                        // whether or not the app id matches.
                        syncFilesString = fileTitle + " : " + discipline + " / " + manufacturer + " / " + product + "\n\n";

                        // only download files shared with this app
                        if (Arrays.asList(appIds.split(",")).contains(APP_ID)) {

                            // app_ids is split on commas and matched exactly: with APP_ID 34,
                            // "12,34" matches but "12, 34" does not, since that piece is " 34".
                            // DownloadService is started once for each matching record, with every
                            // field except business_id and app_ids.
                            Intent service = new Intent(MainActivity.this,DownloadService.class);
                            service.putExtra("discipline",discipline);
                            service.putExtra("manufacturer",manufacturer);
                            service.putExtra("product",product);
                            service.putExtra("filetype",fileType);
                            service.putExtra("title",fileTitle);
                            service.putExtra("filename",fileName);
                            service.putExtra("stamp",stamp1);
                            service.putExtra("http_path",httpPath);
                            service.putExtra("description",description);
                            startService(service);
                        }
                    }
                    return true;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;


            } catch (MalformedURLException e) {
            } catch (IOException e) {
            } catch (JSONException el) {
                return false;
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean bool) {

            // On success the completion time becomes sync_stamp, and the last record's line,
            // uppercased, becomes synced_files.
            if (bool) {

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(cal.getTime());

                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("synced_files", syncFilesString.toUpperCase());
                editor.putString("sync_stamp",date);
                editor.apply();

                if (!speechEnabled) {
                    Toast.makeText(MainActivity.this, "Syncing files completed OK", Toast.LENGTH_LONG).show();
                } else {
                    speakText("Syncing files completed ok");
                }

            } else {
                if (!speechEnabled) {
                    Toast.makeText(MainActivity.this, "Error syncing files with server", Toast.LENGTH_LONG).show();
                } else {
                    speakText("error syncing files with server");
                }
            }


            hideSyncProgress();
        }
    }

    /**
     * Hides the progress bar both sync tasks show; it runs when either task finishes, without
     * waiting for the other.
     */
    public void hideSyncProgress() {
        ProgressBar pBar = (ProgressBar) findViewById(R.id.pBar3);
        pBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a finger-down outside the focused text field, focus is cleared and the keyboard
        // hidden. The event is always passed on afterwards, so the touch still reaches its target.
        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            final View v = this.getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // hide the keyboard when touching outside the focused text field
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {

                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard for the window that holds the given view.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //  DONT ALLOW APP TO CLOSE
    @Override
    public void onBackPressed() {

        // stops app from exiting when back button is pressed on main menu
    }
}
