/*
 * Lists every document stored for one tab group and opens the one the user picks. onCreate builds
 * the group key from three tab texts passed in the intent and loads that group's rows from the
 * Manuals table, sorted by name. It turns each supported file type into a tagged string for the
 * thumbnail adapter and drops manuals without a supported type, so the Manual list and the adapter
 * rows share indexes. A tap opens the file in the internal PDF or video viewer or in an outside
 * app. A long press hands the same lists to ItemLongClickListener for editing or deletion.
 */
package com.calretec;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppState;
import app.data.AppUtils;
import app.data.Manual;
import app.data.ManualDbHelper;
import app.data.ThumbnailAdapter;

import app.util.StringUtils;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowAllDocuments extends AppCompatActivity  {

	public ListView listView;

    public String mainTab, middleTab, productTab;
    /**
     * Static so the delete and viewer code can read it; it is rebuilt on every onCreate from the
     * tab texts, e.g. "Pumps", "Parts" and "X1" give "Pumps-Parts-X1".
     */
    public static String tabGroup;
	/**
	 * Static, so it keeps its last value when an intent arrives with no extras; otherwise onCreate
	 * sets it from the "showManualPosition" extra, or to 0 when that key is absent.
	 */
	public static Integer showPosition =0;

    /**
     * Overwritten by the loading loop, the click handler and DeleteYesListener, so it holds
     * whichever path was set last.
     */
    public static String pdfPath;
    public static String password;

	@Override
	public void onBackPressed(){
        ActivityHelper.onBackNavigation();
		Intent intent1 = new Intent(ShowAllDocuments.this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity in this task and finishes the activities
		// above it; the tab texts are passed back so that screen can restore its tabs.
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.putExtra("mainTabText", mainTab);
		intent1.putExtra("middleTabText", middleTab);
		intent1.putExtra("productTabText", productTab);
		ShowAllDocuments.this.startActivity(intent1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Hides the navigation bar; with IMMERSIVE_STICKY it reappears only briefly after a swipe.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        setContentView(R.layout.activity_show_manual);
        findViewById(R.id.manualButtons).setVisibility(View.GONE);
		StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		//  Toolbar font set up
		CalligraphyConfig.Builder config = new CalligraphyConfig.Builder();
		// Font settings come from the "font_name" preference, with "" passed as the default.
		CalligraphyConfig fontConfig = StringUtils.buildFontConfig(pref, "font_name", "", config, R.attr.fontPath);
		ViewPump.Builder viewPumpBuilder = ViewPump.builder();
		viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(fontConfig));
		ViewPump.init(viewPumpBuilder.build());
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The stored colour is an int, and a default is used when none was saved; it passes
		// through a hex string because parseColor takes text.
		toolbar.setBackgroundColor(Color.parseColor(AppUtils.colorToHex(pref.getInt("toolbar_color",-13930852))));
		toolbar.setAlpha(1.0f);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// FLAG_FULLSCREEN also hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();
		
		// When the intent carries no extras, the tab fields stay null and tabGroup becomes
		// "null-null-null".
		if (extras != null) {
			mainTab  = (String) extras.get("mainTabText") ;
			middleTab  = (String) extras.get("middleTabText") ;
			productTab  = (String) extras.get("productTabText");
			showPosition = extras.getInt("showManualPosition", 0);
		}
		
		tabGroup = mainTab + "-" + middleTab + "-" + productTab ;
		// Blanks become hyphens; this key is both the tab_group value queried below and a folder
		// name in the thumbnail paths.
		tabGroup = tabGroup.replaceAll(" ", "-").replaceAll(" ", "-").replaceAll(" ", "-");

//		Set up the list view
		
		listView = (ListView) findViewById(R.id.list_title);
	    // Each scrolling option is read from preferences and is off by default.
	    Boolean fastScrollPDF = pref.getBoolean("smoothscrollPDF", false);
		Boolean smoothScrollPDF = pref.getBoolean("smoothscrollPDF", false);
		Boolean cacheScrollPDF = pref.getBoolean("cachescrollPDF", false);
		listView.setFastScrollEnabled(fastScrollPDF);
		listView.setSmoothScrollbarEnabled(smoothScrollPDF);
		listView.setScrollingCacheEnabled(cacheScrollPDF);

//		Set selection in list view

		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(showPosition);
			}
		});

        // This helper is closed after loading and then handed to ItemLongClickListener, whose
        // delete steps use it again.
        final ManualDbHelper dbHelper = new ManualDbHelper(this);

        // Load all manuals of this tab group
        List<Manual> manuals = new ArrayList<>();
        // Rows are read by column index, so fields 0 to 7 must follow the table's column order:
        // id, name, category, tab_group, path, password, notes, extra.
        String selectQuery = "SELECT  * FROM Manuals WHERE tab_group=? order by name ASC";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // tabGroup is bound as a query argument rather than pasted into the SQL text.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tabGroup});
        if (cursor.moveToFirst()) {
            do {
                Manual manual = new Manual();
                // The id column is read as text and parsed; a non-numeric value would throw
                // NumberFormatException, and nothing here catches it.
                manual.id = Integer.parseInt(cursor.getString(0));
                manual.name = cursor.getString(1);
                manual.category = cursor.getString(2);
                manual.tabGroup = cursor.getString(3);
                manual.path = cursor.getString(4);
                // The password travels with the path to the viewers when the row is tapped.
                manual.password = cursor.getString(5);
                manual.notes = cursor.getString(6);
                manual.extra = cursor.getString(7);
                manuals.add(manual);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dbHelper.close();

        // Each entry packs a type tag, the name and the path into one string: name "Pump" with
        // path "/s/a.pdf" gives "PDF!$@PumpPDF!PATH/s/a.pdf". doc and docx share the DOC tag, and
        // videos use VID!PATH as the separator.
        List<String> docEntries = new ArrayList<>();
        // The manuals that got an entry, in entry order.
        List<Manual> listed = new ArrayList<>();

        for (Manual manual : manuals) {
            try {
                String docName = manual.name;
                // The static pdfPath doubles as a loop variable, so after loading it holds the
                // last manual's path.
                pdfPath = manual.path;
                // Lowercased, so "PDF" and "pdf" both match. An extension outside this list adds
                // no entry, and that manual is then dropped from `manuals` below.
                String extension = AppUtils.getFileExtension(pdfPath).toLowerCase();
                if (extension.equals("pdf")) {
                    docEntries.add("PDF!$@" + docName + "PDF!PATH" + pdfPath);
                }
                if (extension.equals("doc")) {
                    docEntries.add("DOC!$@" + docName + "PDF!PATH" + pdfPath);
                }
                if (extension.equals("docx")) {
                	docEntries.add("DOC!$@" + docName + "PDF!PATH" + pdfPath);
		        }
		        if (extension.equals("ppt")) {
                    docEntries.add("PPT!$@" + docName + "PDF!PATH" + pdfPath);
		        }
		        if (extension.equals("mp4")) {
                    docEntries.add("VID!$@" + docName + "VID!PATH" + pdfPath);
		        }
		        if (extension.equals("xvid")) {
                    docEntries.add("VID!$@" + docName + "VID!PATH" + pdfPath);
		        }
		        if (extension.equals("avi")) {
                    docEntries.add("VID!$@" + docName + "VID!PATH" + pdfPath);
		        }
		        if (extension.equals("mkv")) {
                    docEntries.add("VID!$@" + docName + "VID!PATH" + pdfPath);
		        }
		        if (extension.equals("3gp")) {
                    docEntries.add("VID!$@" + docName + "VID!PATH" + pdfPath);
		        }
		        if (extension.equals("webm")) {
                    docEntries.add("VID!$@" + docName + "VID!PATH" + pdfPath);
                }
            } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    finally {
		    	dbHelper.close();
            }
            // The extension checks exclude each other, so a manual adds at most one entry. A
            // larger entry count means this one was listed, which keeps listed aligned with
            // docEntries index by index. A manual whose extension lookup throws is skipped the
            // same way.
            if (docEntries.size() > listed.size()) {
                listed.add(manual);
            }
        }
        // manuals now matches the adapter rows one to one, which both click handlers rely on when
        // indexing by position.
        manuals.retainAll(listed);

		ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(getApplicationContext(), R.layout.custom_list, docEntries, tabGroup);

		// The adapter shows docEntries, which holds the tagged strings rather than Manual objects.
		listView.setAdapter(thumbAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

//		Edit manual title on long-click event

		listView.setOnItemLongClickListener(new ItemLongClickListener(this, manuals, thumbAdapter, dbHelper));

//		Onclick event to open manual from list of pdfs in DB

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The click position indexes `manuals` directly, which holds only the manuals that
				// added a list entry.
				Manual manual = manuals.get(position);
				// pdfPath and password are static, so setting them here makes the tapped manual's
				// values visible to other classes.
				pdfPath = manual.path;
				password = manual.password;
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ShowAllDocuments.this);
				int height = Integer.parseInt(pref.getString("icon_size", "350"));
 				// The thumbnail name is the path's hashCode plus "x150.webp"; a hash of -1234567
 				// gives "-1234567x150.webp". AppState.thumbExists records 1 if that file exists
 				// and 0 if not.
 				String thumbPath = pref.getString("thumbpath", null) + "/Android/data/com.calretec/thumbnails/" + tabGroup + "/pdfs/"+pdfPath.hashCode()+ "x150.webp";
 				File extFile = new File(thumbPath);
 				if (extFile.exists()) {
 				    AppState.thumbExists = 1;
 				}
 				else{
 				    AppState.thumbExists = 0;
 				}

                // Lowercased like the loading loop, so it matches the same extension that gave
                // this row its entry; each branch below tests one group of types.
                String extension = AppUtils.getFileExtension(pdfPath).toLowerCase();

// Check if the file extension is pdf or PDF and create pdf viewer intent

				if (extension.equals("pdf") || (extension.equals("PDF"))) {

                    try {
                        // The internal viewer receives the same tab and position extras that
                        // onCreate reads, plus the path and password; NO_HISTORY drops it from the
                        // stack once the user leaves it.
                        Intent intent = new Intent(ShowAllDocuments.this, pdfviewer2.class);
                        intent.putExtra("mainTabText", mainTab);
                        intent.putExtra("middleTabText", middleTab);
                        intent.putExtra("productTabText", productTab);
                        intent.putExtra("showManualPosition", position);
                        intent.putExtra("manualNo", "0");
                        intent.putExtra("PDFpath", pdfPath);
                        intent.putExtra("password", password);
                        intent.putExtra("showalldocuments", "true");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                        catch (NumberFormatException e) { e.printStackTrace();
                    }
                }

// Check if the file extension is ppt or PPT and create ppt viewer intent

                        if (extension.equals("ppt") || (extension.equals("PPT"))) {
                            try {
                                File file = new File(pdfPath);
                                // A missing file gets a toast, and no intent is sent.
                                if (file.exists()) {
                                    // The outside app receives a file Uri with the PowerPoint MIME
                                    // type through a chooser; an ActivityNotFoundException from
                                    // the launch becomes a toast.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String type = "application/vnd.ms-powerpoint";
                                    intent.setDataAndType(Uri.fromFile(file), type);
                                    Intent intent1 = Intent.createChooser(intent, "Open File");
                                    try {
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        startActivity(intent1);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(ShowAllDocuments.this, "Unable to locate PPT viewer please install a PPT viewer such as Microsoft Powerpoint and try again.", Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    Toast.makeText(ShowAllDocuments.this, "Sorry your file is invalid!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (NumberFormatException e) {e.printStackTrace();
                            }
                        }

// Check if the file extension is doc, docx, DOC or DOCX and create doc viewer intent

                        if (extension.equals("doc") || extension.equals("docx") || extension.equals("DOC") || extension.equals("DOCX")) {
                            try {
                                File file = new File(pdfPath);
                                if (file.exists()) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Both doc and docx are sent with the single Word MIME type
                                    // application/msword.
                                    String type = "application/msword";
                                    intent.setDataAndType(Uri.fromFile(file), type);
                                    Intent intent1 = Intent.createChooser(intent, "Open File");
                                    try {
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        startActivity(intent1);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(ShowAllDocuments.this, "Unable to locate DOC viewer please install a DOC viewer such as Microsoft Word and try again.", Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    Toast.makeText(ShowAllDocuments.this, "Sorry your file is invalid!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (NumberFormatException e) {e.printStackTrace();
                            }
                        }

// Check if the file extension is mp4, avi, mkv, 3gp, xvid or webm and create video viewer intent

				if (extension.equals("mp4") || (extension.equals("xvid")) || (extension.equals("avi"))|| (extension.equals("mkv"))|| (extension.equals("3gp"))|| (extension.equals("webm"))|| (extension.equals("MP4")) || (extension.equals("XVID")) || (extension.equals("AVI"))|| (extension.equals("MKV"))|| (extension.equals("3GP"))|| (extension.equals("WEBM"))) {

					try {
						// Video rows go to the internal videoviewer with the same extras and flags
						// as the PDF viewer.
						Intent intent = new Intent(ShowAllDocuments.this, videoviewer.class);
						intent.putExtra("mainTabText", mainTab);
						intent.putExtra("middleTabText", middleTab);
						intent.putExtra("productTabText", productTab);
						intent.putExtra("showManualPosition", position);
						intent.putExtra("manualNo", "0");
						intent.putExtra("PDFpath", pdfPath);
						intent.putExtra("password", password);
						intent.putExtra("showalldocuments", "true");
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
						ShowAllDocuments.this.startActivity(intent);
					}
					catch (NumberFormatException e) { e.printStackTrace();
					}
				}
			}
		});
	}

    @Override
    public void attachBaseContext(Context newBase) {
      // Wrapping the base context lets ViewPump run its interceptors, including the Calligraphy
      // one set up in onCreate, on views inflated through this activity.
      super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_back_only, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	  		case R.id.back:
	  			// The toolbar's back item takes the same route as the system back button.
	  			onBackPressed();
	  			return true;
	  		default:
	  			return super.onOptionsItemSelected(item);
	  	}
	}
}
