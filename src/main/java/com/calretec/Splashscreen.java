/*
 * Shows a splash layout with the app version, writes default preferences on the first launch,
 * animates two images and then hands over to MainActivity. onCreate fills the version text and
 * writes the defaults only when "app_id" is empty. It then posts a main-thread task that starts
 * both animations and schedules launchMainRunnable on the shared handler. That runnable opens
 * MainActivity with all transitions suppressed and finishes the splash, so the splash is not left
 * on the back stack.
 */
package com.calretec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Splashscreen extends AppCompatActivity {
    /**
     * Zero passed to overridePendingTransition as both enter and exit resource means neither
     * activity animates.
     */
    public static final int noAnimation = 0;

    /**
     * Shared between the posted start-up task, which schedules the launch, and removeCallbacks,
     * which clears any launch already pending before a new one is queued.
     */
    public final Handler handler = new Handler();
    /**
     * Runs once, 5500 ms after the start-up task posts it, and replaces the splash with
     * MainActivity.
     */
    public final Runnable launchMainRunnable = new Runnable() {
        public void run() {
            Activity context = Splashscreen.this;
            Objects.requireNonNull(context);
            Intent i = new Intent(context, MainActivity.class);
            // MainActivity appears without the default
            // window transition.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(i);
            // Called straight after startActivity so that the pending transition for this switch
            // is the one replaced.
            context.overridePendingTransition(noAnimation, noAnimation);
            context.finish();

            context.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainTheme);
        setContentView(R.layout.splash);
        // Hides the navigation bar and turns on sticky immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The package's versionName is placed into the version line shown on the splash.
        String version = pInfo.versionName;
        ((TextView) findViewById(R.id.textVersion)).setText("Engineer Wizard  v" + version + "\n\nPublic Release\n\nFieldhub \u00a92012-2020");
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // An absent or empty "app_id" marks a first launch; once the block stores an id, later
        // launches skip every default below.
        if (prefs.getString("app_id", "").equals("")) {
            String app_id = AppUtils.md5("12345");
            SharedPreferences.Editor sp = prefs.edit();
            sp.putString("app_id", app_id);
            sp.putString("just_installed", "1");
            sp.putString("show_discipline_message", "1");
            sp.putString("discipline_font_size", "16");
            sp.putString("company_font_size", "16");
            sp.putString("product_font_size", "16");
            sp.putBoolean("hide_icons", true);
            sp.putString("theme_name", "3");
            sp.putBoolean("custom_theme", true);
            sp.putString("thumbnail_ratio", ".75");
            sp.putBoolean("thumbnail_return", true);
            int mTargetSdk = getApplicationContext().getApplicationInfo().targetSdkVersion;
            // The two thumbnail flags are written only when the device runs Android Q or later and
            // the target SDK is exactly Q. For example, device 30 with target 29 writes them,
            // while device 30 with target 30 skips them.
            if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || mTargetSdk != Build.VERSION_CODES.Q)) {
                sp.putBoolean("thumbnailAllItems", false);
                sp.putBoolean("thumbnailAllItemsLock", false);
            }
            // commit writes synchronously, so the defaults are stored before the speech prompt
            // list is saved below.
            sp.commit();
            List<String> speechPrompts = new ArrayList<>();
            SharedPreferences.Editor speechPromptsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // An empty list serializes to the JSON text "[]", so "allSpeechPrompts" always holds a
            // parseable empty array after the first launch.
            speechPromptsEditor.putString("allSpeechPrompts", new Gson().toJson(speechPrompts));
            speechPromptsEditor.apply();
        }
        // Posting to the main looper runs the animations after onCreate has returned rather than
        // during it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ImageView image = (ImageView) Splashscreen.this.findViewById(R.id.background);
                Animation myAnimation = AnimationUtils.loadAnimation(Splashscreen.this.getApplicationContext(), R.anim.zoom_in);
                myAnimation.setDuration(4500);
                image.startAnimation(myAnimation);
                ImageView image2 = (ImageView) Splashscreen.this.findViewById(R.id.stars);
                Animation myAnimation2 = AnimationUtils.loadAnimation(Splashscreen.this.getApplicationContext(), R.anim.rotate);
                myAnimation2.setDuration(6500);
                image2.startAnimation(myAnimation2);
                // Removing before posting leaves at most one launch pending. The 5500 ms delay
                // falls between the 4500 ms zoom and the 6500 ms rotation, so MainActivity opens
                // while the stars are still turning.
                Splashscreen.this.handler.removeCallbacks(Splashscreen.this.launchMainRunnable);
                Splashscreen.this.handler.postDelayed(Splashscreen.this.launchMainRunnable, 5500);
            }
        });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
