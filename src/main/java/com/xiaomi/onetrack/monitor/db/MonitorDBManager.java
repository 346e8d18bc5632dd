/*
 * Stores and reads daily monitoring counters in MonitorDBHelper's tables through a lazily created
 * singleton. The writers addAppStatsRecord, addEventStatsRecord and deleteMonitorInfo, and also
 * ObsoleteInfoRemover, hold the mDbHelper monitor while they write. Each add looks up the existing
 * count first to choose UPDATE or INSERT. queryMonitorInfo runs MonitorInfoLoader on TaskExecutor,
 * which picks one (date, app id) key through getLatestStatsKey and fills a MonitorInfo from
 * getAppStats and getEventStats. Creating the instance also schedules removal of rows older than
 * RETAIN_DAYS, and errors are logged and turned into null, empty maps, 0 or no change.
 */
package com.xiaomi.onetrack.monitor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.monitor.model.MonitorInfo;
import com.xiaomi.onetrack.util.IOUtil;
import com.xiaomi.onetrack.util.Logger;
import com.xiaomi.onetrack.util.TaskExecutor;
import com.xiaomi.onetrack.util.TimeUtil;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class MonitorDBManager {
    private static final String LOG_TAG = "OTMonitorDBManager";
    /**
     * Rows with a date below TimeUtil.getDateDaysAgo(7) are deleted by ObsoleteInfoRemover.
     */
    public static final int RETAIN_DAYS = 7;
    private static MonitorDBManager sInstance;
    /**
     * Package-private so MonitorInfoLoader and ObsoleteInfoRemover can reach the database; it is
     * also the lock object for every write.
     */
    MonitorDBHelper mDbHelper;

    /**
     * The cleanup is handed to TaskExecutor and runs independently of the caller.
     */
    private MonitorDBManager() {
        mDbHelper = new MonitorDBHelper(AppInfo.getContext());
        removeObsoleteInfoAsync();
    }

    /**
     * Blocks the calling thread for up to 10 seconds while MonitorInfoLoader runs on TaskExecutor.
     * Returns null when there is no earlier-date data, when loading fails, or on timeout or
     * interruption.
     */
    public MonitorInfo queryMonitorInfo() {
        MonitorInfo monitorInfo = null;
        MonitorInfoLoader monitorInfoLoader = new MonitorInfoLoader(this);
        FutureTask<Object> task = new FutureTask<>(monitorInfoLoader);

        try {
            TaskExecutor.execute(task);
            Object result = task.get(10L, TimeUnit.SECONDS);
            if (result != null) {
                monitorInfo = (MonitorInfo) result;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getRequestFailedInfo futureTask error: " + e.getMessage());
        }
        return monitorInfo;
    }

    public static MonitorDBManager getInstance() {
        if (sInstance == null) {
            synchronized (MonitorDBManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorDBManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Looks in app_stats for the largest date below TimeUtil.getDateDaysAgo(0), using descending
     * order and limit 1, and returns that row's (date, app id). Rows at or above that value are
     * not chosen. When several app ids share the date, the query does not fix which one comes
     * first. Returns null when nothing matches or on error.
     */
    private Pair<Integer, String> getKeyFromAppStats(SQLiteDatabase db, Cursor cursor) {
        try {
            String appStatsSelection = MonitorDBHelper.COLUMN_DATE + " < ? ";
            int timestamp = TimeUtil.getDateDaysAgo(0);
            String[] appStatsSelectionArgs = new String[]{String.valueOf(timestamp)};
            String[] appStatsColumnsToReturn = new String[] {MonitorDBHelper.COLUMN_APP_ID, MonitorDBHelper.COLUMN_DATE};
            String appStatsSortOrder = MonitorDBHelper.COLUMN_DATE + " DESC";
            String appStatsLimit = "1";

            cursor = db.query(MonitorDBHelper.TABLE_APP_STATS, appStatsColumnsToReturn, appStatsSelection,
                appStatsSelectionArgs, null, null, appStatsSortOrder, appStatsLimit);
            if (cursor != null && cursor.moveToNext()) {
                int appIdColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_APP_ID);
                String appId = cursor.getString(appIdColumnIndex);

                int appDateColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_DATE);
                int appDate = cursor.getInt(appDateColumnIndex);

                return new Pair<>(Integer.valueOf(appDate), appId);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getKeyFromAppStats error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Adds counts to the row keyed by appId, date, stage and reason, and inserts a row when the
     * lookup finds none. The lookup and the write sit in one synchronized block on mDbHelper, so
     * two callers in this class cannot both choose INSERT for the same key. Example: a stored
     * count of 3 plus counts 2 gives 5; with no row, a row with count 2 is written.
     */
    public void addAppStatsRecord(String appId, int date, String stage, String reason, int counts) {
        try {
            synchronized (mDbHelper) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                int countInDB = getAppStatsRecordCount(db, appId, date, stage, reason);

                Logger.d(LOG_TAG, "addAppStatsRecord countInDB: " + countInDB);
                // 存在记录
                if (countInDB > 0) {
                    String updateStatsSql =
                        "UPDATE " + MonitorDBHelper.TABLE_APP_STATS
                            + " SET " + MonitorDBHelper.COLUMN_COUNT + " = count + ?"
                            + " WHERE " + MonitorDBHelper.COLUMN_APP_ID + " = ?"
                            + " AND " + MonitorDBHelper.COLUMN_DATE + " = ?"
                            + " AND " + MonitorDBHelper.COLUMN_STAGE + " = ?"
                            + " AND " + MonitorDBHelper.COLUMN_REASON + " = ?";

                    // "count + ?" adds to the stored value instead of replacing it.
                    db.execSQL(updateStatsSql, new Object[] {counts, appId, date, stage, reason});
                } else {
                    String insertStatsSql =
                        "INSERT INTO " + MonitorDBHelper.TABLE_APP_STATS
                            + " (" + MonitorDBHelper.COLUMN_APP_ID
                            + ", " + MonitorDBHelper.COLUMN_DATE
                            + ", " + MonitorDBHelper.COLUMN_STAGE
                            + ", " + MonitorDBHelper.COLUMN_REASON
                            + ", " + MonitorDBHelper.COLUMN_COUNT + ")"
                            + " VALUES (?, ?, ?, ?, ?)";
                    db.execSQL(insertStatsSql, new Object[] {appId, date, stage, reason, counts});
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "addAppStatsRecord error: " + e.getMessage());
        }
    }

    /**
     * Queues ObsoleteInfoRemover on TaskExecutor and returns at once.
     */
    public void removeObsoleteInfoAsync() {
        ObsoleteInfoRemover remover = new ObsoleteInfoRemover(this);
        TaskExecutor.execute(remover);
    }

    /**
     * Maps each event to its count for one app id and date; empty when nothing matches or the
     * query fails. A later row with the same event name overwrites an earlier one in the map.
     */
    HashMap<String, Integer> getEventStats(SQLiteDatabase db, Cursor cursor, int appDate, String appId) {
        HashMap<String, Integer> eventStats = new HashMap< >();

        try {
            String eventStatsSelection =
                MonitorDBHelper.COLUMN_APP_ID + " = ? "
                    + "AND "
                    + MonitorDBHelper.COLUMN_DATE + " = ?";

            String[] eventStatsSelectionArgs = new String[] {appId, String.valueOf(appDate)};
            String[] eventStatsColumnsToReturn = new String[] {MonitorDBHelper.COLUMN_EVENT, MonitorDBHelper.COLUMN_COUNT};
            cursor = db.query(MonitorDBHelper.TABLE_EVENT_STATS, eventStatsColumnsToReturn, eventStatsSelection,
                eventStatsSelectionArgs, null, null, null);

            while (cursor.moveToNext()) {
                int eventColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_EVENT);
                String event = cursor.getString(eventColumnIndex);

                int countColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_COUNT);
                int count = cursor.getInt(countColumnIndex);

                eventStats.put(event, Integer.valueOf(count));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getEventStats error: " + e.getMessage());
        }
        return eventStats;
    }


    /**
     * Same lookup-then-UPDATE-or-INSERT scheme as addAppStatsRecord, under the same lock, keyed by
     * appId, date and event. Example: no row plus counts 1 inserts count 1, and a second call with
     * 1 makes it 2.
     */
    public void addEventStatsRecord(String appId, int date, String event, int counts) {
        try {
            synchronized (mDbHelper) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                int countInDB = getEventStatsRecordCount(db, appId, date, event);
                Logger.d(LOG_TAG, "addEventStatsRecord countInDB: " + countInDB);
                // 存在记录
                if (countInDB > 0) {
                    String updateStatsSql =
                        "UPDATE " + MonitorDBHelper.TABLE_EVENT_STATS
                            + " SET " + MonitorDBHelper.COLUMN_COUNT + " = count + ?"
                            + " WHERE " + MonitorDBHelper.COLUMN_APP_ID + " = ?"
                            + " AND " + MonitorDBHelper.COLUMN_DATE + " = ?"
                            + " AND " + MonitorDBHelper.COLUMN_EVENT + " = ?";
                    db.execSQL(updateStatsSql, new Object[] {counts, appId, date, event});
                } else {
                    String insertStatsSql =
                        "INSERT INTO " + MonitorDBHelper.TABLE_EVENT_STATS
                            + " (" + MonitorDBHelper.COLUMN_APP_ID
                            + ", " + MonitorDBHelper.COLUMN_DATE
                            + ", " + MonitorDBHelper.COLUMN_EVENT
                            + ", " + MonitorDBHelper.COLUMN_COUNT + ")"
                            + " VALUES (?, ?, ?, ?)";
                    db.execSQL(insertStatsSql, new Object[] {appId, date, event, counts});
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "addEventStatsRecord error: " + e.getMessage());
        }
    }

    /**
     * Returns the count column of the first row that matches all four key columns, or 0 when none
     * matches or the query fails; addAppStatsRecord inserts whenever this is 0.
     */
    private int getAppStatsRecordCount(SQLiteDatabase db, String appId, int date, String stage, String reason) {
        Cursor cursor = null;
        int appStatsRecordCount = 0;

        try {
            String appStatsRecordCountColumns = MonitorDBHelper.COLUMN_COUNT;
            String appStatsRecordCountSelection =
                MonitorDBHelper.COLUMN_APP_ID + " = ? "
                    + "AND "
                    + MonitorDBHelper.COLUMN_DATE + " = ? "
                    + "AND "
                    + MonitorDBHelper.COLUMN_STAGE + " = ? "
                    + "AND "
                    + MonitorDBHelper.COLUMN_REASON + " = ?";
            String[] appStatsRecordCountSelectionArgs =
                new String[]{appId, String.valueOf(date), stage, reason};
            cursor = db.query(MonitorDBHelper.TABLE_APP_STATS, new String[]{appStatsRecordCountColumns},
                appStatsRecordCountSelection, appStatsRecordCountSelectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int appStatsRecordColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_COUNT);
                appStatsRecordCount = cursor.getInt(appStatsRecordColumnIndex);
            }
            return appStatsRecordCount;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getAppStatsRecordCount error: " + e.getMessage());
        } finally {
            IOUtil.closeSafely(cursor);
        }
        return 0;
    }

    /**
     * Event-table counterpart of getAppStatsRecordCount, matching app id, date and event, with 0
     * for no match or error.
     */
    private int getEventStatsRecordCount(SQLiteDatabase db, String appId, int date, String event) {
        Cursor cursor = null;
        int eventStatsRecordCount = 0;

        try {
            String eventStatsRecordCountColumns = MonitorDBHelper.COLUMN_COUNT;
            String eventStatsRecordCountSelection =
                MonitorDBHelper.COLUMN_APP_ID + " = ? "
                    + "AND "
                    + MonitorDBHelper.COLUMN_DATE + " = ? "
                    + "AND "
                    + MonitorDBHelper.COLUMN_EVENT + " = ?";
            String[] eventStatsRecordCountSelectionArgs = new String[] {appId, String.valueOf(date), event};
            cursor = db.query(MonitorDBHelper.TABLE_EVENT_STATS, new String[] {eventStatsRecordCountColumns},
                eventStatsRecordCountSelection, eventStatsRecordCountSelectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int eventStatsRecordCountColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_COUNT);
                eventStatsRecordCount = cursor.getInt(eventStatsRecordCountColumnIndex);
            }
            return eventStatsRecordCount;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getEventStatsRecordCount error: " + e.getMessage());
        } finally {
            IOUtil.closeSafely(cursor);
        }
        return 0;
    }

    /**
     * Takes the key from app_stats and falls back to event_stats only when app_stats has no row
     * below today's value. An older date in app_stats is therefore chosen over a newer one in
     * event_stats. Returns null when both tables have nothing earlier.
     */
    Pair<Integer, String> getLatestStatsKey(SQLiteDatabase db, Cursor cursor) {
        Pair<Integer, String> appKeyPair = getKeyFromAppStats(db, cursor);
        if (appKeyPair == null) {
            appKeyPair = getKeyFromEventStats(db, cursor);
        }
        return appKeyPair;
    }

    /**
     * Builds stage to (reason to count) for one app id and date, creating a stage's inner map the
     * first time that stage appears. The query groups rows by stage and reason. Example: rows (s1,
     * r1, 3) and (s1, r2, 1) give {s1={r1=3, r2=1}}. Returns an empty map when nothing matches or
     * on error.
     */
    HashMap<String, HashMap<String, Integer>> getAppStats(SQLiteDatabase db, Cursor cursor, int appDate, String appId) {

        HashMap<String, HashMap<String, Integer>> appStats = new HashMap< >();

        try {
            String appStatsSelection =
                MonitorDBHelper.COLUMN_APP_ID + " = ? "
                    + "AND "
                    + MonitorDBHelper.COLUMN_DATE + " = ?";

            String[] appStatsSelectionArgs = new String[] {appId, String.valueOf(appDate)};
            String[] appStatsColumnsToReturn = new String[] {MonitorDBHelper.COLUMN_STAGE, MonitorDBHelper.COLUMN_REASON, MonitorDBHelper.COLUMN_COUNT};

            cursor = db.query(MonitorDBHelper.TABLE_APP_STATS, appStatsColumnsToReturn, appStatsSelection,
                appStatsSelectionArgs, MonitorDBHelper.COLUMN_STAGE + ", " + MonitorDBHelper.COLUMN_REASON, null, null);

            while (cursor.moveToNext()) {
                int appStageColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_STAGE);
                String stageName = cursor.getString(appStageColumnIndex);

                int appReasonColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_REASON);
                String reasonName = cursor.getString(appReasonColumnIndex);

                int countColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_COUNT);
                int statsCount = cursor.getInt(countColumnIndex);

                HashMap<String, Integer> stageStats = null;
                if (appStats.containsKey(stageName)) {
                    stageStats = appStats.get(stageName);
                    stageStats.put(reasonName, Integer.valueOf(statsCount));
                } else {
                    stageStats = new HashMap< >();
                    stageStats.put(reasonName, Integer.valueOf(statsCount));
                    appStats.put(stageName, stageStats);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getAppStats error: " + e.getMessage());
        }
        return appStats;
    }

    /**
     * Same search as getKeyFromAppStats but over event_stats; reached only when app_stats yields
     * no key.
     */
    private Pair<Integer, String> getKeyFromEventStats(SQLiteDatabase db, Cursor cursor) {
        try {
            String eventStatsSelection = MonitorDBHelper.COLUMN_DATE + " < ? ";
            int timestamp = TimeUtil.getDateDaysAgo(0);
            String[] eventStatsSelectionArgs = new String[] {String.valueOf(timestamp)};
            String[] eventStatsColumnsToReturn = new String[] {MonitorDBHelper.COLUMN_APP_ID, MonitorDBHelper.COLUMN_DATE};
            String eventStatsSortOrder = MonitorDBHelper.COLUMN_DATE + " DESC";
            String eventStatsLimit = "1";

            cursor = db.query(MonitorDBHelper.TABLE_EVENT_STATS, eventStatsColumnsToReturn, eventStatsSelection,
                eventStatsSelectionArgs, null, null, eventStatsSortOrder, eventStatsLimit);
            if (cursor != null && cursor.moveToNext()) {
                int appIdColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_APP_ID);
                String appId = cursor.getString(appIdColumnIndex);

                int appDateColumnIndex = cursor.getColumnIndexOrThrow(MonitorDBHelper.COLUMN_DATE);
                int appDate = cursor.getInt(appDateColumnIndex);

                return new Pair< >(Integer.valueOf(appDate), appId);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getKeyFromEventStats error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Deletes the rows of both tables for one date and app id, the same pair that
     * getLatestStatsKey returns. Rows of other app ids on that date stay.
     */
    public void deleteMonitorInfo(int date, String appId) {
        try {
            synchronized (mDbHelper) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                String appStatsDelete =
                    MonitorDBHelper.COLUMN_DATE + " = ? "
                        + "AND "
                        + MonitorDBHelper.COLUMN_APP_ID + " = ?";
                db.delete(MonitorDBHelper.TABLE_APP_STATS, appStatsDelete, new String[]{String.valueOf(date), appId});
                db.delete(MonitorDBHelper.TABLE_EVENT_STATS, appStatsDelete, new String[]{String.valueOf(date), appId});
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "deleteOTMonitorInfo error: " + e.getMessage());
        }
    }
}
