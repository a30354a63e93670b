/*
 * Static helpers shared by the app: reading text files, a notes backup import that rebuilds the
 * notes table from an encoded text file, the URL-plus-Base64 encoding that file uses, guesses at
 * storage roots, MD5 digests of files and strings, recursive deletion, fitting bitmaps and
 * formatting colours. importNotesBackup is the one method that chains the others: readFile
 * supplies the raw text, and decodeText turns each field back into plain text before rows are
 * written through NoteDbHelper. No method keeps state between calls.
 */
package app.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import app.util.StringUtils;

public class AppUtils {

    /**
     * Reads the whole file with the platform default charset and joins its lines with no
     * separator, so a file holding "a", a line break, then "b" comes back as "ab"; a missing file
     * throws FileNotFoundException before any reader exists.
     */
    public static String readFile(String fileName) throws IOException{
        File file = new File(fileName);
        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

        StringBuilder sb = new StringBuilder();
        String line;
        while((line = reader.readLine()) != null) {
            sb.append(line);
        }

        reader.close();
        String ret = sb.toString();
        fis.close();
        return ret;
    }

    public static void importNotesBackup(Context context){

        // Helper for the notes database
        Context con = context;
        NoteDbHelper myDb = new NoteDbHelper(con);

        String FileContents = "";
        try {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(con);
            SP.getString("ThumbFolderName", "General Info");
            // The path is thumbpath, then /Android/data/, the package name and /backup/notes.txt;
            // a slash is added after thumbpath, so a thumbpath stored with a trailing slash gives
            // a doubled one.
            FileContents = readFile(SP.getString("thumbpath", null) + "/Android/data/" + con.getPackageName() + "/backup/notes.txt");
        } catch(Exception e) {
            // Nothing was read: the notes stay, and the caller reports the failure.
            throw new IllegalStateException(e);
        }

        // The notes table is emptied before the backup rows are added back.
        SQLiteDatabase sqLiteDatabase = myDb.getWritableDatabase();
        sqLiteDatabase.delete("notes", null, null);
        sqLiteDatabase.close();

        // Records are split on "#!#" and fields on commas; every field after the id is Base64
        // text, whose alphabet has no comma, so the comma split cannot cut a field in two.
        String[] line = FileContents.split("#!#");


        String id = "";
        String noteName = "";
        String noteHash = "";
        String noteTabGroup = "";
        String noteNote = "";
        String noteSent = "";

        for (int i = 0; i < line.length; i++) {
            String[] field = line[i].split(",");

            // If a record has fewer than six fields, the catch lets it through, and the fields it
            // lacks still hold what the previous record assigned.
            try {
                // The field order is id, name, hash, tab group, note, sent; the id keeps only
                // digits and dots.
                id = field[0].replaceAll("[^0-9.]", "");
                noteName = decodeText(field[1]);
                noteHash = decodeText(field[2]);
                noteTabGroup = decodeText(field[3]);
                noteNote = decodeText(field[4]);
                noteSent = decodeText(field[5]);
            }catch( IndexOutOfBoundsException e){
            }


            // Converting the id throws NumberFormatException when it is empty or holds a dot; by
            // then the table has been emptied and the records before this one are already written.
            Integer.valueOf(id);
            String table = "notes";
            SQLiteDatabase db2 = myDb.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Only the five decoded fields carry data; every imported note gets empty strings for
            // the remaining columns.
            values.put("name", noteName.replaceAll("'", "\'"));
            values.put("hash", noteHash);
            values.put("tab_group", noteTabGroup);
            values.put("note", noteNote);
            values.put("sent", noteSent);
            values.put("status", "");
            values.put("site_name", "");
            values.put("site_company", "");
            values.put("site_town", "");
            values.put("job_number", "");

            // SQLite replace inserts the row, or removes a row that clashes on a unique constraint
            // and inserts this one in its place.
            db2.replace(table, null, values);

            db2.close();

        }


    }

    /**
     * Reverses encodeText: it Base64-decodes, builds a string with the default charset, then
     * URL-decodes; null gives "", and malformed Base64 throws IllegalArgumentException.
     */
    public static String decodeText(String text){
        String result = "";
        if(text != null){
            byte[] data = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
            result = java.net.URLDecoder.decode(new String(data));
        }

        return result;
    }

    /**
     * URL-encodes the text, then Base64-encodes it with DEFAULT flags, which wrap long output and
     * end it with a newline; "a b" becomes "a+b", then "YSti" plus a newline, and decodeText turns
     * that back into "a b".
     */
    public static String encodeText(String text){
        String result = "";
        if(text != null){
            byte[] data = java.net.URLEncoder.encode(text).getBytes();
            result = android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
        }

        return result;
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" gives "Hello"; an empty
     * string throws StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    public static String capitalize(String str)
    {
        return StringUtils.concat(str.substring(0, 1).toUpperCase(), str.substring(1).toLowerCase());
    }

    /**
     * Returns the first existing directory from a fixed list, checked in the order written; when
     * only /sdcard/ exists, or none does, the result is the empty string.
     */
    public static String getExternalStoragePath(){
        if((new File("/storage/extSdCard/")).isDirectory())
            return "/storage/extSdCard/";
        else if((new File("/storage/usbcard1/")).isDirectory())
            return "/storage/usbcard1/";
        else if((new File("/storage/sdcard1/")).isDirectory())
            return "/storage/sdcard1/";
        else if((new File("/storage/emulated/0/")).isDirectory())
            return "/storage/emulated/0/";
        else if((new File("/storage/sdcard0/")).isDirectory())
            return "/storage/sdcard0/";
        else if((new File("/SD card/")).isDirectory())
            return "/SD card/";
        else if((new File("/sdcard/")).isDirectory())
            return "";
        else
            return "";
    }

    public static String getFileExtension(String fileName){
        return StringUtils.substringAfterLast(fileName, ".", 1);
    }
    
    /**
     * Reads DISPLAY_NAME from the first row the resolver returns for the URI; a null cursor, an
     * empty result or a missing column makes this throw.
     */
    public static String getDisplayName(ContentResolver cr, Uri uri) {
        Cursor cursor = cr.query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String name = cursor.getString(nameIndex);
        cursor.close();
        return name;
    }

    /**
     * Width the bitmap takes when fitted in the view with its aspect kept: a 400x200 bitmap (ratio
     * 2) in a 1000x200 view (ratio 5) is bound by height and gets 200*2 = 400, and in a 300x300
     * view (ratio 1) it is bound by width and gets 300.
     */
    public static int getScaledWidth(Bitmap b, int viewWidth, int viewHeight) {
        final float ASPECT_RATIO = (float) b.getWidth() / b.getHeight();

        if ((viewWidth / ((float) viewHeight)) > ASPECT_RATIO) {
            return (int) (viewHeight * ASPECT_RATIO);
        } else {
            return viewWidth;
        }
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns 32 upper-case hex digits; any
     * failure, including a missing file, is printed and gives the empty string.
     */
    public static String getFileMd5(String path){
        String digest = "";
        try
        {
            //Use MD5 algorithm
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");

            //Get the checksum
            File file = new File(path);
            FileInputStream fp = new FileInputStream(file.getAbsolutePath());
            byte[] byteArray = new byte[1024];

            int bytesRead = 0;
            //read file data and update in message digest
            while (bytesRead != -1) {
                bytesRead = fp.read(byteArray);
                if (bytesRead > 0)
                {
                    md5Digest.update(byteArray, 0, bytesRead);
                }
            };

            //close the stream; We don't need it now.
            fp.close();

            //Get the hash's bytes
            byte[] bytes = md5Digest.digest();

            //Convert it to hexadecimal format
            StringBuilder sb = new StringBuilder();
            for(int i=0; i< bytes.length ;i++)
            {
                // Adding 0x100 forces three hex digits, so dropping the first keeps each byte at
                // exactly two: 0x0a becomes 266, "10a", then "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            //return complete hash
            digest = sb.toString();

        }
        catch (Throwable t) {t.printStackTrace(); }

        return digest.toUpperCase();
    }

    /**
     * Counts entries in /sys/devices/system/cpu named "cpu" plus exactly one digit, so only cpu0
     * to cpu9 match; if the directory cannot be listed, listFiles gives null, the exception is
     * caught and the result is 1.
     */
    public static int getCpuCount(){
        int result;
        try
        {
            result = new File("/sys/devices/system/cpu/").listFiles(new FileFilter()
            {
                public boolean accept(File paramFile)
                {
                    return Pattern.matches("cpu[0-9]", paramFile.getName());
                }
            }).length;
        }
        catch (Exception localException)
        {
            result = 1;
        }

        return result;
    }

    /**
     * Checks a fixed set of roots for the file, and each later hit overwrites the earlier result,
     * so a file in both /storage/emulated/0/ and /storage/sdcard1/ gives /storage/sdcard1/. The
     * two checks on the form of the path come last and override every file check.
     */
    public static String findStoragePath(String fileName, String externalStoragePath){
        String result = "";
        if((new File("/storage/" + externalStoragePath + "/" + fileName)).exists())
            result = StringUtils.concat("/storage/", externalStoragePath, "/");

        if((new File(StringUtils.concat("/storage/emulated/0/", fileName))).exists() )
            result = "/storage/emulated/0/";

        if((new File(StringUtils.concat("/storage/extSdCard/", fileName))).exists() )
            result = "/storage/extSdCard/";

        if((new File(StringUtils.concat("/storage/sdcard1/", fileName))).exists() )
            result = "/storage/sdcard1/";

        if((new File(StringUtils.concat("/storage/usbcard1/", fileName))).exists() )
            result = "/storage/usbcard1/";

        if((new File(StringUtils.concat("/storage/sdcard0/", fileName))).exists() )
            result = "/storage/sdcard0/";

        // On API 23 and later, "/tree/" is replaced by "/storage/" and a slash is appended, so
        // "x/tree/y" gives "x/storage/y/".
        if(externalStoragePath.contains("/tree/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String convertPath = externalStoragePath.replace("/tree/", "/storage/");
            result = StringUtils.concat(convertPath, "/");
        }

        // On API 23 and earlier this gives /storage/sdcard0/; on exactly API 23, a path that
        // matches both checks ends with this value.
        if(externalStoragePath.contains("/document/primary:") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
            result = "/storage/sdcard0/";
        }

        return result;
    }

    /**
     * MD5 of the string's US-ASCII bytes as 32 lower-case hex digits, unlike getFileMd5's upper
     * case; passing s.length() as the byte count works because US-ASCII writes one byte per
     * character.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes(StandardCharsets.US_ASCII), 0 , s.length());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            BigInteger number = new BigInteger(1, messageDigest);
            // The 16 digest bytes times 2 give "%032x", and the zero padding keeps a digest that
            // starts with a zero byte at 32 digits.
            return String.format("%0" + (messageDigest.length << 1) + "x", number);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Deletes a directory tree depth first and returns whether the directory itself was removed. A
     * missing path gives true; a plain file is left in place and gives false. The first child that
     * fails stops the walk, and children already deleted stay deleted.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if(!fileOrDirectory.exists())
            return true;

        if (fileOrDirectory.isDirectory()){
            // list returns null on an I/O error, and then no child is visited and the final delete
            // decides the result.
            String[] children = fileOrDirectory.list();
            if(children != null){
                for (int i = 0; i < children.length; i++) {
                    File childFile = new File(fileOrDirectory, children[i]);
                    if(childFile.isDirectory()){
                        if(!deleteRecursively(childFile))
                            return false;
                    } else {
                        boolean deleteFileResponse = childFile.delete();
                        if(!deleteFileResponse)
                            return false;
                    }
                }
            }
        } else
            return false;
        return fileOrDirectory.delete();
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight with its aspect kept: for a 400x200
     * source in a 300x300 box, the box ratio 1 is not above 2, so the width stays 300 and the
     * height is 300/2 = 150. A bound of zero or below returns the source itself.
     */
    public static Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight){

        final float ASPECT_RATIO = (float) source.getWidth() / source.getHeight();
        Bitmap b = source;

        int w = maxWidth;
        int h = maxHeight;
        if ( maxWidth > 0 && maxHeight > 0) {
            // Scale the image
            if ((maxWidth / ((float) maxHeight)) > ASPECT_RATIO) {
                w = (int) (maxHeight * ASPECT_RATIO);
            } else {
                h = (int) (maxWidth / ASPECT_RATIO);
            }
            try {
                b = Bitmap.createScaledBitmap(source, w, h, true);

            }catch (Exception e) {
                Log.d("TEST", "TEST REcovery");
                // After a failed scale, garbage collection is requested and the scale is tried
                // once more; a second failure reaches the caller.
                System.gc();
                b = Bitmap.createScaledBitmap(source, w, h, true);
            }

        }
        return b;
    }

    /**
     * Formats the colour as #AARRGGBB in lower-case hex, padding each channel to two digits: alpha
     * 255, red 5, green 16 and blue 255 give "#ff0510ff".
     */
    public static String colorToHex(int color){
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        return "#" + (alpha.length() == 1 ? StringUtils.concat("0", alpha) : alpha)
                + (red.length() == 1 ? StringUtils.concat("0", red) : red)
                + (green.length() == 1 ? StringUtils.concat("0", green) : green)
                + (blue.length() == 1 ? StringUtils.concat("0", blue) : blue);
    }
}
