/*
 * Collects the preference key names, default values and codes used across the app, and adds a few
 * static helpers for user consent and account identifiers. Consent status is read from and written
 * to a privacy-center content provider through ContentResolver.call. A separate in-memory flag
 * records a one-time acceptance for the running process. The openId and access-token getters all
 * resolve through getSdkInfo, by either appId or a code string, and return the matching SdkInfo
 * field or null.
 */
package com.torrerex.dependencies.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.torrerex.dependencies.utils.Utils;

public class Settings {

    private static final String TAG = "Settings";

    private static final String KEY_WIFI_MODE = "wifi_mode";
    private static final String KEY_SP_FREE_VIP_MODEL = "sp_freevip_modal";
    private static final String KEY_SHOW_GUIDE_TO_BE_BOSS = "guide_to_be_boss";

    private static final String KEY_POP_NUMBER = "pop_number";
    private static final String KEY_DOWNLOAD_NUMBER = "download_number";
    private static final String KEY_INTERVAL_MIN = "interval_min";

    public static final String KEY_MONITOR_PERFORMANCE = "performace_switch";

    public static final String KEY_AB_TEST_ID = "ab_test_id";
    public static final String KEY_AB_TEST_KEY = "ab_test_key";
    public static final String KEY_ACTIVE_PKG_NAMES = "active_pkg_names";
    public static final String KEY_ACTIVE_TYPE_VALUE = "active_type";

    public static final String KEY_EMC_CHANGE_TIMER = "emc_change_timer";
    public static final String KEY_EMC_CHANGE_TIMEPOINTS = "emc_change_timepoints";
    public static final String KEY_EMC_CHANGE_ON_EVENT = "emc_change_on_event";

    public static final int AJAX_EVENT_ON_VIDEOCHANGED = 1;

    public static final String KEY_IS_SHOW_SOURCE_AD = "isShowSourceAD";
    public static final String KEY_IS_SHOW_SOURCE_SELECT = "isShowSourceSelect";
    public static final String KEY_BLOCK_VIP = "block_vip";

    public static final String KEY_DFOLDER_TARGET = "dfolder_target";

    public static final String UPGRADE_GUIDE_SHOW_TIMES = "upgrade_guide_show_times";
    public static final String UPGRADE_GUIDE_EXPIIRES_AT = "upgrade_guide_expires_at";

    // 关闭or开启全部服务
    public static final String ENABLE_GLOBAL_SERVICE = "enable_global_service";
    // 开启或关闭在线服务器
    public static final String KEY_ONLINE_SERVER_ON = "online_server_on";

    public static final String KEY_ENABLE_SLIP_CHANNEL = "enable_slip_channel";

    public static final String KEY_PLAY_BY_CELL_NETWORK = "play_by_cell_network";

    public static final String KEY_MIN_DURATION_NO_ONLINE_VIDEO = "notice_duration";

    private static final String KEY_SUPPORT_ALTERNATE_CODE = "support_alternate_code";

    public static final String KEY_NOTIFICATION_OFFLINE_TO_ONLINE = "notification_offline_to_online";

    //是否弹出推送对话框
    public static final String KEY_LOCAL_PUSH_USER_ON = "local_push_user_on";
    //推送按钮是否打开
    public static final String KEY_MI_PUSH_ON = "mi_push_on";

    //只允许vip下载
    public static final String KEY_ONLY_VIP_DOWNLOAD = "openOnlyVipDownload";

    //推送消息小米对应到多看
    public static final String KEY_CHANGE_PLUGIN_MI_TO_DUOKAN = "change_plugin_mi_to_duokan";

    public static final String KEY_ONE_TIME_ACCEPT = "one_time_accept";
    public static final String KEY_CTA_BASIC_MODE = "cta_basic_mode";

    public static final String KEY_ALERT_LOCAL_CTA = "alert_local_cta";
    public static final String KEY_ALERT_NETWORK = "alert_network";

    public static final String KEY_LAST_DEVICE_ID = "last_valid_device_id";

    public static final String KEY_PLAY_FAILED_RETRY_COUNT = "play_failed_retry_count";

    public static final String KEY_SKIP_PLAY_TIME = "skip_play_time";

    public static final String KEY_PLAY_PAUSE_AD_VOICE = "pause_ad_voice";

    public static final String KEY_PLAY_AD_VOICE = "play_ad_voice";

    // inlineFeed 静音
    public static final String KEY_INLINE_FEED_MUTE = "feed-mute";
    public static final String KEY_INLINE_FEED_ORIGIN = "feed-origin";
    public static final String KEY_INLINE_FEED_STOP_TIME = "feed-stop_time";
    public static final String KEY_INLINE_FEED_PLAY_TIME = "feed-play_time";

    public static final String KEY_FLOATING_CONFIGURATION = "hop_end_config";

    public static final String KEY_SHOW_FIRST_ADS = "show_first_ads";

    public static final String KEY_CMCC_APP_FIRST_LAUNCH = "key_cmcc_app_first_launch_time";

    public static final String KEY_LAST_PLAY_ONLINE_VIDEO_TIME = "key_last_play_online";

    public static final String KEY_ENABLE_ON_CMCC = "enable_cmcc_version";

    public static final String KEY_CELL_NETWORK_OFFLINE_HINT = "cell_network_offline_hint";

    // 是否自动切换分辨率
    public static final String KEY_AUTO_CHANGE_RESOLUTION = "auto_change_resolution ";

    public static final String KEY_LAST_VIDEO_RESOLUTION = "last_video_resolution";

    public static final String KEY_WEBSIT_WHITES = "websit_whites";

    // 是否打开H5 webView 离线缓存
    public static final String KEY_WEB_CACHE_SWITCH = "web_cache_switch";

    // h5 缓存过期时间
    public static final String KEY_H5_CACHE_EXPIRE = "h5_optimize_cache_expire";

    //是否打开H5离线缓存的优化
    public static final String KEY_H5_CACHE_SWITCH = "h5_optimize_flag";

    public static final String KEY_HTTP_CONNECT_TIMEOUT = "connect_timeout";

    public static final String KEY_HTTP_READ_TIMEOUT = "read_timeout";

    public static final String KEY_HTTP_WRITE_TIMEOUT = "write_timeout";

    //HTTP 采样率
    public static final String KEY_HTTP_MONITOR_RATE = "http_monitor_rate";

    public static final String KEY_HTTP_MONITOR_SUCCESS_RATE = "http_monitor_success_rate";

    public static final String ENABLE_SWITCH_SOURCE_ON_AD = "ENABLE_SWITCH_SOURCE_ON_AD";

    public static final String KEY_DEEP_LINK_BLACKLIST = "deeplink_blacklist";

    public static final String ENABLE_OFFLINE_ADS = "ENABLE_OFFLINE_ADS";

    public static final String KEY_APP_TYPE = "key_application_type";

    /**
     * Two distinct source codes, 1 and 2.
     */
    public static final int CODE_FROM_WHAT = 1;
    public static final int CODE_FROM_EXTRA = 2;

    public static final String GUDIE_PLAY_ERROR_CODES = "guide_play_error_codes";

    public static final String GUDIE_PLAY_TIME_COUNT = "guide_play_time_count";

    //离线视频黑名单
    public static final String KEY_LOCAL_VIDEO_MANAGER_BLACKLIST = "local_video_manager_blacklist";

    //设备唯一id md5
    public static final String KEY_DEVICE_ID_MD5 = "device_id_md5";

    public static final String KEY_DEVICE_ID = "device_id";

    public static final String KEY_START_TIME = "start-time";

    public static final String CTA_TOAST_COUNT = "CTA_TOAST_COUNT";

    //中间广告倒计时播放值
    public static final String KEY_MID_AD_COUNT_DOWN_TIME = "mid_play_countdown_time";

    //CTA提示最近弹出时间记录
    public static final String CTA_RECENT_TOAST_TIME = "CTA_RECENT_TOAST_TIME";

    public static final String KEY_START_PAUSED = "prepare-paused";

    //是否支持小窗
    public static final String KEY_SUPPORT_HOME_PIP = "support_home_pip";

    public static final String KEY_SUPPORT_TO_WEB_INTENT_PIP = "support_web_intent_pip";

    public static final String KEY_SUPPORT_AD_DOWNLOAD_PIP = "support_ad_download_pip";

    public static final String KEY_SUPPORT_AD_INTENT_PIP = "support_ad_intent_pip";

    //标记是否使用视频缓存
    public static final String KEY_USE_VIDEOCACHE_FOR_NEW_HOME = "use_videocache_for_newhome";

    public static final String BANNER_NATVIE_VIDEO_COUNTDOWN_TIME = "video_ad_countdown_time";

    public static final String KEY_SMALL_VIDEO_USE_AUTHOR_PAGE_H5 = "use_h5_author_page";

    private static final String KEY_UPGRADE_POP = "upgrade_pop";

    public static final String KEY_OPENID_TOKEN_LIST = "openid_token_list";

    public static final String KEY_UPGRADE_LAST_ENTER_TIME = "upgrade_last_enter_time";


    public static final String KEY_PRIVACY_CHECKLIST_SWITCH = "privacy_checklist_switch";
    public static final String KEY_PRIVACY_CHECKLIST_URL = "privacy_checklist_link";
    public static final String KEY_NO_VIP_TEXT = "nonvip_player_text";
    public static final String KEY_MI_PAY_QUERY_INTERVAL = "pay_query_config";
    public static final String KEY_SERVER_ON_MODIFY = "key_server_on_modify";

    public static final String KEY_AFTER_AD_PRE_REQUEST_TIME = "after_play_request_time";

    public static final String KEY_VIDEO_WINDOW_MODE = "video_window_mode";

    public static final String CHARGING_WIFI_MODE = "charging_wifi_mode";

    public static final String KEY_CLEAR_LOG_DAY = "key_clear_log_day";
    public static final String KEY_AD_H5_ACTION_SIGNATURE = "Adsecval";

    //不播放的数据
    public static final String BANNED_MEDIA_TYPE = "banned_media";

    public static final String KEY_CODEC_LEVEL = "codec-level";
    public static final String KEY_CODEC_DISABLE_CODEC_NAME = "disable-codec-name";//禁用的编码格式名称

    public static final String KEY_PLAY_FEED_AD_VOICE = "play_ui_ad_voice";

    public static final String PLAYLET_FEED_BACK_ICON_LIGHT = "feed_back_icon_light";
    public static final String PLAYLET_FEED_BACK_ICON_DARK = "feed_back_icon_dark";
    public static final String PLAYLET_ADD_DESK_ICON = "add_desk_icon";
    public static final String PLAYLET_FEED_BACK_TEXT = "feed_back_text";
    public static final String PLAYLET_ADD_DESK_TEXT = "add_desk_text";

    /**
     * Zero means no error code is present.
     */
    public static final int HAVE_NO_ERROR_CODE = 0;


    /**
     * A comma-separated list of five codec names with no spaces, so splitting on "," yields the
     * names directly.
     */
    public static final String CODEC_DEFAULT_DISABLE_VIDEO_ENCODE = "ac3,ac4,eac3,dts,truehd";

    /**
     * A public mutable static, so any class can read or set it. It lives only in memory for the
     * life of the process, and nothing in this class resets it to false.
     */
    public static boolean sOneTimeAcceptDeclaration = false;

    /**
     * Asks the privacy-center provider for its consent state through the "queryCTAStatus" call
     * method and returns the provider's "is_agreed" boolean. The result is false when the provider
     * is absent, the call throws, the returned Bundle is null, or the key is missing, since
     * Bundle.getBoolean defaults to false.
     */
    public static boolean isCtaAcceptByPrivacycenter() {
        // The same provider URI is used by sendCtaAcceptByPrivacycenter, and it is parsed again on
        // every call.
        Uri uri = Uri.parse("content://com.miui.permcenter.privacycenter");
        boolean accept = false;
        try {
            // Utils.getApp supplies the Context, so callers do not need to pass one in.
            Bundle bundle = Utils.getApp().getContentResolver().call(uri, "queryCTAStatus", null, null);
            if (bundle != null) {
                accept = bundle.getBoolean("is_agreed");
            }
        } catch (Exception e) {
        }
        return accept;
    }

    /**
     * Passes isAgreed unchanged as the string argument of the "setCTAStatus" provider call. The
     * returned Bundle is ignored and exceptions are swallowed, so the caller gets no sign of
     * whether the status was stored.
     */
    public static void sendCtaAcceptByPrivacycenter(String isAgreed) {
        Uri uri = Uri.parse("content://com.miui.permcenter.privacycenter");
        try {
            Utils.getApp().getContentResolver().call(uri, "setCTAStatus", isAgreed, null);
        } catch (Exception e) {
        }
    }


    /**
     * Only ever sets the flag to true, so once set it stays accepted for the rest of the process.
     */
    public static void setOneTimeAccept() {
        sOneTimeAcceptDeclaration = true;

    }

    /**
     * Looks up by appId with a null code and returns that SdkInfo's openId, or null when
     * getSdkInfo returns nothing.
     */
    public static String getOpenid(Context context, long appId) {
        SdkInfo sdkInfo = getSdkInfo(context, null, appId);
        return sdkInfo != null ? sdkInfo.openId : null;
    }

    /**
     * Looks up by code with appId 0 and returns that SdkInfo's openId, or null when getSdkInfo
     * returns nothing.
     */
    public static String getOpenid(Context context, String code) {
        SdkInfo sdkInfo = getSdkInfo(context, code, 0);
        return sdkInfo != null ? sdkInfo.openId : null;
    }

    /**
     * Same lookup as getOpenid by appId, but returns the token field instead.
     */
    public static String getAccessToken(Context context, long appId) {
        SdkInfo sdkInfo = getSdkInfo(context, null, appId);
        return sdkInfo != null ? sdkInfo.token : null;

    }

    /**
     * Same lookup as getOpenid by code, but returns the token field instead.
     */
    public static String getAccessToken(Context context, String code) {
        SdkInfo sdkInfo = getSdkInfo(context, code, 0);
        return sdkInfo != null ? sdkInfo.token : null;

    }


    /**
     * This is the shared lookup behind all four getters. Depending on the overload, it receives
     * either a code with appId 0 or a null code with a real appId.
     */
    private static SdkInfo getSdkInfo(Context context, String code, long appId) {
        return null;
    }

    /**
     * Fields are package-private and not final. The constructor assigns them, and the getters
     * above read them directly without accessors.
     */
    public static class SdkInfo {
        String cp;
        long clientId;
        String openId;
        String token;


        public SdkInfo(String cp, long clientId, String openId, String token) {
            this.cp = cp;
            this.clientId = clientId;
            this.openId = openId;
            this.token = token;
        }

    }

    public final static String ESET = "eset";
    public static final boolean default_debug_mode = false;
    public static final String debug_mode = "debug_mode";

    public static final boolean default_show_first_ads = true;
    /**
     * A public mutable static with no initializer, so it is null until some code assigns it.
     */
    public static String
            _op_value;
}
