/*
 * Loads one date's monitoring data as the Callable behind queryMonitorInfo's FutureTask.
 * loadMonitorInfo gets a (date, app id) key from getLatestStatsKey, reads the app and event stats
 * for exactly that key and packs everything into a MonitorInfo. It returns null when no
 * earlier-date key exists or a step throws, logging instead of rethrowing. Reads go through
 * getReadableDatabase without taking the mDbHelper lock that the writers hold.
 */
package com.xiaomi.onetrack.monitor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.xiaomi.onetrack.monitor.model.MonitorInfo;
import com.xiaomi.onetrack.util.IOUtil;
import com.xiaomi.onetrack.util.Logger;

import java.io.Closeable;
import java.util.HashMap;
import java.util.concurrent.Callable;

class MonitorInfoLoader implements Callable<Object> {
    final MonitorDBManager mDbManager;

    public MonitorInfoLoader(MonitorDBManager dbManager) {
        mDbManager = dbManager;
    }

    public MonitorInfo loadMonitorInfo() throws Exception {
        Cursor cursor = null;
        MonitorInfo monitorInfo = null;

        try {
            SQLiteDatabase db = mDbManager.mDbHelper.getReadableDatabase();
            Pair<Integer, String> latestStatsKey = mDbManager.getLatestStatsKey(db, cursor);
            if (latestStatsKey == null) {
                return null;
            }
            HashMap<String, HashMap<String, Integer>> appStats;
            HashMap<String, Integer> eventStats;
            // first holds the date and second the app id; both queries use the same pair, so the
            // two maps describe the same day and app.
            appStats = mDbManager.getAppStats(db, cursor, (((Integer) latestStatsKey.first).intValue()), (String) latestStatsKey.second);
            eventStats = mDbManager.getEventStats(db, cursor, (((Integer) latestStatsKey.first).intValue()), (String) latestStatsKey.second);
            monitorInfo = new MonitorInfo.Builder().setDate(((Integer) latestStatsKey.first).intValue())
                .setAppId((String) latestStatsKey.second)
                .setAppStats(appStats)
                .setEventStats(eventStats)
                .build();

        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getMonitorInfo error: " + e.getMessage());
        } finally {
            IOUtil.closeSafely((Closeable) cursor);
        }

        return monitorInfo;
    }

    @Override
    public Object call() throws Exception {
        return loadMonitorInfo();
    }
}
