/*
 * Writes one app stats record for today (DateUtil.getDate(0)) through MonitorDBManager, and in
 * some cases a second, per-event record.
 */
package com.xiaomi.onetrack.monitor;

import android.text.TextUtils;

import com.xiaomi.onetrack.monitor.db.MonitorDBManager;
import com.xiaomi.onetrack.util.DateUtil;

class MonitorTask implements Runnable {
    final String appKey;
    final String type;
    final String subType;
    final int count;
    final String name;

    public MonitorTask(String appKey, String type, String subType, int count, String eventName) {
        this.appKey = appKey;
        this.type = type;
        this.subType = subType;
        this.count = count;
        this.name = eventName;
    }

    @Override
    public void run() {
        MonitorDBManager.getInstance().addAppStatsRecord(appKey, DateUtil.getDate(0), type, subType, count);
        // Example: type "bu" always adds the event record; type "tr" with sub-type "su" or an
        // empty sub-type does not; type "tr" with sub-type "sa" does.
        if (EventKeys.BUSINESS.equals(type) || (!TextUtils.isEmpty(subType) && !EventKeys.SUCCESS.equals(subType))) {
            MonitorDBManager.getInstance().addEventStatsRecord(appKey, DateUtil.getDate(0), name, count);
        }

    }
}
