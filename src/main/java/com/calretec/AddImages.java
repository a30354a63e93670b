/*
 * Lets the user take a photo with the system camera and record it, with a title, description and
 * file path, as a row in the images database. onCreate builds the tab group from the intent
 * extras, fixes a timestamp, fills the path field and starts a capture into a temporary file with
 * request code 123. onActivityResult then scales that photo and writes it through saveBitmap into
 * the tab group's camera folder, which sets the imageFile field. goToAddImage and the addNote menu
 * item insert the row once imageFile exists and a title and path are given, then leave through
 * returnToMain, which removes the temporary file.
 */
package com.calretec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.AppUtils;
import app.data.ImageDbHelper;
import app.data.ManualDbHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddImages extends AppCompatActivity {

    /**
     * Built in onCreate from the three tab texts and used as the folder name, the temp file prefix
     * and the tab_group column. Static, so it is shared by every instance of this activity.
     */
    public static String tabGroup;
    public String timeStamp;
    public String mainTab;
    public String middleTab;
    public String productTab;
    /**
     * Static target of a retake; set by the retake dialog and by the submit paths when no photo
     * exists, and read back in onActivityResult for request code 1.
     */
    public static String imagePath;
    /**
     * Base directory taken from the "thumbpath" preference in onCreate; every camera-folder path
     * is built by appending to it, so a missing preference yields paths starting with "null".
     */
    public String thumbPath = "";
    /**
     * Camera output file of the first capture; decoded in onActivityResult and deleted in
     * returnToMain.
     */
    public File tempFile = null;
    /**
     * The saved photo; stays null until saveBitmap runs or a retake result arrives, and both
     * submit paths test it with exists().
     */
    public File imageFile = null;
    /**
     * Scales the photo so its longer side is 4064 pixels with the aspect ratio kept, encodes it as
     * JPEG at quality 96 and writes it to
     * <thumbPath>/Android/data/.../images/<tabGroup>/camera/<imageFileName>. Example: 3000x4000
     * gives ratio 0.75, the portrait branch, height 4064 and width (int)(4064*0.75) = 3048.
     */
    public void saveBitmap(Bitmap bitmap, String thumbPath, String imageFileName) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        float bmpRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        int newWidth;
        int newHeight;
        // A ratio of exactly 1 takes the portrait branch, so a square image becomes 4064x4064.
        if (bmpRatio > 1) {
            // Landscape mode
            newWidth = 4064;
            newHeight = (int) (newWidth / bmpRatio);
        } else {
            // Portrait mode
            newHeight = 4064;
            newWidth = (int) (newHeight * bmpRatio);
        }
        // Smaller images are scaled up as well; 1000x750 becomes 4064x3048.
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 96, stream);
        // This folder is not created here; onCreate's mkdirs must already have made it.
        File imageFileFolder = new File(thumbPath + "/Android/data/com.calretec/files/images/" + tabGroup + "/camera");
        File imageFile = new File(imageFileFolder, imageFileName);
        // This field is what goToAddImage and the addNote menu item check with exists(), so a
        // photo only counts as taken once this method has run (or a retake has come back).
        this.imageFile = new File(thumbPath + "/Android/data/com.calretec/files/images/" + tabGroup + "/camera" + '/' + imageFileName);
        // createNewFile returns false when the file exists; the stream below then overwrites it.
        imageFile.createNewFile();
        FileOutputStream fout = new FileOutputStream(imageFile);
        fout.write(stream.toByteArray());
        fout.close();
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, whose Calligraphy interceptor is configured
        // through ViewPump.init in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Click handler with two cases: when the saved photo exists it validates the fields and
     * inserts a row, otherwise it resets the path field to a new target name. When imageFile is
     * still null, String.valueOf gives the text "null" and that is the path tested.
     */
    public void goToAddImage(View v) {
        EditText imageTitle = findViewById(R.id.edittitle);
        EditText imageDesc = findViewById(R.id.editdescription);
        EditText imageLoc = findViewById(R.id.editpath);
        String imagePath = String.valueOf(imageFile);
        File image = new File(imagePath);
        if (image.exists()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final String mUsername = prefs.getString("email_account", "");
            String title = imageTitle.getText().toString();
            String location = imageLoc.getText().toString();
            String description = imageDesc.getText().toString();

            // Title and path must each have at least one character; an empty description is
            // allowed and stored as "".
            if (location.length()>=1 && title.length()>=1) {
                ImageDbHelper mimageh = new ImageDbHelper(this);
                try {
                    // The hash is taken from the file named in the path field, not from imageFile;
                    // by default the field holds <folder>/<timeStamp>.jpg, the same file
                    // saveBitmap writes for request 123.
                    final String imageHash = AppUtils.getFileMd5(location);
                    final String tabGroupExt = tabGroup;
                    SQLiteDatabase dbs = mimageh.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", title);
                    values.put("hash", imageHash);
                    values.put("tab_group", tabGroupExt);
                    values.put("path", location);
                    values.put("note", description);
                    // Rows start with empty sent and status values.
                    values.put("sent", "");
                    values.put("status", "");
                    // insertOrThrow turns a failed insert into an exception, so it reaches the
                    // catch below instead of returning -1.
                    dbs.insertOrThrow("jpg_images", null, values);
                    dbs.close(); // Closing database connection
                } catch (Exception e) {
                    e.printStackTrace();
                    // The user is told, and the screen stays so the photo can be submitted again.
                    Toast.makeText(this, "Unable to save the image: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    mimageh.close();
                }
                // Only reached when the insert succeeded.
                Toast.makeText(this, "Image submitted OK", Toast.LENGTH_LONG).show();
                getCurrentFocus();
                returnToMain();
            } else {
                Toast.makeText(this, "Please enter a title for the image, the description is not required.", Toast.LENGTH_LONG).show();
            }
        } else {
            // No saved photo: the field is set to
            // <thumbpath>/.../camera/<tabGroup>_<timeStamp>.jpg, a name with the tab group prefix,
            // unlike the <timeStamp>.jpg written by saveBitmap.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String thumbPath1 = prefs.getString("thumbpath", null);

            String thumbPath = thumbPath1 ;
            AddImages.imagePath = thumbPath + "/Android/data/com.calretec/files/images/" + tabGroup + "/camera" + "/" + tabGroup + "_" + timeStamp + ".jpg";
            String splitFolder = Environment.DIRECTORY_DCIM + "/";
            // Here imagePath is the local from the top of the method, not the static field, so the
            // name taken is the last segment of imageFile's path, or "null" when imageFile is null
            // (lastIndexOf gives -1, so substring starts at 0).
            String restFilePortion = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            String newPathSplitter = splitFolder + restFilePortion;

            // Environment.DIRECTORY_DCIM is only the folder name, so this is the relative path
            // DCIM/<name>, resolved against the process's working directory.
            File nomedia = new File(newPathSplitter);
            nomedia.delete();

            EditText chgPath = findViewById(R.id.editpath);
            chgPath.setText(AddImages.imagePath, TextView.BufferType.EDITABLE);

            File imageFile = new File(AddImages.imagePath);
            Uri fileUri = Uri.fromFile(imageFile);

            Intent into = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            into.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);


        }

    }

    /**
     * Common exit after a submit, a cancelled capture or back: removes the temp file (a directory
     * is emptied first), opens MainActivity and finishes this activity.
     */
    public final void returnToMain() {
        if (tempFile != null) {
            deleteRecursive(tempFile);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }



    public AddImages() {
        new ManualDbHelper(this);
        new Handler();
        new ImageDbHelper(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, for either request code, leaves the screen and drops the temp file.
        if (resultCode == Activity.RESULT_CANCELED) {
            getCurrentFocus();
            returnToMain();
        }
        else {

            // 123 is the request code of the capture started in onCreate; request code 1 is the
            // retake from the back dialog, which the camera writes straight to imagePath.
            if (requestCode == 123) {
                Bitmap bitmap = null;
                try {
                    // With a null tempFile this opens the path "null", which throws
                    // FileNotFoundException and leads to the toast below.
                    File f = new File(String.valueOf(tempFile));
                    // If the temp file is missing or cannot be decoded, bitmap stays null.
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(f));
                } catch (FileNotFoundException e) {
                }
                if (bitmap == null) {
                    Toast.makeText(this, "Unable to read the photo, please take it again.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Uses the same timestamp as the path field set in onCreate, so the field's
                // default value names the file written here.
                String imageFileName = timeStamp + ".jpg";
                try {
                    // An IOException is only printed; the user sees no message, and imageFile may
                    // already point to a file that was never written.
                    saveBitmap(bitmap, thumbPath, imageFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1) {
                // The retake dialog set imagePath to <folder>/<timeStamp>.jpg and the camera wrote
                // there, so no scaling or copying is done.
                imageFile = new File(imagePath);
            }
        }

    }

    @Override
    public void onBackPressed() {
        getCurrentFocus();
        returnToMain();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: extras are read before the tab group is built, the timestamp and
        // thumbPath before any path, and the folder is created before the capture starts so
        // saveBitmap can write into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen diagonal in inches
        double tabletSize = Math.sqrt(Math.pow(metrics.heightPixels / metrics.ydpi, 2.0)
                + Math.pow(metrics.widthPixels / metrics.xdpi, 2.0));
        // Screens of 7 inches or more keep the default orientation.
        if (tabletSize < 7) {
            int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(orientation);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Font path for Calligraphy; "" when the preference is not set.
        String fontName = prefs.getString("font_name", "");

        CalligraphyConfig.Builder configBuilder = new CalligraphyConfig.Builder();
        CalligraphyConfig config = configBuilder.setDefaultFontPath(fontName)
                .setFontAttrId(R.attr.fontPath).build();
        ViewPump.Builder holderBuilder = ViewPump.builder();
        holderBuilder.addInterceptor(new CalligraphyInterceptor(config));
        ViewPump.init(holderBuilder.build());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar fabToolbar = findViewById(R.id.toolbar);
        // The int default is used when no toolbar colour has been saved.
        fabToolbar.setBackgroundColor(prefs.getInt("toolbar_color", -13930852));
        double toolbarAlpha = fabToolbar.getAlpha();
        // Keeps the toolbar at least 20% opaque.
        if (toolbarAlpha<0.2) {
            fabToolbar.setAlpha(0.2f);
        }
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(fabToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String mPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            checkSelfPermission(mPermission);
        }

        Bundle extras = getIntent().getExtras();
        // Without extras the three tab fields stay null and the tab group below becomes
        // "null-null-null".
        if (extras != null) {
            String savetab = (String) extras.get("savetab");
            tabGroup  = (String) extras.get("tabgroup");
            mainTab = (String) extras.get("mainTabText");
            middleTab = (String) extras.get("middleTabText");
            productTab = (String) extras.get("productTabText");


        }
        // Replaces any tabgroup extra; "Main A", "Mid" and "P1" give "Main A-Mid-P1", then
        // "Main-A-Mid-P1" after spaces become hyphens.
        tabGroup = mainTab + "-" + middleTab + "-" + productTab;
        tabGroup = tabGroup.replaceAll(" ","-");
        // Second resolution, so captures in the same tab group get their own file names. It is
        // set once, as the path field and the saved photo both use it.
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Intent inte = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        thumbPath = prefs.getString("thumbpath", null);
        String appIdUsed = getPackageName();
        // Same folder that saveBitmap writes to; mkdirs returns false when it already exists,
        // which is ignored.
        File imageFileFolder = new File(thumbPath + "/Android/data/com.calretec/files/images/" + tabGroup + "/camera");
        imageFileFolder.mkdirs();
        File imageFile = new File(imageFileFolder, timeStamp + ".jpg");
        Uri fileUri = Uri.fromFile(imageFile);
        EditText chgPath = findViewById(R.id.editpath);
        // Preset to <folder>/<timeStamp>.jpg, the name saveBitmap uses after request 123, so by
        // default the field points at the saved photo.
        chgPath.setText(imageFile.toString(), TextView.BufferType.EDITABLE);
        inte.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture starts only when some activity handles ACTION_IMAGE_CAPTURE; otherwise
        // imageFile stays null and a submit takes the no-photo branch.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            try {
                // The temp name is the tab group plus generated characters and ".jpg", inside the
                // directory returned by getExternalFilesDir.
                tempFile = File.createTempFile(tabGroup, ".jpg", this.getExternalFilesDir("/"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (tempFile != null) {

                Uri photoURI = Uri.fromFile(tempFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 123 is what onActivityResult matches to decode and save this temp
                // file.
                startActivityForResult(takePictureIntent, 123);
            }
        }

        EditText tTitle = (EditText) findViewById(R.id.edittitle);
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete fails on a
     * non-empty directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int writeCheck = grantResults[0];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_image, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.addNote) {

            // Same steps as goToAddImage, differing only in returning true; a change to one
            // usually needs the same change in the other.
            EditText imageTitle = findViewById(R.id.edittitle);
            EditText imageDesc = findViewById(R.id.editdescription);
            EditText imageLoc = findViewById(R.id.editpath);
            String imagePath = String.valueOf(imageFile);
            File image = new File(imagePath);
            if (image.exists()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                final String mUsername = prefs.getString("email_account", "");
                String title = imageTitle.getText().toString();
                String location = imageLoc.getText().toString();
                String description = imageDesc.getText().toString();
                if (location.length()>=1 && title.length()>=1) {
                    ImageDbHelper mimageh = new ImageDbHelper(this);
                    try {
                        final String imageHash = AppUtils.getFileMd5(location);
                        final String tabGroupExt = tabGroup;
                        SQLiteDatabase dbs = mimageh.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("name", title);
                        values.put("hash", imageHash);
                        values.put("tab_group", tabGroupExt);
                        values.put("path", location);
                        values.put("note", description);
                        values.put("sent", "");
                        values.put("status", "");
                        dbs.insertOrThrow("jpg_images", null, values);
                        dbs.close(); // Closing database connection
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Unable to save the image: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        // Returning here keeps the screen open so the photo can be submitted
                        // again.
                        return true;
                    } finally {
                        mimageh.close();
                    }
                    Toast.makeText(this, "Image submitted OK", Toast.LENGTH_LONG).show();
                    getCurrentFocus();
                    returnToMain();
                } else {
                    Toast.makeText(this, "Please enter a title for the image, the description is not required.", Toast.LENGTH_LONG).show();
                }
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String thumbPath1 = prefs.getString("thumbpath", null);

                String thumbPath = thumbPath1 ;
                AddImages.imagePath = thumbPath + "/Android/data/com.calretec/files/images/" + tabGroup + "/camera" + "/" + tabGroup + "_" + timeStamp + ".jpg";
                String splitFolder = Environment.DIRECTORY_DCIM + "/";
                // As in goToAddImage, imagePath here is the local holding imageFile's path, not
                // the static field.
                String restFilePortion = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                String newPathSplitter = splitFolder + restFilePortion;

                File nomedia = new File(newPathSplitter);
                nomedia.delete();

                EditText chgPath = findViewById(R.id.editpath);
                chgPath.setText(AddImages.imagePath, TextView.BufferType.EDITABLE);

                File imageFile = new File(AddImages.imagePath);
                Uri fileUri = Uri.fromFile(imageFile);

                Intent into = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                into.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }

            return true;
        }
        // The back item branches on whether the file named in the path field exists.
        if (id == R.id.back) {
            EditText imagePat = (EditText)findViewById(R.id.editpath);
            String path1 = imagePat.getText().toString();
            File file = new File(path1);
            // No photo at that path: OK leaves the screen, Cancel starts a retake.
            if (!file.exists()) {

                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setTitle("Pictue Cancellation")
                        .setMessage("Please press Ok to cancel taking a picture.")
                        .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                onBackPressed();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddImages.this);
                                String thumbPath1 = prefs.getString("thumbpath", null);

                                String thumbPath = thumbPath1 ;
                                String appIdUsed = getPackageName();

                                // Inside the listener imagePath is the static field, so
                                // onActivityResult can read it for request code 1; the name
                                // matches the <timeStamp>.jpg default.
                                imagePath = thumbPath + "/Android/data/com.calretec/files/images/" + tabGroup + "/camera" + "/" + timeStamp + ".jpg";
                                String splitFolder = Environment.DIRECTORY_DCIM + "/";
                                // Uses the field's text captured before the dialog, not the new
                                // imagePath.
                                String restFilePortion = path1.substring(path1.lastIndexOf("/") + 1);
                                String newPathSplitter = splitFolder + restFilePortion;

                                File nomedia = new File(newPathSplitter);
                                nomedia.delete();

                                EditText chgPath = findViewById(R.id.editpath);
                                chgPath.setText(imagePath, TextView.BufferType.EDITABLE);

                                File imageFile = new File(imagePath);
                                Uri fileUri = Uri.fromFile(imageFile);

                                Intent inte = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                inte.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                                // Request code 1 makes onActivityResult point imageFile at
                                // imagePath instead of decoding the temp file.
                                startActivityForResult(inte, 1);


                            }
                        })
                        .show();
            } else {
                // Photo exists: the DCIM-relative name and the photo itself are deleted and the
                // screen is left without inserting a row.
                String splitFolder = Environment.DIRECTORY_DCIM + "/";
                String restFilePortion = path1.substring(path1.lastIndexOf("/") + 1);
                String newPathSplitter = splitFolder + restFilePortion;

                File nomedia = new File(newPathSplitter);
                nomedia.delete();
                file.delete();
                onBackPressed();
            }

        }

        // Other items, including the home arrow enabled in onCreate, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
