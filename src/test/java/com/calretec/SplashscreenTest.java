/*
 * Checks the first launch of Splashscreen. Once the activity is set up, the default preferences
 * must hold the seeded app id (the MD5 of a fixed string), the just-installed flag and an empty
 * prompt list. After the timer has run, MainActivity must be the next activity started and the
 * splash must be finishing.
 */
package com.calretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import app.data.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {
    @Test
    public void firstStartSeedsPreferencesThenOpensMainActivityAfterTheTimer() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through its start-up calls, so the preference writes checked
        // below must already have happened during start-up and not on a later timer.
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(AppUtils.md5("12345"), prefs.getString("app_id", ""));
        assertEquals("1", prefs.getString("just_installed", ""));
        assertEquals("[]", prefs.getString("allSpeechPrompts", ""));

        // Advances the main looper six seconds, which the test needs to be past the splash timer;
        // peekNextStartedActivity only sees intents recorded by then.
        AppDriver.idle(6000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
