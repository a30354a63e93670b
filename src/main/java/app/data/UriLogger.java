/*
 * Logs each Uri delivered by an activity result under the TEST1 tag, through one shared instance.
 */
package app.data;

import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

public final class UriLogger implements ActivityResultCallback<Uri> {
    public static final UriLogger instance = new UriLogger();

    @Override
    public final void onActivityResult(Uri uri) {
        Log.d("TEST1", "TEST1 here yyyy " + uri);
    }
}
