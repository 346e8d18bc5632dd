/*
 * Builds an analytics event named onetrack_exception that reports a caught ad-related failure. The
 * constructor sets the base fields and then calls buildEventData, which merges the result of
 * buildCommonData (app, device, OS, session and network attributes) with the result of
 * buildBusinessData (ad and error details) into one JSON object. getHost2 reduces the ad URL to
 * its host for the business data. JSON errors are logged and turn into null data instead of
 * propagating out of the constructor.
 */
package com.xiaomi.onetrack.event;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.onetrack.ad.event.AdEvent;
import com.xiaomi.onetrack.net.NetworkUtil;
import com.xiaomi.onetrack.track.AppContext;
import com.xiaomi.onetrack.track.BaseEvent;
import com.xiaomi.onetrack.util.DeviceIdHelper;
import com.xiaomi.onetrack.util.DeviceUtil;
import com.xiaomi.onetrack.util.LogUtil;
import com.xiaomi.onetrack.util.OsUtil;
import com.xiaomi.onetrack.util.SessionManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CaughtAdExceptionEvent extends BaseEvent {
    public static final String COMMON_DATA_KEY = "";
    public static final String BUSINESS_DATA_KEY = "";

    public static final String AD_EVENT = "ad_event";
    public static final String AD_PKG = "ad_pkg";
    public static final String TYPE = "type";

    public static final String ERR_CODE = "err_code";
    public static final String MESSAGE = "message";
    public static final String EXCEPTION = "exception";
    public static final String URL_INDEX = "url_index";
    public static final String RETRY = "retry";
    public static final String EMPTY_KEY = "";

    private static final String EVENT_NAME = "onetrack_exception";
    private static final String TAG = "CaughtAdMExceptionEvent";

    /**
     * The level is fixed at 2 here. The timestamp is set after the data is built, so it is never
     * earlier than the TIMESTAMP value that buildCommonData records.
     */
    public CaughtAdExceptionEvent(AdEvent adEvent, int exceptionCode, String exceptionMsg, Throwable t) {
        setAppId("");
        setPackageName(AppContext.getPackageName());
        setLevel(2);
        setEventName(EVENT_NAME);
        setData(buildEventData(adEvent, exceptionCode, exceptionMsg, t));
        setTimestamp(System.currentTimeMillis());
    }

    /**
     * Returns null when buildCommonData throws a JSONException. buildBusinessData catches its own
     * JSONException and may hand back null, which is put here without a further check.
     */
    private JSONObject buildEventData(AdEvent adEvent, int exceptionCode, String exceptionMsg, Throwable e) {
        try {
            JSONObject commonData = buildCommonData(adEvent);
            JSONObject params = buildBusinessData(adEvent, exceptionCode, exceptionMsg, e);
            JSONObject event = new JSONObject();
            event.put("", commonData);
            event.put("", params);
            return event;
        } catch (JSONException jsonException) {
            LogUtil.error("CaughtAdMExceptionEvent", "create caught exception event error", jsonException);
            return null;
        }
    }

    /**
     * Throws JSONException to buildEventData instead of catching it. The result is a flat map of
     * device, OS, app and session attributes.
     */
    public JSONObject buildCommonData(AdEvent adEvent) throws JSONException {
        JSONObject params = new JSONObject();
        Context context = AppContext.getSafeContext();
        params.put(Keys.APP_ID, getAppId());
        // Device identifiers are added only when LogUtil.debugMode is set. International builds
        // get the global device id and all others get the regular device id, never both.
        if (LogUtil.debugMode) {
            if (OsUtil.isInternational()) {
                params.put(Keys.GLOBAL_DEVICE_ID, DeviceUtil.getGlobalDeviceId(context));
            } else {
                params.put(Keys.DEVICE_ID, DeviceIdHelper.getDeviceId(context));
            }
        }

        params.put(Keys.SESSION_ID, SessionManager.getInstance().getSessionId());
        params.put(Keys.MODEL, DeviceUtil.getModel());
        params.put(Keys.DEVICE, DeviceUtil.getDevice());
        params.put(Keys.OS, "Android");
        params.put(Keys.OS_VERSION, OsUtil.getOsVersion());
        params.put(Keys.BUILD_TYPE, OsUtil.getBuildType());
        params.put(Keys.ROM_VERSION, OsUtil.getRomVersion());
        params.put(Keys.REGION, OsUtil.getRegion());
        params.put(Keys.APP_VERSION, AppContext.getVersionName());
        params.put(Keys.TIMESTAMP, System.currentTimeMillis());
        params.put(Keys.LANGUAGE, OsUtil.getLanguage());

        params.put(Keys.NETWORK, NetworkUtil.getNetworkType(context).toString());
        params.put(Keys.TIME_ZONE, OsUtil.getTimeZone());
        params.put(Keys.DATA_VERSION, "001");
        params.put(Keys.PACKAGE_NAME, AppContext.getPackageName());
        params.put(Keys.MANUFACTURER, DeviceUtil.getManufacturer());
        // With a null adEvent, the ad app id and channel keys are left out entirely rather than
        // written as empty values.
        if (adEvent != null) {
            params.put(Keys.AD_APP_ID, adEvent.getAppId());
            params.put(Keys.AD_CHANNEL, adEvent.getChannel());
        }

        return params;
    }

    /**
     * Catches its own JSONException and returns null, so callers must be ready for a null result.
     */
    public JSONObject buildBusinessData(AdEvent adEvent, int exceptionCode, String exceptionMsg, Throwable e) {
        try {
            JSONObject params = new JSONObject();
            params.put("type", "");
            // The ad fields, including the host taken from the ad URL, are only written when an
            // AdEvent is supplied.
            if (adEvent != null) {
                params.put("ad_event", adEvent.getAdEvent());
                params.put("ad_pkg", adEvent.getAdPackage());
                params.put("e_host", getHost2(adEvent.getUrl()));
                params.put("url_index", adEvent.getUrlIndex());
            }

            // The retry count is always recorded as 0 by this builder.
            params.put("retry", 0);
            params.put("err_code", exceptionCode);
            params.put("err_body", exceptionMsg);
            // The stack trace is rendered to text through a StringWriter. A failure while printing
            // it is logged and skipped, and the exception message is still added afterwards.
            if (e != null) {
                try {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    params.put("exception", errors.toString());
                } catch (Throwable printError) {
                    LogUtil.error("CaughtAdMExceptionEvent", "printStackTrace error");
                }

                params.put("message", e.getMessage());
            }
            return params;
        } catch (JSONException jsonException) {
            LogUtil.error("CaughtAdMExceptionEvent", "createBusinessData error", jsonException);
            return null;
        }
    }

    public String getHost2(String urlStr) {
        String host = "";

        try {
            if (!TextUtils.isEmpty(urlStr)) {
                URL url = new URL(urlStr);
                host = url.getHost();
            }
        } catch (Exception e) {
            LogUtil.error("CaughtAdMExceptionEvent", "getHost error", e);
        }

        return host;
    }
}
