/*
 * Stores attendance records, a last-known location and registration records in a local SQLite
 * database so they can be kept offline and read back later. Each save method opens a writable
 * connection, writes one row and closes the connection. The get methods return open cursors over
 * whole tables, the count methods return row counts, and the delete methods empty a table. The
 * location table is held to one row by overwriting the row with id 1 when it exists. Raising the
 * version rebuilds all three tables through onUpgrade, which discards their rows.
 */
package cdac.org.staffattendance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes the framework call onUpgrade on an existing database, which drops
     * and recreates the three tables built in onCreate.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME="offlinedatabase";
    private static final String TABLE_OFFLINE_DATA="offlinedata";
    private static final String TABLE_OFFLINE_LOCATION="offlinelocation";
    private static final String TABLE_NEW_DATA="newdata";

    private static final String KEY_ID="id";
    private static final String KEY_USER_ID="userid";
    private static final String KEY_TEACHER_ID="teacherid";
    private static final String KEY_ATTENDANCE_DATE="creationdate";
    private static final String KEY_ATTENDANCE_POSITION="attendance";
    private static final String KEY_ATTENDANCE_BY="attendanceby";
    private static final String KEY_CENTRE="centre";
    private static final String KEY_LATITUDE="latitude";
    private static final String KEY_LONGITUDE="longitude";
    private static final String KEY_PATIENT_ID="patientid";
    private static final String KEY_ART_NUMBER="artnumber";
    private static final String KEY_DATE_OF_LAST_VISIT="dateofvisit";
    private static final String KEY_MOBILE="mobile";
    private static final String KEY_AADHAR="aadhar";
    private static final String KEY_REFERENCE_NUMBER="referencenumber";
    private static final String TABLE_DATA="detaileddata";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id is an INTEGER PRIMARY KEY, so it aliases the rowid and is assigned on insert. The
        // date column falls back to CURRENT_TIMESTAMP only when an insert leaves it out.
        // saveOfflineData always puts a value, so a null creationDate is stored as NULL, not the
        // default.
        String CREATE_OFFLINEDATA_TABLE="CREATE TABLE "+TABLE_OFFLINE_DATA+"("+KEY_ID+" INTEGER PRIMARY KEY,"+KEY_USER_ID+" TEXT,"+KEY_TEACHER_ID+" TEXT,"+KEY_ATTENDANCE_DATE+" TEXT DEFAULT CURRENT_TIMESTAMP,"+KEY_ATTENDANCE_POSITION+" INTEGER,"+KEY_ATTENDANCE_BY+" INTEGER"+")";
        db.execSQL(CREATE_OFFLINEDATA_TABLE);

        String CREATE_OFFLINELOCATION_TABLE="CREATE TABLE "+TABLE_OFFLINE_LOCATION+"("+KEY_ID+" INTEGER PRIMARY KEY,"+KEY_USER_ID+" TEXT,"+KEY_LATITUDE+" TEXT,"+KEY_LONGITUDE+" TEXT"+")";
        db.execSQL(CREATE_OFFLINELOCATION_TABLE);

        String CREATE_NEWDATA_TABLE="CREATE TABLE "+TABLE_NEW_DATA+"("+KEY_ID+" INTEGER PRIMARY KEY,"+KEY_ART_NUMBER+" TEXT,"+KEY_PATIENT_ID+" TEXT,"+KEY_CENTRE+" TEXT,"+KEY_DATE_OF_LAST_VISIT+" TEXT,"+KEY_AADHAR+" TEXT,"+KEY_MOBILE+" TEXT,"+KEY_REFERENCE_NUMBER+" TEXT"+")";
        db.execSQL(CREATE_NEWDATA_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Rows are not migrated: all three tables are dropped and then recreated empty. Dropping
        // first keeps the CREATE TABLE statements in onCreate from failing on names that already
        // exist.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_OFFLINE_DATA);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_OFFLINE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NEW_DATA);
        onCreate(db);

    }

    /**
     * Each call appends a new row, so repeated calls with the same values store duplicates. The
     * chiledId argument is written to the patientid column.
     */
    public void saveData(String artNumber,String chiledId,String centre,String dateOfVisit,String aadhar,String mobileNumber,String referenceNumber){

        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(KEY_ART_NUMBER,artNumber);
        contentValues.put(KEY_PATIENT_ID,chiledId);
        contentValues.put(KEY_CENTRE,centre);
        contentValues.put(KEY_DATE_OF_LAST_VISIT,dateOfVisit);
        contentValues.put(KEY_AADHAR,aadhar);
        contentValues.put(KEY_MOBILE,mobileNumber);
        contentValues.put(KEY_REFERENCE_NUMBER,referenceNumber);
        sqLiteDatabase.insert(TABLE_NEW_DATA,null,contentValues);
        sqLiteDatabase.close();

    }

    /**
     * Keeps a single location row. If a row with id 1 exists it is overwritten; otherwise a row is
     * inserted. Without AUTOINCREMENT, an insert into an empty table gets rowid 1. So after
     * deleteOfflineLocationData the next save recreates id 1 and later saves update it, which
     * keeps getLocationCount at 0 or 1 while rows are written only here.
     */
    public void saveOfflineLocation(String userId,String latitude,String longitude){

        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_OFFLINE_LOCATION+" WHERE id=1",null);
        if(cursor.moveToFirst()){

            contentValues.put(KEY_USER_ID,userId);
            contentValues.put(KEY_LATITUDE,latitude);
            contentValues.put(KEY_LONGITUDE,longitude);
            sqLiteDatabase.update(TABLE_OFFLINE_LOCATION,contentValues, KEY_ID+"=1", null);

        }else{

            contentValues.put(KEY_USER_ID,userId);
            contentValues.put(KEY_LATITUDE,latitude);
            contentValues.put(KEY_LONGITUDE,longitude);
            sqLiteDatabase.insert(TABLE_OFFLINE_LOCATION,null,contentValues);

        }

        cursor.close();
        sqLiteDatabase.close();
    }

    /**
     * Adds one attendance row per call. attendance and attendanceby are stored as integers, and
     * creationDate is stored as the text given.
     */
    public void saveOfflineData(String userId,String teacherId,String creationDate,int attendance,int attendanceby){

        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(KEY_USER_ID,userId);
        contentValues.put(KEY_TEACHER_ID,teacherId);
        contentValues.put(KEY_ATTENDANCE_DATE,creationDate);
        contentValues.put(KEY_ATTENDANCE_POSITION,attendance);
        contentValues.put(KEY_ATTENDANCE_BY,attendanceby);
        sqLiteDatabase.insert(TABLE_OFFLINE_DATA,null,contentValues);
        sqLiteDatabase.close();

    }

    /**
     * Returns the cursor still open. The caller reads it and must close it, and the database
     * connection stays open for it.
     */
    public Cursor getAllData(){

        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_OFFLINE_DATA,null);
        return cursor;

    }

    public Cursor getLocationData(){

        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_OFFLINE_LOCATION,null);
        return cursor;

    }

    public Cursor getAllRegisterData(){

        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_NEW_DATA,null);
        return cursor;

    }
    /**
     * Counts by loading every row and taking the cursor size, so the cost grows with the table; 0
     * means nothing is stored.
     */
    public int getCount(){

        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_OFFLINE_DATA,null);
        int count=cursor.getCount();
        cursor.close();
        return count;

    }
    public int getLocationCount(){

        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_OFFLINE_LOCATION,null);
        int count=cursor.getCount();
        cursor.close();
        return count;

    }

    public int getRegisterDataCount(){

        SQLiteDatabase sqLiteDatabase=this.getReadableDatabase();
        Cursor cursor=sqLiteDatabase.rawQuery("SELECT * FROM "+TABLE_NEW_DATA,null);
        int count=cursor.getCount();
        cursor.close();
        return count;

    }



    /**
     * Removes every row but keeps the table. Because there is no AUTOINCREMENT, the next insert
     * into the emptied table gets id 1 again.
     */
    public void deleteOfflineData(){

        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from "+TABLE_OFFLINE_DATA);
        sqLiteDatabase.close();

    }

    public void deleteOfflineLocationData(){

        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from "+TABLE_OFFLINE_LOCATION);
        sqLiteDatabase.close();

    }

    public void deleteRegisterData(){

        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from "+TABLE_NEW_DATA);
        sqLiteDatabase.close();

    }

}
