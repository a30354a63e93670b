package com.calretec;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StringUtils;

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

public class ShowImageFile29 extends AppCompatActivity {

	/**
	 * These are static, so when a launch carries no extras, the values left by the previous launch
	 * in the same process are used.
	 */
	public static String imagePath;
	public static String titleTab = "";
	public static Integer manualPosition = 0;
	public String productTabText;
	public String mainTabText;
	public String middleTabText;
	public TouchImageView displayImageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_file);

		// Immersive mode: hide the navigation bar
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		SeekBar seekBar_brightness = (SeekBar) findViewById(R.id.sb_brightness);
		final ImageView imageView = (ImageView) findViewById(R.id.displayimages);
		// The listener is attached after this call, so the starting value of 125 fires no callback
		// and no filter is applied until the user moves the thumb.
		seekBar_brightness.setProgress(125);
		seekBar_brightness.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
						final int alpha;
						final PorterDuffColorFilter filter;
						if (value >= 100) {
							// At 100 or above, a white layer is drawn over the image. For example,
							// 125 gives alpha 255*25/100 = 63, and 200 gives 255. Integer division
							// truncates.
							alpha = 255 * (value - 100) / 100;
							filter = new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
						} else {
							// Below 100, black is drawn only over the image's own pixels
							// (SRC_ATOP). For example, 50 gives alpha 127, and 0 gives 255.
							alpha = 255 * (100 - value) / 100;
							filter = new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
						}
						imageView.setColorFilter(filter);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Both bars are hidden 5 seconds after the thumb is released.
						seekBar.postDelayed(hideControlsTask, 5000);
					}
				});



		// Saturation Compute Screen control
		SeekBar seekBar_Saturation = (SeekBar) findViewById(R.id.sb_saturation);
		// As with brightness, this value is set before the listener exists, so no filter is
		// applied at start.
		seekBar_Saturation.setProgress(1);
		seekBar_Saturation.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int currentValue, boolean fromUser) {
						// One value fills all four channels. For example, 128 gives
						// argb(128,128,128,128), a half-transparent grey blended in OVERLAY mode.
						displayImageView.setColorFilter(Color.argb(currentValue, currentValue, currentValue, currentValue) , PorterDuff.Mode.OVERLAY);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// This is the same delayed hide as for the brightness bar.
						seekBar.postDelayed(hideControlsTask, 5000);
					}
				});
		// Saturation Compute Screen control


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ViewPump.Builder builder = ViewPump.builder();
		CalligraphyConfig.Builder c = new CalligraphyConfig.Builder();
		CalligraphyConfig fontConfig = StringUtils.buildFontConfig(prefs, "font_name", "", c, R.attr.fontPath);
		builder.addInterceptor(new CalligraphyInterceptor(fontConfig));
		// Views inflated by setContentView above were created before this configuration was
		// installed.
		ViewPump.init(builder.build());

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);


		//Track and change Toolbar color
		double toolBarColor = StringUtils.applyToolbarColor(prefs, "toolbar_color", 0xff2b6e9c, myToolbar);
		// A toolbar colour value below 0.2 makes the toolbar 20% opaque.
		if (toolBarColor < 0.2) {
			// The ToolBar color is very dark, so lower the toolbar alpha
			myToolbar.setAlpha(0.2f);
		}
		//Track and change Toolbar color


		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		Bundle extras = getIntent().getExtras();

//Get tab and imagepath to display the image and the title
		if (extras != null) {
			manualPosition = extras.getInt("showManualPosition", 0);
			imagePath = (String) extras.get("imagePath");
			mainTabText = (String) extras.get("mainTabText");
			middleTabText = (String) extras.get("middleTabText");
			productTabText = (String) extras.get("productTabText");
		}

		//Here I turn the document path of the image into a storage file path
		String imagepath = String.valueOf(Uri.parse(imagePath).getPath());
		if (imagepath.contains("/document/primary:")) {
			imagepath = imagepath.replace("/document/primary:", "/storage/emulated/0/");
		} else {
			imagepath = imagepath.replace("/document/", "/storage/");
			imagepath = imagepath.replace(":", "/");
		}
		imagePath = imagepath;
		//Here I turn the document path of the image into a storage file path

		titleTab = mainTabText + "-" + middleTabText + "-" + productTabText;
		// For example, "Main Tab-Mid-Prod" becomes "Main-Tab-Mid-Prod". A missing tab text appears
		// as "null".
		titleTab = titleTab.replaceAll(" ", "-");



		displayImageView = (TouchImageView) findViewById(R.id.displayimages);
		displayImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

//Now I set the default zoom for the thumbnail
		int max_zoom = Integer.parseInt(prefs.getString("max_zoom", "4"));
		displayImageView.setMaxZoom(max_zoom);
		displayImageView.setZoom(1.4f);
//Now I set the default zoom for the thumbnail


//Here I get the decoded file name of the image without its extension
		String actualText = "";
		try {
			actualText = URLDecoder.decode(String.valueOf(imagePath), "UTF-8");
			actualText = actualText.substring(actualText.lastIndexOf("/") + 1);
			// A name without a dot is kept whole.
			if (actualText.contains(".")) {
				actualText = actualText.substring(0, actualText.lastIndexOf('.'));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
//Here I get the decoded file name of the image without its extension

//Now I remove the file extension from the image name
		String fileTitle = StringUtils.substringAfterLast(imagePath, "/", 1);
		// As above, a name without a dot is kept whole.
		if (fileTitle.contains(".")) {
			fileTitle = fileTitle.substring(0, fileTitle.lastIndexOf('.'));
		}
//Now I remove the file extension from the image name




//Here I start the code to register the images in the Gallery

		ContentValues values;
		Uri content_uri;
		values = new ContentValues();

//Set the image name hidden in the file itself
		String imagename = StringUtils.concat(new StringBuilder(), titleTab, " ", fileTitle);
//Set the image name hidden in the file itself
//Set the image name visible in the file itself
		String imagedescription = StringUtils.concat(new StringBuilder(), titleTab, " ", fileTitle);
//Set the image name visible in the file itself
		values.put(MediaStore.Images.Media.TITLE, imagename);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imagedescription);

		/*
		 * Add bucket
		 */
		values.put(MediaStore.Images.Media.BUCKET_ID, "Engineer Wizard " + titleTab);
		/*
		 * Add description
		 */

		values.put(MediaStore.Images.Media.DESCRIPTION, titleTab);

		/*
		 * Add MIME type
		 */
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");

		// This checks the same name the gallery entry is given, e.g. "Main-Mid-Prod photo.webp"
		// under Pictures. The entry is only made when it is missing and the file was decoded.
		boolean mediafileexist = new File(StringUtils.newBuilder("/storage/emulated/0/Pictures/").append(titleTab).append(" ").append(fileTitle).append(".webp").toString()).exists();
		if (!mediafileexist && ((BitmapDrawable) displayImageView.getDrawable()).getBitmap() != null) {
			content_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// The preference is stored as a string and must parse as an integer. It is used as the
			// WEBP quality, from 0 to 100.
			int thumb_compression = Integer.parseInt(prefs.getString("thumb_compression", "80"));
			Integer icon_size = Integer.parseInt(prefs.getString("icon_size", "350"));
			Bitmap finalBitmap;
			// This cast relies on the drawable being the bitmap set from the decoded file above.
			BitmapDrawable bitmapdrawable = (BitmapDrawable) displayImageView.getDrawable();
			finalBitmap = bitmapdrawable.getBitmap();

			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(content_uri);
				finalBitmap.compress(Bitmap.CompressFormat.WEBP, thumb_compression, outputStream);
				outputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
//Here I start the code to register the images in the Gallery

	}

/******
 *   Do something when click in one of the HomeAsUp Widgets
 *
 *   Return true or false
 *******/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.back:
				Intent showImageMenu = new Intent(this, ShowImage2.class);
				showImageMenu.putExtra("mainTabText", mainTabText);
				showImageMenu.putExtra("middleTabText", middleTabText);
				showImageMenu.putExtra("productTabText", productTabText);
				showImageMenu.putExtra("showManualPosition", manualPosition);
				// NO_HISTORY keeps the opened screen out of the back stack. This activity is not
				// finished here.
				showImageMenu.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(showImageMenu);
				return true;

			case R.id.adjustments:

				SeekBar seekBar2 = (SeekBar) findViewById(R.id.sb_brightness);
				SeekBar seekBar3 = (SeekBar) findViewById(R.id.sb_saturation);
				// Both bars follow the brightness bar's state, so they always
				// end up with the same visibility.
				int vis = seekBar2.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
				seekBar2.setVisibility(vis);
				seekBar3.setVisibility(vis);
				return true;

			case R.id.share:
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());
				Intent shareIntent_ = null;
//Take total screen screenshot
				View decorView = getWindow().getDecorView();
				// ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 window needs about 8.3 MB.
				Bitmap bm = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bm);
				decorView.draw(c);
//Take total screen screenshot

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				final String path2 = prefs.getString("thumbpath", null);
				File file = new File(StringUtils.concatToBuilder(path2, "/Android/data/").append(getPackageName()).append("/screenshots/").toString());
				if (!file.exists()) {
					file.mkdirs();
				}
				File saveFile = new File(file, "screenshot" + ".webp");
				saveFile.exists();
				try {
					saveFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(saveFile);
					// The file name ends in .webp, but the bytes are PNG, which matches the intent
					// type "image/png". PNG ignores the quality value.
					bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
					bm.recycle();
				} catch (final Exception e) {
				}
				shareIntent_ = new Intent(Intent.ACTION_SEND);
				// The subject ends with the current date, formatted day-month-year with a
				// four-digit year.
				shareIntent_.putExtra(Intent.EXTRA_SUBJECT, productTabText + " Screenshot : " + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()));
				String body = "<br/><br/>** " + "Image shared from the Engineer Wizard App" + " **";
				shareIntent_.putExtra(Intent.EXTRA_TEXT, body);
				shareIntent_.setType("image/png");
				shareIntent_.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile));
				startActivity(Intent.createChooser(shareIntent_, "Share Image!"));
				return true;

			case R.id.screenshot:
				File imgFile = new File(imagePath);
				View v = findViewById(R.id.displayimages);
				v.setDrawingCacheEnabled(true);
				Bitmap b = v.getDrawingCache();
				saveThumbnail(b);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
/******
 *   Do something when click in one of the HomeAsUp Widgets
 *
 *   Return true or false
 *******/

	//Method to save the picture in the appropriate folder
	public final void saveThumbnail(Bitmap b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int textquality2 = Integer.parseInt(prefs.getString("thumb_resolution", "800"));
		int thumb_compression = Integer.parseInt(prefs.getString("thumb_compression", "80"));
		int newWidth = textquality2;
		// For example, a 1200x900 input gives a ratio of 1.333, so with a width of 800 the height
		// is 600.
		float aspectRatio = b.getWidth() / (float) b.getHeight();
		int height = Math.round(newWidth / aspectRatio);
		Bitmap finalBitmap;
		finalBitmap = Bitmap.createScaledBitmap(b, newWidth, height, false);
		String fileTitle = StringUtils.substringAfterLast(imagePath, "/", 1);
		if (fileTitle.contains(".")) {
			fileTitle = fileTitle.substring(0, fileTitle.lastIndexOf('.'));
		}
		File file = new File(StringUtils.newBuilder("/storage/emulated/0/Pictures/").append(titleTab).append(" ").append(fileTitle).append(".webp").toString());
		if (file.exists()) {
			Context baseContext = getBaseContext();
			String[] selectionArgs = new String[]{file.getAbsolutePath()};
			ContentResolver contentResolver = baseContext.getContentResolver();
			Uri filesUri = MediaStore.Files.getContentUri("external");
			// Any media row whose file path matches is removed. A second delete is tried if the
			// file is still present.
			contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", selectionArgs);
			if (file.exists()) {
				contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", selectionArgs);
			}
			file.exists();
		}
		//Here I can save the Image to the correct folder using gallery media storage
		OutputStream outputStream = null;
		ContentValues values;
		values = new ContentValues();
		//Set the image name hidden in the file itself
		String imagename = titleTab + fileTitle;
		//Set the image name hidden in the file itself
		//Set the image name visible in the file itself
		String imagedescription = StringUtils.concat(new StringBuilder(), titleTab, " ", fileTitle);
		//Set the image name visible in the file itself
		values.put(MediaStore.Images.Media.TITLE, imagename);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imagedescription);
		//Add bucket
		values.put(MediaStore.Images.Media.BUCKET_ID, "Engineer Wizard " + titleTab);
		//Add description
		values.put(MediaStore.Images.Media.DESCRIPTION, titleTab);
		//Add MIME type
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/webp");
		Uri content_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			outputStream = getContentResolver().openOutputStream(content_uri);
			finalBitmap.compress(Bitmap.CompressFormat.WEBP, thumb_compression, outputStream);
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

//Method to save the picture in the appropriate folder


	@Override
	public void attachBaseContext(Context newBase) {
		// Wrapping the context lets ViewPump interceptors act on views inflated by this activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	/**
	 * The same extras used to open this screen are passed back so ShowImage2 can restore its tabs
	 * and position.
	 */
	public void goHome(View view) {
		Intent showImageMenu = new Intent(this, ShowImage2.class);
		showImageMenu.putExtra("mainTabText", mainTabText);
		showImageMenu.putExtra("middleTabText", middleTabText);
		showImageMenu.putExtra("productTabText", productTabText);
		showImageMenu.putExtra("showManualPosition", manualPosition);
		showImageMenu.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(showImageMenu);
	}

	@Override
	public void onBackPressed() {
		// The focused view may be null. goHome does not use it.
		View view = getCurrentFocus();
		goHome(view);
	}

	/**
	 * This runnable is shared by both bars. Posting it more than once hides the bars once for each
	 * post.
	 */
	public final Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			SeekBar seekBar_1 = (SeekBar) findViewById(R.id.sb_brightness);
			SeekBar seekBar_2 = (SeekBar) findViewById(R.id.sb_saturation);
			seekBar_1.setVisibility(View.INVISIBLE);
			seekBar_2.setVisibility(View.INVISIBLE);

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_image_back_only, menu);
		return true;
	}

}
