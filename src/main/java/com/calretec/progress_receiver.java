/*
 * Whenever a broadcast reaches it, this receiver opens the MyAlertDialog activity;
 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
 */
package com.calretec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class progress_receiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Intent myIntent = new Intent(context.getApplicationContext(), MyAlertDialog.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);

    }
}
