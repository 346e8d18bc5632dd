/*
 * Creates the SQLite database "universal_ot_monitor_db" with two count tables. app_stats holds a
 * count per app id, date, stage and reason, and event_stats holds a count per app id, date and
 * event. Neither table declares a unique key. MonitorDBManager looks a key up before choosing
 * between UPDATE and INSERT.
 */
package com.xiaomi.onetrack.monitor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MonitorDBHelper extends SQLiteOpenHelper {
    public static final String TABLE_APP_STATS = "app_stats";
    public static final String TABLE_EVENT_STATS = "event_stats";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_STAGE = "stage";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_EVENT = "event";

    private static final String LOG_TAG = "OTMonitorDBHelper";

    private static final String DB_NAME = "universal_ot_monitor_db";
    private static final int DB_VERSION = 1;

    /**
     * date is an INTEGER column, compared numerically with values from TimeUtil.getDateDaysAgo.
     */
    private static final String CREATE_APP_STATS_SQL =
        "CREATE TABLE " + TABLE_APP_STATS + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_APP_ID + " TEXT,"
            + COLUMN_DATE + " INTEGER,"
            + COLUMN_STAGE + " TEXT,"
            + COLUMN_REASON + " TEXT,"
            + COLUMN_COUNT + " INTEGER)";

    private static final String CREATE_EVENT_STATS_SQL =
        "CREATE TABLE " + TABLE_EVENT_STATS + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_APP_ID + " TEXT,"
            + COLUMN_DATE + " INTEGER,"
            + COLUMN_EVENT + " TEXT,"
            + COLUMN_COUNT + " INTEGER)";


    public MonitorDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_APP_STATS_SQL);
        db.execSQL(CREATE_EVENT_STATS_SQL);
    }

    /**
     * Builds both tables when the database is first created; a null database is ignored.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
