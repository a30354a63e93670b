/*
 * Searches the Manuals table for a keyword and shows the matches as a thumbnail list. Tapping a
 * row opens pdfviewer2 with that manual's path and password, and a long press goes to
 * KeywordItemLongClickListener. onCreate builds the list only once, so the shown delete listeners
 * restart or recreate the activity to refresh it. The static tabGroup and pdfPath are shared with
 * ConfirmThumbnailDeleteListener, which rebuilds the thumbnail path from them. A second menu
 * action deletes every PDF entry of the current tab group, with or without its thumbnails.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppState;
import app.data.AppUtils;
import app.data.Manual;
import app.data.ManualDbHelper;
import app.data.ThumbnailAdapter;

import app.util.StringUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

public class keywordSearch extends AppCompatActivity {

    /**
     * Tab names joined by dashes with spaces replaced. It names the thumbnail folder and is read
     * by clearManualsAndReturn and the delete listeners, so onCreate must set it before they run.
     */
    public static String tabGroup;
    /**
     * Row to scroll to once the list appears. It comes from the "showManualPosition" extra
     * (default 0) and is passed on to AddManual.
     */
    public static Integer manualPosition = 0;
    public String mainTab;
    public String middleTab;
    public String productTab;
    public String keyword;
    /**
     * Password of the last tapped manual, sent to pdfviewer2.
     */
    public static String password;
    /**
     * Path of the last manual touched. It is overwritten for each entry built, on each tap and by
     * ConfirmThumbnailDeleteListener, so it only holds a given manual's path right after being
     * set.
     */
    public static String pdfPath;

    public ListView listView;

    /**
     * Deletes this tab group's records through the helper, passing tabGroup and the ".pdf" suffix,
     * and closes the helper even if the delete throws. The error is only printed and MainActivity
     * still opens as a new task with no history. This activity is not finished here.
     */
    public static void clearManualsAndReturn(keywordSearch activity) {
        ManualDbHelper dbHelper = new ManualDbHelper(activity);

        ArrayList<String> allManuals = new ArrayList<>();
        ArrayAdapter<String> listAdapter2 = new ArrayAdapter<>(activity, R.layout.item_list, allManuals);
        try {
            dbHelper.deleteByGroupAndShortSuffix(tabGroup, ".pdf");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        Intent goToHome = new Intent(activity, MainActivity.class);
        goToHome.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(goToHome);
    }

    @Override
    public void onBackPressed() {
        finish();
        ActivityHelper.applyBackTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_manual);
        
        View decorView = this.getWindow().getDecorView();
        // Immersive sticky mode hides the navigation bar and lets it reappear only briefly after a
        // swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Installs the font named by the "font_name" setting into ViewPump; attachBaseContext
        // wraps the context so this interceptor takes part in inflation.
        ViewPump.Builder viewPumpBuilder = ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        StringUtils.buildFontConfig(prefs, "font_name", "", new CalligraphyConfig.Builder(), R.attr.fontPath)));
        ViewPump.init(viewPumpBuilder.build());

        //Turn off Status bar
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar();
        



        //Get data passed from previous activity
        final Bundle bundle = getIntent().getExtras();
        // Without extras the tab fields stay null, and string concatenation then makes tabGroup
        // "null-null-null".
        if (bundle != null) {
            mainTab = (String) bundle.get("mainTabText");
            middleTab = (String) bundle.get("middleTabText");
            productTab = (String) bundle.get("productTabText");
            manualPosition = bundle.getInt("showManualPosition", 0);
            keyword = bundle.getString("keyword");
            // Trimmed so spaces around the typed search do not end up inside the LIKE pattern.
            keyword = keyword.trim();
        }




        //Toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The float returned by applyToolbarColor is treated as the toolbar's alpha. Anything
        // below 0.2 is raised to 0.2, so the toolbar cannot become nearly invisible.
        final float toolbarColorAlpha = StringUtils.applyToolbarColor(prefs, "toolbar_color", -13930852, toolbar);
        if (toolbarColorAlpha < 0.2) {
            toolbar.setAlpha(0.2f);
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Concatenate tabs and replace spaces in directory path with dash
        tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        // Each single space becomes a dash. Example: "Main A", "Pumps", "X 1" gives "Main
        // A-Pumps-X 1", then "Main-A-Pumps-X-1".
        tabGroup = tabGroup.replaceAll(" ", "-");



        //Setup list of PDFs/Manuals
        listView = findViewById(R.id.list_title);
        // Posted so it runs after onCreate has set the adapter further down; called right away,
        // the list would have no rows to scroll to.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(manualPosition);
            }
        });

        // The same helper is handed to KeywordItemLongClickListener for later deletions.
        ManualDbHelper dbHelper = new ManualDbHelper(this);

        final ArrayList<Manual> manuals = new ArrayList<>();
        // The keyword is passed as a query argument, not written into the SQL text
        StringBuilder sqlBuilder = new StringBuilder();
        // Matches the keyword anywhere in name or tab_group, keeps one row per name and sorts by
        // name. Example: "pump" becomes "%pump%" and matches "Hydraulic Pump", since SQLite's LIKE
        // ignores ASCII case by default.
        sqlBuilder.append("SELECT * FROM Manuals WHERE name like ? or ")
                .append("tab_group")
                .append(" like ? group by ")
                .append("name")
                .append(" order by ");
        sqlBuilder.append("name");
        String selectQuery;
        selectQuery = sqlBuilder.toString();
        final String likeKeyword = "%" + keyword + "%";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Both placeholders take the same pattern, one for name and one for tab_group.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{likeKeyword, likeKeyword});
        //looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Manual man = new Manual();
                // Columns are read by position, so this depends on the table order: id,
                // description, tab group, name, path, password, middle tab, product tab. With no
                // matching rows the list stays empty.
                man.setID(Integer.parseInt(cursor.getString(0)));
                man.setDescription(cursor.getString(1));
                man.setTabGroup(cursor.getString(2));
                man.setName(cursor.getString(3));
                man.setPdfPath(cursor.getString(4));
                man.setPassword(cursor.getString(5));
                man.setMiddleTab(cursor.getString(6));
                man.setProductTab(cursor.getString(7));
                manuals.add(man);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        
        //Build list entries
        final ArrayList<String> allManuals = new ArrayList<>();
        // Each entry packs the description and path into one string between the "PDF!$@" and
        // "PDF!PATH" markers for ThumbnailAdapter. Entries keep the order of manuals, so one list
        // position indexes both.
        for (Manual s : manuals) {
            try {
                String description = s.getDescription();
                pdfPath = s.getPdfPath();
                
                allManuals.add("PDF!$@" + description + "PDF!PATH" + pdfPath);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //close database connection
                dbHelper.close();
            }
        }

        final ThumbnailAdapter listAdapter = new ThumbnailAdapter(getApplicationContext(), R.layout.custom_list, allManuals, tabGroup);
        listView.setAdapter(listAdapter);

        //Edit or delete database record on long click
        listView.setOnItemLongClickListener(new KeywordItemLongClickListener(this, manuals, listAdapter, dbHelper));


        // listening to single list item on click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is used directly as an index into manuals, which holds because the entries
            // were built in the same order.
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    //Read path and password of the selected PDF
                    pdfPath = manuals.get(position).getPdfPath();
                    password = manuals.get(position).getPassword();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(keywordSearch.this);
                @SuppressWarnings("unused")
                final Integer iconSizePref = Integer.parseInt(prefs.getString("icon_size", "350"));
                // Same thumbnail rule as the delete code: the thumbpath setting, the app
                // thumbnails folder, tabGroup, "/pdfs/", then pdfPath.hashCode() + "x150.webp".
                // AppState.thumbExists records 1 if that file exists and 0 if not.
                final String thumbLocation = prefs.getString("thumbpath", null) + "/Android/data/com.calretec/thumbnails/" + tabGroup + "/pdfs/" + pdfPath.hashCode() + "x150.webp";
                AppState.thumbExists = new File(thumbLocation).exists() ? 1 : 0;

                try {
                    //Pass name of PDF to use to pdfviewer2 activity
                    Intent intent_pdf = new Intent(keywordSearch.this, pdfviewer2.class);
                    // Besides path and password, the viewer gets the tab names, keyword and list
                    // position. NO_HISTORY removes it from the back stack once the user leaves it.
                    intent_pdf.putExtra("mainTabText", mainTab);
                    intent_pdf.putExtra("middleTabText", middleTab);
                    intent_pdf.putExtra("productTabText", productTab);
                    intent_pdf.putExtra("showManualPosition", position);
                    intent_pdf.putExtra("PDFpath", pdfPath);
                    intent_pdf.putExtra("password", password);
                    intent_pdf.putExtra("keyword",keyword);
                    intent_pdf.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_pdf);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptor act on views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //Go to activity
    public void goToAddManual(View view) {
        // Opens AddManual for the current section with the three tab names and the saved list
        // position.
        Intent add_manual = new Intent(this, AddManual.class);
        add_manual.putExtra("showManualPosition", manualPosition);
        add_manual.putExtra("mainTabText", mainTab);
        add_manual.putExtra("middleTabText", middleTab);
        add_manual.putExtra("productTabText", productTab);
        add_manual.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(add_manual);
    }


    /**
     * Two confirmations guard the bulk delete. The first dialog's Yes opens a second one asking
     * whether to keep thumbnails. There "No" removes the section's thumbnail folder and "Yes"
     * keeps it, and both then call clearManualsAndReturn. The outer No just closes the dialog.
     */
    public void goToEmptyManual(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete all Manual entries in this section? \n\r(This action cannot be undone)");
        builder.setMessage("Are you sure?");

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder builder = new AlertDialog.Builder(keywordSearch.this);
                builder.setTitle("Delete all thumbnails in this section? \n\r(This action cannot be undone)");
                builder.setMessage("Deleting Manuals, Do you want to keep the thumbnails ?");

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(keywordSearch.this);
                        final String thumbLocation = prefs.getString("thumbpath", null);
                        // Removes thumbpath + "/Android/data/com.calretec/thumbnails/" + tabGroup
                        // + "/pdfs/" recursively before the records are cleared.
                        AppUtils.deleteRecursively(new File(StringUtils.buildPath(StringUtils.concatToBuilder(thumbLocation, "/Android/data/com.calretec/thumbnails/"), tabGroup, "/pdfs/")));
                        clearManualsAndReturn(keywordSearch.this);
                    }
                });

                //Yes button clicked
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Keeps the thumbnails and clears only the records.
                    public void onClick(DialogInterface dialog, int which) {
                        clearManualsAndReturn(keywordSearch.this);
                    }
                });
                builder.show();
            }

        });

        // "No button clicked
        builder.setNegativeButton("No", null);
        builder.show();
    }


    public void goToHome(View view) {
        Intent i;
        i = new Intent(this, MainActivity.class);
        // Starts MainActivity as a new task without finishing this activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_back_only, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.back) {
            finish();        // close this activity and return to preview activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
