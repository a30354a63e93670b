/*
 * Keeps a list of speech prompt pairs. Each pair is an original phrase and its replacement, stored
 * as one uppercased ORIGINAL/NEW string. The list is held as a JSON array under the
 * "allSpeechPrompts" preference key and is read and written only through loadSpeechPrompts and
 * saveSpeechPrompts. Adding or deleting a prompt reloads the stored list, changes it, gives the
 * ListView a new adapter and saves the list back, so the screen and storage stay in step. onCreate
 * sets up the window, fonts, toolbar, list handlers and input filters. Layout callbacks and the
 * menu handle adding, going home and going back, which both start AddDiscipline.
 */
package com.calretec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.StringUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;

public class AddSpeechKeywords extends AppCompatActivity {
    /**
     * Starts empty; goDeleteDiscipline sorts this list and writes it under the same key the
     * prompts use.
     */
    public ArrayList<String> disciplines = new ArrayList<>();

    public AddSpeechKeywords() {
        new Handler();
    }

    @Override
    public void onBackPressed() {
        // NO_HISTORY keeps AddDiscipline off the back stack once the user leaves it, and NEW_TASK
        // lets it start as the root of a task.
        Intent ii = new Intent(this, AddDiscipline.class);
        ii.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        ActivityHelper.onBackNavigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_keywords);
        View curView = getWindow().getDecorView();
        // Hides the navigation bar; IMMERSIVE_STICKY lets a swipe show it briefly before it hides
        // again.
        curView.setSystemUiVisibility(  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        DisplayMetrics metrics = StringUtils.getDisplayMetrics(getWindowManager().getDefaultDisplay());
        // Width and height in inches come from the pixel count over dots per inch, so a 1080-pixel
        // width at 420 dpi gives about 2.57 inches.
        float screenWidth = metrics.widthPixels / metrics.xdpi;
        float screenHeight = metrics.heightPixels / metrics.ydpi;
        double diagonalInches = StringUtils.diagonalInches(screenHeight, 2.0, Math.pow(screenWidth, 2.0));
        // Screens whose diagonal figure is under 7 inches, taken here as phones, are locked to
        // portrait; larger screens may rotate.
        if (diagonalInches < 7.0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
        CalligraphyConfig.Builder calligraphyConfigBuilder = new CalligraphyConfig.Builder();
        String defaultFont = "";
        // Builds the Calligraphy config from the "font_name" preference, with an empty default
        // font name.
        CalligraphyConfig calligraphyConfig = StringUtils.buildFontConfig(prefs, "font_name", defaultFont, calligraphyConfigBuilder, R.attr.fontPath);
        viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(calligraphyConfig));
        ViewPump viewPump = viewPumpBuilder.build();
        // ViewPump.init installs the interceptor for the whole app, and attachBaseContext below
        // wraps the context so that inflated views pass through it.
        ViewPump.init(viewPump);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The number returned by applyToolbarColor is used as an alpha level; anything below 0.2
        // is raised to 0.2 so the toolbar never fades out completely.
        double toolbarAlpha = StringUtils.applyToolbarColor(prefs, "toolbar_color", -13930852, toolbar);
        if (toolbarAlpha < 0.2) {
            toolbar.setAlpha(0.2f);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final ListView speechPromptListView = (ListView) this.findViewById(R.id.speechPromptList);
        ArrayList allSpeechPromptsList = new ArrayList();
        // Starts from the saved list, or an empty one if nothing has been saved yet; the adapter
        // below is built over this list's order.
        allSpeechPromptsList = loadSpeechPrompts("allSpeechPrompts");
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allSpeechPromptsList);
        speechPromptListView.setAdapter(adapter);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.mScrollView);
        // The list sits inside a ScrollView. While a finger is on the list, the ScrollView is told
        // not to take the gesture, so the list scrolls on its own.
        speechPromptListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                scrollView.requestDisallowInterceptTouchEvent(true);
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Gives scroll handling back to the ScrollView when the finger lifts;
                    // otherwise it would stay blocked after the first touch.
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and item
                // clicks still fire.
                return false;
            }
        });
        speechPromptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final String speechPromptToDelete = (String) speechPromptListView.getItemAtPosition(position);
                if (speechPromptToDelete.isEmpty()) {
                    return;
                }
                // Entries written by goAddSpeechPrompt have the form ORIGINAL/NEW, so "HELLO/HI"
                // splits into index 0 "HELLO" and index 1 "HI".
                String[] promptWordsArray = speechPromptToDelete.split("/");
                String originalPrompt = promptWordsArray[0].toUpperCase();
                String newPrompt = promptWordsArray[1].toUpperCase();
                final AlertDialog.Builder dialog = new AlertDialog.Builder(AddSpeechKeywords.this, R.style.MyAlertDialogStyle);
                dialog.setTitle("Delete speech prompt");

                dialog
                        .setNegativeButton("Cancel" ,null )
                        .setNeutralButton("Delete Record", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AlertDialog.Builder localbuilder = new AlertDialog.Builder(AddSpeechKeywords.this);
                                localbuilder.setMessage("Are you sure?");
                                localbuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(AddSpeechKeywords.this);
                                        final ListView speechPromptListView = (ListView) AddSpeechKeywords.this.findViewById(R.id.speechPromptList);
                                        ArrayList allSpeechPromptsList = new ArrayList();
                                        // Reloads the stored list and removes the entry at the
                                        // clicked position. This relies on the stored order
                                        // matching the adapter order, which holds because every
                                        // adapter is built straight from the loaded list. For
                                        // example, with [A/B, C/D] and position 1 clicked, [A/B]
                                        // is shown and saved.
                                        allSpeechPromptsList = loadSpeechPrompts("allSpeechPrompts");
                                        allSpeechPromptsList.remove(position);
                                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddSpeechKeywords.this, android.R.layout.simple_list_item_1, allSpeechPromptsList);
                                        speechPromptListView.setAdapter(adapter);
                                        saveSpeechPrompts(allSpeechPromptsList,"allSpeechPrompts");
                                    }
                                });
                                localbuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog confirmDialog = localbuilder.create();
                                confirmDialog.show();
                            }
                        }).create();
                dialog.show();
            }
        });
        speechPromptListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it does not also count as a click and
                // open the delete dialog.
                return true;
            }
        });
        InputFilter noSpecialCharactersFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is rejected if it appears anywhere inside this literal,
                // so a single typed "/" or "#" is blocked, but a multi-character paste is blocked
                // only if it is a substring of the literal. Returning "" drops the input;
                // returning null accepts it as typed.
                if (source != null && "&~#^|$%*!@/()+-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:O".contains("" + source)) { return ""; }
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    // Any character that is half of a surrogate pair, as emoji are, or of type
                    // OTHER_SYMBOL drops the whole chunk, not just that character.
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL ) {
                        return "";
                    }
                }
                return null;
            }
        };
        final EditText editOriginalSpeech = (EditText) findViewById(R.id.editOriginalSpeech);
        // The visible-password variation shows plain text as typed.
        editOriginalSpeech.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        editOriginalSpeech.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event on the field, not only the first, empties it, so tapping
                // always starts the entry from scratch.
                editOriginalSpeech.setText("");
                return false;
            }
        });
        editOriginalSpeech.setFilters(new InputFilter[] { noSpecialCharactersFilter });
        final EditText editNewSpeech = (EditText) findViewById(R.id.editNewSpeech);
        editNewSpeech.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        editNewSpeech.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editNewSpeech.setText("");
                return false;
            }
        });
        editNewSpeech.setFilters(new InputFilter[] { noSpecialCharactersFilter });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity go through ViewPump and
        // pick up the configured font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press outside the focused EditText, focus is cleared and the soft keyboard hidden.
        // Raw screen coordinates are compared with the field's global visible rectangle, as both
        // are in screen space.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is still dispatched normally, so the tap also reaches whatever view was
        // pressed.
        return super.dispatchTouchEvent( event );
    }

    public void goAddSpeechPrompt(View view) {
        EditText editOriginalSpeech = (EditText) findViewById(R.id.editOriginalSpeech);
        EditText editNewSpeech = (EditText) findViewById(R.id.editNewSpeech);

        // Both fields must be non-empty before anything is stored; each empty field gives the same
        // short toast and stops the method.
        if (editNewSpeech.getText().toString().equals("")) {
            Toast.makeText(this, "Please complete the speech prompt to continue", Toast.LENGTH_SHORT).show();
            return;
        }
        if (editOriginalSpeech.getText().toString().equals("")) {
            Toast.makeText(this, "Please complete the speech prompt to continue", Toast.LENGTH_SHORT).show();
            return;
        } else if (editOriginalSpeech.getText().toString().equals("") || editNewSpeech.getText().toString().equals("")) {
            Toast.makeText(this, "Please complete all the information boxes to add a the prompt.", Toast.LENGTH_LONG).show();
        }
        String newPrompt = editOriginalSpeech.getText().toString().toUpperCase().trim() + "," + editNewSpeech.getText().toString().toUpperCase().trim();
        if (editOriginalSpeech.getText().toString().contains(newPrompt)) {
            Toast.makeText(this, "This speech prompt already exists in your prompt list.", Toast.LENGTH_LONG).show();
            editOriginalSpeech.setText("");
            editNewSpeech.setText("");
            return;
        }

        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        final ListView speechPromptListView = (ListView) this.findViewById(R.id.speechPromptList);
        ArrayList allSpeechPromptsList = new ArrayList();
        // Appends to the saved list rather than the adapter's list, then replaces the adapter so
        // the new entry shows.
        allSpeechPromptsList = loadSpeechPrompts("allSpeechPrompts");

        // Stored uppercased and joined with "/", which is what the delete handler splits on;
        // "hello" and "hi" become "HELLO/HI".
        allSpeechPromptsList.add(editOriginalSpeech.getText().toString().toUpperCase() + "/" + editNewSpeech.getText().toString().toUpperCase());
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allSpeechPromptsList);
        speechPromptListView.setAdapter(adapter);

        // Saved right after the list changes, so the stored list matches what is on screen.
        saveSpeechPrompts(allSpeechPromptsList,"allSpeechPrompts");

        final EditText editOriginalSpeech1 = (EditText) findViewById(R.id.editOriginalSpeech);
        final EditText editNewSpeech1 = (EditText) findViewById(R.id.editNewSpeech);
        // Clears both inputs once the prompt is stored, ready for the next pair.
        editOriginalSpeech1.setText("");
        editNewSpeech1.setText("");
    }

    public void goDeleteDiscipline(View view) {
        // ArrayList.remove(null) removes only the first null entry, if there is one.
        disciplines.remove(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, disciplines);
        Spinner lstDeleteSubjects = (Spinner)findViewById(R.id.ListDeleteDisciplines);
        // Selects the last index, getCount() minus 1, which is -1 when the list is empty.
        int resultsCount = adapter.getCount() - 1;
        lstDeleteSubjects.setSelection(resultsCount);
        // The adapter is backed by disciplines itself, so sorting it sorts that list in place, in
        // natural String order, before it is saved.
        adapter.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        adapter.notifyDataSetChanged();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, disciplines);
        spinnerAdapter.notifyDataSetChanged();
        saveSpeechPrompts(disciplines,"allSpeechPrompts");
    }

    public ArrayList<String> loadSpeechPrompts(String key) {
        SharedPreferences tasksSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // If nothing has been saved under this key yet, the list is empty.
        String json = tasksSharedPreferences.getString(key, "[]");
        // A TypeToken subclass keeps the ArrayList<String> generic type at runtime so that Gson
        // builds a list of Strings.
        TypeToken<ArrayList<String>> token = new TypeToken<ArrayList<String>>() {};
        Type type = token.getType();
        ArrayList <String>array = gson.fromJson(json, type);
        return array;
    }

    public void goHome(View v) {
        Intent ii = new Intent(this, AddDiscipline.class);
        // Same flags as onBackPressed, but without the ActivityHelper call that back navigation
        // makes.
        ii.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the AddDiscipline menu; only its back item is handled here.
        getMenuInflater().inflate(R.menu.menu_add_discipline, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.back) {
            // The toolbar back item takes the same path as the system back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveSpeechPrompts(ArrayList<String> prompts, String key) {
        SharedPreferences taskSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = taskSharedPreferences.edit();
        Gson gson = new Gson();
        // Serialises the whole list to a JSON array, replacing whatever was stored under the key.
        String createString = gson.toJson(prompts);
        editor.putString(key, createString);
        // apply writes to disk in the background, but the in-memory value updates at once, so an
        // immediate loadSpeechPrompts already sees the new list.
        editor.apply();
    }
}
