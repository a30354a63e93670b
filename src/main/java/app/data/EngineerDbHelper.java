/*
 * Owns the app's SQLite database. On first open it creates eight tables, and it reads the
 * disciplines table as a three-level pick list of discipline, company and product. Every table is
 * keyed by an integer id that SQLite assigns, and each table's UNIQUE clause decides what happens
 * to a duplicate insert. Each list method opens the database, copies the rows into new ItemRecord
 * objects, and closes both the cursor and the database before returning, so callers get plain
 * lists and hold no open cursor.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the file lazily, on the first getWritableDatabase call, and that call is
 * when onCreate or onUpgrade runs.
 */
public class EngineerDbHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's private database folder; changing it starts a new,
     * empty database instead of reusing the old one.
     */
    private static final String DATABASE_NAME = "engineer_data";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A fresh install runs
     * onCreate, and a database still at version 1 runs onUpgrade(db, 1, 2) once. Raising this
     * number again calls onUpgrade on every existing database.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Columns of the disciplines table; a row ties one discipline to one company and one product,
     * and the list methods read them by position 0 to 3 in this order.
     */
    private static final String TABLE_DISCIPLINES = "disciplines";
    private static final String DISCIPLINE_KEY_ID = "id";
    private static final String DISCIPLINE_KEY_DISCIPLINE = "discipline";
    private static final String DISCIPLINE_KEY_COMPANY = "company";
    private static final String DISCIPLINE_KEY_PRODUCT = "product";

    /**
     * Only records the name and version; the file is opened or created later, on the first
     * getWritableDatabase call.
     */
    public EngineerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Column names of the tech bulletin table; the flowchart and manuals tables below use the same
     * eight names in the same order.
     */
    private static final String TECH_TABLE = "techBulletin";
    private static final String TECH_ID = "id";
    private static final String TECH_NAME = "name";
    private static final String TECH_HASH = "hash";
    private static final String TECH_GROUP = "tab_group";
    private static final String TECH_PATH = "path";
    private static final String TECH_PASSWORD = "password";
    private static final String TECH_SENT = "sent";
    private static final String TECH_STATUS = "status";

    private static final String FLOW_TABLE = "flowchart";
    private static final String FLOW_ID = "id";
    private static final String FLOW_NAME = "name";
    private static final String FLOW_HASH = "hash";
    private static final String FLOW_GROUP = "tab_group";
    private static final String FLOW_PATH = "path";
    private static final String FLOW_PASSWORD = "password";
    private static final String FLOW_SENT = "sent";
    private static final String FLOW_STATUS = "status";

    /**
     * Columns of the site location table; longitude and latitude are stored as TEXT, so any
     * numeric use needs parsing.
     */
    private static final String GPS_TABLE = "gpsdata";

    private static final String GPS_ID = "id";
    private static final String GPS_COMPANY = "company";
    private static final String GPS_CONTRACT = "contract";
    private static final String GPS_NAME = "name";
    private static final String GPS_STREET1 = "street1";
    private static final String GPS_STREET2 = "street2";
    private static final String GPS_TOWN = "town";
    private static final String GPS_IMAGE = "image";
    private static final String GPS_NOTE = "note";
    private static final String GPS_POSTCODE = "postcode";
    private static final String GPS_LONG = "longitude";
    private static final String GPS_LAT = "latitude";

    private static final String MANUALS_TABLE = "Manuals";
    private static final String MAN_ID = "id";
    private static final String MAN_NAME = "name";
    private static final String MAN_HASH = "hash";
    private static final String MAN_GROUP = "tab_group";
    private static final String MAN_PATH = "path";
    private static final String MAN_PASSWORD = "password";
    private static final String MAN_SENT = "sent";
    private static final String MAN_STATUS = "status";

    /**
     * Besides name, hash and text, notes carry the site company, site name, town and job number
     * they belong to.
     */
    private static final String NOTES_TABLE = "notes";
    private static final String NOTES_ID = "id";
    private static final String NOTES_NAME = "name";
    private static final String NOTES_HASH = "hash";
    private static final String NOTES_GROUP = "tab_group";
    private static final String NOTES_NOTE = "note";
    private static final String NOTES_SENT = "sent";
    private static final String NOTES_STATUS = "status";
    private static final String NOTES_SITE_COMPANY = "site_company";
    private static final String NOTES_SITE_NAME = "site_name";
    private static final String NOTES_SITE_TOWN = "site_town";
    private static final String NOTES_JOB_NUMBER = "job_number";


    /**
     * Columns of the JPEG image table, with a path and a note per image.
     */
    private static final String IMAGES_JPEG_TABLE = "jpg_images";
    private static final String JPG_ID = "id";
    private static final String JPG_NAME = "name";
    private static final String JPG_HASH = "hash";
    private static final String JPG_GROUP = "tab_group";
    private static final String JPG_PATH = "path";
    private static final String JPG_NOTE = "note";
    private static final String JPG_SENT = "sent";
    private static final String JPG_STATUS = "status";

    /**
     * Columns of the cloud file table; file size is stored as TEXT like every other column here.
     */
    private static final String CLOUD_TABLE = "Clouds";
    private static final String CLOUD_ID = "id";
    private static final String CLOUD_TITLE = "title";
    private static final String CLOUD_HASH = "hash";
    private static final String CLOUD_GROUP = "tab_group";
    private static final String CLOUD_FILENAME = "filename";
    private static final String CLOUD_FILESIZE = "filesize";
    private static final String CLOUD_DESCRIPTION = "description";

    // ONCREATE
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The triple of discipline, company and product must be unique, and ON CONFLICT IGNORE
        // drops a plain insert of an existing triple without an error. Inserting (Electrical, A,
        // B) twice therefore leaves one row.
        String CREATE_FILE_TABLE = "CREATE TABLE " + TABLE_DISCIPLINES + "("
                + DISCIPLINE_KEY_ID + " INTEGER PRIMARY KEY,"
                + DISCIPLINE_KEY_DISCIPLINE + " TEXT,"
                + DISCIPLINE_KEY_COMPANY + " TEXT,"
                + DISCIPLINE_KEY_PRODUCT + " TEXT,"
                + "UNIQUE(" + DISCIPLINE_KEY_DISCIPLINE + "," + DISCIPLINE_KEY_COMPANY + "," + DISCIPLINE_KEY_PRODUCT + ") ON CONFLICT IGNORE)";
        db.execSQL(CREATE_FILE_TABLE);

        // Tech bulletins are unique per name within a tab group. A second insert with the same
        // name and group is ignored, so it does not update the stored path, hash or status.
        String CREATE_TECH_TABLE = "CREATE TABLE " + TECH_TABLE  + "("
                + TECH_ID + " INTEGER PRIMARY KEY,"
                + TECH_NAME + " TEXT,"
                + TECH_HASH + " TEXT,"
                + TECH_GROUP + " TEXT,"
                + TECH_PATH + " TEXT,"
                + TECH_PASSWORD + " TEXT,"
                + TECH_SENT + " TEXT,"
                + TECH_STATUS + " TEXT,"
                + "UNIQUE(" + TECH_NAME + "," + TECH_GROUP + ") ON CONFLICT IGNORE)";
        db.execSQL(CREATE_TECH_TABLE);

        // The only table with no UNIQUE clause, so inserting the same site twice adds two rows.
        String CREATE_GPS_TABLE = "CREATE TABLE " + GPS_TABLE + "("
                + GPS_ID + " INTEGER PRIMARY KEY,"
                + GPS_COMPANY + " TEXT,"
                + GPS_CONTRACT + " TEXT,"
                + GPS_NAME + " TEXT,"
                + GPS_STREET1 + " TEXT,"
                + GPS_STREET2 + " TEXT,"
                + GPS_TOWN + " TEXT,"
                + GPS_IMAGE + " TEXT,"
                + GPS_NOTE + " TEXT,"
                + GPS_POSTCODE + " TEXT,"
                + GPS_LONG + " TEXT,"
                + GPS_LAT + " TEXT)";
        db.execSQL(CREATE_GPS_TABLE);

        // Flowcharts use the same unique rule as tech bulletins, name plus tab group, with
        // duplicates ignored.
        String CREATE_FLOW_TABLE = "CREATE TABLE " + FLOW_TABLE  + "("
                + FLOW_ID + " INTEGER PRIMARY KEY,"
                + FLOW_NAME + " TEXT,"
                + FLOW_HASH + " TEXT,"
                + FLOW_GROUP + " TEXT,"
                + FLOW_PATH + " TEXT,"
                + FLOW_PASSWORD + " TEXT,"
                + FLOW_SENT + " TEXT,"
                + FLOW_STATUS + " TEXT,"
                + "UNIQUE(" + FLOW_NAME + "," + FLOW_GROUP + ") ON CONFLICT IGNORE)";
        db.execSQL(CREATE_FLOW_TABLE);


        // Same layout and duplicate rule as the tech bulletin and flowchart tables.
        String CREATE_MANUALS_TABLE = "CREATE TABLE " + MANUALS_TABLE  + "("
                + MAN_ID + " INTEGER PRIMARY KEY,"
                + MAN_NAME + " TEXT,"
                + MAN_HASH + " TEXT,"
                + MAN_GROUP + " TEXT,"
                + MAN_PATH + " TEXT,"
                + MAN_PASSWORD + " TEXT,"
                + MAN_SENT + " TEXT,"
                + MAN_STATUS + " TEXT,"
                + "UNIQUE(" + MAN_NAME + "," + MAN_GROUP + ") ON CONFLICT IGNORE)";
        db.execSQL(CREATE_MANUALS_TABLE);

        // Unlike the other tables, a duplicate name and hash pair uses ON CONFLICT REPLACE. SQLite
        // deletes the old row and inserts the new one, so the note text and status are overwritten
        // and the row gets a new id.
        String CREATE_NOTES_TABLE = "CREATE TABLE " + NOTES_TABLE  + "("
                + NOTES_ID + " INTEGER PRIMARY KEY,"
                + NOTES_NAME + " TEXT,"
                + NOTES_HASH + " TEXT,"
                + NOTES_GROUP + " TEXT,"
                + NOTES_NOTE + " TEXT,"
                + NOTES_SENT + " TEXT,"
                + NOTES_STATUS + " TEXT,"
                + NOTES_SITE_COMPANY + " TEXT,"
                + NOTES_SITE_NAME + " TEXT,"
                + NOTES_SITE_TOWN + " TEXT,"
                + NOTES_JOB_NUMBER + " TEXT,"
                + "UNIQUE(" + NOTES_NAME + "," + NOTES_HASH + ") ON CONFLICT REPLACE)";
        db.execSQL(CREATE_NOTES_TABLE);

        // Images count as duplicates only when hash, tab group and path all match, so the same
        // hash at two paths is stored twice.
        String CREATE_IMAGES_JPEG_TABLE  = "CREATE TABLE " + IMAGES_JPEG_TABLE  + "("
                + JPG_ID + " INTEGER PRIMARY KEY,"
                + JPG_NAME + " TEXT,"
                + JPG_HASH + " TEXT,"
                + JPG_GROUP + " TEXT,"
                + JPG_PATH + " TEXT,"
                + JPG_NOTE + " TEXT,"
                + JPG_SENT + " TEXT,"
                + JPG_STATUS + " TEXT,"
                + "UNIQUE(" + JPG_HASH + "," + JPG_GROUP + "," + JPG_PATH + ") ON CONFLICT IGNORE)";
        db.execSQL(CREATE_IMAGES_JPEG_TABLE);

        // Cloud entries are unique on hash, tab group and file name, and duplicates are ignored.
        String CREATE_CLOUD_TABLE  = "CREATE TABLE " + CLOUD_TABLE + "("
                + CLOUD_ID + " INTEGER PRIMARY KEY,"
                + CLOUD_TITLE + " TEXT,"
                + CLOUD_HASH + " TEXT,"
                + CLOUD_GROUP + " TEXT,"
                + CLOUD_FILENAME + " TEXT,"
                + CLOUD_FILESIZE + " TEXT,"
                + CLOUD_DESCRIPTION + " TEXT,"
                + "UNIQUE(" + CLOUD_HASH + "," + CLOUD_GROUP + "," + CLOUD_FILENAME + ") ON CONFLICT IGNORE)";
        db.execSQL(CREATE_CLOUD_TABLE);



    }

    /**
     * Runs only when the stored version is lower than DATABASE_VERSION. It issues the CREATE
     * statement for the disciplines table alone and touches none of the other tables, whatever
     * oldVersion is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String CREATE_FILE_TABLE = "CREATE TABLE " + TABLE_DISCIPLINES + "("
                + DISCIPLINE_KEY_ID + " INTEGER PRIMARY KEY,"
                + DISCIPLINE_KEY_DISCIPLINE + " TEXT,"
                + DISCIPLINE_KEY_COMPANY + " TEXT,"
                + DISCIPLINE_KEY_PRODUCT + " TEXT,"
                + "UNIQUE(" + DISCIPLINE_KEY_DISCIPLINE + "," + DISCIPLINE_KEY_COMPANY + "," + DISCIPLINE_KEY_PRODUCT + ") ON CONFLICT IGNORE)";
        db.execSQL(CREATE_FILE_TABLE);

    }

    /**
     * Returns one record per distinct discipline. Fields are filled by column position: name gets
     * the discipline, hash the company and tabGroup the product. The query groups by discipline
     * without aggregates, so SQLite takes id, company and product from one arbitrary row of each
     * group, a real row rather than a summary. No ORDER BY is given. The list is empty, not null,
     * when the table has no rows.
     */
    public List<ItemRecord> listDisciplines() {
        List<ItemRecord> discipline = new ArrayList<ItemRecord>();
        // A writable handle is requested even though the query only reads; closing it at the end
        // means the next call reopens the database file.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + "*" + " FROM " + TABLE_DISCIPLINES  + " group by discipline", null);
        if (cursor.moveToFirst()) {
            do {
                ItemRecord record = new ItemRecord();
                // id is an INTEGER PRIMARY KEY and so is never null, which means parseInt never
                // sees null here.
                record.id = Integer.parseInt(cursor.getString(0));
                record.name = cursor.getString(1);
                record.hash = cursor.getString(2);
                record.tabGroup = cursor.getString(3);
                discipline.add(record);
            } while (cursor.moveToNext());
        }
        // The returned records hold copied strings, so they stay usable after the cursor and
        // database are closed.
        cursor.close();
        sqLiteDatabase.close();
        return discipline;
    }


    /**
     * Returns the companies under one discipline, one record per distinct company, in ascending
     * text order. Only id and company are selected, so the company name goes into hash while name
     * and tabGroup are null; callers must read hash for the label. For example, rows (Electrical,
     * B, p1), (Electrical, A, p2) and (Electrical, A, p3) give two records, A then B, each with
     * the id of one of its rows.
     */
    public List<ItemRecord> listCompanies(String discipline) {

        List<ItemRecord> base = new ArrayList<ItemRecord>();
        String query = "SELECT " + DISCIPLINE_KEY_ID + "," + DISCIPLINE_KEY_COMPANY + " FROM " + TABLE_DISCIPLINES + " WHERE " + DISCIPLINE_KEY_DISCIPLINE + "=?" + " group by " + DISCIPLINE_KEY_COMPANY+ " order by " + DISCIPLINE_KEY_COMPANY + " ASC";

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // String.valueOf turns a null discipline into the text "null", so the bound value is never
        // null and a null argument matches only rows whose discipline is that literal text.
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] {String.valueOf(discipline)});
        if (cursor.moveToFirst()) {
            do {
                ItemRecord record = new ItemRecord();
                record.id = Integer.parseInt(cursor.getString(0));
                record.name = null;
                record.hash = cursor.getString(1);
                record.tabGroup = null;
                base.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return base;
    }

    /**
     * Returns the distinct products for a company within a discipline, sorted ascending by
     * product. The column mapping matches listDisciplines, so tabGroup holds the product, while
     * name and hash repeat the discipline and company that were passed in.
     */
    public List<ItemRecord> listProducts(String company, String discipline) {

        List<ItemRecord> product = new ArrayList<ItemRecord>();
        String query = "SELECT * FROM " + TABLE_DISCIPLINES  + " WHERE " + DISCIPLINE_KEY_COMPANY + "=?" +  " and " + DISCIPLINE_KEY_DISCIPLINE + "=?" +  " group by "+ DISCIPLINE_KEY_PRODUCT + " order by " +  DISCIPLINE_KEY_PRODUCT + " ASC";

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Arguments are bound in placeholder order, company first and then discipline, matching
        // the WHERE clause; swapping them looks up the wrong pair.
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] {String.valueOf(company), String.valueOf(discipline)});
        if (cursor.moveToFirst()) {
            do {
                ItemRecord record = new ItemRecord();
                record.id = Integer.parseInt(cursor.getString(0));
                record.name = cursor.getString(1);
                record.hash = cursor.getString(2);
                record.tabGroup = cursor.getString(3);
                product.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return product;
    }

}
