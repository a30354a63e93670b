package app.data;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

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

            // record the folder the tree stands for: "primary:Dir" is Dir on the primary
            // storage, "1A2B-3C4D:Dir" is /storage/1A2B-3C4D/Dir
            String[] tree = DocumentsContract.getTreeDocumentId(intent.getData()).split(":", 2);
            String volume = "primary".equals(tree[0]) ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + tree[0];
            // get a reference to the default application preferences collection
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            // store the folder under "thumbpath" in the default preferences collection
            SharedPreferences.Editor editor = settings.edit();
            // This key is the same "thumbpath" that ThumbPathDialogListener writes, so whichever
            // stores last wins.
            editor.putString("thumbpath", volume + "/" + tree[1]);
            editor.apply();
        }
    }
}
