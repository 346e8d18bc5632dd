/*
 * Deletes rows older than the retention window from both monitor tables, as a Runnable for
 * TaskExecutor. It holds the mDbHelper lock for both deletes, so they do not interleave with
 * MonitorDBManager's add and delete methods. Rows whose date is below
 * TimeUtil.getDateDaysAgo(RETAIN_DAYS), with RETAIN_DAYS being 7, are removed. Errors are only
 * logged.
 */
package com.xiaomi.onetrack.monitor.db;

import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.util.Logger;
import com.xiaomi.onetrack.util.TimeUtil;

class ObsoleteInfoRemover implements Runnable {
    final MonitorDBManager mDbManager;

    public ObsoleteInfoRemover(MonitorDBManager dbManager) {
        mDbManager = dbManager;
    }

    @Override
    public void run() {
        try {
            synchronized(mDbManager.mDbHelper) {
                SQLiteDatabase db = mDbManager.mDbHelper.getWritableDatabase();
                int timestamp = TimeUtil.getDateDaysAgo(MonitorDBManager.RETAIN_DAYS);
                String appStatsDelete = MonitorDBHelper.COLUMN_DATE + " < ?";
                db.delete(MonitorDBHelper.TABLE_APP_STATS, appStatsDelete, new String[] {String.valueOf(timestamp)});
                db.delete(MonitorDBHelper.TABLE_EVENT_STATS, appStatsDelete, new String[] {String.valueOf(timestamp)});
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "removeObsoleteInfo error: " + e.getMessage());
        }
    }
}
