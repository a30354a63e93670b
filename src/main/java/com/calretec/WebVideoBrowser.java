/*
 * Plays a linked video in an iframe inside a WebView when the device is online, or shows a toast
 * otherwise. onCreate reads the extras, including three tab texts, and joins those texts into a
 * dash-separated tabGroup. When connected, it rewrites watch and short-link addresses to the embed
 * form and loads generated HTML. The back key, the toolbar back item and goHome all go through
 * openShowVideo, which returns the tab state to ShowVideo2. Only the back key also finishes this
 * activity.
 */
package com.calretec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WebVideoBrowser extends AppCompatActivity {

    public String saveTab = "";
    /**
     * The three tab texts arrive as extras and are passed back unchanged by openShowVideo.
     */
    public String mainTab;
    public String middleTab;
    public String productTab;
    public String tabGroup = "";
    /**
     * Replaced by the "www" extra when extras exist. The replace calls below assume it is not
     * null.
     */
    public String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_video_browser);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath(prefs.getString("font_name", "")).setFontAttrId(R.attr.fontPath).build()));
        ViewPump.init(builder.build());
        String title = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = (String) extras.get("title");
            this.saveTab = (String) extras.get("savetab");
            this.tabGroup = (String) extras.get("tabgroup");
            this.url = (String) extras.get("www");
            this.mainTab = (String) extras.get("mainTabText");
            this.middleTab = (String) extras.get("middleTabText");
            this.productTab = (String) extras.get("productTabText");
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar();
        // Overwrites the "tabgroup" extra read above. For example, "Main A", "B" and "C D" give
        // "Main-A-B-C-D". A null tab text appears as the word null through string concatenation.
        this.tabGroup = this.mainTab + "-" + this.middleTab + "-" + this.productTab;
        this.tabGroup = this.tabGroup.replaceAll(" ", "-");
        boolean isOnline = false;
        if (getBaseContext() != null) {
            NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isOnline = true;
            }
        }
        if (isOnline) {
            // Watch-page and short-link addresses are rewritten to the embed path, which the
            // iframe can play. Any other address passes through unchanged.
            this.url = this.url.replace("https://www.youtube.com/watch?v=", "https://www.youtube.com/embed/");
            this.url = this.url.replace("https://youtu.be/", "https://www.youtube.com/embed/");
            // The iframe is one third of the screen height, for example 800 px on a 2400 px tall
            // display, and spans the full width.
            int req_height = getResources().getDisplayMetrics().heightPixels / 3;
            // htmlEncode escapes quotes and ampersands so the URL cannot end the src attribute
            // early.
            StringBuilder str = new StringBuilder("<iframe src=\"").append(TextUtils.htmlEncode(this.url)).append("\" width=\"").append(100).append("%\" height=\"");
            str.append(req_height).append("\" frameborder=\"0\" allow=\"autoplay; encrypted-media\" allowfullscreen></iframe>");
            String content = str.toString();
            WebView webView = (WebView) findViewById(R.id.webView);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // loadData renders the generated HTML string directly as the page content rather than
            // fetching a page.
            webView.loadData(content, "text/html", "utf-8");
            return;
        }
        Toast.makeText(getApplicationContext(), "Sorry you currently don't have internet access to view this information.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View so it can act as a click handler. Unlike onBackPressed, it leaves this activity
     * running.
     */
    public void goHome(View mView) {
        openShowVideo();
    }

    public void onBackPressed() {
        // The back key is the only route that also finishes this activity after opening
        // ShowVideo2.
        openShowVideo();
        finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back_only, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.back) {
            // Same keyboard hiding as the back key path. A null focus view throws, and the
            // exception is ignored.
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
            openShowVideo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tab to restore is passed on as "savetab".
     */
    public final void openShowVideo() {
        // NO_HISTORY keeps the started ShowVideo2 off the back stack once the user leaves it. The
        // three tab texts let it rebuild its tabs.
        Intent goIntent = new Intent(this, ShowVideo2.class);
        goIntent.putExtra("savetab", this.saveTab);
        goIntent.putExtra("mainTabText", this.mainTab);
        goIntent.putExtra("middleTabText", this.middleTab);
        goIntent.putExtra("productTabText", this.productTab);
        goIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(goIntent);
    }
}
