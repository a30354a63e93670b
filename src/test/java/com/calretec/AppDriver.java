package com.calretec;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drives the app as Android would: starts the launcher, then each activity that the app starts. */
final class AppDriver {
    private AppDriver() {
    }

    /** Launches Splashscreen, lets its timer run, and starts the activity it hands on to. */
    static MainActivity start() {
        Robolectric.buildActivity(Splashscreen.class).setup();
        idle(6000);
        return follow(MainActivity.class);
    }

    /** Runs the main looper's tasks that are due within the next millis milliseconds. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last activity intent the app started for type (others, like Dexter's, are passed by). */
    static Intent started(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull("the app started no " + type.getSimpleName(), found);
        return found;
    }

    /** Starts the activity of type with the intent the app started it with, as Android would. */
    static <T extends Activity> T follow(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }
}
