/*
 * Saves the folder picked in the storage chooser as the thumbpath preference, then shows a dialog
 * that restarts the app at the splash screen. The restart works by scheduling the splash screen
 * through AlarmManager and then ending the process.
 */
package app.data;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calretec.MainActivity;
import com.codekidlabs.storagechooser.StorageChooser;
import com.calretec.R;
import com.calretec.Splashscreen;

public class ThumbPathDialogListener implements StorageChooser.OnSelectListener {
    public final MainActivity activity;
    public ThumbPathDialogListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSelect(String value) {
        // obtain a reference to the default application preferences collection
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        // store the chosen path in the default preferences collection under the expected key "thumbpath"
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("thumbpath", value);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        // provide the option of restarting the app
        AlertDialog.Builder a_builder = new AlertDialog.Builder(activity);
        a_builder.setTitle("Restart the App to apply the settings");
        a_builder.setIcon(R.drawable.app_icon);
        // Not cancelable, so OK is the only way out of the dialog.
        a_builder.setMessage("Please press Ok to restart the app.").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, Splashscreen.class);
                        PendingIntent pendIntent = PendingIntent.getActivity(activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        // The alarm must be set before exit. RTC fires on wall-clock time about
                        // 100 ms later and relaunches the splash screen in a fresh process.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendIntent);
                        // Ends the whole process at once, so nothing after this line runs.
                        System.exit(0);
                    }
                });
        AlertDialog alert = a_builder.create();
        alert.show();
    }
}
