/*
 * Decides, per app id, whether monitoring stats and failed-event records may be collected. It
 * combines a PrivacyConfig, a monitor config and an hourly budget of failure reports. setAppConfig
 * and loadAppConfig store the privacy settings and read a config from PrefsUtil when privacy is
 * enabled, or from LocalConfigManager otherwise; setAppConfig may also query a ContentProvider for
 * a fresh copy. updateCachedMonitorConfig turns the config's monitor, failed and dl fields into
 * the two boolean maps that shouldRecordStats and shouldRecordEventFailed read, so both return
 * false for an app id until one of the two setters has run. Failure reports are further limited by
 * a JSON ticket record in PrefsUtil, checked by hasReportFailedTicket and spent by
 * updateReportFailedTicket.
 */
package com.xiaomi.onetrack.monitor.config;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.config.LocalConfigManager;
import com.xiaomi.onetrack.crypto.HashUtil;
import com.xiaomi.onetrack.util.EventUtil;
import com.xiaomi.onetrack.util.IOUtil;
import com.xiaomi.onetrack.util.Logger;
import com.xiaomi.onetrack.util.PrefsUtil;
import com.xiaomi.onetrack.util.PrivacyConfig;
import com.xiaomi.onetrack.util.TimeUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MonitorConfigManager {
    private static final String LOG_TAG = "OTMonitorConfigManager";

    private static final String MONITOR_CONFIG_URI = "content://com.miui.analytics" + ".OneTrackProvider/" + "monitorConfig";
    private static final String MONITOR_CONFIG_PATH = "monitorConfig";
    private static final String PARAM_APP_ID = "appId";
    private static final String PARAM_PKG = "pkg";
    private static final String PARAM_SIGN = "sign";

    private static final String PARAM_DL = "dl";
    private static final String PARAM_MONITOR = "monitor";
    private static final String PARAM_FAILED = "failed";
    private static final String PARAM_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Hourly ticket budgets for failure reports: 1000 in total per app and 100 per event key.
     * DEFAULT_EVENT_TICKETS is also the multiplier that packs the hour and the fetch count into
     * one long (see updateTicketCount).
     */
    private static final int DEFAULT_TOTAL_TICKETS = 1000;
    private static final int DEFAULT_EVENT_TICKETS = 100;
    // 每小时内拉取远端配置的计数上限
    private static final int MAX_SAMPLE_BUCKET = 10;

    /**
     * PrivacyConfig per app id, asked for the "ot_monitor" and "ot_failed" features by the two
     * should* checks.
     */
    private HashMap<String, PrivacyConfig> mAppConfigs;

    private static MonitorConfigManager sInstance;

    /**
     * Flags derived by updateCachedMonitorConfig from the config's monitor and failed fields; a
     * missing entry is read as false.
     */
    private HashMap<String, Boolean> mRecordStatsMap;
    private HashMap<String, Boolean> mRecordEventFailedMap;
    /**
     * Per app id, whether privacy mode is enabled, which picks the Prefs/remote config or
     * LocalConfigManager. The value is unboxed directly, so for an app id never stored the read
     * throws NullPointerException, which the surrounding catch in checkUpdateMonitorConfig and
     * loadAppConfig logs, leaving the flags unchanged.
     */
    private HashMap<String, Boolean> mPrivacyPermitted;

    public MonitorConfigManager() {
        mPrivacyPermitted = new HashMap< >();
        mAppConfigs = new HashMap< >();
        mRecordStatsMap = new HashMap< >();
        mRecordEventFailedMap = new HashMap< >();
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the class object.
     */
    public static MonitorConfigManager getInstance() {
        if (sInstance == null) {
            synchronized(MonitorConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorConfigManager();
                }
            }
        }
        return sInstance;
    }
    /*
     * 通过ContentProvider获取最新的监控配置。
     * 会跨进程查询，请在子线程调用
     *
     * @return 返回后台的监控配置，失败时为null
     */

    private synchronized String fetchRemoteMonitorConfig(String appId) {
        // The query carries appId, the host package name and a sign value, which is HashUtil.hash
        // over "monitorConfig", the package name and appId concatenated without separators. Only
        // column 0 of the first row is read; a null cursor, no row or any exception gives null.
        // The method is synchronized on the instance, so concurrent callers query one after
        // another.
        String remoteMonitorConfig = null;
        Cursor cursor = null;
        try {
            Uri.Builder builder = Uri.parse(MONITOR_CONFIG_URI).buildUpon();

            builder.appendQueryParameter(PARAM_APP_ID, appId);
            builder.appendQueryParameter(PARAM_PKG, AppInfo.getPackageName());
            String toSign = MONITOR_CONFIG_PATH + AppInfo.getPackageName() + appId;
            String sign = HashUtil.hash(toSign);
            builder.appendQueryParameter(PARAM_SIGN, sign);
            cursor = AppInfo.getContext().getContentResolver().query(builder.build(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                remoteMonitorConfig = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "getRemoteMonitorConfig error", e);
        } finally {
            IOUtil.closeSafely(cursor);
        }
        return remoteMonitorConfig;
    }

    /**
     * Keeps the fetch counter as hour * 100 + count in one long. In the same hour the count goes
     * up by one, otherwise it restarts at hour * 100 with count 0. Example: stored 4812305 with
     * current hour 48123 becomes 4812306.
     */
    private void updateTicketCount(String appId) {
        long ticketInfo = PrefsUtil.getMonitorConfigFetchInfo(appId);
        if (TimeUtil.getCurrentHour() == ticketInfo / DEFAULT_EVENT_TICKETS) {
            PrefsUtil.setMonitorConfigFetchInfo(appId, ticketInfo + 1);
        } else {
            // 记录当前小时的时间戳
            PrefsUtil.setMonitorConfigFetchInfo(appId, TimeUtil.getCurrentHour() * DEFAULT_EVENT_TICKETS);
        }
    }

    /**
     * Writes a fresh ticket record for the current hour with total 1000 and an empty "events"
     * object. Per-event budgets stay absent until first spent, and readers treat a missing event
     * as 100.
     */
    private void resetFailedTicket(String appId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject ticketObj = new JSONObject();
            ticketObj.put("reportTime", TimeUtil.getCurrentHour());
            ticketObj.put("total", DEFAULT_TOTAL_TICKETS);
            ticketObj.put("events", eventObj);
            PrefsUtil.setFailedTicket(appId, ticketObj.toString());
        } catch (Exception e) {
            Logger.e(LOG_TAG, "setDefaultReportOTFailedTicket error: ", e);
        }
    }

    /**
     * Stores the privacy settings and then runs checkUpdateMonitorConfig, which may block on a
     * cross-process provider query; loadAppConfig is the variant without that step.
     */
    public void setAppConfig(String appId, PrivacyConfig appConfig, boolean isPrivacyEnabled) {
        mPrivacyPermitted.put(appId, isPrivacyEnabled);
        mAppConfigs.put(appId, appConfig);

        checkUpdateMonitorConfig(appId);
    }

    /**
     * A new hour rewrites the stored value to hour * 100 and allows. Within the hour, counts 0
     * through 10 pass, and updateTicketCount adds one per attempt, so there are up to 11 attempts
     * per hour. Inside this class the count only grows after a passing check, so it stops at 11,
     * far below 100, and division by 100 still recovers the hour.
     */
    private boolean isSampledForReport(String appId) {
        long ticketInfo = PrefsUtil.getMonitorConfigFetchInfo(appId);
        // 同一小时内按计数限制拉取次数
        if (TimeUtil.getCurrentHour() == ticketInfo / DEFAULT_EVENT_TICKETS) {
            int tickets = (int)(ticketInfo % DEFAULT_EVENT_TICKETS);
            if (tickets <= MAX_SAMPLE_BUCKET)
                return true;
            else
                return false;
        } else {
            // 记录当前小时的时间戳
            PrefsUtil.setMonitorConfigFetchInfo(appId, TimeUtil.getCurrentHour() * DEFAULT_EVENT_TICKETS);
            return true;
        }
    }

    /**
     * Reports whether a failure record for eventKey is still allowed this hour, without spending a
     * ticket. A missing record, or one from another hour, is replaced by a fresh one and allows.
     * In the current hour it refuses when total is 0 or less or the event's own count is 0 or
     * less, and an event not yet listed counts as 100. Any parse error, including a missing
     * "events" object, refuses. Example: total 1000 with events {"e": 0} refuses "e" but allows
     * "f".
     */
    private boolean hasReportFailedTicket(String appId, String eventKey) {
        String ticketInfo = PrefsUtil.getFailedTicket(appId);
        if(TextUtils.isEmpty(ticketInfo)) {
            resetFailedTicket(appId);
            return true;
        }

        int tickets = DEFAULT_EVENT_TICKETS;
        int total;
        try {
            JSONObject ticketObj = new JSONObject(ticketInfo);
            long reportTime = ticketObj.optLong("reportTime");
            if (TimeUtil.getCurrentHour() == reportTime) {
                total = ticketObj.optInt("total");
                if (total <= 0) {
                    return false;
                }
                tickets = ticketObj.optJSONObject("events").optInt(eventKey, DEFAULT_EVENT_TICKETS);

                if (tickets <= 0) {
                    return false;
                }
            } else {
                resetFailedTicket(appId);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "hasReportOTFailedTicket error: ", e);
            return false;
        }
        return true;
    }

    // 只加载本地的监控配置，不拉取远端配置
    public void loadAppConfig(String appId, PrivacyConfig appConfig, boolean isPrivacyEnabled) {
        // Registers the app the same way as setAppConfig. The config source follows the privacy
        // flag: the Prefs copy when enabled, LocalConfigManager's when not. An empty or absent
        // config leaves previously derived flags as they were.
        mPrivacyPermitted.put(appId, isPrivacyEnabled);
        mAppConfigs.put(appId, appConfig);

        try {
            JSONObject localMonitorConfig = null;
            if (mPrivacyPermitted.get(appId)) {
                String cachedConfig = PrefsUtil.getMonitorConfig(appId);
                if (!TextUtils.isEmpty(cachedConfig)) {
                    localMonitorConfig = new JSONObject(cachedConfig);
                }
            } else {
                localMonitorConfig = LocalConfigManager.getInstance().getMonitorConfig(appId);
            }
            if (localMonitorConfig != null && localMonitorConfig.length() > 0) {
                updateCachedMonitorConfig(appId,localMonitorConfig);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "loadLocalMonitorConfig error: " + e);
        }
    }

    /**
     * Gates are checked in order: not a quality event, "ot_failed" allowed by PrivacyConfig, the
     * failed flag set by updateCachedMonitorConfig, and a ticket left this hour. Passing consumes
     * no ticket; spending is done by updateReportFailedTicket.
     */
    public boolean shouldRecordEventFailed(String appId, String eventKey) {
        if ((EventUtil.isQualityEvent(eventKey))) {
            Logger.d(LOG_TAG, "shouldRecordEventFailed, not record ot_quality event");
            return false;
        }

        if (mAppConfigs.get(appId) == null || !mAppConfigs.get(appId).isFeatureAllowed("ot_failed")) {
            Logger.d(LOG_TAG, "shouldRecordEventFailed, privacy not permitted");
            return false;
        }
        if (mRecordEventFailedMap.get(appId) == null || !mRecordEventFailedMap.get(appId)) {
            Logger.d(LOG_TAG, "shouldRecordEventFailed, quality config not permitted");
            return false;
        }
        if (!hasReportFailedTicket(appId, eventKey)) {
            Logger.d(LOG_TAG, "shouldRecordEventFailed, no ticket");
            return false;
        }
        return true;
    }

    /**
     * Spends one ticket from total and one from eventKey's budget, each floored at 0. Only a
     * record for the current hour is changed; a missing or older record is left alone, so spending
     * takes effect only once hasReportFailedTicket has written this hour's record. Example: total
     * 1000 and events {} with key "e" become total 999 and events {"e": 99}; an entry already at 0
     * stays 0.
     */
    public void updateReportFailedTicket(String appId, String eventKey) {
        try {
            int events;
            String ticketInfo = PrefsUtil.getFailedTicket(appId);
            if (!TextUtils.isEmpty(ticketInfo)) {
                JSONObject ticketObj = new JSONObject(ticketInfo);
                long reportTime = ticketObj.optLong("reportTime");
                if (TimeUtil.getCurrentHour() == reportTime) {
                    int total = ticketObj.optInt("total");
                    if (total > 0) {
                        total = total - 1;
                    } else {
                        total = 0;
                    }
                    ticketObj.put("total", total);

                    // -1 表示该事件尚无记录
                    events = ticketObj.optJSONObject("events").optInt(eventKey, -1);
                    if (events == -1) {
                        events = DEFAULT_EVENT_TICKETS - 1;
                        ticketObj.getJSONObject("events").put(eventKey, events);
                    } else {
                        if (events > 0) {
                            events = events - 1;
                        } else {
                            events = 0;
                        }
                        ticketObj.getJSONObject("events").put(eventKey, events);
                    }
                    PrefsUtil.setFailedTicket(appId, ticketObj.toString());
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "updateReportOTFailedTicket error: ", e);
        }
    }

    /**
     * With privacy enabled it starts from the Prefs copy and queries the provider only when
     * isSampledForReport and shouldGetRemoteMonitorConfig both allow. A non-empty result that
     * differs from the cached string is stamped with last_update_time and saved. With privacy
     * disabled LocalConfigManager supplies the config. Any non-empty config then goes to
     * updateCachedMonitorConfig.
     */
    public void checkUpdateMonitorConfig(String appId) {
        try {
            // isPrivacyEnabled
            JSONObject cloudMonitorConfig = null;
            if (mPrivacyPermitted.get(appId)) {
                String localMonitorConfig = PrefsUtil.getMonitorConfig(appId);
                if (!TextUtils.isEmpty(localMonitorConfig)) {
                    cloudMonitorConfig = new JSONObject(localMonitorConfig);
                }
                // isSampledForReport runs first and can rewrite the stored counter for a new hour
                // even when shouldGetRemoteMonitorConfig then says no.
                if (isSampledForReport(appId) && shouldGetRemoteMonitorConfig(cloudMonitorConfig)) {
                    String remoteConfig = fetchRemoteMonitorConfig(appId);
                    Logger.d(LOG_TAG, "checkUpdateMonitorConfig, remoteConfig: " + remoteConfig + ", cachedConfig: " + localMonitorConfig);
                    // An empty result, such as from a failed query, keeps the cached copy and its
                    // old last_update_time.
                    if (!(TextUtils.isEmpty(remoteConfig)) && !remoteConfig.equals(localMonitorConfig)) {
                        cloudMonitorConfig = new JSONObject(remoteConfig);
                        cloudMonitorConfig.put(PARAM_LAST_UPDATE_TIME, System.currentTimeMillis());
                        PrefsUtil.setMonitorConfig(appId, cloudMonitorConfig.toString());
                    }

                    // Counted whether or not the query returned data, so failed queries also use
                    // up the hourly attempts.
                    updateTicketCount(appId);
                }
            } else {
                cloudMonitorConfig = LocalConfigManager.getInstance().getMonitorConfig(appId);
            }

            if (cloudMonitorConfig != null && cloudMonitorConfig.length() > 0) {
                updateCachedMonitorConfig(appId, cloudMonitorConfig);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "checkUpdateMonitorConfig error: " + e);
        }
    }

    /**
     * Fetch when there is no cached config or its last_update_time is at least 1800000 ms (30
     * minutes) old. A config without last_update_time makes getLong throw; that is logged and the
     * method returns true. Example: fetched 20 minutes ago gives false, 31 minutes ago gives true.
     */
    private boolean shouldGetRemoteMonitorConfig(JSONObject monitorConfig) {
        if (monitorConfig == null || monitorConfig.length() == 0) {
            return true;
        }

        try {
            long lastUpdateTime = monitorConfig.getLong(PARAM_LAST_UPDATE_TIME);
            if (System.currentTimeMillis() - lastUpdateTime < 1800000L) {
                return false;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "shouldGetRemoteMonitorConfig error: " + e);
        }
        return true;
    }

    /**
     * dl is parsed by TimeUtil.parseTime; any value other than -1 is compared with
     * System.currentTimeMillis() as an expiry, and once passed both flags become false. monitor
     * and failed are on only when their field is exactly 1, and a missing field counts as 0. When
     * failed is off the stored failure tickets are removed, so a later enable starts from a fresh
     * record. If parsing throws, the flags keep their old values.
     */
    public void updateCachedMonitorConfig(String appId, JSONObject monitorConfig) {
        try {
            long dataLifetime = TimeUtil.parseTime(monitorConfig.optString(PARAM_DL));
            boolean monitor;
            boolean failed;
            if (dataLifetime == -1) {
                // dl为-1表示永久有效
                monitor = monitorConfig.optInt(PARAM_MONITOR, 0) == 1;
                failed = monitorConfig.optInt(PARAM_FAILED, 0) == 1;
            } else {
                monitor = dataLifetime >= System.currentTimeMillis() && monitorConfig.optInt(PARAM_MONITOR, 0) == 1;
                failed = dataLifetime >= System.currentTimeMillis() && monitorConfig.optInt(PARAM_FAILED, 0) == 1;
            }

            mRecordStatsMap.put(appId, monitor);
            mRecordEventFailedMap.put(appId, failed);
            Logger.d(LOG_TAG, "updateCachedMonitorConfig, shouldRecordAppStats: " + monitor + ", shouldRecordEventFailed: " + failed);
            if (!failed) {
                PrefsUtil.removeFailedTicket(appId);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "checkUpdateMonitorConfig error" + e.getMessage());
        }
    }

    /**
     * Same gates as shouldRecordEventFailed but without tickets: not a quality event, "ot_monitor"
     * allowed by PrivacyConfig, and the monitor flag set by updateCachedMonitorConfig.
     */
    public boolean shouldRecordStats(String appId, String eventKey) {
        if ((EventUtil.isQualityEvent(eventKey))) {
            Logger.d(LOG_TAG, "shouldRecordStats, not record ot_quality event");
            return false;
        }

        if (mAppConfigs.get(appId) == null || !mAppConfigs.get(appId).isFeatureAllowed("ot_monitor")) {
            Logger.d(LOG_TAG, "shouldRecordStats, privacy not permitted");
            return false;
        }
        if (mRecordStatsMap.get(appId) == null || !mRecordStatsMap.get(appId)) {
            return false;
        }
        return true;
    }

}
