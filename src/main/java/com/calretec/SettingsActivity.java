/*
 * Hosts SettingsFragment in the content frame and listens to the default shared preferences only
 * while resumed. Each change to any other key writes "restart", so the flag is raised once per
 * change and is never cleared here.
 */
package com.calretec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Preference screen for the settings the app reads (R.xml.settings_preferences). Any change sets
 * "restart" to "1", which MainActivity.onResume reads to offer its restart.
 */
public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create, including recreation, so a fresh fragment replaces any restored
        // one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    // The listener is added once the screen has set its defaults, so only the user's changes count.
    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes made while paused are not seen here, so they do not set restart.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Skipping restart keeps the listener's own write from counting as a user change.
        if (!"restart".equals(key)) {
            prefs.edit().putString("restart", "1").apply();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated here pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        }
    }
}
