/*
 * Handles the result of a Dexter multi-permission request for MainActivity: it makes sure an
 * Images folder exists under the app's primary external files directory, then shows a toast when
 * every requested permission was granted.
 */
package app.data;

import android.widget.Toast;

import com.calretec.MainActivity;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.List;

public class StoragePermissionListener implements MultiplePermissionsListener {
    public final MainActivity activity;
    public StoragePermissionListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        // Create the Images folder
        File[] filesDirs = activity.getBaseContext().getExternalFilesDirs("Images");

        // Index 0 is the primary external storage. The folder is created whether or not
        // permissions were granted, and mkdir makes only this last directory.
        if (!filesDirs[0].exists()) {
            filesDirs[0].mkdir();
        }

        // check if all permissions have been granted
        if (multiplePermissionsReport.areAllPermissionsGranted())
            Toast.makeText(activity.getApplicationContext(), "All permissions are granted!", Toast.LENGTH_SHORT).show();
        // check for permanent denial
        multiplePermissionsReport.isAnyPermissionPermanentlyDenied();
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

    }
}
