/*
 * Opens BinaryCalculator the way a user would, by clicking MainActivity's Binary button and
 * building the activity from the intent it started. The tests then check the running total, its
 * display, the nine switches and which buttons are enabled. The total is changed by the add
 * buttons, by text typed into the total field and ended with enter, and by a timer driven through
 * the looper's fake clock.
 */
package com.calretec;

import static com.calretec.AppDriver.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 13: the binary calculator, opened from the main screen's Binary button. */
@RunWith(RobolectricTestRunner.class)
public class BinaryCalculatorTest {
    /**
     * Index n is bit n, so SW1 is bit 0 and the nine switches cover values 0 to 511.
     */
    private static final int[] SWITCHES = {R.id.SW1, R.id.SW2, R.id.SW3, R.id.SW4, R.id.SW5,
            R.id.SW6, R.id.SW7, R.id.SW8, R.id.SW9};

    private ActivityController<BinaryCalculator> controller;
    private BinaryCalculator calc;

    @Before
    public void openFromMainScreen() {
        MainActivity main = AppDriver.start();
        button(main.getWindow().getDecorView(), "Binary").performClick();
        // The controller is kept, unlike in AppDriver.follow, so a test can drive the activity's
        // lifecycle to destroy.
        controller = Robolectric.buildActivity(BinaryCalculator.class, AppDriver.started(BinaryCalculator.class)).setup();
        calc = controller.get();
        AppDriver.idle(100);
    }

    @Test
    public void addOneTwiceThenTwoGivesFourWithTheFourSwitchSet() {
        calc.findViewById(R.id.btnAddOne).performClick();
        calc.findViewById(R.id.btnAddOne).performClick();
        calc.findViewById(R.id.btnAddTwo).performClick();

        // 1 + 1 + 2 = 4 sets only bit 2, so SW3 is the only unchecked switch.
        assertEquals(4, calc.total);
        assertEquals("4", display());
        assertSwitchesShow(4);
    }

    @Test
    public void typing300ThenEnterSetsTheSwitchesFor300() {
        type("300");

        // 300 is 256 + 32 + 8 + 4, which sets bits 8, 5, 3 and 2, so SW9, SW6, SW4 and SW3 are
        // unchecked.
        assertEquals(300, calc.total);
        assertSwitchesShow(300);
        assertTrue(calc.findViewById(R.id.btnAddOne).isEnabled());
    }

    @Test
    public void typedTotalThenTimerCountsOnFromIt() {
        type("254");
        assertTrue(calc.findViewById(R.id.btnTimerStart).isEnabled());

        calc.findViewById(R.id.btnTimerStart).performClick();
        // One timer tick falls within 30 s plus a margin, so 254 + 1 = 255.
        AppDriver.idle(30_100);
        assertEquals(255, calc.total);
    }

    @Test
    public void typedTextThatIsNoNumberLeavesTheTotalAtZeroAndTheButtonsOn() {
        calc.findViewById(R.id.btnAddTwo).performClick();
        // The total is 2 before typing, and text that is no number sets it back to 0.
        type("abc");

        assertEquals(0, calc.total);
        assertSwitchesShow(0);
        assertTrue(calc.findViewById(R.id.btnAddOne).isEnabled());
    }

    @Test
    public void timerAddsOnePerTickUntilStopped() {
        calc.findViewById(R.id.btnTimerStart).performClick();
        // The add buttons are off while the timer runs.
        assertFalse(calc.findViewById(R.id.btnAddOne).isEnabled());
        AppDriver.idle(30_100);
        assertEquals(1, calc.total);
        AppDriver.idle(30_000);
        assertEquals(2, calc.total);

        calc.findViewById(R.id.btnTimerStop).performClick();
        // the tick already under way still adds its one, then the timer ends
        AppDriver.idle(30_000);
        AppDriver.idle(90_000);
        // Two ticks before the stop plus the one already under way give 3, binary 11, so SW1 and
        // SW2 are unchecked.
        assertEquals(3, calc.total);
        assertSwitchesShow(3);
        assertTrue(calc.findViewById(R.id.btnTimerStart).isEnabled());
        assertTrue(calc.findViewById(R.id.btnAddOne).isEnabled());
    }

    @Test
    public void aRunningTimerEndsWhenTheUserLeaves() {
        calc.findViewById(R.id.btnTimerStart).performClick();
        calc.onBackPressed();
        AppDriver.follow(MainActivity.class);
        // started with no history, the calculator is finished once the main screen covers it
        controller.pause().stop().destroy();

        // Two ticks' worth of time passes, yet the total stays 0 because the destroyed activity's
        // timer adds nothing.
        AppDriver.idle(60_100);
        assertEquals(0, calc.total);
    }

    @Test
    public void speakSaysTheTotalAndTheSetSwitches() {
        type("5");
        calc.findViewById(R.id.btnSpeak).performClick();

        // 5 is binary 101, so only switches 1 and 3 are named.
        assertEquals("The total value of the switches is 5.. Switch 1 on.. Switch 3 on.. ",
                shadowOf(calc.textToSpeech).getLastSpokenText());
    }

    /** Touches the total field, types text and presses enter, as the user does. */
    private void type(String text) {
        TextView field = calc.findViewById(R.id.ans_display);
        long now = SystemClock.uptimeMillis();
        // A single down event at (1,1), as a tap on the field before typing.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText(text);
        // Only the key-down of enter is sent.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private String display() {
        return ((TextView) calc.findViewById(R.id.ans_display)).getText().toString();
    }

    /** A switch that is off stands for a set bit. */
    private void assertSwitchesShow(int value) {
        for (int bit = 0; bit < SWITCHES.length; bit++) {
            // For value 5 and bit 1, 5 & 2 is 0, so SW2 must be checked.
            boolean set = (value & (1 << bit)) != 0;
            assertEquals("SW" + (bit + 1), !set, ((Switch) calc.findViewById(SWITCHES[bit])).isChecked());
        }
    }
}
