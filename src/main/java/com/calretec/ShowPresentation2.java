/*
 * Lists the presentation records of one tab group and lets the user open, rename, delete or clear
 * them. onCreate rebuilds the group name from the three tab texts in the intent, loads the
 * matching records with a ".ppt" filter, and shows them through a ThumbnailAdapter whose rows line
 * up with the records by position. A tap opens the record's file in an external viewer. A long
 * press offers rename or delete, and either one makes the activity restart itself to reload the
 * list. The group name and several other fields are static, so the static clearPresentations and
 * later instances see the values from the most recent onCreate.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.data.ManualDbHelper;
import app.data.Manual;
import app.data.ThumbnailAdapter;

import app.util.StringUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPresentation2 extends AppCompatActivity {
    /**
     * Static: holds the path of the last tapped record and keeps it across taps and instances.
     */
    public static String selectedFilePath;
    public ListView titleList;

    /**
     * Static group key used by the list query and by clearPresentations; onCreate always
     * overwrites it from the tab texts.
     */
    public static String tabGroup;
    public static String saveTab;
    public static Integer manualPosition = 0;
    /**
     * Row index kept as text, from the "manualNo" extra; it is parsed with Integer.parseInt when a
     * rename is confirmed, so a non-numeric value throws there.
     */
    public static String manualNo = "0";

    public String mainTab;
    public String middleTab;
    public String productTab;

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        setContentView(R.layout.fragment_show_presentation);

        /* Hide the navigation bar. */
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        /* Apply the user's chosen font. */
        CalligraphyConfig.Builder configBuilder = new CalligraphyConfig.Builder();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(StringUtils.buildFontConfig(prefs, "font_name", "", configBuilder, R.attr.fontPath)))
                .build());

        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The returned value sets a floor on the toolbar's alpha: anything under 0.2 is raised to
        // 0.2 so the toolbar stays visible.
        float alpha = StringUtils.applyToolbarColor(prefs, "toolbar_color", 0xFF2B6E9C, toolbar);
        if (alpha < 0.2)
            toolbar.setAlpha(0.2f);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Bundle extras = getIntent().getExtras();

        //if there are extras, retrieve value
        if (extras != null) {
            String name = (String) extras.get("title");
            saveTab = (String) extras.get("savetab");
            tabGroup = (String) extras.get("tabgroup");
            // Both reads fall back to a default when the key is missing: "0" for the row text and
            // 0 for the position.
            manualNo = extras.getString("manualNo", "0");
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");
            manualPosition = extras.getInt("showManualPosition", 0);
        }

        // The "tabgroup" extra read above is replaced here: the group is rebuilt as the tab texts
        // joined by hyphens, with spaces turned into hyphens, e.g. "Main A", "Mid B", "Prod C"
        // gives "Main-A-Mid-B-Prod-C".
        tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        tabGroup = tabGroup.replaceAll(" ", "-");

        titleList = findViewById(R.id.list_title);

        Boolean fastscroll = prefs.getBoolean("smoothscrollPDF", false);
        Boolean smoothscroll = prefs.getBoolean("smoothscrollPDF", false);
        Boolean cachescroll = prefs.getBoolean("cachescrollPDF", false);
        // List scrolling follows the PDF scroll preferences, each of them off by default.
        titleList.setFastScrollEnabled(fastscroll);
        titleList.setSmoothScrollbarEnabled(smoothscroll);
        titleList.setScrollingCacheEnabled(cachescroll);

        ManualDbHelper manualDb = new ManualDbHelper(ShowPresentation2.this);
        // Records are fetched once and the list is kept final; the click and long-click handlers
        // index it with the row position, so row i maps to manuals.get(i).
        final List<Manual> manuals = manualDb.getManualsByGroupAndExt(tabGroup, ".ppt");

        ArrayList<String> resultsTemp = new ArrayList<>();

        for (Manual m : manuals) {
            boolean showExt = prefs.getBoolean("show_ext", false);
            // Each row string is the fixed "PPT!$@" prefix followed by the record's name;
            // ThumbnailAdapter receives these strings together with the group name.
            resultsTemp.add("PPT!$@" + m.name);

            manualDb.close();
        }

        final ThumbnailAdapter listAdapter;
        listAdapter = new ThumbnailAdapter(this, R.layout.custom_list, resultsTemp, tabGroup);

        titleList.setAdapter(listAdapter);
        titleList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                registerForContextMenu(titleList);

                final EditText taskEditText;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShowPresentation2.this, R.style.MyAlertDialogStyle);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_layout, null);
                dialogBuilder.setView(dialogView);

                // The edit box starts with the current name of the pressed record.
                taskEditText = dialogView.findViewById(R.id.taskEditText);
                taskEditText.setText(manuals.get(position).name);

                dialogBuilder.setTitle("The Engineer - Edit description");
                dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Scrolls to the row index held in manualNo before renaming.
                        titleList.setSelection(Integer.parseInt(manualNo));

                        ManualDbHelper dbManual = new ManualDbHelper(ShowPresentation2.this);
                        // Renames by the old name and the record's own group, using the text typed
                        // in the dialog.
                        dbManual.renameManual(manuals.get(position).name, manuals.get(position).tabGroup, taskEditText.getText().toString());

                        // Restarts this activity with its original intent so the list is rebuilt
                        // from the database; the zero transitions and NO_ANIMATION make the reload
                        // look instant.
                        Intent i = getIntent();
                        overridePendingTransition(0, 0);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(i);
                    }
                });

                dialogBuilder.setNeutralButton("Delete Record", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ManualDbHelper dbManual = new ManualDbHelper(ShowPresentation2.this);
                        // The row is removed from the adapter's list only; manuals is a separate
                        // list, so manuals.get(position) below still names the record that was
                        // pressed.
                        String fname = listAdapter.getItem(position);
                        listAdapter.remove(fname);
                        listAdapter.notifyDataSetChanged();

                        try {
                            // Delete errors are only logged; the helper is closed in finally and
                            // the screen reloads either way.
                            dbManual.deleteManual(manuals.get(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dbManual.close();
                        }
                        dialog.dismiss();
                        Intent i = getIntent();
                        overridePendingTransition(0, 0);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(i);
                    }
                });

                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = dialogBuilder.create();
                alert.show();
                // Returning true consumes the long press, so the short-click handler does not also
                // fire.
                return true;
            }
        });

        titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ManualDbHelper dbManual = new ManualDbHelper(ShowPresentation2.this);
                try {
                    // If the lookup throws, the error is only logged and selectedFilePath keeps
                    // the path from an earlier tap.
                    selectedFilePath = manuals.get(position).path;
                    final String fileName = manuals.get(position).tabGroup;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbManual.close();
                }

                //check if file exist first!
                File file;
                try {
                    file = new File(selectedFilePath);
                    // Checks the path on disk first; a record whose file is gone gets a short
                    // toast instead of a viewer.
                    if (file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
                        Intent intent2 = Intent.createChooser(intent, "Open File");
                        try {
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                            // Shown when no installed activity can handle the view intent.
                            Toast.makeText(ShowPresentation2.this, "Unable to locate PPT viewer please install a PPT viewer such as Microsoft Powerpoint and try again.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ShowPresentation2.this, "Sorry your file is invalid!", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /* Handle Lib Calligraphy. */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Starts AddPresentation with the save tab, group, an empty "local" value, position and tab
     * texts, the same extras as the add menu item.
     */
    public void goToAddPresentation(View view) {
        final Intent intent = new Intent(this, AddPresentation.class);
        intent.putExtra("savetab", saveTab);
        intent.putExtra("tabgroup", tabGroup);
        intent.putExtra("local", "");
        intent.putExtra("showManualPosition", manualPosition);
        intent.putExtra("mainTabText", mainTab);
        intent.putExtra("middleTabText", middleTab);
        intent.putExtra("productTabText", productTab);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Confirmation before clearPresentations; No has a null listener, so it only closes the
     * dialog.
     */
    public void goToEmptyManual(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Delete all presentation entries in this section?")
                .setMessage("Are you sure?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        ShowPresentation2.clearPresentations(ShowPresentation2.this);
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    public void goToHome(View view) {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Static so both the button and the menu item can call it with the activity as context; it
     * deletes by the static tabGroup, so the group last set by any instance's onCreate is the one
     * cleared.
     */
    public static void clearPresentations(ShowPresentation2 presentation) {
        ManualDbHelper dbManual = new ManualDbHelper(presentation);
        ArrayList<String> resultsTemp = new ArrayList<>();
        ArrayAdapter<String> listAdapter;
        listAdapter = new ArrayAdapter<>(presentation, R.layout.item_list, resultsTemp);
        try {
            // Deletion failures are only logged; the helper is closed in finally and the user is
            // sent to MainActivity either way.
            dbManual.deleteByGroupAndShortSuffix(tabGroup, ".ppt");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManual.close();
        }
        final Intent intent = new Intent(presentation, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        presentation.startActivity(intent);
    }

    @SuppressWarnings("SameReturnValue")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_presentation, menu);
        return true;
    }

    @Override
    @SuppressWarnings({"unused", "UnusedReturnValue"})
	public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.addpresentation) {
            final Intent intent = new Intent(this, AddPresentation.class);
            intent.putExtra("savetab", saveTab);
            intent.putExtra("tabgroup", tabGroup);
            intent.putExtra("local", "");
            intent.putExtra("showManualPosition", manualPosition);
            intent.putExtra("mainTabText", mainTab);
            intent.putExtra("middleTabText", middleTab);
            intent.putExtra("productTabText", productTab);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return true;
        } else if (id == R.id.emptypresentation) {
            new AlertDialog.Builder(this)
                    .setTitle("Delete all presentation entries in this section?")
                    .setMessage("Are you sure?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            ShowPresentation2.clearPresentations(ShowPresentation2.this);
                        }

                    })
                    .setNegativeButton("No", null)
                    .show();
            return true;
        } else if (id == R.id.back) {
            // Reuses the back-key behaviour below.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        // After MainActivity is started, the default back handling finishes this screen, whereas
        // goToHome starts MainActivity and leaves this screen in place.
        super.onBackPressed();
    }
}
