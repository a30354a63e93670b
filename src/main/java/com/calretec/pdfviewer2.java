/*
 * Shows one PDF from a file path passed in the launch intent, in a large PDFView and a horizontal
 * strip of page previews beneath it, with both set up from default SharedPreferences and
 * library-wide Constants. onCreate reads extras and preferences, restores the last page when the
 * same document reopens, builds and loads the main view in one of two layouts, then may load the
 * strip. AppState counters and flags coordinate an automatic thumbnail: the main view's first draw
 * schedules a copy of its drawing cache into saveThumbnail, which writes a WEBP under the
 * thumbpath folder for tabGroup. Menu items share screenshots, resave the thumbnail or turn the
 * current view into a one-page PDF recorded in the Manuals table.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;


public class pdfviewer2 extends AppCompatActivity
{

	/**
	 * Set from the speech_enabled preference in every onCreate; all spoken messages check it
	 * before calling speech, and speech is only constructed in onCreate when it is true.
	 */
	public static boolean speechEnabled;
	/**
	 * Come from intent extras; joined into tabGroup and sent back to the list screens by
	 * onBackPressed, goToHome and saveThumbnail.
	 */
	public String mainTabText, middleTabText, productTabText;
	public String pdfDescription = "";
	/**
	 * Static, so the last values read stay visible to other code after this viewer ends. password
	 * is turned to null when empty, before being handed to the PDF loaders.
	 */
	public  static String pdfPath, password, tabGroup;
	/** True once the process-wide crash handler in onCreate is installed. */
	public static boolean crashHandlerSet;
	/**
	 * Holds the completion dialog only when onCreate builds one; goToHome and saveThumbnail
	 * dismiss it when it is not null.
	 */
	public AlertDialog thumbnailDialog = null;
	/**
	 * Refreshed from the thumbnailAllItemsLock preference when the completion dialog's OK button
	 * is pressed.
	 */
	public Boolean thumbnailAllItemsLock = false;
	/**
	 * Replaced by a new Handler each time the first draw of a session schedules the thumbnail
	 * capture.
	 */
	public Handler handler = new Handler();
	static public TextToSpeech speech;
	public String manualNo = "0";
	/**
	 * Non-null means the viewer was opened with a keyword extra, which sends back and home
	 * navigation to keywordSearch with that keyword instead of ShowManual2.
	 */
	public String keyword = null;
	public ViewGroup miniViewLayout = null;
	public String extraText = "";
	/**
	 * Read from extras and passed back to the list screens so they reopen at the same position;
	 * the completion dialog sets it to -1 when the lock preference is on.
	 */
	public Integer showManualPosition = 0;
	/**
	 * Page shown first; it is loaded from the storedPageNum preference and reset to 0 when a
	 * different document is opened, and page-change listeners keep the preference current.
	 */
	public static int storedPageNum = 0;
	public PDFView pdfView = null;
	/**
	 * Compared as text in onBackPressed; only the exact string "true" routes back to
	 * ShowAllDocuments.
	 */
	public String showAllDocuments = "false";

	/**
	 * Milliseconds between the main view's first draw and the drawing-cache copy that becomes the
	 * thumbnail, parsed from the thumbnail_delay preference.
	 */
	public int thumbnailDelay = 300;

	public PDFView pdfMiniView = null;

	/**
	 * Builds the whole viewer in one pass: connectivity check, window and toolbar styling, global
	 * Constants, intent extras and saved page, thumbnail bookkeeping, optional text-to-speech,
	 * then the main PDFView configuration and load, and finally the strip. Later steps depend on
	 * fields set earlier, such as pdfPath and tabGroup before the thumbnail path is built, and
	 * thumbnailStarted before the load-complete and strip checks read it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Fit-to-height is used by the page-by-page layout and by the strip, so a whole page fits
		// their height.
		final FitPolicy heightMode = FitPolicy.HEIGHT;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfviewer);

		// Immersive sticky mode hides the navigation bar; onResume applies the same flags again
		// after the window regains focus.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		);

		// show() does not block, so the rest of setup still runs behind this non-cancelable dialog
		// while offline.
		boolean connected = isInternetConnected();
		if (!connected)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(pdfviewer2.this);
			AlertDialog exit = builder.create();
			exit.setTitle("Internet Required");
			exit.setCancelable(false);
			exit.setMessage("This free release of the Engineer Wizard App requires internet access, the app will now restart");

			exit.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					Intent intent = new Intent(pdfviewer2.this, Splashscreen.class);
					int mPendingIntentId = 123456;
					// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request
					// code, which onResume also uses, so only one relaunch is pending; the alarm
					// fires 100 ms later, after System.exit has ended the process.
					PendingIntent mPendingIntent = PendingIntent.getActivity(pdfviewer2.this, mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager mgr = (AlarmManager) pdfviewer2.this.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
					System.exit(0);
				}
			});
			exit.show();
		}

		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pdfviewer2.this);
		boolean hardwareEnabled = defaultSharedPreferences.getBoolean("hardwareEnabled", true);

		if (hardwareEnabled)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}


		// Captured before the replacement is installed so the wrapper can pass every other crash
		// on to the previous handler.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		// Installed once for the whole process, so later viewers add no further wrapper.
		if (!crashHandlerSet) Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				// Only a TimeoutException thrown on the thread named FinalizerWatchdogDaemon is
				// dropped; any other thread, or any other throwable on that thread, reaches the
				// previous handler.
				if (!t.getName().equals("FinalizerWatchdogDaemon") || !(e instanceof TimeoutException))
				{
					defaultHandler.uncaughtException(t, e);
				}
			}
		});
		crashHandlerSet = true;

		// A non-numeric preference value makes parseInt throw here, which ends onCreate with an
		// exception.
		thumbnailDelay = Integer.parseInt(
				defaultSharedPreferences.getString("thumbnail_delay", "300")
		);


		final Boolean antialiasPdf = defaultSharedPreferences.getBoolean("antialiasingPDF", false);
		final Boolean antialiasMiniPdf = defaultSharedPreferences.getBoolean("antialiasingMiniPDF", false);

		// ViewPump.init sets a process-wide configuration, so the font chosen by the font_name
		// preference applies to views inflated through attachBaseContext's wrapper.
		ViewPump.Builder builder = ViewPump.builder();

		final String toolbarFontName = defaultSharedPreferences.getString("font_name", "");

		CalligraphyConfig config = new CalligraphyConfig.Builder()
				.setDefaultFontPath(toolbarFontName)
				.setFontAttrId(R.attr.fontPath)
				.build();

		builder.addInterceptor(new CalligraphyInterceptor(config));

		ViewPump.init(builder.build());

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

		// calculateLuminance gives 0.0 for black and 1.0 for white; a toolbar colour below 0.2,
		// such as pure black, has its toolbar drawn at 0.2 alpha.
		final int toolbarColor = defaultSharedPreferences.getInt("toolbar_color", 0xFF2B6E9C);
		myToolbar.setBackgroundColor(toolbarColor);
		double luminance = ColorUtils.calculateLuminance(toolbarColor);

		if (luminance < 0.2)
		{
			myToolbar.setAlpha(0.2f);
		}

		getDelegate().setSupportActionBar(myToolbar);
		// Get a support ActionBar corresponding to this toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// Zero lets the first draw of the main view schedule a thumbnail capture; the
		// existing-thumbnail branch below sets it back to 1 before any page is drawn.
		AppState.thumbnailStarted = 0;


		FloatingActionButton fab = findViewById(R.id.fab);


		pdfView = (PDFView) findViewById(R.id.pdfView);
		pdfMiniView = (PDFView) findViewById(R.id.pdfMiniView);

		pdfMiniView.setEnabled(true);


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The strip is a third of the screen height in pixels, e.g. 1920 px gives a 640 px strip
		// across the full width.
		int pxHeight = metrics.heightPixels;


		final int dpHeight = pxHeight / 3;
		final LinearLayout miniLayout = (LinearLayout) findViewById(R.id.pdfMiniViewlayout);

		// Get the layout parameters of LinearLayout
		ViewGroup.LayoutParams layoutParams = miniLayout.getLayoutParams();
		layoutParams.height = dpHeight;
		layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		miniLayout.setLayoutParams(layoutParams);


		final Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);

		miniViewLayout = (ViewGroup) findViewById(R.id.pdfMiniViewlayout);


		// The button toggles the strip: a visible strip slides down and becomes GONE, a hidden one
		// slides up and becomes VISIBLE.
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				if (miniLayout.getVisibility() == View.VISIBLE)
				{
					Animation animation = AnimationUtils.loadAnimation(pdfviewer2.this, R.anim.bottom_down);
					miniViewLayout.startAnimation(animation);
					miniViewLayout.setVisibility(View.GONE);
				}
				else
				{
					Animation animation = AnimationUtils.loadAnimation(pdfviewer2.this, R.anim.bottom_up);
					miniViewLayout.startAnimation(animation);
					miniViewLayout.setVisibility(View.VISIBLE);
				}

			}
		});

		// The same pdf_zoom value sets both the cache and the pinch limit: with the default "4"
		// the cache is 120 - 4 - 10 = 106 parts and the maximum zoom is 4.
		String pdfZoom = defaultSharedPreferences.getString("pdf_zoom", "4");

		// These are static fields of the PDF library, so they affect both views here and stay set
		// for any later viewer in the process.
		Constants.PART_SIZE = 256.0f;
		Constants.PRELOAD_OFFSET = 20;
		Constants.Cache.CACHE_SIZE = 120 - Integer.parseInt(pdfZoom) - 10;
		Constants.Cache.THUMBNAILS_CACHE_SIZE = 8;

		Constants.THUMBNAIL_RATIO = Float.parseFloat(
				defaultSharedPreferences.getString("thumbnail_ratio", "0.75")
		);


		Constants.Pinch.MAXIMUM_ZOOM = Integer.parseInt(pdfZoom);


		if (defaultSharedPreferences.getBoolean("pdf_borders", true))
		{
			Constants.DEBUG_MODE = true;
			Constants.BORDER_COLOR = defaultSharedPreferences.getInt("pdf_bordercolor", R.color.white);
			Integer.parseInt(defaultSharedPreferences.getString("pdf_bordersize",
					"5"));
		}
		else
		{
			Constants.DEBUG_MODE = false;
		}
		// Runs after both branches, so BORDER_COLOR ends as the pdf_bordercolor preference or
		// R.color.black.
		Constants.BORDER_COLOR = defaultSharedPreferences.getInt("pdf_bordercolor", R.color.black);


		// Counts draws of the main view; the main view's scroll listener only hides the strip once
		// this is above 0.
		AppState.renderedPages = 0;

		// Greyscale takes precedence over pdf_night1; either filter is applied through a hardware
		// layer paint to both views.
		if (defaultSharedPreferences.getBoolean("pdf_greyscale", false))
		{
			ColorMatrix ma = new ColorMatrix();
			ma.setSaturation(0);
			Paint paint = new Paint();
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(ma);
			paint.setColorFilter(cf);
			pdfView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
			pdfMiniView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);

		}
		else if (defaultSharedPreferences.getBoolean("pdf_night1", false))
		{

			// Each colour channel becomes 255 minus itself while alpha is kept, so white
			// 255,255,255 draws as black 0,0,0.
			ColorMatrix ma = new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1,
					0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(ma);
			Paint paint = new Paint();
			paint.setColorFilter(cf);

			pdfView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
			pdfMiniView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}
		else
		{
			// Only the main view has its layer reset here; the strip keeps its default layer
			// setup.
			pdfView.setLayerType(View.LAYER_TYPE_NONE, null);
		}


		// May be null when never chosen; in onInit the first equals call then throws and the catch
		// falls back to the default locale.
		final String voicePref = defaultSharedPreferences.getString("voice_pref", null);


		speechEnabled = defaultSharedPreferences.getBoolean("speech_enabled", true);
		final boolean doubleSpeed = defaultSharedPreferences.getBoolean("double_speed_voice", true);


		// Without extras every field keeps its default, while the static pdfPath and password keep
		// whatever a previous viewer stored.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{

			pdfPath = (String) extras.get("PDFpath");
			password = (String) extras.get("password");
			manualNo = (String) extras.get("manualNo");
			showManualPosition = extras.getInt("showManualPosition", 0);
			mainTabText = (String) extras.get("mainTabText");
			middleTabText = (String) extras.get("middleTabText");
			productTabText = (String) extras.get("productTabText");
			keyword = extras.getString("keyword");


			// An absent showalldocuments extra becomes "false", so onBackPressed can compare it
			// without a null check.
			showAllDocuments = (String) extras.get("showalldocuments");
			if (showAllDocuments == null)
				showAllDocuments = "false";

		}


		// Builds the folder name for thumbnails and generated PDFs: tabs "Boilers", "Gas Fired",
		// "Model A" give "Boilers-Gas Fired-Model A", then "Boilers-Gas-Fired-Model-A" after
		// spaces are replaced.
		tabGroup = mainTabText + "-" + middleTabText + "-" + productTabText;
		tabGroup = tabGroup.replaceAll(" ", "-");


		// The saved page only carries over when the same path is reopened; the path is then stored
		// as storedDocName for the next comparison.
		storedPageNum = defaultSharedPreferences.getInt("storedPageNum", 0);
		final String storedDocName = defaultSharedPreferences.getString("storedDocName", null);

		if (pdfPath.equals(storedDocName))
		{
		}
		else
		{
			storedPageNum = 0;
		}


		SharedPreferences.Editor storedDocEdit = defaultSharedPreferences.edit();
		storedDocEdit.putString("storedDocName", pdfPath);
		storedDocEdit.apply();

		// Root folder for all files this viewer writes; the thumbnail path built here matches the
		// one saveThumbnail writes, so its existence means this document already has a thumbnail.
		final String thumbpath = defaultSharedPreferences.getString("thumbpath", null);


		File thumbPathLoad = new File(thumbpath + "/Android/data/com.calretec/thumbnails/" + tabGroup
				+ "/pdfs/" + pdfPath.hashCode() + "x150.webp");

		// With a thumbnail present, automatic capture is switched off; if a batch run is in
		// progress (pdfIndex above 0 and thumbnailState 1), completion is announced and shown in a
		// dialog first.
		if (thumbPathLoad.exists())
		{

			if (AppState.pdfIndex > 0 && AppState.thumbnailState == 1)
			{

				if (speechEnabled)
				{
					speech.stop();
					speech.speak(
							"Thumbnails have been generated successfully.",
							TextToSpeech.QUEUE_FLUSH,
							null
					);
				}

				try
				{

					AlertDialog.Builder builder_1 = new AlertDialog.Builder(pdfviewer2.this);
					thumbnailDialog = builder_1.create();
					AlertDialog thumbnailAlert = thumbnailDialog;
					thumbnailAlert.setTitle("Thumbnails Completed");
					thumbnailAlert.setMessage("Thumbnails have been generated successfully.");
					thumbnailAlert.setCancelable(false);

					thumbnailAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							// With the lock preference on, OK rearms the batch flags:
							// thumbnailStarted 1, pdfIndex -1, thumbnailAllItems true and starting
							// item "-1".
							thumbnailAllItemsLock = defaultSharedPreferences.getBoolean("thumbnailAllItemsLock", false);

							if (thumbnailAllItemsLock)
							{
								SharedPreferences.Editor editor = defaultSharedPreferences.edit();
								showManualPosition = -1;
								AppState.thumbnailState = 0;
								AppState.thumbnailStarted = 1;
								AppState.pdfIndex = -1;

								editor.putBoolean("thumbnailAllItems", true);
								editor.putString("thumbnailStartingItem", "-1");
								editor.apply();
							}

							dialog.dismiss();

						}
					});

					thumbnailAlert.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Setting thumbnailStarted to 1 keeps onLayerDrawn from scheduling a capture, so the
			// existing thumbnail is only replaced by the manual snapshot actions.
			AppState.thumbnailStarted = 1;
			AppState.thumbnailState = 0;
			AppState.pdfIndex = -1;
			SharedPreferences.Editor defaultEditSheet = defaultSharedPreferences.edit();
			defaultEditSheet.putBoolean("thumbnailAllItems", false);
			defaultEditSheet.putString("thumbnailStartingItem", "-1");
			defaultEditSheet.apply();

		}


		// The voice and the main view's narrower zoom range are set up only with speech_enabled on.
		if (speechEnabled)
		{

			// The engine starts asynchronously; rate and language are applied in onInit, with rate
			// 2.0 when double_speed_voice is on (its default) and 1 otherwise.
			speech = new TextToSpeech(getApplicationContext(),
					new TextToSpeech.OnInitListener()
					{
						@Override
						public void onInit(int status)
						{

							if (doubleSpeed)
							{
								speech.setSpeechRate((float) 2.0);
							}
							else
							{
								speech.setSpeechRate(1);
							}


							try
							{
								// "def" or an empty value selects the device locale, "us" and "uk"
								// select those English locales, and any other value leaves the
								// engine's language unchanged.
								if ((voicePref.equals("def") || voicePref.isEmpty()))
									speech.setLanguage(Locale.getDefault());

								if (voicePref.equals("us"))
									speech.setLanguage(Locale.US);

								if (voicePref.equals("uk"))
									speech.setLanguage(Locale.UK);
							}
							catch (Exception e)
							{
								speech.setLanguage(Locale.getDefault());
							}
						}
					});


			// With speech on, the main view's zoom is held between 1.25 and 1.75 and pages are not
			// re-rendered while scaling.
			pdfView.enableRenderDuringScale(false);
			Constants.Pinch.MINIMUM_ZOOM = 1.0f;

			pdfView.setMinZoom((float) 1.25);
			pdfView.setMidZoom((float) 1.5);
			pdfView.setMaxZoom((float) 1.75);
		}


			File pdfFile = new File(pdfPath);

			boolean bestQuality = defaultSharedPreferences.getBoolean("BestQualityPDF", false);


			if (pdfFile.exists())
			{


				final FloatingActionButton fabRef = fab;
				final LinearLayout miniLayoutRef = miniLayout;


				// Bytes converted to megabytes, e.g. 5,242,880 bytes gives 5.0.
				double file_size = pdfFile.length() / 1024.0 / 1024.0;
				int fileSizeThreshold = Integer.parseInt(defaultSharedPreferences.getString("thresh_ext_pdf", "8000000"));


				// Above this size the file goes to an external viewer chooser; otherwise it is
				// loaded into the two views below.
				if (file_size > 99999999)
				{

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");

					Intent chooser = Intent.createChooser(intent, "Open File");
					try
					{
						startActivity(chooser);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(this, "Unable to locate PDF viewer please install a PDF reader and try again.",
								Toast.LENGTH_LONG).show();
					}


				}
				else
				{

					boolean externalPdf = defaultSharedPreferences.getBoolean("externalPDF", false);
					try
					{
						// A null password throws here and is ignored, leaving it null; an empty
						// one becomes null, so both reach the loader as null.
						if (password.isEmpty())
							password = null;
					}
					catch (Exception ignored)
					{
					}

					try
					{
						if (defaultSharedPreferences.getBoolean("BestQualityPDF", false))
							pdfView.useBestQuality(false);
						else
							pdfView.useBestQuality(true);

						if (defaultSharedPreferences.getBoolean("BestMiniQualityPDF", false))
							pdfMiniView.useBestQuality(false);
						else
							pdfMiniView.useBestQuality(true);

						// transparentPDF is an alpha between 0 and 1 applied to the whole main
						// view, e.g. "0.5" draws it half transparent.
						float alphaTransparency = Float.parseFloat(defaultSharedPreferences.getString("transparentPDF", "1"));
						pdfView.setAlpha(alphaTransparency);


						int overScrollMargin = Integer.parseInt(defaultSharedPreferences.getString("pdfOverSize", "0"));

						PDFView.Configurator pdfConfig;
						OnLoadCompleteListener loadCompleteListener;

						// pdfPage selects a horizontal, one-page-at-a-time layout fitted to
						// height; otherwise the main view scrolls vertically fitted to width and
						// drives the strip, the watermark and the thumbnail capture.
						if (defaultSharedPreferences.getBoolean("pdfPage", false))
						{
							pdfConfig = pdfView.fromFile(pdfFile);
							pdfConfig.enableAntialiasing(true);
							pdfConfig.onRender(new OnRenderListener()
							{
								@Override
								public void onInitiallyRendered(int page)
								{
									// The jump repeats defaultPage after the first render so the
									// saved page is shown once layout is known.
									pdfView.jumpTo(storedPageNum);
								}
							});
							pdfConfig.pageFitPolicy(heightMode);
							pdfConfig.enableSwipe(true);
							pdfConfig.swipeHorizontal(true);
							pdfConfig.enableDoubletap(true);
							pdfConfig.defaultPage(storedPageNum);
							pdfConfig.spacing(Integer.parseInt(defaultSharedPreferences.getString("pdf_bordersize", "1")));
							pdfConfig.onPageScroll(new OnPageScrollListener()
							{

								@Override
								public void onPageScrolled(int page, float positionOffset)
								{

								}
							});
							pdfConfig.scrollHandle(new DefaultScrollHandle(this));
							pdfConfig.enableAnnotationRendering(true);
							pdfConfig.password(password);
							// Each page change is persisted, which is how storedPageNum is
							// restored the next time this document opens.
							pdfConfig.onPageChange(new OnPageChangeListener()
							{
								@Override
								public void onPageChanged(int page, int pageCount)
								{

									SharedPreferences.Editor mEdit1 = defaultSharedPreferences.edit();
									mEdit1.putInt("storedPageNum", page);
									mEdit1.apply();
								}
							});
							pdfConfig.onPageError(new OnPageErrorListener()
							{
								@Override
								public void onPageError(int page, Throwable t)
								{
									;
								}
							});
							// A load failure is spoken when speech is on, shown as a toast and
							// then leaves through onBackPressed to the list screen.
							pdfConfig.onError(new OnErrorListener()
							{

								@Override
								public void onError(Throwable t)
								{
									if (speechEnabled)
									{
										speech.stop();
										speech.speak(
												"Please check if the PDF is corrupted as it did not load correctly, you can try to reload the PDF.",
												TextToSpeech.QUEUE_FLUSH,
												null
										);
									}

									Toast.makeText(pdfviewer2.this,
											"Please check if the PDF is corrupted as it did not load correctly or please try to reload the PDF again.",
											Toast.LENGTH_LONG).show();

									onBackPressed();
								}
							});
							pdfConfig.onDraw(new OnDrawListener()
							{
								@Override
								public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int page)
								{

								}
							});
							loadCompleteListener = new OnLoadCompleteListener()
							{
								@Override
								public void loadComplete(int page)
								{

								}
							};


						}

// end of pdfpage
						else
						{

							// The drawing cache must be on before pages draw, because the delayed
							// capture in onLayerDrawn copies it.
							pdfView.setEnabled(true);

							pdfView.setDrawingCacheEnabled(true);
							pdfView.buildDrawingCache();


							pdfConfig = pdfView.fromFile(pdfFile);
							// A tap on the main view only hides the strip; see
							// MiniViewTouchListener.
							pdfConfig.onTap(new MiniViewTouchListener());
							pdfConfig.enableAntialiasing(true);
							pdfConfig.onRender(new OnRenderListener()
							{
								@Override
								public void onInitiallyRendered(int page)
								{
								}
							});
							pdfConfig.pageFling(defaultSharedPreferences.getBoolean("pdf_fling", false));
							pdfConfig.autoSpacing(false);
							pdfConfig.pageFitPolicy(FitPolicy.WIDTH);
							pdfConfig.enableSwipe(true);
							pdfConfig.swipeHorizontal(false);
							pdfConfig.enableDoubletap(true);
							pdfConfig.enableAntialiasing(antialiasPdf);
							pdfConfig.defaultPage(storedPageNum);
							pdfConfig.nightMode(defaultSharedPreferences.getBoolean("pdf_night", false));

							pdfConfig.spacing(Integer.parseInt(defaultSharedPreferences.getString("pdf_bordersize", "5")));
							pdfConfig.onPageScroll(new OnPageScrollListener()
							{

								@Override
								public void onPageScrolled(int page, float positionOffset)
								{
									// Scrolling the main view hides a visible strip, but not
									// before at least one page has been drawn, so the slide-up at
									// load is not undone by the first layout scroll.
									int val = ((LinearLayout) findViewById(R.id.pdfMiniViewlayout)).getVisibility();

									if (val == View.VISIBLE && AppState.renderedPages > 0)
									{
										Animation animation = AnimationUtils.loadAnimation(pdfviewer2.this, R.anim.bottom_down);
										miniViewLayout.startAnimation(animation);
										miniViewLayout.setVisibility(View.GONE);
									}
								}


							});
							pdfConfig.scrollHandle(new DefaultScrollHandle(this));
							pdfConfig.enableAnnotationRendering(true);
							pdfConfig.password(password);
							pdfConfig.onPageChange(new OnPageChangeListener()
							{
								@Override
								public void onPageChanged(int page, int pageCount)
								{
									SharedPreferences.Editor mEdit1 = defaultSharedPreferences.edit();
									mEdit1.putInt("storedPageNum", page);
									mEdit1.apply();
								}
							});
							pdfConfig.onPageError(new OnPageErrorListener()
							{
								@Override
								public void onPageError(int page, Throwable t)
								{
									;
								}
							});
							pdfConfig.onError(new OnErrorListener()
							{

								@Override
								public void onError(Throwable t)
								{
									if (speechEnabled)
									{
										speech.stop();
										speech.speak(
												"Please check if the PDF is corrupted as it did not load correctly, you can try to reload the PDF.",
												TextToSpeech.QUEUE_FLUSH,
												null
										);
									}

									Toast.makeText(pdfviewer2.this,
											"Please check if the PDF is corrupted as it did not load correctly or please try to reload the PDF again.",
											Toast.LENGTH_LONG).show();

									onBackPressed();
								}
							});
							pdfConfig.onDraw(new OnDrawListener()
							{
								@Override
								public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int page)
								{

									// renderedPages counts every page draw. Only the first draw
									// while thumbnailStarted is 0 schedules a capture, and the
									// flag is set before posting, so later draws do not schedule
									// again. The capture reads the drawing cache enabled above,
									// thumbnailDelay ms later.
									AppState.renderedPages = AppState.renderedPages + 1;

									if (AppState.renderedPages >= 1 && AppState.thumbnailStarted == 0)
									{
										AppState.thumbnailStarted = 1;

										handler = new Handler();
										final Runnable runnable = new Runnable()
										{
											public void run()
											{
												File f = new File(pdfPath);


												// Copies the main view's current drawing cache,
												// which is why the cache was enabled and built
												// before loading.
												Bitmap bitmap = Bitmap.createBitmap(pdfView.getDrawingCache());
												saveThumbnail(bitmap, true);

												bitmap.recycle();
												bitmap = null;

											}
										};


										// The Handler is bound to the looper of the thread running
										// this draw callback, so the capture runs there
										// thumbnailDelay ms later.
										handler.postDelayed(runnable, thumbnailDelay);
									}


									Bitmap bitmap = BitmapFactory.decodeResource(pdfviewer2.this.getResources(), R.drawable.copyright);
									if (bitmap == null)
									{
										bitmap = BitmapFactory.decodeResource(pdfviewer2.this.getResources(), R.drawable.copyright);
									}


									// The watermark is copied at alpha 150 of 255 onto a
									// transparent bitmap; for a 600 by 800 page and a 200 by 50
									// image it lands at x = 300 - 100 = 200 and y = 800 - 50 - 15
									// = 735.
									Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
									Canvas canvas1 = new Canvas(bmp);
									canvas1.drawARGB(0, 0, 0, 0);

									Paint paint = new Paint();
									paint.setAlpha(150);

									canvas1.drawBitmap(bitmap, 0, 0, paint);

									// watermark centred at the bottom of the page
									canvas.drawBitmap(bmp, pageWidth / 2 - bitmap.getWidth() / 2, pageHeight - bitmap.getHeight() - 15, null);
									bitmap.recycle();
									bitmap = null;
								}
							});
							// The strip and its button appear only for documents of four or more
							// pages when thumbnailStarted is nonzero, which holds once a capture
							// has been scheduled or a thumbnail already existed; otherwise the
							// strip is hidden.
							loadCompleteListener = new OnLoadCompleteListener()
							{
								@Override
								public void loadComplete(int page)
								{

									if (pdfView.getPageCount() >= 4 && AppState.thumbnailStarted != 0)
									{
										fabRef.show();
										final Animation slideUpAnimation = AnimationUtils.loadAnimation(pdfviewer2.this, R.anim.bottom_up);
										miniViewLayout.startAnimation(slideUpAnimation);
										miniViewLayout.setVisibility(View.VISIBLE);
									}
									else
									{
										miniLayoutRef.setVisibility(View.GONE);
									}

								}
							};
						}

						// load() starts decoding asynchronously; the listeners above fire later on
						// the UI thread.
						pdfConfig.onLoad(loadCompleteListener);
						pdfConfig.load();
					}
					catch (Exception e)
					{
						// Exceptions raised while configuring, such as a non-numeric preference in
						// parseInt, end up here as a toast and the views stay empty.
						Toast.makeText(pdfviewer2.this, "The PDF did not load: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}


			// Evaluated right after the main load() call, so the strip is set up when a thumbnail
			// capture is scheduled or already exists, or when the main view already reports more
			// than four pages.
			if (pdfView.getPageCount() > 4 || AppState.thumbnailStarted != 0)
			{


				// Zoom is fixed at 1 so the strip cannot be pinched and each preview keeps the
				// height set for the strip.
				pdfMiniView.setMinZoom((float) 1);
				pdfMiniView.setMidZoom((float) 1);
				pdfMiniView.setMaxZoom((float) 1);

				pdfMiniView.setDrawingCacheEnabled(true);
				pdfMiniView.buildDrawingCache();

				PDFView.Configurator miniConfig = pdfMiniView.fromFile(pdfFile);
				miniConfig.enableAntialiasing(antialiasMiniPdf);
				miniConfig.onRender(new OnRenderListener()
				{
					@Override
					public void onInitiallyRendered(int page)
					{

					}
				});
				miniConfig.pageFitPolicy(heightMode);
				miniConfig.enableSwipe(true);
				miniConfig.swipeHorizontal(true);
				miniConfig.enableDoubletap(false);
				miniConfig.defaultPage(0);
				miniConfig.pageFling(defaultSharedPreferences.getBoolean("pdf_minifling", false));
				miniConfig.autoSpacing(false);
				miniConfig.spacing(Integer.parseInt(defaultSharedPreferences.getString("pdf_bordersize", "1")));
				// This second spacing call runs last, so the strip uses 2 whatever pdf_bordersize
				// holds.
				miniConfig.spacing(2);
				miniConfig.onPageScroll(new OnPageScrollListener()
				{

					@Override
					public void onPageScrolled(int page, float positionOffset)
					{
						PDFView miniView = pdfMiniView;

						miniView.getPageAtPositionOffset(positionOffset);

					}
				});
				// Taps on the strip are turned into a page number and a jump of the main view; see
				// MiniViewPageTapListener.
				miniConfig.onTap(new MiniViewPageTapListener());
				miniConfig.enableAnnotationRendering(false);
				miniConfig.password(password);
				// Scrolling the strip also overwrites storedPageNum, so the page restored next
				// time can come from the strip rather than the main view.
				miniConfig.onPageChange(new OnPageChangeListener()
				{
					@Override
					public void onPageChanged(int page, int pageCount)
					{
						SharedPreferences.Editor mEdit1 = defaultSharedPreferences.edit();
						mEdit1.putInt("storedPageNum", page);
						mEdit1.apply();
					}
				});
				miniConfig.onPageError(new OnPageErrorListener()
				{
					@Override
					public void onPageError(int page, Throwable t)
					{
						;
					}
				});
				miniConfig.onError(new OnErrorListener()
				{

					@Override
					public void onError(Throwable t)
					{
						if (speechEnabled)
						{
							speech.stop();
							speech.speak(
									"Please check if the PDF is corrupted as it did not load correctly, you can try to reload the PDF.",
									TextToSpeech.QUEUE_FLUSH,
									null
							);
						}

						Toast.makeText(pdfviewer2.this, "Please check if the PDF is corrupted as it did not load correctly " +
								"or please try to reload the PDF again.",
								Toast.LENGTH_LONG).show();

						onBackPressed();
					}
				});
				miniConfig.onDraw(new OnDrawListener()
				{
					@Override
					public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int page)
					{
						int rp = AppState.renderedPages;
					}

				});
				miniConfig.onLoad(new OnLoadCompleteListener()
				{
					@Override
					public void loadComplete(int page)
					{
						// The strip view is only revealed once its document has loaded.
						pdfMiniView.setVisibility(View.VISIBLE);


					}
				});

				miniConfig.load();

			}
	}
	//end of setup


	public class MiniViewTouchListener implements OnTapListener
	{
		/**
		 * Hides the strip if it is visible; returning false leaves the tap unconsumed so the
		 * viewer's own tap handling still runs.
		 */
		@Override
		public boolean onTap(MotionEvent event)
		{


			int val = ((LinearLayout) findViewById(R.id.pdfMiniViewlayout)).getVisibility();

			if (val == View.VISIBLE)
			{
				Animation animation = AnimationUtils.loadAnimation(pdfviewer2.this, R.anim.bottom_down);
				miniViewLayout.startAnimation(animation);
				miniViewLayout.setVisibility(View.GONE);
			}


			return false;
		}
	}


	public class MiniViewPageTapListener implements OnTapListener
	{
		/**
		 * Works out which strip page was tapped and jumps the main view there with animation, then
		 * hides the strip.
		 */
		@Override
		public boolean onTap(MotionEvent event)
		{
			int x = (int) event.getX();
			event.getY();

			// Views are looked up again on each tap and the fields reassigned before use.
			pdfView = (PDFView) findViewById(R.id.pdfView);
			pdfMiniView = (PDFView) findViewById(R.id.pdfMiniView);
			LinearLayout miniLayout = (LinearLayout) findViewById(R.id.pdfMiniViewlayout);

			PDFView miniView = pdfMiniView;
			int currentPage = miniView.getCurrentPage();

			// page size text has the form "<width>x<height>"
			double pageWidth = Double.parseDouble(String.valueOf(miniView.getPageSize(currentPage))
					.split("x")[0]) + 1.0;

			// Content position divided by page width plus one: x = 150 with an offset of -500 and
			// width 199 gives (150 + 500) / 200 = 3.25, truncated to page index 3.
			int setPage = (int) ((x + Math.abs(pdfMiniView.getCurrentXOffset())) / pageWidth);

			Animation animation = AnimationUtils.loadAnimation(pdfviewer2.this, R.anim.bottom_down);
			miniViewLayout.startAnimation(animation);
			miniViewLayout.setVisibility(View.GONE);

			pdfView.jumpTo(setPage, true);

			return false;
		}
	}


	/**
	 * Every menu selection first attaches a long-press handler to the share item that sends the
	 * original PDF, then handles the item by id: genPDF, share, screenshot or back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		View v = this.findViewById(R.id.share);
		if (v != null)
		{
			v.setOnLongClickListener((View.OnLongClickListener) new View.OnLongClickListener()
			{
				public boolean onLongClick(View view)
				{
					Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);


					File shareFile = new File(pdfPath);
					if (shareFile.exists())
					{
						sendIntent.setType("application/pdf");
						sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pdfPath));

						String text = "";
						String subject = "Engineer Wizard is sharing a file with you...";

						text = "Engineer Wizard is sharing a file with you from the " + mainTabText + " " + middleTabText + " " + productTabText + " section" + "\n\n";

						sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);


						startActivityForResult(Intent.createChooser(sendIntent, "Share File"), 1);
					}

					return true;
				}

			});
		}


		int id = item.getItemId();

		// Asks for a description, then renders the main view's drawing cache onto a single
		// screen-sized page and saves it as a new PDF with a Manuals row.
		if (id == R.id.genPDF)
		{

			final EditText input = new EditText(pdfviewer2.this);
			input.setHint("Enter PDF name");
			AlertDialog dialog = new AlertDialog.Builder(pdfviewer2.this)
					.setTitle("Generating PDF document")
					.setMessage("Please enter a brief description for your new PDF document")
					.setView(input)
					.setCancelable(true)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							pdfDescription = input.getText().toString();


							// An empty description stops here with a toast and nothing is written.
							if (pdfDescription.equals(""))
							{
								Toast.makeText(pdfviewer2.this, "PDF not created, you cannot submit a blank PDF description.", Toast.LENGTH_SHORT).show();
							}
							else
							{

								PrintAttributes attributes = new PrintAttributes.Builder()
										.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
										.setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
										.setResolution(new PrintAttributes.Resolution("pdf_tag", "print", 300, 300))
										.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
										.build();

								PdfDocument pdfcat = new PrintedPdfDocument(pdfviewer2.this, attributes);

								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metrics);

								int pxHeight = metrics.heightPixels;
								int pxWidth = metrics.widthPixels;

								// Page size is the screen size in pixels, so the page matches the
								// bitmap drawn onto it at 0,0.
								PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pxWidth, pxHeight, 1).create();
								PdfDocument.Page page = pdfcat.startPage(pageInfo);

								Canvas canvas = page.getCanvas();

								pdfView.setDrawingCacheEnabled(true);
								canvas.drawBitmap(pdfView.getDrawingCache(), 0, 0, null);

								pdfcat.finishPage(page);

								// The file name is the hashCode of seconds since the epoch
								// followed by the description, so the same description saved in
								// different seconds gets different files.
								String timeInMillis = String.valueOf((System.currentTimeMillis() / 1000));
								String highlightName = timeInMillis + pdfDescription;

								FileOutputStream fOut = null;
								File file1 = null;

								try
								{
									SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pdfviewer2.this);
									String thumbpath = defaultSharedPreferences.getString("thumbpath", null);
									file1 = new File(thumbpath +
											"/Android/data/com.calretec/thumbnails/" +
											tabGroup +
											"/pdfs/" +
											(highlightName.hashCode()) + ".pdf");

									// No directory is created here; the stream opens only if the
									// tabGroup pdfs folder already exists, otherwise an
									// IOException leads to the failure toast.
									fOut = new FileOutputStream(file1);
									pdfcat.writeTo(fOut);
									pdfcat.close();
									fOut.close();


									final ManualDbHelper manualDbHelper = new ManualDbHelper(pdfviewer2.this);
									try
									{
										// The row stores an MD5 of the written file, the tabGroup
										// and the file path, with password, sent and status null.
										String md5hashedPdf = AppUtils.getFileMd5(String.valueOf(file1));
										String tabsInfo = tabGroup;
										String hashedPdfPath = String.valueOf(file1);


										SQLiteDatabase dba = manualDbHelper.getWritableDatabase();
										ContentValues values = new ContentValues();
										values.put("name", pdfDescription.replaceAll("'", "'"));
										values.put("hash", md5hashedPdf);
										values.put("tab_group", tabsInfo);
										values.put("path", hashedPdfPath);
										values.put("password", (String) null);
										values.put("sent", (String) null);
										values.put("status", (String) null);
										dba.insert("Manuals", null, values);
										dba.close();
									}
									catch (Exception e)
									{
										// Database errors are printed and swallowed, so the
										// success toast below is still shown; the helper is closed
										// in finally either way.
										e.printStackTrace();
									}
									finally
									{
										manualDbHelper.close();
									}
									Toast.makeText(pdfviewer2.this, "PDF created sucessfully", Toast.LENGTH_SHORT).show();
								}
								catch (IOException e)
								{
									Toast.makeText(pdfviewer2.this, "PDF not created there was an issue.", Toast.LENGTH_SHORT).show();
								}
							}
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					}).show();
		}


		// Captures the whole window, including toolbar and strip, into a bitmap, saves it to a
		// fixed file in the screenshots folder that is overwritten each time, and shares it
		// through a chooser.
		if (item.getItemId() == R.id.share)
		{
			PdfDocument pdfcat = new PdfDocument();

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

			View decorView = getWindow().getDecorView();

			Bitmap bitmap = null;

			bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			decorView.draw(canvas);
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pdfviewer2.this);
			String thumbpath = defaultSharedPreferences.getString("thumbpath", null);
			File Imagepath = new File(thumbpath + "/Android/data/com.calretec/screenshots/");
			// mkdirs creates the whole chain under thumbpath on first use.
			if (!Imagepath.exists())
			{
				Imagepath.mkdirs();
			}

			File Myfile = new File(Imagepath, "screenshot.webp");


			if (Myfile.exists())
			{
			}
			try
			{
				Myfile.createNewFile();
				FileOutputStream fos = null;
				fos = new FileOutputStream(Myfile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				bitmap.recycle();
				bitmap = null;
			}
			catch (Exception e)
			{
			}


			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);


			// The subject is the product tab text plus today's date in day-month-year form with
			// dashes.
			String subject = productTabText + " Screenshot : " + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "<br/><br/>** Image shared from the Engineer Wizard App **");

			sendIntent.setType("image/png");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Myfile));


			startActivity(Intent.createChooser(sendIntent, "Share screenshot"));
			return true;
		}


		// Hides the strip, then resaves the main view's drawing cache as this document's
		// thumbnail, overwriting any existing one; this branch does not return, so it falls
		// through to the back check and the superclass call.
		if (item.getItemId() == R.id.screenshot)
		{

			final Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);

			miniViewLayout.startAnimation(slideUpAnimation);
			miniViewLayout.setVisibility(View.GONE);


			File f = new File(pdfPath);


			View v1 = findViewById(R.id.pdfView);


			v1.setDrawingCacheEnabled(true);

			saveThumbnail(v1.getDrawingCache(), true);

		}

		//noinspection SimplifiableIfStatement
		if (id == R.id.back)
		{
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Connectivity is checked again on every resume, so losing the network while the viewer is in
	 * the background also triggers the restart dialog.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		);

		boolean connected = isInternetConnected();
		if (!connected)
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(pdfviewer2.this);

			AlertDialog exit = builder.create();
			exit.setTitle("Internet Required");
			exit.setCancelable(false);
			exit.setMessage("This free release of the Engineer Wizard App requires internet access, the app will now restart");
			exit.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					Intent intent = new Intent(pdfviewer2.this, Splashscreen.class);
					int mPendingIntentId = 123456;
					PendingIntent mPendingIntent = PendingIntent.getActivity(pdfviewer2.this, mPendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager mgr = (AlarmManager) pdfviewer2.this.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
					System.exit(0);
				}
			});
			exit.show();
		}
	}


	@Override
	public void attachBaseContext(Context newBase)
	{
		// Wraps the base context so views inflated by this activity pass through the ViewPump
		// interceptors, which apply the chosen font.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * The completion dialog, when onCreate has shown one, is dismissed first.
	 */
	public void goToHome(View v)
	{
		if (thumbnailDialog != null)
			thumbnailDialog.dismiss();

		Intent intentd6 = null;


		// Returns to ShowManual2 or, when a keyword was passed in, to keywordSearch with that
		// keyword, carrying tab texts, position, path and password back.
		if (keyword == null)
		{
			intentd6 = new Intent(this, ShowManual2.class);
		}
		else
		{
			intentd6 = new Intent(this, keywordSearch.class);
			intentd6.putExtra("keyword", keyword);
		}

		intentd6.putExtra("showManualPosition", showManualPosition);
		intentd6.putExtra("mainTabText", mainTabText);
		intentd6.putExtra("middleTabText", middleTabText);
		intentd6.putExtra("productTabText", productTabText);
		intentd6.putExtra("PDFpath", pdfPath);
		intentd6.putExtra("password", password);
		intentd6.putExtra("contactsid", 0);
		// NO_HISTORY keeps the started list screen out of the back stack; this activity is not
		// finished here.
		intentd6.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentd6);


	}

	/**
	 * Same action as the screenshot menu item, for a layout button: hide the strip and resave the
	 * thumbnail from the main view.
	 */
	public void goToSnapshot(View v)
	{

		final Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		miniViewLayout.startAnimation(slideUpAnimation);
		miniViewLayout.setVisibility(View.GONE);


		File f = new File(pdfPath);
		View v1 = findViewById(R.id.pdfView);
		v1.setDrawingCacheEnabled(true);

		saveThumbnail(v1.getDrawingCache(), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Chooses the screen to return to in order: ShowAllDocuments when showAllDocuments is "true",
	 * ShowManual2 when no keyword was given, otherwise keywordSearch. The superclass method is not
	 * called, so this activity is not finished by this method; load-error listeners also call it.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = null;
		if (showAllDocuments.equals("true"))
		{
			intent = new Intent(this, ShowAllDocuments.class);
		}
		else if (keyword == null)
		{
			intent = new Intent(this, ShowManual2.class);
		}
		else
		{
			intent = new Intent(this, keywordSearch.class);
			intent.putExtra("keyword", keyword);
		}

		intent.putExtra("mainTabText", mainTabText);
		intent.putExtra("middleTabText", middleTabText);
		intent.putExtra("productTabText", productTabText);
		intent.putExtra("showManualPosition", showManualPosition);
		intent.putExtra("PDFpath", pdfPath);
		intent.putExtra("password", password);

		intent.putExtra("contactsid", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pdf_back_only, menu);
		return true;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Both viewers release their rendered pages and open document once the activity is
		// destroyed.
		pdfMiniView.recycle();
		pdfView.recycle();
	}

	public boolean isInternetConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// False when there is no active network, as in airplane mode, or when the active one is
		// not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}


	/**
	 * Scales the bitmap to thumb_resolution wide, keeps its aspect ratio and writes it as WEBP at
	 * thumb_compression quality to the file named by the hash of pdfPath. When quickSearch is
	 * false an existing file is kept. Afterwards it dismisses the completion dialog and, with
	 * thumbnail_return on and no keyword, opens ShowManual2 with the current tabs and position.
	 */
	public final void saveThumbnail(Bitmap bitmap, boolean quickSearch)
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pdfviewer2.this);

		final int resolution = Integer.parseInt(defaultSharedPreferences.getString("thumb_resolution", "800"));
		final int compression = Integer.parseInt(defaultSharedPreferences.getString("thumb_compression", "80"));
		float imageWidth = bitmap.getWidth();
		float imageHeight = bitmap.getHeight();

		int width = resolution;
		float ratio = imageWidth / imageHeight;
		// A 1080 by 1920 capture with resolution 800 has ratio 0.5625, giving height round(800 /
		// 0.5625) = round(1422.2) = 1422.
		int height = Math.round(resolution / ratio);

		Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, false);


		SharedPreferences defaultsharedPrefs = PreferenceManager.getDefaultSharedPreferences(pdfviewer2.this);
		String thumbpath = defaultsharedPrefs.getString("thumbpath", null);
		File Imagepath = new File(thumbpath + "/Android/data/com.calretec/thumbnails/" + tabGroup + "/pdfs");
		if (!Imagepath.exists())
		{
			Imagepath.mkdirs();
		}

		// The name depends only on the hash of pdfPath, so every capture of the same document
		// writes to the same file.
		File ImageName = new File((Imagepath), "" + pdfPath.hashCode() + "x150.webp");


		if (!ImageName.exists() || quickSearch)
		{
			try
			{
				ImageName.createNewFile();
				FileOutputStream fos = null;
				fos = new FileOutputStream(ImageName);
				// Write errors are swallowed, so a failed save still leads to the dialog dismissal
				// and the optional return below.
				resized.compress(Bitmap.CompressFormat.WEBP, compression, fos);
				fos.flush();
				fos.close();
				resized.recycle();
			}
			catch (Exception e)
			{
			}
		}


		resized.recycle();
		resized = null;
		bitmap = null;

		if (thumbnailDialog != null)
			thumbnailDialog.dismiss();

		boolean thumbnailReturn = defaultsharedPrefs.getBoolean("thumbnail_return", false);

		if (thumbnailReturn && keyword == null)
		{
			Intent intentd6 = new Intent(this, ShowManual2.class);
			intentd6.putExtra("showManualPosition", showManualPosition);

			intentd6.putExtra("mainTabText", mainTabText);
			intentd6.putExtra("middleTabText", middleTabText);
			intentd6.putExtra("productTabText", productTabText);

			// CLEAR_TASK together with NO_HISTORY means the list screen is started without this
			// viewer kept behind it in history.
			intentd6.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intentd6);
		}
	}
}
