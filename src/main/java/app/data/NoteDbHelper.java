/*
 * Reads and deletes rows of the notes table in the shared engineer_data database, and on first
 * creation builds seven tables, including techBulletin and flowchart. getNote fetches one row by
 * id and maps its eleven columns, in query order, onto a Note, while deleteNote removes the row
 * matching a note's id. Each method opens the database itself and closes it before returning.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteDbHelper extends SQLiteOpenHelper {
    public NoteDbHelper(Context context) {
        // Same file name and version as the other helpers, so onCreate and onUpgrade run only when
        // this helper is the one that finds the file missing or at an older version.
        super(context, "engineer_data", null, 2);
    }

    /**
     * Create a Note object from the notes table corresponding to the specified id.
     */
    public Note getNote(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The column order here fixes the indexes read below: 0 is id and 10 is job_number.
        Cursor cursor = db.query("notes", new String[]{
                        "id",
                        "name",
                        "hash",
                        "tab_group",
                        "note",
                        "sent",
                        "status",
                        "site_company",
                        "site_name",
                        "site_town",
                        "job_number"
                },
                "id" + "=?",
                new String[] { String.valueOf(id)}, null, null,
                null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // The id must exist: with no matching row moveToFirst finds nothing and the first
        // getString throws. The id comes back as text and is parsed to int.
        Note note = new Note(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10)
        );

        cursor.close();
        db.close();
        return note;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE techBulletin(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
        sQLiteDatabase.execSQL("CREATE TABLE gpsdata(id INTEGER PRIMARY KEY,company TEXT,contract TEXT,name TEXT,street1 TEXT,street2 TEXT,town TEXT,image TEXT,note TEXT,postcode TEXT,longitude TEXT,latitude TEXT)");
        sQLiteDatabase.execSQL("CREATE TABLE flowchart(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
        sQLiteDatabase.execSQL("CREATE TABLE Manuals(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
        // An insert whose name and hash match an existing note deletes that row first, so the note
        // gets a new id unless one is supplied.
        sQLiteDatabase.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,note TEXT,sent TEXT,status TEXT,site_company TEXT,site_name TEXT,site_town TEXT,job_number TEXT,UNIQUE(name,hash) ON CONFLICT REPLACE)");
        sQLiteDatabase.execSQL("CREATE TABLE jpg_images(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,note TEXT,sent TEXT,status TEXT,UNIQUE(hash,tab_group,path) ON CONFLICT IGNORE)");
        sQLiteDatabase.execSQL("CREATE TABLE Clouds(id INTEGER PRIMARY KEY,title TEXT,hash TEXT,tab_group TEXT,filename TEXT,filesize TEXT,description TEXT,UNIQUE(hash,tab_group,filename) ON CONFLICT IGNORE)");
    }

    /** Delete a note record by its id */
    public void deleteNote(Note note) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete the row with the note's id
        db.delete("notes", "id" + " = ?", new String[] { String.valueOf(note.id)});

        db.close(); // Close db.
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Dropping gpsdata discards its rows; notes and the other tables keep their data.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS gpsdata");
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS gpsdata(id INTEGER PRIMARY KEY,company TEXT,contract TEXT,name TEXT,street1 TEXT,street2 TEXT,town TEXT,image TEXT,note TEXT,postcode TEXT,longitude TEXT,latitude TEXT)");
        sQLiteDatabase.execSQL("CREATE TABLE techBulletin(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
    }
}
