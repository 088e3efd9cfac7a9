/*
 * Stores app records in one SQLite database that holds three tables: scanned equipment, push
 * notifications and service ticket submissions. A handler is built for one table name, and its
 * insert, update, query, count and delete methods run against that table through the database that
 * SQLiteOpenHelper opens, while onCreate and onUpgrade define the schema for all three. Query
 * methods copy each row into a HashMap keyed by column name or into an EquipmentPojo, and close
 * the cursor before returning. Most write methods close the database after their single statement,
 * so the next call reopens it through getWritableDatabase.
 */
package databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method but onUpgrade reads and writes only the table whose name the constructor receives,
 * so one handler addresses exactly one of the three tables. Rows are read by column position, which
 * means the column order in onCreate fixes what each getString(n) returns.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade, which
     * drops every table and so discards all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "electionusa";

    /**
     * Table that every instance method targets; the constructor always overwrites this default
     * with its argument.
     */
    private String tableName = "machinedetails";

    /**
     * Column names shared by the CREATE statements, the ContentValues keys and the keys of
     * returned maps; id is the INTEGER PRIMARY KEY in every table, so SQLite assigns it whenever
     * an insert leaves it out.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";

    private static final String KEY_SCAN_RESULT = "scan_result";
    private static final String KEY_SCAN_TIME = "scan_time";
    private static final String KEY_SCAN_ADDRESS = "scan_address";

    private static final String KEY_NOTIFICATION_MESSAGE = "notification_message";
    private static final String KEY_NOTIFICATION_TIME = "notification_time";
    private static final String KEY_SERVICE_TICKET_DATA = "service_ticket_data";

    private static final String KEY_SERVICE_TICKET_ID = "service_ticket_id";
    private static final String KEY_TECHNICIAN_ID = "technician_id";
    private static final String KEY_SERVICE_TICKET_NOTE = "service_ticket_note";
    private static final String KEY_SERVICE_TICKET_IMAGE_DATA = "poll_image_data";
    private static final String KEY_SERVICE_TICKET_IMAGE_SIGNATURE = "poll_image_signature";

    private static final String KEY_SUBMIT_POLL_TIME = "submit_poll_time";

    private static final String KEY_IS_READ = "is_read";

    private static final String KEY_IS_REQUEST_ACCEPT = "is_request_accept";

    /**
     * The database name and version are fixed, so every handler opens the same file and only
     * tableName differs. Nothing is created here; the file and tables appear on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context, String tableName) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.tableName = tableName;
    }

    /**
     * Runs once, when the database file is first created, and creates all three tables whatever
     * tableName is. The column order here is the position order that the getString(n) reads rely
     * on: machinedetails is id 0, name 1, phone_number 2, scan_result 3, scan_time 4, scan_address
     * 5.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE machinedetails("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT,"+KEY_SCAN_RESULT + " TEXT,"
                + KEY_SCAN_TIME + " TEXT,"
                + KEY_SCAN_ADDRESS + " TEXT" + ")";

        db.execSQL(createTable);

        // push_notifications positions: id 0, notification_message 1, notification_time 2,
        // service_ticket_id 3, technician_id 4, service_ticket_data 5, is_read 6,
        // is_request_accept 7.
        createTable = "CREATE TABLE push_notifications("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NOTIFICATION_MESSAGE + " TEXT,"
                + KEY_NOTIFICATION_TIME + " TEXT,"
                + KEY_SERVICE_TICKET_ID + " TEXT,"
                + KEY_TECHNICIAN_ID + " TEXT,"
                + KEY_SERVICE_TICKET_DATA + " TEXT,"
                + KEY_IS_READ + " TEXT,"
                + KEY_IS_REQUEST_ACCEPT + " TEXT"
                + ")";

        db.execSQL(createTable);

        // service_ticket_data positions: id 0, service_ticket_id 1, technician_id 2,
        // service_ticket_note 3, poll_image_data 4, poll_image_signature 5, submit_poll_time 6.
        createTable = "CREATE TABLE service_ticket_data("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_SERVICE_TICKET_ID + " TEXT,"
                + KEY_TECHNICIAN_ID + " TEXT,"
                + KEY_SERVICE_TICKET_NOTE + " TEXT,"
                + KEY_SERVICE_TICKET_IMAGE_DATA + " TEXT,"
                + KEY_SERVICE_TICKET_IMAGE_SIGNATURE + " TEXT,"
                + KEY_SUBMIT_POLL_TIME + " TEXT"+")";

        db.execSQL(createTable);
    }

    /**
     * Appends one notification row without checking for an existing one, so the same
     * service_ticket_id can appear in several rows.
     */
    public void insertPushNotification(String notification_message, String notification_time, String service_ticket_id,
                                       String technician_id, String service_ticket_data) {
        Log.v("TAG",notification_time);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFICATION_MESSAGE, notification_message);
        // New notifications start with is_read and is_request_accept both stored as the text "0";
        // every column is TEXT, so these flags are strings, not integers.
        values.put(KEY_IS_READ, "0");
        values.put(KEY_IS_REQUEST_ACCEPT, "0");
        values.put(KEY_NOTIFICATION_TIME, notification_time);
        values.put(KEY_SERVICE_TICKET_ID, service_ticket_id);
        values.put(KEY_TECHNICIAN_ID, technician_id);
        values.put(KEY_SERVICE_TICKET_DATA, service_ticket_data);

        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Acts as an upsert keyed on service_ticket_id: when a matching row exists its other five
     * columns are overwritten in place, otherwise a new row is added.
     */
    public void insertServiceTicketData(String service_ticket_id,String technician_id,
                                        String service_ticket_note,String poll_image_data,
                                        String poll_image_signature,String submit_poll_time) {

        if(isServiceTicketExist(service_ticket_id)){
            Log.v("SQLITE","service ticket exists in sqlite");
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_TECHNICIAN_ID, technician_id);
            values.put(KEY_SERVICE_TICKET_NOTE, service_ticket_note);
            values.put(KEY_SERVICE_TICKET_IMAGE_DATA, poll_image_data);
            values.put(KEY_SERVICE_TICKET_IMAGE_SIGNATURE, poll_image_signature);
            values.put(KEY_SUBMIT_POLL_TIME, submit_poll_time);

            // Updates every row whose service_ticket_id matches and keeps their id and
            // service_ticket_id; for example, two rows with ticket "7" would both take the new
            // note.
            db.update(tableName, values, "service_ticket_id=?", new String[]{service_ticket_id});
            db.close();
        }
        else{
            Log.v("SQLITE","service ticket doesnot exist in sqlite");
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // service_ticket_id is only written on this path, because the update path matches on
            // it and leaves it unchanged.
            values.put(KEY_SERVICE_TICKET_ID, service_ticket_id);
            values.put(KEY_TECHNICIAN_ID, technician_id);
            values.put(KEY_SERVICE_TICKET_NOTE, service_ticket_note);
            values.put(KEY_SERVICE_TICKET_IMAGE_DATA, poll_image_data);
            values.put(KEY_SERVICE_TICKET_IMAGE_SIGNATURE, poll_image_signature);
            values.put(KEY_SUBMIT_POLL_TIME, submit_poll_time);

            db.insert(tableName, null, values);
            db.close();
        }
    }

    /**
     * Returns true when at least one row has the given ticket id, since moveToFirst is false on an
     * empty result. The column exists in push_notifications and service_ticket_data, so the
     * handler must be built for one of those; on machinedetails the query fails.
     */
    public boolean isServiceTicketExist(String service_ticket_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE    service_ticket_id=?";
        Cursor mCursor = db.rawQuery(selectQuery, new String[]{service_ticket_id});
        if (mCursor != null) {
            boolean exists = mCursor.moveToFirst();
            mCursor.close();
            return exists;
        }
        return false;
    }

    /**
     * Returns null when no row matches; otherwise a map built from the first matching row only,
     * read by position: 0 id, 1 service_ticket_id, 3 note, 5 signature, 6 submit time.
     * technician_id and poll_image_data are not copied into the map.
     */
    public HashMap<String, String> getServiceTicket(String service_ticket_id) {
        HashMap<String, String> serviceTicketHashMap = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE    service_ticket_id=?";
        Cursor mCursor = db.rawQuery(selectQuery, new String[]{service_ticket_id});
        if (mCursor != null && mCursor.moveToFirst()) {

            serviceTicketHashMap = new HashMap<String, String>();

            serviceTicketHashMap.put(KEY_ID, mCursor.getString(0));
            serviceTicketHashMap.put(KEY_SERVICE_TICKET_ID, mCursor.getString(1));
            serviceTicketHashMap.put(KEY_SERVICE_TICKET_NOTE, mCursor.getString(3));
            serviceTicketHashMap.put(KEY_SERVICE_TICKET_IMAGE_SIGNATURE, mCursor.getString(5));
            serviceTicketHashMap.put(KEY_SUBMIT_POLL_TIME, mCursor.getString(6));
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return serviceTicketHashMap;
    }

    /**
     * Drops all three tables, then runs onCreate again, which creates all three.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS machinedetails");
        db.execSQL("DROP TABLE IF EXISTS push_notifications");
        db.execSQL("DROP TABLE IF EXISTS service_ticket_data");
        onCreate(db);
    }


    /**
     * Inserts only name and phone_number; the scan columns stay NULL and SQLite assigns the id, so
     * any id on the passed object is ignored.
     */
    void addContact(EquipmentPojo contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getPhoneNumber());


        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Inserts one scan record with all five text columns; repeated calls with the same values
     * create separate rows, because only id is unique.
     */
    public void addScannedEquipment(String name, String phoneNumber, String scaneResult, String scaneTime, String scaneAddress) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PH_NO, phoneNumber);
        values.put(KEY_SCAN_RESULT, scaneResult);
        values.put(KEY_SCAN_TIME, scaneTime);
        values.put(KEY_SCAN_ADDRESS, scaneAddress);

        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Looks a row up by id, reads the three requested columns by position and parses the id text
     * back to int. A row with that id must exist, since the values are read from the first result
     * row.
     */
    EquipmentPojo getContact(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(tableName, new String[]{KEY_ID,
                        KEY_NAME, KEY_PH_NO}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        EquipmentPojo contact = new EquipmentPojo(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2));
        cursor.close();

        return contact;
    }

    /**
     * Returns one map per row with all six machinedetails columns keyed by name, or an empty list
     * when the table is empty; the positions assume the machinedetails layout, so the handler must
     * be built for that table.
     */
    public ArrayList<HashMap<String, String>> getAllContacts() {

        ArrayList<HashMap<String, String>> equipmentArrayListHashmap = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT  * FROM " + tableName;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> equipmentHashMap = new HashMap<String, String>();

                equipmentHashMap.put(KEY_ID, cursor.getString(0));
                equipmentHashMap.put(KEY_NAME, cursor.getString(1));
                equipmentHashMap.put(KEY_PH_NO, cursor.getString(2));
                equipmentHashMap.put(KEY_SCAN_RESULT, cursor.getString(3));
                equipmentHashMap.put(KEY_SCAN_TIME, cursor.getString(4));
                equipmentHashMap.put(KEY_SCAN_ADDRESS, cursor.getString(5));

                equipmentArrayListHashmap.add(equipmentHashMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return equipmentArrayListHashmap;
    }

    /**
     * Walks the rows like getAllContacts but with the push_notifications layout, reading positions
     * 1 to 7; position 0, the row id, is skipped, so the maps carry no id.
     */
    public ArrayList<HashMap<String, String>> getAllNotifications() {

        ArrayList<HashMap<String, String>> equipmentArrayListHashmap = new ArrayList<HashMap<String, String>>();

        String selectQuery = "SELECT  * FROM " + tableName;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> equipmentHashMap = new HashMap<String, String>();

                equipmentHashMap.put(KEY_NOTIFICATION_MESSAGE, cursor.getString(1));
                equipmentHashMap.put(KEY_NOTIFICATION_TIME, cursor.getString(2));
                equipmentHashMap.put(KEY_SERVICE_TICKET_ID, cursor.getString(3));
                equipmentHashMap.put(KEY_TECHNICIAN_ID, cursor.getString(4));
                equipmentHashMap.put(KEY_SERVICE_TICKET_DATA, cursor.getString(5));
                equipmentHashMap.put(KEY_IS_READ, cursor.getString(6));
                equipmentHashMap.put(KEY_IS_REQUEST_ACCEPT, cursor.getString(7));

                equipmentArrayListHashmap.add(equipmentHashMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return equipmentArrayListHashmap;
    }

    /**
     * Rewrites name and phone_number of the row whose id equals contact.getID() and returns the
     * number of rows changed, which is 0 when no row has that id; unlike the other writers it
     * leaves the database open.
     */
    public int updateContact(EquipmentPojo contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getPhoneNumber());


        // updating row
        return db.update(tableName, values, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getID())});
    }

    /**
     * Deletes by id only; the other fields of contact are not compared.
     */
    public void deleteContact(EquipmentPojo contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, KEY_ID + " = ?",
                new String[]{String.valueOf(contact.getID())});
        db.close();
    }

    /**
     * Counts rows by running SELECT * and taking the cursor's row count, so an empty table gives
     * 0.
     */
    public int getContactsCount() {
        String countQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
}
