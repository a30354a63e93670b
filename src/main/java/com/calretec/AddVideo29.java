/*
 * Overrides only pickVideos: the system content picker returns Uris rather than file paths, and
 * each is named, hashed and stored through the inherited addVideo before returnToList reopens the
 * list.
 */
package com.calretec;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import app.data.AppUtils;

import java.util.List;

/**
 * AddVideo for scoped storage: the system picker chooses the .mp4 files, and each is stored as
 * AddPDF stores a PDF (display name, MD5 of the Uri, encoded Uri path).
 */
public class AddVideo29 extends AddVideo {

    /** Called from onCreate, so the launcher is registered before the activity starts. */
    @Override
    public void pickVideos() {
        registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), new ActivityResultCallback<List<Uri>>() {
            @Override
            public void onActivityResult(List<Uri> uris) {
                // A cancelled picker returns an empty list, so the loop is skipped and the list
                // reopens at once.
                for (Uri uri : uris) {
                    // "pump_guide-v2.mp4" becomes "pump guide v2".
                    String fileName = AppUtils.getDisplayName(getContentResolver(), uri).replaceAll("_", " ").replaceAll("-", " ");
                    int extensionIndex = fileName.lastIndexOf('.');
                    // A name without a dot is kept whole; "guide.v2.mp4" loses only ".mp4".
                    if (extensionIndex >= 0) {
                        fileName = fileName.substring(0, extensionIndex);
                    }
                    addVideo(fileName, AppUtils.md5(uri.toString()), uri.getEncodedPath());
                }
                returnToList();
            }
        }).launch("video/mp4");
    }
}
