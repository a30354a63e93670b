/*
 * Opens a web address passed in the launching intent inside a WebView, or shows a toast when the
 * device has no connected network. onCreate locks small screens to portrait and sets the default
 * font from the "font_name" preference. It then reads the extras, styles the toolbar from
 * preferences and loads the page. BrowserWebViewClient keeps every followed link inside the same
 * WebView. The back key and the toolbar back item both return to MainActivity with the "savetab"
 * extra, but only the back key finishes this activity.
 */
package com.calretec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WebBrowser extends AppCompatActivity {

    /**
     * Tab value received as "savetab" and handed back unchanged to MainActivity on return. It
     * stays "" without extras and becomes null if the extras lack the key.
     */
    public String saveTab = "";
    /**
     * Stays null when the device is offline, because the view is only looked up on the online
     * path.
     */
    public WebView webView = null;
    public class BrowserWebViewClient extends WebViewClient {
        public BrowserWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


    @Override
    public void onBackPressed() {
        // Returning with NO_HISTORY and then finishing leaves neither this browser nor the new
        // MainActivity on the back stack.
        Intent goIntent = new Intent(this, MainActivity.class);
        goIntent.putExtra("savetab", this.saveTab);
        // This MainActivity instance is not kept once
        // the user leaves it.
        goIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(goIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical size in inches is pixels divided by dots per inch. For example, 1080x1920 px at
        // 420 dpi gives about 2.57 by 4.57 in, a diagonal near 5.2, so the orientation is locked
        // to portrait.
        float xInches = metrics.widthPixels / metrics.xdpi;
        // screens with a diagonal below 7 inches are locked to portrait
        boolean isTablet = Math.sqrt(Math.pow(metrics.heightPixels / metrics.ydpi, 2.0) + Math.pow(xInches, 2.0)) >= 7.0;
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // ViewPump.init replaces the process-wide inflation setup; the default font path is ""
        // when "font_name" was never stored.
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath(prefs.getString("font_name", "")).setFontAttrId(R.attr.fontPath).build()));
        ViewPump.init(builder.build());
        String title = "";
        String www = "";
        String tabGroup = "";

        Bundle extras = getIntent().getExtras();
        // Bundle.get returns null for a missing key, so any of these fields can become null even
        // when extras exist.
        if (extras != null) {
            title = (String) extras.get("title");
            this.saveTab = (String) extras.get("savetab");
            tabGroup = (String) extras.get("tabgroup");
            www = (String) extras.get("www");
        }
        // Full screen hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The int default applies only when "toolbar_color" was never stored.
        toolbar.setBackgroundColor(prefs.getInt("toolbar_color", -13930852));
        // Keeps the toolbar at least 20% opaque so it cannot become effectively invisible.
        if (toolbar.getAlpha() < 0.2d) {
            toolbar.setAlpha(0.2f);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The soft keyboard stays hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // getActiveNetworkInfo returns null with no active network, which leaves isOnline false
        // and leads to the toast instead of the page.
        boolean isOnline = false;
        if (getBaseContext() != null) {
            NetworkInfo netInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isOnline = true;
            }
        }
        if (isOnline) {
            webView = (WebView) findViewById(R.id.webView);
            webView.setWebViewClient(new BrowserWebViewClient());
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
            // A missing or empty "www" extra falls back to the built-in start address.
            webView.loadUrl(www == null || www.isEmpty() ? "http://fieldhub.example" : www);
            // Returning here skips the offline toast.
            return;
        }
        Toast.makeText(this, "Sorry you currently don't have internet access to view this information.", Toast.LENGTH_LONG).show();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden first. If nothing has focus, getCurrentFocus is null, and the
        // swallowed exception still lets navigation continue.
        if (item.getItemId() == R.id.back) {
            try {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
            Intent goIntent = new Intent(this, MainActivity.class);
            goIntent.putExtra("savetab", this.saveTab);
            goIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(goIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the single R.id.back item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_back_only, menu);
        return true;
    }
}
