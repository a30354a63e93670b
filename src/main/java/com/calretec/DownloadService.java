/*
 * Downloads one file described by intent extras into a folder built from discipline, manufacturer,
 * product and extension, then records it in a local table chosen by its extension. onHandleIntent
 * builds the target from the thumbpath preference and uses isWithin to refuse any target that
 * resolves outside the downloads base. It stops at once if the file already exists. Otherwise it
 * queues the same URL with the system DownloadManager through enqueueDownload, posts the
 * credentials itself, streams the response into the target, hashes it and inserts a Manuals or
 * jpg_images row. An IOException deletes the target and shows a toast on the main thread.
 */
package com.calretec;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.util.StringUtils;
import app.data.ImageDbHelper;
import app.data.ManualDbHelper;
import app.data.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DownloadService extends IntentService {
  public DownloadService() {
    super(DownloadService.class.getName());
    new Handler();
  }

  @Override
  public void onHandleIntent(Intent intent) {
    // An explicit broadcast to progress_receiver goes out before any extra is read, so it is sent
    // even when the file already exists or the path is refused.
    sendBroadcast(new Intent(this, progress_receiver.class));

    /** Start POST Connection Downloads */
    String nickname    = intent.getStringExtra("nickname");
    String password    = intent.getStringExtra("password");
    String group       = intent.getStringExtra("group");
    String dev_id      = intent.getStringExtra("dev_id");
    String hash        = intent.getStringExtra("hash");

    String title       = intent.getStringExtra("title");
    String description = intent.getStringExtra("description");
    String http_path   = intent.getStringExtra("http_path");
    String discipline  = intent.getStringExtra("discipline");
    String mfr         = intent.getStringExtra("manufacturer");
    String product     = intent.getStringExtra("product");
    // The filetype and filename extras must be present, because toLowerCase on a missing one
    // throws before any download starts. fileName is lowercased so the extension checks against
    // literals such as "pdf" below do not depend on the sender's case.
    String fileType    = intent.getStringExtra("filetype").toLowerCase();
    String fileName    = intent.getStringExtra("filename").toLowerCase();
    String appendFolder = discipline + "-" + mfr + "-" + product;
    String urlDownload = appendFolder.replaceAll(" ", "-");
    // Only the last path segment of filename becomes the local name, e.g. "docs/Guide.PDF" becomes
    // "guide.pdf".
    String filedest = fileName.substring(fileName.lastIndexOf("/") + 1);
    String fileExt = StringUtils.substringAfterLast(fileName, ".", 1);

    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Without a thumbpath preference, StringBuilder appends the text "null" here, so the composed
    // path becomes relative.
    String thumbnailPath = sPrefs.getString("thumbpath", null);

    /**
     * Compose File Path
     */
    StringBuilder fp = new StringBuilder();
    fp.append(thumbnailPath);
    fp.append("/Android/data/com.calretec/files/downloads/");
    fp.append(discipline);
    fp.append("/");
    fp.append(mfr);
    fp.append("/");
    fp.append(product);
    fp.append("/");
    fp.append(fileExt);
    fp.append("/");
    File fpExt = new File(fp.toString());
    File downloadsBase = new File(thumbnailPath + "/Android/data/com.calretec/files/downloads/");
    // discipline, mfr, product and filename all come from the intent and could contain "..". Both
    // the folder and the final file must resolve inside downloadsBase, or nothing is fetched and
    // no row is written.
    if (!isWithin(downloadsBase, fpExt) || !isWithin(downloadsBase, new File(fpExt, filedest))) {
      return;
    }
    /**
     * If File Path Exists, File Exists, Stop Download, Back Off.
     */
    if(new File(fpExt, filedest).exists()){
      return;
    }else {

      try {
        URL url = new URL(http_path);
        // The system download is queued before the direct POST and runs apart from it, writing to
        // its own path under getExternalFilesDir. A failure of the POST below does not cancel it.
        enqueueDownload(http_path, filedest);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // The credentials go in the request body as one form-encoded string, e.g.
        // hash=a1&username=u1&password=p%20w&group=g&dev_id=7, with each value percent-encoded by
        // Uri.Builder.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("hash", hash)
                .appendQueryParameter("username", nickname)
                .appendQueryParameter("password", password)
                .appendQueryParameter("group", group)
                .appendQueryParameter("dev_id", dev_id);
        String query = builder.build().getEncodedQuery();
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(query);
        writer.flush();
        writer.close();
        os.close();
        conn.connect();
        /** Create Directories for Downloads */
        fpExt.mkdirs();
        File file = new File(fpExt, filedest);
        FileOutputStream fileOutput = new FileOutputStream(file);
        InputStream inputStream = conn.getInputStream();
        byte[] buffer = new byte[1024];
        int bufferLength = 0;
        // Read Response Input Stream to File Stream
        while ((bufferLength = inputStream.read(buffer)) != -1) {
          fileOutput.write(buffer, 0, bufferLength);
        }
        fileOutput.close();
        inputStream.close();
        conn.disconnect();
        // The tab group is the folder triple with spaces turned into hyphens and then uppercased,
        // e.g. "Fire Alarm", "Brand", "Panel 2" gives FIRE-ALARM-BRAND-PANEL-2.
        String group_name = discipline + "-" + mfr + "-" + product;
        String groupFolder = group_name.replaceAll(" ", "-");
        /** This is for the Manuals Table */
        if (fileExt.equals("pdf")) {
          ManualDbHelper dbHelper = new ManualDbHelper(this);
          try {
            String db_Name     = title + " : " + description;
            // The MD5 is taken from the file just written, so the stored hash describes the local
            // copy and not the hash extra sent to the server.
            String hash_code   = AppUtils.getFileMd5(fpExt + "/" + filedest);
            String tab_group   = groupFolder.toUpperCase();
            String path        = (fpExt + "/" + filedest);
            // Only PDF rows keep the login password; the video and PowerPoint rows below store
            // null in that column.
            String pass_word   = password;
            String note        = null;
            SQLiteDatabase db  = dbHelper.getWritableDatabase();
            ContentValues val  = new ContentValues();
            val.put("name", db_Name.replaceAll("'","'"));
            val.put("hash", hash_code);
            val.put("tab_group", tab_group);
            val.put("path", path);
            val.put("password", pass_word);
            val.put("sent", note);
            val.put("status", note);
            db.insert("Manuals", null, val);
            db.close();
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            dbHelper.close();
          }
        } else { /** Make Database Entries for Image Files */
          if (fileExt.equals("bmp") || fileExt.equals("jpg") || fileExt.equals("webp") || fileExt.equals("png") || fileExt.equals("gif")) {
            group_name =
                    discipline + "-" + mfr + "-" + product;
            groupFolder = group_name.replaceAll(" ", "-");
            ImageDbHelper dbHelper = new ImageDbHelper(this);
            try {
              // Image rows use the bare title as name and put the description in the note column,
              // unlike Manuals rows, which join them as "title : description".
              String db_Name     = title;
              String hash_code   = AppUtils.getFileMd5(fpExt + "/" + filedest);
              String tab_group   = groupFolder.toUpperCase();
              String path        = (fpExt + "/" + filedest);
              String note        = description;
              String stat        = null;
              String sent        = null;
              SQLiteDatabase db  = dbHelper.getWritableDatabase();
              ContentValues val  = new ContentValues();
              val.put("name", db_Name);
              val.put("hash", hash_code);
              val.put("tab_group", tab_group);
              val.put("path", path);
              val.put("note", note);
              val.put("sent", sent);
              val.put("status", stat);
              db.insert("jpg_images", null, val);
              db.close();
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              dbHelper.close();
            }
          } else {
            /** Make Database Entries for Media Files */
            if (fileExt.equals("3gp") || fileExt.equals("mkv") || fileExt.equals("avi") || fileExt.equals("mp4")) {
              group_name =
                      discipline + "-" + mfr + "-" + product;
              groupFolder = group_name.replaceAll(" ", "-");
              ManualDbHelper dbHelper = new ManualDbHelper(this);
              try {
                String db_Name     = title + " : " + description;
                String hash_code   = AppUtils.getFileMd5(fpExt + "/" + filedest);
                String tab_group   = groupFolder.toUpperCase();
                String path        = (fpExt + "/" + filedest);
                String note        = null;
                SQLiteDatabase db  = dbHelper.getWritableDatabase();
                ContentValues val  = new ContentValues();
                val.put("name", db_Name.replaceAll("'","'"));
                val.put("hash", hash_code);
                val.put("tab_group", tab_group);
                val.put("path", path);
                val.put("password", note);
                val.put("sent", note);
                val.put("status", note);
                db.insert("Manuals", null, val);
                db.close();
              } catch (Exception e) {
                e.printStackTrace();
              } finally {
                dbHelper.close();
              }
            } else {
              /** Put Entries for pptx Powerpoint Files */
              if (fileExt.equals("ppt") || fileExt.equals("pptx")) {
                group_name =
                        discipline + "-" + mfr + "-" + product;
                groupFolder = group_name.replaceAll(" ", "-");
                ManualDbHelper dbHelper = new ManualDbHelper(this);
                try {
                  String db_Name     = title + " : " + description;
                  String hash_code   = AppUtils.getFileMd5(fpExt + "/" + filedest);
                  String tab_group   = groupFolder.toUpperCase();
                  String path        = (fpExt + "/" + filedest);
                  String note        = null;
                  SQLiteDatabase db  = dbHelper.getWritableDatabase();
                  ContentValues val  = new ContentValues();
                  val.put("name", db_Name.replaceAll("'", "'"));
                  val.put("hash", hash_code);
                  val.put("tab_group", tab_group);
                  val.put("path", path);
                  val.put("password", note);
                  val.put("sent", note);
                  val.put("status", note);
                  db.insert("Manuals", null, val);
                  db.close();
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  dbHelper.close();
                }
              } else {
                // Unlisted extensions stop here and the written file is kept. A later intent for
                // the same file then returns at the existence check, so it never gets a row.
                return;
              }
            }
          }
        }
      } catch (IOException e) {
        // The target is removed so that a partial or empty file cannot satisfy the existence check
        // on the next attempt. The toast is posted to the main looper because this method runs on
        // the IntentService worker thread.
        new File(fpExt, filedest).delete();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Unable to download " + filedest, Toast.LENGTH_LONG).show());
      }
    }
  }
  /**
   * Resolves both paths with getCanonicalPath, which removes ".." and follows links. It then
   * accepts the target only if it equals the base or starts with the base plus a separator. For
   * base /d/downloads, /d/downloads/../x resolves to /d/x and is refused. The separator keeps
   * /d/downloads2 from passing as a prefix. A path that cannot be resolved counts as outside.
   */
  private static boolean isWithin(File base, File target) {
    try {
      String basePath = base.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    } catch (IOException e) {
      return false;
    }
  }
  /**
   * Queues source with DownloadManager to destination under the app's external files folder, and
   * skips the request if that file already exists. The request shows a notification while it runs
   * and may use metered and roaming networks. The returned id is not kept, so the download cannot
   * be tracked or cancelled from here.
   */
  public final void enqueueDownload(String source, String destination) {
    /**
     * Compose File Path
     */
    File base_path = new File(getExternalFilesDir(null),
            StringUtils.buildPath(null, destination));
    if(base_path.exists()){
      return;
    }else {
      DownloadManager.Request request = new DownloadManager.Request(
              Uri.parse(source))
              .setTitle(null)
              .setDescription("Downloading")
              .setNotificationVisibility(
                      DownloadManager.Request.VISIBILITY_VISIBLE)
              .setDestinationUri(Uri.fromFile(base_path))
              .setAllowedOverMetered(true)
              .setAllowedOverRoaming(true);

      DownloadManager manager = (DownloadManager) this
              .getSystemService(Context.DOWNLOAD_SERVICE);

      manager.enqueue(request);
    }
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    stopSelf();
  }
}
