/*
 * Handles the Yes answer of the thumbnail dialog. It removes the entry from the list adapter and
 * deletes its database record. It then deletes the video file and each thumbnail copy it can
 * locate from the path, and finally recreates the activity. It writes ShowVideo2.videoPath and
 * reads ShowVideo2.tabGroup, so it depends on the section set by the most recent
 * ShowVideo2.onCreate.
 */
package com.calretec;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import app.data.Manual;

import java.io.File;

public class DeleteThumbnailYesListener implements DialogInterface.OnClickListener {
    public final DeleteThumbnailListener thumbnail;

    public DeleteThumbnailYesListener(DeleteThumbnailListener thumbnail) {
        this.thumbnail = thumbnail;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the adapter shrinks here. The manuals list is left as it is, so position still
        // points at the same record in the steps below.
        thumbnail.confirm.itemListener.adapter.remove(((String) thumbnail.confirm.itemListener.adapter.getItem(thumbnail.confirm.position)));
        thumbnail.confirm.itemListener.adapter.notifyDataSetChanged();
        try
        {
            thumbnail.confirm.itemListener.dbHelper.deleteManual(((Manual) thumbnail.confirm.itemListener.manuals.get(thumbnail.confirm.position)));

            try {
                ShowVideo2.videoPath = ((Manual) thumbnail.confirm.itemListener.manuals.get(thumbnail.confirm.position)).path;
                String RootPath = PreferenceManager.getDefaultSharedPreferences(thumbnail.confirm.itemListener.video).getString("thumbpath", null);
                // Cache folder built from the "thumbpath" preference. For example, root
                // "/storage/emulated/0" and section "A-B-C" give
                // "/storage/emulated/0/Android/data/<package>/thumbnails/A-B-C/videos/". The
                // cached file is named after the path's hashCode followed by "x150.webp".
                File cacheFileDirectory = new File(RootPath + "/Android/data/" + thumbnail.confirm.itemListener.video.getPackageName() + "/thumbnails/" + ShowVideo2.tabGroup + "/videos/");
                /*Delete file*/
                File cachefileThumb1 = new File(cacheFileDirectory, ShowVideo2.videoPath.hashCode() + "x150.webp");
                cachefileThumb1.delete(); /*delete webp thumbnails*/
                File videoFile = new File(((Manual) thumbnail.confirm.itemListener.manuals.get(thumbnail.confirm.position)).path);
                videoFile.getAbsoluteFile().delete(); /*delete file*/

                /*thumbnail next to the video file*/
                String filename = ((Manual) thumbnail.confirm.itemListener.manuals.get(thumbnail.confirm.position)).path;
                // For path "/sdcard/Movies/clip.mp4" this targets "/sdcard/Movies/thumbclip.mp4".
                // File.delete returns false rather than throwing when the file is absent.
                String fname = filename.substring(filename.lastIndexOf("/") + 1);
                File folder = new File("thumb" + fname);
                int pos = filename.lastIndexOf('/');
                File targetFileName = new File(filename.substring(0, pos) + "/" + folder);
                targetFileName.getAbsoluteFile().delete();
                /*Delete files stored in the gallery*/
                String videoName = ShowVideo2.videoPath.substring(ShowVideo2.videoPath.lastIndexOf("/") + 1);
                // "clip.mp4" in section "A-B-C" gives "/storage/emulated/0/Pictures/A-B-C
                // clip.webp". If the name has no dot, lastIndexOf returns -1 and substring throws.
                // The inner catch prints that exception, and by then the earlier deletions have
                // already run.
                String baseName = videoName.substring(0, videoName.lastIndexOf('.'));
                File findFile = new File("/storage/emulated/0/Pictures/" + ShowVideo2.tabGroup + " " + baseName + ".webp");
                if (findFile.exists()){
                    ShowVideo2.deleteMediaEntry(thumbnail.confirm.itemListener.video.getBaseContext(), findFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both finally blocks close the shared helper, so it is closed whether or not any
                // step throws.
                thumbnail.confirm.itemListener.dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            thumbnail.confirm.itemListener.dbHelper.close();
        }
        dialog.dismiss();
        thumbnail.confirm.itemListener.video.recreate();
    }
}
