/*
 * Builds its whole content in code, one padded TextView, and schedules its own finish, so no
 * layout resource or caller action is needed after starting it.
 */
package com.calretec;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by progress_receiver when DownloadService begins a download. Shown in the dialog theme
 * MyAlertDialogStyle (see the manifest), it tells the user that a download is in progress and
 * closes itself after a few seconds; a tap outside closes it sooner.
 */
public class MyAlertDialog extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Download");
        TextView text = new TextView(this);
        text.setText("Download in progress...");
        text.setPadding(48, 32, 48, 32);
        setContentView(text);
        setFinishOnTouchOutside(true);
        // If a tap outside closed it first, the delayed finish runs on an activity already
        // finishing and has no further effect.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 3000);
    }
}
