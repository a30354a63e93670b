/*
 * Opens the shared engineer_data SQLite database at version 2, builds five tables when the file is
 * first created, and deletes single jpg_images rows. Other helpers open the same file and version,
 * so whichever helper opens it first sets the initial schema through its own onCreate.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImageDbHelper extends SQLiteOpenHelper {
    public ImageDbHelper(Context context) {
        super(context, "engineer_data", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE gpsdata(id INTEGER PRIMARY KEY,company TEXT,contract TEXT,name TEXT,street1 TEXT,street2 TEXT,town TEXT,image TEXT,note TEXT,postcode TEXT,longitude TEXT,latitude TEXT)");
        // The ON CONFLICT clauses decide what duplicates do: a Manuals or jpg_images insert that
        // matches an existing unique key is silently skipped, while a notes row with the same name
        // and hash replaces the old one.
        sQLiteDatabase.execSQL("CREATE TABLE Manuals(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
        sQLiteDatabase.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,note TEXT,sent TEXT,status TEXT,site_company TEXT,site_name TEXT,site_town TEXT,job_number TEXT,UNIQUE(name,hash) ON CONFLICT REPLACE)");
        sQLiteDatabase.execSQL("CREATE TABLE jpg_images(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,note TEXT,sent TEXT,status TEXT,UNIQUE(hash,tab_group,path) ON CONFLICT IGNORE)");
        sQLiteDatabase.execSQL("CREATE TABLE Clouds(id INTEGER PRIMARY KEY,title TEXT,hash TEXT,tab_group TEXT,filename TEXT,filesize TEXT,description TEXT,UNIQUE(hash,tab_group,filename) ON CONFLICT IGNORE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Any version change drops gpsdata and recreates it empty; the other tables and their rows
        // are left untouched.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS gpsdata");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS gpsdata(id INTEGER PRIMARY KEY,company TEXT,contract TEXT,name TEXT,street1 TEXT,street2 TEXT,town TEXT,image TEXT,note TEXT,postcode TEXT,longitude TEXT,latitude TEXT)");
    }
    /** Delete a jpg image record by its id. **/
    public void deleteImage(ImageRecord imageRecord) {
        // Only the record's id is used, so an id with no matching row simply deletes nothing.
        SQLiteDatabase db = getWritableDatabase();
        // Delete the row with the record's id
        db.delete("jpg_images", "id = ?", new String[] { String.valueOf(imageRecord.id)});
        db.close(); // Close db.
    }
}
