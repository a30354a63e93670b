package app.data;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.calretec.MainActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public class ThumbPathResultListener implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;
    public ThumbPathResultListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onActivityResult(ActivityResult result) {
        // Persist access permissions.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            int takeFlags = intent.getFlags();
            // takePersistableUriPermission accepts only the read and write grant bits, so every
            // other flag is masked off. The grant then survives app restarts.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.getApplicationContext().getContentResolver().takePersistableUriPermission(intent.getData(),
                    takeFlags);

            // record the URI for the preferences setting
            Uri uri = intent.getData();
            // get a reference to the default application preferences collection
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            // store the URI under "thumbpath" in the default preferences collection
            SharedPreferences.Editor editor = settings.edit();
            // This key is the same "thumbpath" that ThumbPathDialogListener writes, so whichever
            // stores last wins.
            editor.putString("thumbpath", uri.toString());
            editor.apply();
        }
    }
}
