package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ManualDbHelper extends SQLiteOpenHelper {

    /**
     * Returns every manual in id order, or an empty list when the table has no rows.
     */
    public List<Manual> getAllManuals() {
        List<Manual> allManuals = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();;
        String selectQuery = "SELECT  * FROM Manuals";
        Cursor cursor1 = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor1.moveToFirst()) {
            do {
                Manual imageRecord = new Manual();
                // Read the id first and cast to int
                imageRecord.id = Integer.parseInt(cursor1.getString(0));
                imageRecord.name = cursor1.getString(1);
                imageRecord.hash = cursor1.getString(2);
                imageRecord.tabGroup = cursor1.getString(3);
                imageRecord.path =cursor1.getString(4);
                imageRecord.password = cursor1.getString(5);
                imageRecord.sent = cursor1.getString(6);
                imageRecord.status =  cursor1.getString(7);
                // Adding manual to list
                allManuals.add(imageRecord);
            } while (cursor1.moveToNext());
        }
        // close cursor and db when done
        cursor1.close();
        db.close(); // Close db
        // return manual list
        return allManuals;
    }

    /** Delete a manual record by its id.*/
    public void deleteManual(Manual manual) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete the row with the manual's id
        db.delete("Manuals", "id = ?", new String[] { String.valueOf(manual.id)});
        db.close(); // Close db.
    }
    /**
     * The ext argument is compared with the last four characters of path, so it must include the
     * dot for a three-letter extension. For "a/guide.pdf" the value is ".pdf". Rows with a null
     * path never match. Results are sorted by name using SQLite's default case-sensitive ordering.
     */
    public List<Manual> getManualsByGroupAndExt(String group, String ext) {
        List<Manual> manualsByGroupExt = new ArrayList<>();
        String selectQuery = "SELECT  * FROM Manuals"
                + " WHERE tab_group=? and substr(path, -4)=? order by " +
                "name" + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();;
        Cursor cursor1 = db.rawQuery(selectQuery, new String[] { String.valueOf(group), String.valueOf(ext)});
        // looping through all rows and adding to list
        if (cursor1.moveToFirst()) {
            do {
                Manual imageRecord = new Manual();
                // Read the id first and cast to int
                imageRecord.id = Integer.parseInt(cursor1.getString(0));
                imageRecord.name = cursor1.getString(1);
                imageRecord.hash = cursor1.getString(2);
                imageRecord.tabGroup = cursor1.getString(3);
                imageRecord.path =cursor1.getString(4);
                imageRecord.password = cursor1.getString(5);
                imageRecord.sent = cursor1.getString(6);
                imageRecord.status =  cursor1.getString(7);
                // Adding manual to list
                manualsByGroupExt.add(imageRecord);
            } while (cursor1.moveToNext());
        }
        // close cursor and db when done
        cursor1.close();
        db.close(); // Close db
        // return manual list
        return manualsByGroupExt;
    }
    public ManualDbHelper(Context context) {
        super(context, "engineer_data", null, 2);
    }
    /**
     * This deletes the rows of the tab group whose path ends in a five-character suffix. For
     * example, ".docx" matches "a/plan.docx". A four-character ext never matches here.
     */
    public void deleteByGroupAndLongSuffix(String selection, String ext) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "tab_group" + " = ?"
                + "and substr(" + "path" + ", -5)=?";
        // Delete all rows of the tab group whose path ends with the 5-character suffix
        String[] selectionArgs = {selection, String.valueOf(ext)};
        db.delete("Manuals", whereClause, selectionArgs);
        db.close(); // Close db.
    }
    /**
     * The four-character counterpart. For example, ".pdf" matches "a/plan.pdf" but not
     * "a/plan.docx".
     */
    public void deleteByGroupAndShortSuffix(String selection, String ext) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "tab_group" + " = ?"
                + "and substr(" + "path" + ", -4)=?";
        // Delete all rows of the tab group whose path ends with the 4-character suffix
        String[] selectionArgs = {selection, String.valueOf(ext)};
        db.delete("Manuals", whereClause, selectionArgs);
        db.close(); // Close db.
    }
    /**
     * Rename a manual within a tab group.
     */
    public void renameManual(String oldName, String tabgroup, String fNewName) {
        SQLiteDatabase db = this.getWritableDatabase();
        fNewName = fNewName.replaceAll("'","'");
        String updateQuery = "UPDATE " + "Manuals"
                + " SET " + "name" + "=?"
                + " WHERE " + "name" + "=? And "
                + "tab_group" + "=?";
        // The table keeps (name, tab_group) unique with ON CONFLICT IGNORE. If fNewName already
        // exists in the group, the update is skipped without error and the old name stays.
        db.execSQL(updateQuery, new Object[] { fNewName, String.valueOf(oldName), String.valueOf(tabgroup)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite table names are case-insensitive, so TechBulletin and techBulletin name the same
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS TechBulletin(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS gpsdata(id INTEGER PRIMARY KEY,company TEXT,contract TEXT,name TEXT,street1 TEXT,street2 TEXT,town TEXT,image TEXT,note TEXT,postcode TEXT,longitude TEXT,latitude TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS flowchart(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Manuals(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,password TEXT,sent TEXT,status TEXT,UNIQUE(name,tab_group) ON CONFLICT IGNORE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notes(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,note TEXT,sent TEXT,status TEXT,site_company TEXT,site_name TEXT,site_town TEXT,job_number TEXT,UNIQUE(name,hash) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS jpg_images(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,tab_group TEXT,path TEXT,note TEXT,sent TEXT,status TEXT,UNIQUE(hash,tab_group,path) ON CONFLICT IGNORE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Clouds(id INTEGER PRIMARY KEY,title TEXT,hash TEXT,tab_group TEXT,filename TEXT,filesize TEXT,description TEXT,UNIQUE(hash,tab_group,filename) ON CONFLICT IGNORE)");
    }

    /**
     * The table name "manuals" matches Manuals, because SQLite compares table names without regard
     * to case. Dropping it removes every stored manual.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Drop old table during upgrade.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS manuals");
        onCreate(sQLiteDatabase);
    }
}
