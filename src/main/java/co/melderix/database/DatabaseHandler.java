/*
 * Keeps offline reschedule records and create-lead JSON payloads, with the outcome and time of
 * their last sync, in a local SQLite database with two tables. Public methods get the database
 * from the helper, run one statement, and map rows to or from RescheduleOffline or CreateLeadJson
 * objects by column position. The readers that use SELECT * depend on the column order set in
 * onCreate. Several methods close the database when done, and the helper opens it again on the
 * next get...Database call. Raising the version drops all stored rows.
 */
package co.melderix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "melderixDatabase";

    // Table names
    private static final String TABLE_RESCHEDULE = "reschedule";
    /**
     * Second table: each row holds one serialized create-lead payload plus the response and time
     * of its latest sync attempt. It is keyed by KEY_ID_JSON_OBJECT, not KEY_ID.
     */
    private static final String TABLE_CREATE_LEAD_JSON_OBJECT = "create_lead_json_object";

    // Reschedule table column names
    private static final String KEY_ID = "id";
    /**
     * onCreate declares every reschedule column except KEY_ID as TEXT, so user ids, amounts, dates
     * and times are all stored and read back as strings.
     */
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_USER_NAME = "username";
    private static final String KEY_USER_MOBILE = "usermobile";
    private static final String KEY_USER_EMAIL = "useremail";
    private static final String KEY_STATUS = "status";
    private static final String KEY_NOTES = "notes";
    private static final String KEY_STAGE = "stage";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PERSON = "person";
    private static final String KEY_DATE = "date";
    private static final String KEY_TIME = "time";
    /**
     * This constant names the column reminder. addData and updateData fill it from getReminder,
     * and the readers put it back with setReminder.
     */
    private static final String KEY_REMIND_BEFORE = "reminder";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_FOLLOWUPID = "followupid";
    private static final String KEY_VISITID = "visitid";

    /**
     * Primary key of the create-lead table. getDataCreateLeadJson, deleteRowOfCreateLead and both
     * update methods match rows on it.
     */
    private static final String KEY_ID_JSON_OBJECT = "id_json_object";
    private static final String KEY_FULL_JSON_OBJECT = "full_json_object";
    private static final String KEY_LAST_SYNC_RESPONSE = "last_sync_response";
    private static final String KEY_LAST_SYNC_DATE_TIME = "last_sync_date_time";

    /**
     * Passing null as the cursor factory selects the default cursors. The file opens lazily, so
     * onCreate or onUpgrade runs on the first get...Database call, not in this constructor.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAllData reads columns by index through SELECT *, in the order given here. Inserting
        // or moving a column shifts every later index; for example, amount is index 13 and visitid
        // is 15.
        String CREATE_RESCHEDULE_TABLE = "CREATE TABLE " + TABLE_RESCHEDULE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USER_ID + " TEXT,"
                + KEY_USER_NAME + " TEXT," + KEY_USER_MOBILE + " TEXT,"
                + KEY_USER_EMAIL + " TEXT," + KEY_STATUS + " TEXT,"
                + KEY_NOTES + " TEXT," + KEY_STAGE + " TEXT,"
                + KEY_TYPE + " TEXT," + KEY_PERSON + " TEXT,"
                + KEY_DATE + " TEXT," + KEY_TIME + " TEXT,"
                + KEY_REMIND_BEFORE + " TEXT," + KEY_AMOUNT + " TEXT,"
                + KEY_FOLLOWUPID + " TEXT,"
                + KEY_VISITID + " TEXT"+ ")";


        // INTEGER PRIMARY KEY makes id an alias of the SQLite rowid, so an insert that leaves it
        // out, as addData does, gets the next id assigned automatically.
        db.execSQL(CREATE_RESCHEDULE_TABLE);

        String CREATE_CL_JSON_TABLE = "CREATE TABLE " + TABLE_CREATE_LEAD_JSON_OBJECT + "("
                + KEY_ID_JSON_OBJECT + " INTEGER PRIMARY KEY," + KEY_FULL_JSON_OBJECT + " TEXT,"
                + KEY_LAST_SYNC_RESPONSE + " TEXT," + KEY_LAST_SYNC_DATE_TIME + " TEXT"+ ")";

        // The same rule applies here: adddataClJsonObject never writes id_json_object, so SQLite
        // assigns it.
        db.execSQL(CREATE_CL_JSON_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESCHEDULE);
        // Both tables are dropped before onCreate runs, so raising DATABASE_VERSION from 1 to 2
        // wipes every stored reschedule and create-lead row on existing installs.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREATE_LEAD_JSON_OBJECT);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new reschedule data
    public void addData(RescheduleOffline RescheduleOffline) {
        SQLiteDatabase db = this.getWritableDatabase();

        // KEY_ID is not put, so SQLite assigns the row id. The new id is the return value of
        // insert, which this method does not pass on.
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, RescheduleOffline.getUserid());
        values.put(KEY_USER_NAME, RescheduleOffline.getUsername());
        values.put(KEY_USER_MOBILE, RescheduleOffline.getUsermobile());
        values.put(KEY_USER_EMAIL, RescheduleOffline.getUseremail());
        values.put(KEY_STATUS, RescheduleOffline.getStatus());
        values.put(KEY_NOTES, RescheduleOffline.getNotes());
        values.put(KEY_STAGE, RescheduleOffline.getStage());
        values.put(KEY_TYPE, RescheduleOffline.getType());
        values.put(KEY_PERSON, RescheduleOffline.getPerson());
        values.put(KEY_DATE, RescheduleOffline.getDate());
        values.put(KEY_TIME, RescheduleOffline.getTime());
        values.put(KEY_REMIND_BEFORE, RescheduleOffline.getReminder());
        values.put(KEY_AMOUNT, RescheduleOffline.getAmount());
        values.put(KEY_FOLLOWUPID, RescheduleOffline.getFollowupid());
        values.put(KEY_VISITID, RescheduleOffline.getVisitid());

        // Inserting Row
        db.insert(TABLE_RESCHEDULE, null, values);
        // Closing releases the helper's cached connection, and the next get...Database call on
        // this helper opens a new one.
        db.close(); // Closing database connection
    }


    // Adding new json object for create lead
    public void adddataClJsonObject(CreateLeadJson CreateLeadJson) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Only the three text columns are written, and the id comes from SQLite, as in the
        // reschedule table.
        ContentValues values = new ContentValues();
        values.put(KEY_FULL_JSON_OBJECT, CreateLeadJson.getFullJsondata());
        values.put(KEY_LAST_SYNC_RESPONSE, CreateLeadJson.getResponse());
        values.put(KEY_LAST_SYNC_DATE_TIME, CreateLeadJson.getDateTime());

        // Inserting Row
        db.insert(TABLE_CREATE_LEAD_JSON_OBJECT, null, values);
        db.close(); // Closing database connection
    }

    // Getting Data by id for create lead json object
    public CreateLeadJson getDataCreateLeadJson(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The projection order fixes the cursor indexes 0 to 3 read below. The id is bound as a ?
        // argument instead of being spliced into the SQL.
        Cursor cursor = db.query(TABLE_CREATE_LEAD_JSON_OBJECT, new String[] { KEY_ID_JSON_OBJECT,
                        KEY_FULL_JSON_OBJECT,KEY_LAST_SYNC_RESPONSE,
                        KEY_LAST_SYNC_DATE_TIME }, KEY_ID_JSON_OBJECT + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // If moveToFirst returns false, no row has that id and the method returns null. If a row
        // exists, the cursor stays on it for the reads below.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Column 0 is read as text and parsed back to an int; for example, a stored id 7 comes
        // back as "7" and becomes 7.
        CreateLeadJson CreateLeadJson = new CreateLeadJson(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2),cursor.getString(3));
        cursor.close();
        return CreateLeadJson;
    }


    // Getting Data by id
    public RescheduleOffline getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The 16 projected columns go to the RescheduleOffline constructor in this exact order, so
        // changing only one of the two lists assigns values to the wrong fields.
        Cursor cursor = db.query(TABLE_RESCHEDULE, new String[] { KEY_ID,
                        KEY_USER_ID, KEY_USER_NAME, KEY_USER_MOBILE, KEY_USER_EMAIL, KEY_STATUS,
                KEY_NOTES,
                        KEY_STAGE, KEY_TYPE, KEY_PERSON,
                        KEY_DATE, KEY_TIME, KEY_REMIND_BEFORE, KEY_AMOUNT,
                        KEY_FOLLOWUPID, KEY_VISITID }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // When no row matches, the result is null rather than an empty object.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        RescheduleOffline RescheduleOffline = new RescheduleOffline(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6),
                cursor.getString(7), cursor.getString(8), cursor.getString(9),
                cursor.getString(10), cursor.getString(11), cursor.getString(12),
                cursor.getString(13), cursor.getString(14), cursor.getString(15));
        cursor.close();
        return RescheduleOffline;
    }

    // Getting All Data for create lead json object
    public List<CreateLeadJson> getAllDataCreateLeadJsons() {
        // The list starts empty and stays empty when the table has no rows, because moveToFirst
        // then fails and the loop is skipped.
        List<CreateLeadJson> CreateLeadJsonList = new ArrayList<CreateLeadJson>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CREATE_LEAD_JSON_OBJECT;

        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns columns in onCreate order, and the index-based setters below depend on
        // that order.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while runs once for the row moveToFirst landed on, then once for each further
            // row until moveToNext returns false.
            do {
                CreateLeadJson CreateLeadJson = new CreateLeadJson();
                CreateLeadJson.setId(Integer.parseInt(cursor.getString(0)));
                CreateLeadJson.setFullJsondata(cursor.getString(1));
                CreateLeadJson.setResponse(cursor.getString(2));
                CreateLeadJson.setDateTime(cursor.getString(3));

                // Adding data to list
                CreateLeadJsonList.add(CreateLeadJson);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return data list
        return CreateLeadJsonList;
    }

    // Getting All Data
    public List<RescheduleOffline> getAllData() {
        // Builds a new list with one object per reschedule row; the list is empty when the table
        // is.
        List<RescheduleOffline> RescheduleOfflineList = new ArrayList<RescheduleOffline>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_RESCHEDULE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                RescheduleOffline RescheduleOffline = new RescheduleOffline();
                // Indexes 0 to 15 follow the CREATE TABLE order; for example, index 12 is reminder
                // and index 14 is followupid.
                RescheduleOffline.set_id(Integer.parseInt(cursor.getString(0)));
                RescheduleOffline.setUserid(cursor.getString(1));
                RescheduleOffline.setUsername(cursor.getString(2));
                RescheduleOffline.setUsermobile(cursor.getString(3));
                RescheduleOffline.setUseremail(cursor.getString(4));
                RescheduleOffline.setStatus(cursor.getString(5));
                RescheduleOffline.setNotes(cursor.getString(6));
                RescheduleOffline.setStage(cursor.getString(7));
                RescheduleOffline.setType(cursor.getString(8));
                RescheduleOffline.setPerson(cursor.getString(9));
                RescheduleOffline.setDate(cursor.getString(10));
                RescheduleOffline.setTime(cursor.getString(11));
                RescheduleOffline.setReminder(cursor.getString(12));
                RescheduleOffline.setAmount(cursor.getString(13));
                RescheduleOffline.setFollowupid(cursor.getString(14));
                RescheduleOffline.setVisitid(cursor.getString(15));

                // Adding data to list
                RescheduleOfflineList.add(RescheduleOffline);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return data list
        return RescheduleOfflineList;
    }

    // Updating single data
    public int updateData( RescheduleOffline RescheduleOffline) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Every column except the id is overwritten, so a field left null in the object becomes
        // NULL in the row. The row is chosen by get_id, and the return value is the number of rows
        // changed, which is 0 when no row has that id.
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, RescheduleOffline.getUserid());
        values.put(KEY_USER_NAME, RescheduleOffline.getUsername());
        values.put(KEY_USER_MOBILE, RescheduleOffline.getUsermobile());
        values.put(KEY_USER_EMAIL, RescheduleOffline.getUseremail());
        values.put(KEY_STATUS, RescheduleOffline.getStatus());
        values.put(KEY_STAGE, RescheduleOffline.getStage());
        values.put(KEY_NOTES, RescheduleOffline.getNotes());
        values.put(KEY_TYPE, RescheduleOffline.getType());
        values.put(KEY_PERSON, RescheduleOffline.getPerson());
        values.put(KEY_DATE, RescheduleOffline.getDate());
        values.put(KEY_TIME, RescheduleOffline.getTime());
        values.put(KEY_REMIND_BEFORE, RescheduleOffline.getReminder());
        values.put(KEY_AMOUNT, RescheduleOffline.getAmount());
        values.put(KEY_FOLLOWUPID, RescheduleOffline.getFollowupid());
        values.put(KEY_VISITID, RescheduleOffline.getVisitid());

        // updating row
        return db.update(TABLE_RESCHEDULE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(RescheduleOffline.get_id()) });
    }

    // Deleting single data
    public void deleteData( RescheduleOffline RescheduleOffline) {
        // Deletes the row whose id equals the object's get_id, and no other field of the object is
        // used.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_RESCHEDULE, KEY_ID + " = ?",
                new String[] { String.valueOf(RescheduleOffline.get_id()) });
        db.close();
    }

    /**
     * The id arrives as a String. The id column has integer affinity, so SQLite converts a numeric
     * string such as "12" before comparing, and it matches row 12.
     */
    public void deleteRow(String id) {
        //delete an individual row
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_RESCHEDULE+" WHERE "+KEY_ID+"=?", new Object[] { id });
        db.close();
    }

    /**
     * Same deletion for the create-lead table. execSQL reports no row count, so the method returns
     * true whether or not a row matched.
     */
    public boolean deleteRowOfCreateLead(String id) {
        //delete an individual row
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_CREATE_LEAD_JSON_OBJECT+" WHERE "+KEY_ID_JSON_OBJECT+"=?", new Object[] { id });
        db.close();
        return true;
    }

    // Getting data Count
    public int getDataCount() {
        // Counts by fetching every row and taking the cursor's size; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_RESCHEDULE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    // Getting data Count
    public int getDataCountCreateLead() {
        // Same full-row count for the create-lead table.
        String countQuery = "SELECT  * FROM " + TABLE_CREATE_LEAD_JSON_OBJECT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    //get json data of create lead by table row id
    public String getJsondataOfCreateLead(int row_id) {
        // The int is embedded as a quoted literal; for example, row_id 5 gives WHERE
        // id_json_object='5', and integer affinity lets '5' match the stored 5.
        String selectQuery = "SELECT  full_json_object FROM " + TABLE_CREATE_LEAD_JSON_OBJECT + " WHERE " + KEY_ID_JSON_OBJECT + "='" + row_id + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Stays empty when no row matches, so callers get "" rather than null for a missing id.
        String jsondata="";
        if (cursor.moveToFirst()){
            jsondata=cursor.getString(cursor.getColumnIndex(KEY_FULL_JSON_OBJECT));
        }
        cursor.close();
        db.close();
        return jsondata;
    }

    //get id of the first create lead row, or 1 if the table is empty
    public int getIDOfCreateLead() {
        // WHERE 1 is always true and LIMIT 1 keeps a single row. With no ORDER BY, the row
        // returned is whichever one SQLite yields first.
        String selectQuery = "SELECT  id_json_object FROM " + TABLE_CREATE_LEAD_JSON_OBJECT + " WHERE 1 LIMIT 1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int id;
        if (cursor.moveToFirst()){
            id=cursor.getInt(cursor.getColumnIndex(KEY_ID_JSON_OBJECT));
        }else {
            // An empty table yields 1, the same value a first row with id 1 would give.
            id=1;
        }
        cursor.close();
        db.close();
        return id;
    }

    //update data of the create lead json table by table row id
    public boolean updateRowOfCreateLead(int row_id,String last_sync_response,String last_sync_date_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the sync response and time change, and the stored JSON is kept. row_id is bound as
        // text and matched through integer affinity, and the method returns true whether or not a
        // row matched.
        db.execSQL("UPDATE "+TABLE_CREATE_LEAD_JSON_OBJECT+" "+"SET "+KEY_LAST_SYNC_RESPONSE+" = ?  , "+KEY_LAST_SYNC_DATE_TIME+" = ?  "+ "WHERE "+KEY_ID_JSON_OBJECT+" = ?",
                new Object[] { last_sync_response, last_sync_date_time, String.valueOf(row_id) });
        db.close();
        return true;
    }

    //update data of the create lead json table by table row id
    public boolean updateDataOfCreateLead(int row_id, String fullJsonData, String last_sync_response,
                                          String last_sync_date_time) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Like updateRowOfCreateLead, but this one also replaces the stored JSON, in one
        // statement, so all three columns change together.
        db.execSQL("UPDATE "+TABLE_CREATE_LEAD_JSON_OBJECT+" "+"SET "+KEY_FULL_JSON_OBJECT+" = ?  , " +KEY_LAST_SYNC_RESPONSE+" = ?  , "+KEY_LAST_SYNC_DATE_TIME+" = ?  "+ "WHERE "+KEY_ID_JSON_OBJECT+" = ?",
                new Object[] { fullJsonData, last_sync_response, last_sync_date_time, String.valueOf(row_id) });
        db.close();
        return true;
    }

    public void truncateTableReschedule() {
        //delete all rows
        SQLiteDatabase db = this.getWritableDatabase();
        // DELETE without WHERE empties the table but keeps it. Without AUTOINCREMENT, the next
        // insert into the emptied table gets id 1 again.
        db.execSQL("DELETE FROM "+TABLE_RESCHEDULE);
        db.close();
    }
    public void truncateTableCreateLead() {
        //delete all rows
        SQLiteDatabase db = this.getWritableDatabase();
        // Same emptying for the create-lead table, so ids there also restart at 1.
        db.execSQL("DELETE FROM "+TABLE_CREATE_LEAD_JSON_OBJECT);
        db.close();
    }

}
