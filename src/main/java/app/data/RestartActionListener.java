/*
 * When the storage chooser is cancelled, asks MainActivity to request storage access again for the
 * held activity.
 */
package app.data;

import com.calretec.MainActivity;
import com.codekidlabs.storagechooser.StorageChooser;

public class RestartActionListener implements StorageChooser.OnCancelListener {
    public final MainActivity activity;
    public RestartActionListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCancel() {
        MainActivity.requestStorageAccess(activity);
    }
}
