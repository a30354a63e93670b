/*
 * Shows a value from 0 to 511 as nine switches, where each unchecked switch adds its power-of-two
 * weight, and lets the user change it by buttons, typed input or a repeating timer, optionally
 * speaking the result aloud. The int total is the shared state: each switch's change listener adds
 * or subtracts that switch's weight and writes the new sum to the answer field. setSwitches turns
 * a target number into switch states, so it updates total only through those listeners. The add
 * and subtract buttons, reset, the Enter key on the answer field and the timer's finish callback
 * all go through setSwitches. goBtnSpeakSwitches reads total and the switch states back into a
 * sentence for the TextToSpeech engine. onCreate must run before any handler, since it looks up
 * the views, attaches the listeners and creates the engine; a tenth switch carries no weight and
 * is only read when speaking.
 */
package com.calretec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.NoteDbHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.util.StringUtils;

import java.util.Locale;

/**
 * The view fields below are filled in onCreate and stay null until then, so every handler here
 * assumes onCreate has run; timerStartButton and timerStopButton are also looked up again by id in
 * the timer methods.
 */
public class BinaryCalculator extends AppCompatActivity {
    public Button addOneButton;
    public Button addTwoButton;
    public Button minusOneButton;
    public Button minusTwoButton;
    public Button resetButton;
    public Button speakButton;
    public Button timerStartButton;
    public Button timerStopButton;
    public EditText answerDisplay;
    /**
     * Counts completed timer rounds since the last start; the countdown restarts while this is
     * below 511, and goBtnTimerStop jumps it to 511 so the next round ends the run.
     */
    public int timerTicks;
    /**
     * Current value, the sum of the weights of the unchecked switches SW1 to SW9 (1, 2, 4 up to
     * 256); in normal use only the switch listeners change it, and outside the constructor
     * goBtnReset is the only method that assigns it directly.
     */
    public int total;
    public TextToSpeech textToSpeech;
    public CountDownTimer timer;
    public String mainTabText;
    public String middleTabText;
    public String productTabText;
    /**
     * Read from the speech_enabled preference in onCreate, default true; when set, the add buttons
     * and the Enter key speak the switch state after each change.
     */
    public boolean speechEnabled;
    /**
     * SW1 to SW9 get weights 1 to 256 through their listeners; switch10 has no listener, is never
     * set by setSwitches, and only changes the spoken text.
     */
    public Switch switch1;
    public Switch switch2;
    public Switch switch3;
    public Switch switch4;
    public Switch switch5;
    public Switch switch6;
    public Switch switch7;
    public Switch switch8;
    public Switch switch9;
    public Switch switch10;

    /**
     * Both counters start at zero, which matches the all-checked switches that onCreate sets
     * before it attaches the listeners.
     */
    public BinaryCalculator() {
        new NoteDbHelper(this);
        this.total = 0;
        this.timerTicks = 0;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptors, including the font interceptor
        // registered in onCreate, act on views inflated through this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void hideKeyboard(View view)
    {
        // Called from the Enter handler to close the keyboard that the answer field's touch
        // listener forced open.
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void goBtnAddOne(View view) {
        // Stopping first silences the previous announcement even when speech is disabled and
        // nothing new will be spoken.
        this.textToSpeech.stop();
        // setSwitches saturates at 511: from 510, +1 gives 511 with every switch off, and from
        // 511, +1 asks for 512, which also turns every switch off, so total stays 511.
        setSwitches(this.total + 1);
        if (this.speechEnabled) {
            // Passes null because the speak method does not use its view argument.
            goBtnSpeakSwitches(null);
        }
    }

    public void goBtnAddTwo(View view) {
        this.textToSpeech.stop();
        // From 5 (SW1 and SW3 off), +2 gives 7: SW2 turns off and its listener adds 2, while the
        // other switches keep their state and fire nothing.
        setSwitches(this.total + 2);
        if (this.speechEnabled) {
            goBtnSpeakSwitches(null);
        }
    }

    public void goBtnMinusOne(View view) {
        this.textToSpeech.stop();
        // Below zero setSwitches checks every switch, so from 0 a step down leaves total at 0;
        // neither subtract button speaks the result.
        setSwitches(this.total - 1);
    }

    public void goBtnMinusTwo(View view) {
        this.textToSpeech.stop();
        // From 1, this asks for -1: every switch ends checked, SW1's listener subtracts 1, and
        // total ends at 0.
        setSwitches(this.total - 2);
    }

    public void goBtnReset(View view) {
        // Also called by the answer field's touch listener, which disables the controls again
        // right afterwards.
        goEnableUI(view);
        this.textToSpeech.stop();
        // Same ans_display view that answerDisplay holds.
        TextView textView = (TextView) findViewById(R.id.ans_display);
        // total is zeroed before setSwitches(0), so each switch that goes from unchecked to
        // checked then subtracts its weight from 0: starting at 5, checking SW3 and SW1 drives
        // total to -4 and then -5.
        this.total = 0;
        setSwitches(0);
        // That negative remainder is why the clamp is needed; the listeners also wrote the
        // negative sums to the display, which the next line overwrites with 0.
        if (this.total < 0) {
            this.total = 0;
        }
        textView.setText(String.valueOf(this.total));
    }

    /**
     * Builds one sentence from total and the switch states, then speaks it.
     */
    public void goBtnSpeakSwitches(View view) {
        this.textToSpeech.stop();
        // speech_delay is stored as a string and parsed here; 1, 2, and 3 or more give a suffix of
        // one, two or three dots after each phrase, and 0 or below adds no suffix at all.
        int speechDelay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("speech_delay", "2"));
        String delayEnabled = "";
        if (speechDelay == 1) {
            delayEnabled = ". ";
        }
        if (speechDelay == 2) {
            delayEnabled = ".. ";
        }
        if (speechDelay >= 3) {
            delayEnabled = "... ";
        }
        String myText = "";
        // A total of zero is not announced; with SW1 to SW9 all checked, only switch10 can then
        // add a phrase.
        if (this.total > 0) {
            myText = StringUtils.appendToString(StringUtils.concatToBuilder(myText, "The total value of the switches is "), this.total, delayEnabled);
        }
        // An unchecked switch is announced as on, matching the rule that unchecked switches add to
        // total; for total 5 the text names Switch 1 and Switch 3.
        if (!this.switch1.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 1 on", delayEnabled);
        }
        if (!this.switch2.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 2 on", delayEnabled);
        }
        if (!this.switch3.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 3 on", delayEnabled);
        }
        if (!this.switch4.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 4 on", delayEnabled);
        }
        if (!this.switch5.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 5 on", delayEnabled);
        }
        if (!this.switch6.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 6 on", delayEnabled);
        }
        if (!this.switch7.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 7 on", delayEnabled);
        }
        if (!this.switch8.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 8 on", delayEnabled);
        }
        if (!this.switch9.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 9 on", delayEnabled);
        }
        if (!this.switch10.isChecked()) {
            myText = StringUtils.concat(myText, "Switch 10 on repeat enabled", delayEnabled);
        }
        // QUEUE_FLUSH drops any speech still queued, so only the latest state is heard.
        this.textToSpeech.speak(myText, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Locks the manual controls and runs a countdown that adds one each time it finishes,
     * restarting itself until 511 rounds have run.
     */
    public void goBtnTimerStart(View view) {
        // goDisableUI turns everything off; stop and speak are then re-enabled so the run can be
        // stopped or the value heard while it runs.
        goDisableUI(view);
        this.timerStopButton.setEnabled(true);
        this.speakButton.setEnabled(true);
        this.textToSpeech.speak("Timer Started", TextToSpeech.QUEUE_FLUSH, null);
        this.timerTicks = 0;
        this.timerStartButton = (Button) findViewById(R.id.btnTimerStart);
        this.timerStopButton = (Button) findViewById(R.id.btnTimerStop);
        this.timerStartButton.setEnabled(false);
        this.timerStopButton.setEnabled(true);
        // timer_delay is a string preference in seconds, default 30, multiplied by 1000 for
        // milliseconds; the 1000 ms tick interval has no effect because onTick is empty. At the
        // default, a full run of 511 rounds takes 511 × 30 = 15330 seconds.
        this.timer = new CountDownTimer(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("timer_delay", "30")) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Each round adds one through goBtnAddOne, so it also speaks when speech is
                // enabled; starting from 0, 511 rounds reach 511 with every switch off.
                BinaryCalculator.this.goBtnAddOne(null);
                BinaryCalculator.this.timerTicks++;
                if (BinaryCalculator.this.timerTicks < 511) {
                    // start() restarts this same CountDownTimer, so the timer field keeps
                    // referring to the running countdown that onDestroy cancels.
                    start();
                    return;
                }
                // Reached once timerTicks reaches 511, either after a full run or one round after
                // goBtnTimerStop set it to 511.
                BinaryCalculator.this.goEnableUI(null);
                BinaryCalculator.this.timerStopButton.setEnabled(false);
                BinaryCalculator.this.textToSpeech.speak("Timer completed", TextToSpeech.QUEUE_FLUSH, null);
                // goEnableUI does not touch the timer buttons, so start is re-enabled and stop
                // disabled here.
                BinaryCalculator.this.timerStartButton.setEnabled(true);
                BinaryCalculator.this.timerStopButton.setEnabled(false);
            }
        }.start();
    }

    public void goBtnTimerStop(View view) {
        // Does not cancel the countdown: with timerTicks at 511, the next onFinish still adds one,
        // counts 512 and ends the run instead of restarting. The stop therefore lands up to one
        // full delay later, as the spoken message warns.
        this.timerTicks = 511;
        this.textToSpeech.speak("Stopping timer, please wait.", TextToSpeech.QUEUE_FLUSH, null);
        Button button = (Button) findViewById(R.id.btnTimerStop);
        this.timerStopButton = button;
        button.setEnabled(false);
    }

    /**
     * Disables both timer buttons, the six value buttons and all ten switches; callers re-enable
     * what they need afterwards, as goBtnTimerStart does for stop and speak.
     */
    public void goDisableUI(View view) {
        this.timerStartButton.setEnabled(false);
        this.timerStopButton.setEnabled(false);
        this.addOneButton.setEnabled(false);
        this.addTwoButton.setEnabled(false);
        this.minusOneButton.setEnabled(false);
        this.minusTwoButton.setEnabled(false);
        this.resetButton.setEnabled(false);
        this.speakButton.setEnabled(false);
        this.switch1.setEnabled(false);
        this.switch2.setEnabled(false);
        this.switch3.setEnabled(false);
        this.switch4.setEnabled(false);
        this.switch5.setEnabled(false);
        this.switch6.setEnabled(false);
        this.switch7.setEnabled(false);
        this.switch8.setEnabled(false);
        this.switch9.setEnabled(false);
        this.switch10.setEnabled(false);
    }

    /**
     * Re-enables the value buttons and SW1 to SW9 but leaves the timer buttons alone, so callers
     * set those themselves; switch10 is set disabled here.
     */
    public void goEnableUI(View view) {
        this.addOneButton.setEnabled(true);
        this.addTwoButton.setEnabled(true);
        this.minusOneButton.setEnabled(true);
        this.minusTwoButton.setEnabled(true);
        this.resetButton.setEnabled(true);
        this.speakButton.setEnabled(true);
        this.switch1.setEnabled(true);
        this.switch2.setEnabled(true);
        this.switch3.setEnabled(true);
        this.switch4.setEnabled(true);
        this.switch5.setEnabled(true);
        this.switch6.setEnabled(true);
        this.switch7.setEnabled(true);
        this.switch8.setEnabled(true);
        this.switch9.setEnabled(true);
        this.switch10.setEnabled(false);
    }

    public void goHome(View view) {
        Intent i = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the started MainActivity out of the back stack once the
        // user leaves it; this activity is not finished here.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * super is not called, so the default back handling does not run; back opens MainActivity the
     * same way goHome does.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the back item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_back_only, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binarycalc);
        // Hides the navigation bar in immersive mode; onResume applies the same flags again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ViewPump.Builder builder = ViewPump.builder();
        // Builds the Calligraphy font config from the font_name preference, default empty, and
        // installs it as a ViewPump interceptor.
        builder.addInterceptor(new CalligraphyInterceptor(StringUtils.buildFontConfig(sharedPref, "font_name", "", new CalligraphyConfig.Builder(), R.attr.fontPath)));
        ViewPump.init(builder.build());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        // applyToolbarColor colours the toolbar from the toolbar_color preference, with -13930852
        // as the default, and returns a number; when that number is below 0.2, the toolbar alpha
        // is set to 0.2.
        if (StringUtils.applyToolbarColor(sharedPref, "toolbar_color", -13930852, mActionBarToolbar) < 0.2d) {
            mActionBarToolbar.setAlpha(0.2f);
        }
        getDelegate().setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Bundle extras = getIntent().getExtras();
        // The tab texts come from the launching intent's extras; without extras they stay null.
        if (extras != null) {
            String saveTab = (String) extras.get("savetab");
            String tabGroup = (String) extras.get("tabgroup");
            this.mainTabText = (String) extras.get("mainTabText");
            this.middleTabText = (String) extras.get("middleTabText");
            this.productTabText = (String) extras.get("productTabText");
        }
        String finalTabText = (this.mainTabText + "-" + this.middleTabText + "-" + this.productTabText).replaceAll(" ", "-");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent check = new Intent();
        check.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
        startActivityForResult(check, 0);
        // voice_pref defaults to null, so if it was never saved, the equals call in onInit throws
        // a NullPointerException, which the catch turns into the device locale.
        final String voicePref = sharedPref.getString("voice_pref", null);
        this.speechEnabled = sharedPref.getBoolean("speech_enabled", true);
        final boolean doubleSpeed = sharedPref.getBoolean("double_speed_voice", false);
        // The engine initialises asynchronously, and onInit applies the speech rate and language
        // once it is ready.
        this.textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                TextToSpeech textToSpeech;
                float f;
                // double_speed_voice selects rate 2.0; otherwise the rate is the normal 1.0.
                if (doubleSpeed) {
                    textToSpeech = BinaryCalculator.this.textToSpeech;
                    f = 2.0f;
                } else {
                    textToSpeech = BinaryCalculator.this.textToSpeech;
                    f = 1.0f;
                }
                textToSpeech.setSpeechRate(f);
                try {
                    // def or an empty string picks the device locale, and us and uk pick those
                    // English locales; any other value leaves the engine's language unchanged.
                    if (voicePref.equals("def") || voicePref.isEmpty()) {
                        BinaryCalculator.this.textToSpeech.setLanguage(Locale.getDefault());
                    }
                    if (voicePref.equals("us")) {
                        BinaryCalculator.this.textToSpeech.setLanguage(Locale.US);
                    }
                    if (voicePref.equals("uk")) {
                        BinaryCalculator.this.textToSpeech.setLanguage(Locale.UK);
                    }
                } catch (Exception e) {
                    BinaryCalculator.this.textToSpeech.setLanguage(Locale.getDefault());
                }
            }
        });
        // Filled here for the handlers and for goDisableUI and goEnableUI, which would fail on
        // null fields.
        this.timerStartButton = (Button) findViewById(R.id.btnTimerStart);
        this.timerStopButton = (Button) findViewById(R.id.btnTimerStop);
        this.addOneButton = (Button) findViewById(R.id.btnAddOne);
        this.addTwoButton = (Button) findViewById(R.id.btnAddTwo);
        this.minusOneButton = (Button) findViewById(R.id.btnMinusOne);
        this.minusTwoButton = (Button) findViewById(R.id.btnMinusTwo);
        this.resetButton = (Button) findViewById(R.id.btnReset);
        this.speakButton = (Button) findViewById(R.id.btnSpeak);
        this.switch1 = (Switch) findViewById(R.id.SW1);
        this.switch2 = (Switch) findViewById(R.id.SW2);
        this.switch3 = (Switch) findViewById(R.id.SW3);
        this.switch4 = (Switch) findViewById(R.id.SW4);
        this.switch5 = (Switch) findViewById(R.id.SW5);
        this.switch6 = (Switch) findViewById(R.id.SW6);
        this.switch7 = (Switch) findViewById(R.id.SW7);
        this.switch8 = (Switch) findViewById(R.id.SW8);
        this.switch9 = (Switch) findViewById(R.id.SW9);
        this.switch10 = (Switch) findViewById(R.id.SW10);
        // All switches start checked, meaning a value of 0; this happens before the listeners are
        // attached, so no listener fires and total stays 0.
        this.switch1.setChecked(true);
        this.switch2.setChecked(true);
        this.switch3.setChecked(true);
        this.switch4.setChecked(true);
        this.switch5.setChecked(true);
        this.switch6.setChecked(true);
        this.switch7.setChecked(true);
        this.switch8.setChecked(true);
        this.switch9.setChecked(true);
        this.switch10.setChecked(true);
        this.answerDisplay = (EditText) findViewById(R.id.ans_display);
        this.answerDisplay.setOnTouchListener(new View.OnTouchListener() {
            // Touching the answer field starts typed input: it resets the value to 0, locks the
            // other controls, forces the keyboard open and clears the text.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputMethodManager = (InputMethodManager) BinaryCalculator.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The field is made focusable only for this typing session; the Enter handler
                // turns focus off again.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                BinaryCalculator.this.goBtnReset(null);
                BinaryCalculator.this.goDisableUI(view);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                BinaryCalculator.this.answerDisplay.setText("");
                // Returning false leaves the touch unconsumed, so the EditText still gets its
                // normal touch handling.
                return false;
            }
        });
        this.answerDisplay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key's down event is handled; every other key goes to the EditText
                // as usual.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                // Empty, non-numeric or out-of-int-range text throws NumberFormatException, which
                // is swallowed: the switches keep their values, but the steps after the catch
                // still run.
                try {
                    int typed = Integer.parseInt(BinaryCalculator.this.answerDisplay.getText().toString());
                    BinaryCalculator.this.textToSpeech.stop();
                    // After the touch listener's reset, total is 0, so this sets the typed value:
                    // typing 300 unchecks SW9, SW6, SW4 and SW3 (256 + 32 + 8 + 4). Values above
                    // 511 end at 511 and negative ones at 0.
                    BinaryCalculator.this.setSwitches(BinaryCalculator.this.total + typed);
                    if (BinaryCalculator.this.speechEnabled) {
                        BinaryCalculator.this.goBtnSpeakSwitches(null);
                    }
                } catch (NumberFormatException e) {
                }
                // Undoes the touch listener's setup: focus off, keyboard hidden, controls
                // unlocked.
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                BinaryCalculator.this.hideKeyboard(v);
                BinaryCalculator.this.goEnableUI(v);
                // goEnableUI leaves the timer buttons disabled from goDisableUI, so start is
                // enabled here while stop stays disabled.
                BinaryCalculator.this.timerStartButton.setEnabled(true);
                // Returning true consumes the Enter key, so the EditText does not also act on it.
                return true;
            }
        });
        // Each listener adds its switch's weight when the switch becomes unchecked and subtracts
        // it when checked, then shows the new total; SW1 weighs 1, SW2 2, doubling up to 256 for
        // SW9.
        this.switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch1.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total--;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total++;
                }
                // setSwitches changes several switches in turn, so the display shows each
                // intermediate sum before the last listener writes the final one.
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        this.switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch2.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 2;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 2;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        this.switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch3.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 4;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 4;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        this.switch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch4.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 8;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 8;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        this.switch5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch5.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 16;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 16;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        this.switch6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch6.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 32;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 32;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        this.switch7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch7.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 64;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 64;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        this.switch8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch8.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 128;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 128;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        // SW9 carries the highest weight, 256; together the nine switches reach at most 511.
        this.switch9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BinaryCalculator binaryCalculator;
                if (BinaryCalculator.this.switch9.isChecked()) {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total -= 256;
                } else {
                    binaryCalculator = BinaryCalculator.this;
                    binaryCalculator.total += 256;
                }
                BinaryCalculator.this.answerDisplay.setText(String.valueOf(BinaryCalculator.this.total));
            }
        });
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops speech, then opens the system speech recogniser with a free-form language
                // model and a prompt; request code 1234 identifies its result.
                BinaryCalculator.this.textToSpeech.stop();
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                intent.putExtra("android.speech.extra.PROMPT", "What would you like to do?");
                BinaryCalculator.this.startActivityForResult(intent, 1234);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping and shutting down the engine here releases it together with the activity. The
        // timer is cancelled first, so it calls no engine after that.
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.textToSpeech != null) {
            this.textToSpeech.stop();
            this.textToSpeech.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the immersive flags from onCreate each time the activity resumes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back item behaves exactly like the back key.
        if (item.getItemId() == R.id.back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // A checked switch stands for a zero bit; SW1 is the lowest bit and SW9 the highest.
    public void setSwitches(int total) {
        // The switches are looked up by id rather than through the fields. setChecked only fires a
        // listener when the state actually changes, and those listeners update the field total,
        // which this method's total parameter shadows.
        Switch switch1 = (Switch) findViewById(R.id.SW1);
        Switch switch2 = (Switch) findViewById(R.id.SW2);
        Switch switch3 = (Switch) findViewById(R.id.SW3);
        Switch switch4 = (Switch) findViewById(R.id.SW4);
        Switch switch5 = (Switch) findViewById(R.id.SW5);
        Switch switch6 = (Switch) findViewById(R.id.SW6);
        Switch switch7 = (Switch) findViewById(R.id.SW7);
        Switch switch8 = (Switch) findViewById(R.id.SW8);
        Switch switch9 = (Switch) findViewById(R.id.SW9);
        // Works greedily from the highest weight down: a switch is unchecked and its weight
        // subtracted when the remainder is at least that weight. For 100: 64 leaves 36, 32 leaves
        // 4, and 4 leaves 0, so SW7, SW6 and SW3 end unchecked.
        if (total >= 256) {
            switch9.setChecked(false);
            total -= 256;
        } else {
            switch9.setChecked(true);
        }
        if (total >= 128) {
            switch8.setChecked(false);
            total -= 128;
        } else {
            switch8.setChecked(true);
        }
        if (total >= 64) {
            switch7.setChecked(false);
            total -= 64;
        } else {
            switch7.setChecked(true);
        }
        if (total >= 32) {
            switch6.setChecked(false);
            total -= 32;
        } else {
            switch6.setChecked(true);
        }
        if (total >= 16) {
            switch5.setChecked(false);
            total -= 16;
        } else {
            switch5.setChecked(true);
        }
        if (total >= 8) {
            switch4.setChecked(false);
            total -= 8;
        } else {
            switch4.setChecked(true);
        }
        if (total >= 4) {
            switch3.setChecked(false);
            total -= 4;
        } else {
            switch3.setChecked(true);
        }
        if (total >= 2) {
            switch2.setChecked(false);
            total -= 2;
        } else {
            switch2.setChecked(true);
        }
        // The last bit needs no subtraction because the remainder is not used again.
        if (total >= 1) {
            switch1.setChecked(false);
        } else {
            switch1.setChecked(true);
        }
    }
}
