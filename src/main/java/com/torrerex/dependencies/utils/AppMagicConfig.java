/*
 * Holds app-wide configuration as public static fields: fixed partner host constants plus mutable
 * defaults that AppConfigUtils can overwrite from a build-type class.
 */
package com.torrerex.dependencies.utils;

public class AppMagicConfig {

    public static final String FORMAL_HOST_MGO = "partner-a.example";
    public static final String FORMAL_HOST_MIGU = "partner-b.example";


    public static String AppID = "YOUR_MI_APP_ID";
    public static String AppKey = "YOUR_MI_APP_KEY";
    /**
     * The five TRACKER_ names are built from this prefix once, during class initialization;
     * assigning trackerConfigKey directly does not update them, so change it through
     * initTrackInfo.
     */
    public static String trackerConfigKey = "video_";
    public static String TRACKER_BUSINESS = trackerConfigKey + "business";
    public static String TRACKER_CLOUD = trackerConfigKey + "cloud";
    public static String TRACKER_ADLOG = trackerConfigKey + "adlog";
    public static String TRACKER_ADEVENT = trackerConfigKey + "adevent";
    public static String TRACKER_CLOUD_POLLING = trackerConfigKey + "cloudpolling";
    public static boolean NEED_REPORT_IR = true;
    public static boolean NEED_ACCEPT_DECLARATION = true;

    public static String MAIN_TAB_ACTIVITY_NAME = "MainTabActivity";
    public static String MAIN_TV_LIVE_ACTIVITY_NAME = "IQYMainActivity";

    public static String Wx_AppID = "YOUR_WX_APP_ID";
    public static String Link_Scheme = "mv";
    public static String FORMAL_SCHEMA = "https://";
    public static String FORMAL_HOST = "api.example";
    public static String API = "/api/a3/";



    /**
     * Rebuilds each derived tracker name from the new prefix; for example, the key "music_" gives
     * TRACKER_ADLOG "music_adlog" and TRACKER_CLOUD_POLLING "music_cloudpolling".
     */
    public static void initTrackInfo(String configKey) {

        trackerConfigKey = configKey;
        TRACKER_BUSINESS = trackerConfigKey + "business";
        TRACKER_CLOUD = trackerConfigKey + "cloud";
        TRACKER_ADLOG = trackerConfigKey + "adlog";
        TRACKER_ADEVENT = trackerConfigKey + "adevent";
        TRACKER_CLOUD_POLLING = trackerConfigKey+"cloudpolling";
    }
}
