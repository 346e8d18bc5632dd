package com.torrerex.dependencies;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.torrerex.dependencies.miui.BuildV9;
import com.torrerex.dependencies.page.PageUtils;
import com.torrerex.dependencies.sp.SpFactory;
import com.torrerex.dependencies.utils.AppUtils;
import com.torrerex.dependencies.utils.GlobalValueUtil;
import com.torrerex.dependencies.utils.LogConfig;
import com.torrerex.dependencies.utils.LogUtils;
import com.torrerex.dependencies.utils.PluginsCommunicationUtils;
import com.torrerex.dependencies.utils.SDKUtils;
import com.torrerex.dependencies.utils.TxtUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理配置自己的持久化数据。
 */
public class FrameworkPreference {


    /**
     * Each constant holds the exact key string written to the store. The string, not the
     * identifier, is what persists, so changing a value orphans any data already saved under the
     * old string.
     */
    protected static final String KEY_BTN_LEVEL = "KEY_BTN_LEVEL";
    protected static final String KEY_FIRST_INSTALL = "KEY_FIRST_INSTALL";
    protected static final String KEY_DEVICE_UUID = "KEY_DEVICE_UUID";
    protected static final String KEY_EXIT_REFS = "KEY_EXIT_REFS";
    protected static final String KEY_EXIT_APP_DIALOG = "KEY_EXIT_APP_DIALOG";
    protected static final String KEY_IS_REMIND_GROWTH_TASK_PROCESS = "KEY_IS_REMIND_GROWTH_TASK_PROCESS";
    protected static final String KEY_IS_REMIND_SPEED_GUIDANCE = "KEY_IS_REMIND_SPEED_GUIDANCE";
    protected static final String KEY_EXIT_CREATE_SHORTCUT = "KEY_EXIT_CREATE_SHORTCUT";
    protected static final String KEY_THEME_PACKAGENAME = "KEY_THEME_PACKAGENAME";
    protected static final String KEY_THEME_ID = "KEY_THEME_ID";
    protected static final String KEY_LAUNCH_TIME = "KEY_LAUNCH_TIME";
    protected static final String FOLLOW_GUIDE_SHOWN = "FOLLOW_GUIDE_SHOWN";
    protected static final String KEY_IS_USE_STORAGE = "KEY_IS_USE_STORAGE";
    protected static final String KEY_MESSAGE_LATEST_ID = "KEY_MESSAGE_LATEST_ID";

    /**
     * Several keys in this group hold integer switches whose getters treat only the stored value 1
     * as on. An absent key falls back to whatever default each getter passes, which is 0 for most
     * and 1 for a few.
     */
    protected static final String KEY_ABTEST_DATA_CONSUME_OPEN = "KEY_ABTEST_DATA_CONSUME_OPEN";
    protected static final String KEY_ABTEST_GS_OPEN = "KEY_ABTEST_GS_OPEN";
    protected static final String KEY_ABTEST_MOBILE_NOTI_OPEN = "KEY_ABTEST_MOBILE_NOTI_OPEN";
    protected static final String KEY_ABTEST_EID = "KEY_ABTEST_EID";
    protected static final String KEY_PCDN_WHITE_LIST_VALUE = "KEY_PCDN_WHITE_LIST_VALUE";
    protected static final String KEY_XYVOD_INIT_VALUE = "KEY_XYVOD_INIT_VALUE";
    protected static final String KEY_PCDN_OPEN_VALUE = "KEY_PCDN_OPEN_VALUE";
    protected static final String KEY_AUTO_PLAY_CHECK_TIME = "KEY_AUTO_PLAY_CHECK_TIME";
    protected static final String KEY_SHOW_FILTER_GUIDE = "KEY_SHOW_FILTER_GUIDE";
    protected static final String KEY_SHOW_SHORTCUT_BACK_DIALOG = "KEY_SHOW_SHORTCUT_BACK_DIALOG";
    protected static final String KEY_DRAWFRAMES_PLUS_OPEN = "KEY_DRAWFRAMES_PLUS_OPEN";
    protected static final String KEY_SEARCH_RECOMMEND_OPEN = "KEY_SEARCH_RECOMMEND_OPEN";
    protected static final String KEY_NEW_SEARCH_RESULT_OPEN = "KEY_NEW_SEARCH_RESULT_OPEN";
    protected static final String KEY_NEW_MOBILE_EXP_MODE = "KEY_NEW_MOBILE_EXP_MODE";
    protected static final String KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN = "KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN";
    protected static final String KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN = "KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN";
    protected static final String KEY_AB_TEST_PLAY_HISTORY_STYLE_VALUE = "KEY_AB_TEST_PLAY_HISTORY_STYLE_VALUE";
    protected static final String KEY_PLUGIN_PRELOAD_BLACK_LIST_VALUE = "KEY_PLUGIN_PRELOAD_BLACK_LIST_VALUE";
    protected static final String KEY_PLUGIN_PLUGIN_PRELOADING_DURATION_VALUE = "KEY_PLUGIN_PLUGIN_PRELOADING_DURATION_VALUE";
    protected static final String KEY_PLUGIN_OPEN_VALUE = "KEY_PLUGIN_OPEN_VALUE";
    protected static final String KEY_AB_TEST_LONG_ENTITY_COMMENT_STY_VALUE = "KEY_AB_TEST_LONG_ENTITY_COMMENT_STY_VALUE";
    protected static final String KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE = "KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE";
    protected static final String KEY_SEARCH_SHOW_KEYBOARD = "KEY_SEARCH_SHOW_KEYBOARD";
    /**
     * Both are read through getIntValue without an explicit default, so a missing entry reads as
     * 0.
     */
    protected static final String KEY_DEFAULT = "KEY_DEFAULT";
    protected static final String KEY_DEFAULT_PLUS = "KEY_DEFAULT_PLUS";

    /**
     * Private keys are reachable only through this class's accessors. Keys are case-sensitive
     * strings, so lower-case values like this one are distinct from any upper-case look-alike.
     */
    private static final String KEY_EXIT_TIME_1 = "key_exit_time_1";
    private static final String KEY_EXIT_TIME_2 = "key_exit_time_2";
    /**
     * setChangeContentMode sets this flag to 1. While it is still 0, getChangeContentMode reports
     * a stored mode of 1 as 0.
     */
    private static final String KEY_FIRST_SINCE_313 = "KEY_FIRST_SINCE_313";
    private static final String KEY_LAUNCHER_ICON_NAME = "KEY_LAUNCHER_ICON_NAME";
    private static final String KEY_CHANGE_CONTENT_NAME = "KEY_CHANGE_CONTENT_NAME";
    private static final String KEY_MODE_SWITCH_LIST = "KEY_MODE_SWITCH_LIST";
    /**
     * The stored string differs from the identifier; existing data lives under the string value.
     */
    private static final String KEY_MODE_SWITCH_URL = "KEY_MODE_SWICH_URL";
    private static final String KEY_LAST_MODA_NAME = "KEY_LAST_MODA_NAME";
    /**
     * The three guide keys below read as true when absent, so each guide counts as due until its
     * setter stores false.
     */
    protected static final String KEY_SHOW_MORE_PLAYLET_GUIDE = "KEY_SHOW_MORE_PLAYLET_GUIDE";
    protected static final String KEY_SHOW_PLAYLET_FAVORITE_GUIDE = "KEY_SHOW_PLAYLET_FAVORITE_GUIDE";
    protected static final String KEY_SHOW_TASK_CENTER_GUIDE = "KEY_SHOW_TASK_CENTER_GUIDE";
    private static final String KEY_TASK_CENTER_START = "KEY_TASK_CENTER_START";


    /**
     * Lower-case key holding a string session value, written with apply and read back with "" as
     * the default.
     */
    private static final String KEY_AD_SESSION = "key_ad_session";

    /**
     * Immersive-feed keys: one boolean and two strings whose content is stored exactly as the
     * caller passes it, with no parsing in this class.
     */
    private static final String KEY_FEED_IMMERSIVE_SHOWED = "KEY_FEED_IMMERSIVE_SHOWED";
    private static final String KEY_FEED_IMMERSIVE_HISTORY_TIME = "KEY_FEED_IMMERSIVE_HISTORY_TIME";
    private static final String KEY_FEED_IMMERSIVE_HISTORY_CLICK_TIME = "KEY_FEED_IMMERSIVE_HISTORY_CLICK_TIME";

    //new user coupon
    private static final String KEY_NEW_USER_COUPON_SWITCH = "KEY_NEW_USER_COUPON_SWITCH";
    /**
     * Holds a free-form string target that is read back with "" as the default.
     */
    private static final String KEY_NEW_USER_COUPON_TARGET = "KEY_NEW_USER_COUPON_TARGET";
    private static final String KEY_NEW_USER_COUPON_SHOWED = "KEY_NEW_USER_COUPON_SHOWED";
    /**
     * Public so other classes can name these keys directly. KEY_HAS_SHOW_CLICK_AWARD holds an int
     * count, not a boolean.
     */
    public static final String KEY_HAS_SHOW_ENTRANCE_BUBBLE = "KEY_HAS_SHOW_ENTRANCE_BUBBLE";
    public static final String KEY_HAS_SHOW_AUTO_AWARD = "KEY_HAS_SHOW_AUTO_AWARD";
    public static final String KEY_HAS_SHOW_CLICK_AWARD = "KEY_HAS_SHOW_CLICK_AWARD";
    //长视频信息流 是否开启延迟刷新
    private static final String KEY_LONG_VIDEO_VIEW_DELAY= "player_view_delay";

    /**
     * Integer switches read with a default of 1 (silent play, inline mute) or 0 (trailer
     * autoplay), and compared against 1.
     */
    private static final String KEY_ADVANCE_CARD_SILENT_PLAY = "KEY_ADVANCE_CARD_SILENT_PLAY";
    private static final String KEY_MGO_INLINE_MUTE = "KEY_MGO_INLINE_MUTE";
    private static final String KEY_ADVANCE_DETAIL_AUTO_PLAY_TRAILER = "KEY_ADVANCE_DETAIL_AUTO_PLAY_TRAILER";
    private static final String KEY_SYSTEM_USE_CHILDMODE = "KEY_SYSTEM_USE_CHILDMODE";
    private static final String KEY_USING_CHILD_MODE = "KEY_USING_CHILD_MODE";

    /**
     * The stored string differs from the identifier; the string is the key on disk.
     */
    protected static final String KEY_FIRST_SHOW_OTHER_GUIDE_BOTTOM = "KEY_FIRST_SHOW_GUIDE_BOTTOM";
    protected static final String KEY_FIRST_SHOW_GUIDE_TOP_BOTTOM = "KEY_FIRST_SHOW_GUIDE_TOP_BOTTOM";
    protected static final String KEY_FIRST_SHOW_GUIDE_BOTTOM_TOP = "KEY_FIRST_SHOW_GUIDE_BOTTOM_TOP";

    /**
     * Protected, so subclasses can reach these keys through the inherited get/set helpers.
     */
    protected static final String KEY_REFRESH_2TH_TOP_BOTTOM = "KEY_REFRESH_2TH_TOP_BOTTOM";
    protected static final String KEY_REFRESH_2TH_BOTTOM_TOP = "KEY_REFRESH_2TH_BOTTOM_TOP";
    protected static final String KEY_REFRESH_2TH_TOP_BOTTOM_CLICK = "KEY_REFRESH_2TH_TOP_BOTTOM_CLICK";
    protected static final String KEY_REFRESH_2TH_BOTTOM_TOP_CLICK = "KEY_REFRESH_2TH_BOTTOM_TOP_CLICK";
    protected static final String KEY_REFRESH_2TH_MAIN_ID = "KEY_REFRESH_2TH_MAIN_ID";
    protected static final String KEY_REFRESH_2TH_CHANN_ID = "KEY_REFRESH_2TH_CHANN_ID";

    protected static final String KEY_REFRESH_2TH_SHAKE = "KEY_REFRESH_2TH_SHAKE";
    protected static final String KEY_REFRESH_2TH_SHAKE_COUNT = "KEY_REFRESH_2TH_SHAKE_COUNT";
    protected static final String KEY_REFRESH_2TH_SHAKE_TIME = "KEY_REFRESH_2TH_SHAKE_TIME";

    protected static final String KEY_REFRESH_2TH_SPRK = "KEY_REFRESH_2TH_SPRK";
    protected static final String KEY_REFRESH_2TH_SPRK_COUNT = "KEY_REFRESH_2TH_SPRK_COUNT";
    protected static final String KEY_REFRESH_2TH_SPRK_TIME = "KEY_REFRESH_2TH_SPRK_TIME";

    /**
     * Read with a default of true, so the first-position state holds until false is stored.
     */
    protected static final String KEY_FIRST_SET_POSTION = "KEY_FIRST_SET_POSTION";

    private static final String KEY_NEW_USER_FLAG = "KEY_NEW_USER_FLAG";
    private static final String KEY_LAST_SHOW_TIME = "KEY_LAST_SHOW_TIME";

    private static final String KEY_LAST_SHOW_TIME_CHANNEL = "KEY_LAST_SHOW_TIME_CHANNEL";
    /**
     * Holds a clarity string that is read back with "" as the default.
     */
    private static final String KEY_DOWNLOAD_CLARITY = "KEY_DOWNLOAD_CLARITY";

    private static final String KEY_MODE_SWITCH_ID = "KEY_MODE_SWITCH_ID";
    private static final String KEY_MODE_HIGH_URL = "KEY_MODE_HIGH_URL";
    private static final String KEY_MODE_NORMAL_URL = "KEY_MODE_NORMAL_URL";


    /**
     * Holds a long read with a default of 0 when nothing was saved.
     */
    private static final String KEY_NEW_USER_TIME = "KEY_NEW_USER_TIME";

    /**
     * Boolean switch read without a default, so an absent key means off.
     */
    private static final String KEY_HTTP_END_LOG = "http_end_log";



    private static final String KEY_MAINTAB_VERSION_TIP_SKIP = "maintab_version_tip_skip";

    private static final String KEY_SETTING_VERSION_TIP_SKIP = "setting_version_tip_skip";

    /**
     * Public key for a device-info string that is stored and returned unchanged.
     */
    public static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_DAILY_GIFT_FREQ = "daily_gift_frequency";

    //文短是否开启擦除屏幕
    private static final String KEY_PLAYLET_CLEAR_SCREEN = "KEY_PLAYLET_CLEAR_SCREEN";



    private static final String KEY_FIRST_START_APP = "KEY_FIRST_START_APP";
    /**
     * Public key for the grayed flag, which reads as false when absent.
     */
    public static final String KEY_SET_GRAYED = "KEY_SET_GRAYED";
    public static final String TRACKER_LOG_SIMPLE_STATE = "TRACKER_LOG_SIMPLE_STATE";
    /**
     * Base store name. getPreferences passes it through PageUtils.interceptKey, so SpFactory
     * receives whatever name interceptKey derives from it.
     */
    private static final String PREFERENCES = "preferences";

    /**
     * Public key for an integer whitelist switch that reads as 0 when absent.
     */
    public static final String KEY_WEBVIEW_WHITELIST_SWITCH = "webview_whitelist_switch";
    private static final String KEY_NEW_MIGU_UNION_ID = "KEY_NEW_MIGU_UNION_ID";

    private static final String KEY_NEW_MIGU_OPEN_ID = "KEY_NEW_MIGU_OPEN_ID";
    private static final String KEY_ACCOUNT_BIND = "KEY_ACCOUNT_BIND";

    private static final String KEY_ACCOUNT_UNBIND = "KEY_ACCOUNT_UNBIND";

    /**
     * Boolean status read without a default, so it is off until a value is stored.
     */
    public static final String KEY_CAR_CTA_STATISTICS_STATUS = "key_car_cta_statistics_status";

    //首页预告
    public static final String PLAYBACK_CALENDAR_REMIND_CONFIG = "playback_calendar_remind_config";
    private static final String KEY_CREATE_LIAN_YUN_SHORTCUT = "KEY_CREATE_LIAN_YUN_SHORTCUT";
    private static final String KEY_SHOW_LIAN_YUN_SHORTCUT_BACK_DIALOG = "KEY_SHOW_LIAN_YUN_SHORTCUT_BACK_DIALOG";

    /**
     * Public static and not final, so any caller can reassign it. A reassignment changes the key
     * that every later read and write uses.
     */
    public static String KEY_LAST_SETTING_SYNC_TIME = "KEY_LAST_SETTING_SYNC_TIME";


    public static String KEY_LAST_CRAZY_LAYER_DISPLAY_TIME = "KEY_LAST_CRAZY_LAYER_DISPLAY_TIME";
    public static String KEY_CRAZY_LAYER_DISPLAY_CNT = "KEY_CRAZY_LAYER_DISPLAY_CNT";
    public static String SETTING_ENABLE_SMALL_WINDOW_EXIT_APP = "ENABLE_SMALL_WINDOW_EXIT_APP";
    /**
     * Interval and times-limit keys for periodic ad refresh. Their getters default to 180 and 1,
     * and the setter clamps the limit to at least 1.
     */
    private static final String KEY_PERIOD_AD_REFRESH_INTERVAL = "KEY_PERIOD_AD_REFRESH_INTERVAL";
    private static final String KEY_PERIOD_AD_REFRESH_TIMES_LIMIT = "KEY_PERIOD_AD_REFRESH_TIMES_LIMIT";
    /**
     * Public static and not final, like the other non-final keys here, so its key string can be
     * replaced at run time.
     */
    public static String KEY_FIRST_OPEM_APP="KEY_FIRST_OPEM_APP"; //第一次打开app

    public static final String KEY_TPP_FIRST_USE = "tpp_first_use";
    public static final String KEY_TPP_PREFER_RESOLUTION = "tpp_prefer_resolution";
    public static final String KEY_TPP_SHORTCUT = "tpp_shortcut";
    /**
     * The stored string differs from the identifier; only the string matters on disk.
     */
    public static final String kEY_IS_XUN_LEI_ANALYTICS_DB_DELETED = "kEY_DELETE_XUN_LEI_DB_2";

    // bonus
    private static final String KEY_BONUS_WIDGET_TOGGLE = "KEY_BONUS_WIDGET_TOGGLE";
    public static final String KEY_BONUS_WIDGET_LOCATION = "KEY_BONUS_WIDGET_LOCATION";
    /**
     * The stored string is "KEY_SIGN_IN_TIMESTAMP", not the identifier's text.
     */
    public static final String KEY_BONUS_SIGN_IN_TIMESTAMP = "KEY_SIGN_IN_TIMESTAMP";
    // 赚钱tab
    public static final String KEY_EARNING_FIRST_WITH_DRAW = "KEY_EARNING_FIRST_WITH_DRAW";

    /**
     * A prefix, not a full key: setBonusToast appends the type number, so type 2 gives
     * "tpp_bonus_toast_2".
     */
    private static final String KEY_BONUS_TOAST_PREFIX = "tpp_bonus_toast_";
    private static final String KEY_BONUS_NEWCOMER_TOAST = "tpp_bonus_newcomer_toast";
    private static final String KEY_BONUS_BUBBLE_IDLE = "tpp_bonus_bubble_idle";



    public static final String VALUE_STARTUP_DATA_GET = "value_startup_data_get";
    public static final String KEY_PLAYER_SHORTCUT = "player_shortcut";
    /**
     * setValueApply writes these two into the current app-type store, but getLocalAbTestList and
     * useLocalABTest read them from the store cached under "mi_video".
     */
    public static final String KEY_LOCAL_AB_TEST_LIST = "local_ab_test_switch_list";
    public static final String KEY_USE_LOCAL_AB_TEST = "key_use_local_ab_test";
    public static final String KEY_CIBN_CAST_SWITCH = "key_cibn_cast_switch";
    public static final String KEY_STARTUP_DATA_GET = "key_startup_data_get";

    /**
     * These public keys double as the controlledLog argument of setControledLogState. That method
     * matches them with equals to pick which field and which LogConfig switch to update.
     */
    public static final String WEB_CACHE_STATE = "web_cache_state";
    public static final String TRACKER_LOG_STATE = "tracker_log_state";
    public static final String NETWORK_LOG_STATE = "network_log_event";
    public static final String DEBUG_LOG_STATE = "debug_log_event";
    public static final String CLOSED_FUNCTION_STATE = "closed_function_state";
    public static final String PCDN_MODE_STATE = "pcdn_mode_state";
    public static final String ENGINE_MODE_STATE = "engine_mode_state";
    public static final String DEVELOPER_OPTIONS_STATE = "developer_options_state";

    private static final String KEY_KID_AGE_CONF = "KEY_KID_AGE_CONF";
    /**
     * The stored string is "KEY_KID_BOTTOM_TAB"; getKidBottomTab reads it with a default of -1.
     */
    private static final String KEY_BOTTOM_TAB = "KEY_KID_BOTTOM_TAB";

    /**
     * The prune switch reads as true when absent. The mirror-cast switch is an int that counts as
     * on only when it equals 1.
     */
    public static final String KEY_MIUI_IS_SUPPORT_PRUNE = "key_miui_is_support_prune";
    public static final String KEY_MIRROR_CAST_SWITCH = "key_mirror_cast_switch";

    public static final String KEY_TPP_FIRST_USE_IN_ROTATE = "tpp_first_use_in_rotate";

    /**
     * Read with a default of true, so the widget CTA counts as needed until false is saved.
     */
    public static final String KEY_WIDGET_CTA = "KEY_WIDGET_CTA";

    private static final String KEY_USE_FLEXIBLE_AD = "KEY_USE_FLEXIBLE_AD";

    private static final String KEY_HAS_CHECK_NEW_USER = "KEY_HAS_CHECK_NEW_USER";

    private static final String KEY_LONG_COMMENT_FLAG = "KEY_LONG_COMMENT_FLAG";
    private static final String KEY_SHORT_COMMENT_FLAG = "KEY_SHORT_COMMENT_FLAG";
    private static final String KEY_SMALL_COMMENT_FLAG = "KEY_SMALL_COMMENT_FLAG";


    public static final String KEY_NEW_VIDEO_FLOW_PREFER_RESOLUTION = "new_video_flow_prefer_resolution";


    /**
     * A prefix: the widget type number is appended, so type 3 gives "KEY_LAST_SHOW_TIME_3". That
     * key is separate from KEY_LAST_SHOW_TIME.
     */
    private static final String KEY_WIDGET_LAST_SHOW_TIME_PRE = "KEY_LAST_SHOW_TIME_";
    private static final String KEY_WIDGET_REMINDER_LIMIT = "KEY_WIDGET_REMINDER_LIMIT";
    private static final String KEY_WIDGET_REMINDER_TYPE = "KEY_WIDGET_REMINDER_TYPE";
    private static final String KEY_WIDGET_REMINDER_INTERVAL = "KEY_WIDGET_REMINDER_INTERVAL";
    private static final String KEY_WIDGET_REMINDER_HOUR = "KEY_WIDGET_REMINDER_HOUR";
    private static final String KEY_WIDGET_REMINDER_POP_COUNTDOWN = "KEY_WIDGET_REMINDER_POP_COUNTDOWN";
    private static final String KEY_WIDGET_REQ_INTERVAL = "KEY_WIDGET_REQ_INTERVAL";

    /**
     * setOtParamIsFirstDay writes this key only while it is empty, so the first non-empty value
     * written is kept.
     */
    private static final String KEY_OT_PARAM_IS_FIRST_DAY = "KEY_OT_PARAM_IS_FIRST_DAY";
    private static final String KEY_OT_PARAM_TODAY_FIRST_APP_LAUNCH_WAY = "KEY_OT_PARAM_TODAY_FIRST_APP_LAUNCH_WAY";
    /**
     * Read and written through the "mi_video" shared-store helpers, not the app-type store.
     */
    private static final String KEY_OT_SAME_DAY = "KEY_OT_IS_SAME_DAY";
    private static final String KEY_OT_PARAM_ENTER_INDEX = "KEY_OT_PARAM_ENTER_INDEX";
    /**
     * A prefix: the caller's type string is appended, and the value goes to the "mi_video" store.
     */
    private static final String KEY_PLAYLET_BACK_DIALOG_IS_SAME_DAY = "KEY_PLAYLET_BACK_DIALOG_IS_SAME_DAY";
    private static final String KEY_FIRST_ACTIVE_TIME_FROM_LAUNCHER = "key_first_active_time_from_launcher";

    private static final String KEY_HAS_SMALL_VIDEO_TAB = "KEY_HAS_SMALL_VIDEO_TAB";

    /**
     * The stored string begins "KET_"; existing data lives under that exact text.
     */
    private static final String KEY_OFFLINE_MOBILE_NET_LIMIT = "KET_OFFLINE_MOBILE_NET_LIMIT";
    private static final String KEY_OFFLINE_MOBILE_ALLOW_MOBILE= "KEY_OFFLINE_MOBILE_ALLOW_MOBILE";
    private static final String KEY_OFFLINE_MOBILE_ALLOW_MOBILE_ONCE = "KEY_OFFLINE_MOBILE_ALLOW_MOBILE_ONCE";

    private static final String KEY_OCPX_PARAM_ORIGIN = "KEY_OCPX_PARAM_ORIGIN";
    private static final String KEY_OCPX_PARAM_ORIGIN_TIME = "KEY_OCPX_PARAM_ORIGIN_TIME";


    /**
     * Holds a long stored as given; no unit conversion happens in its accessors.
     */
    private static final String KEY_LAST_VISIT_TIME_IN_SEC = "key_last_visit_time_in_sec";

    private static final String KEY_PREVIEW_CHANGE_CONTENT_MODE = "KEY_PREVIEW_CHANGE_CONTENT_MODE";

    private static final String KEY_LAST_CONTENT_MODE = "KEY_LAST_CONTENT_MODE";

    private static final String KEY_CHANGE_CONTENT_MODE = "KEY_CHANGE_CONTENT_MODE";
    private static final String KEY_CONTENT_MODE = "KEY_CONTENT_MODE";

    /**
     * An int constant, not a store key; no method in this class compares against it.
     */
    public static final int KEY_CONTENT_MODE_DOU_KUAI = 6;
    /**
     * Used only as a key in the in-memory map, so its value never reaches disk and is gone after
     * init() or a restart.
     */
    private static final String KEY_CURRENT_VISITING_CHANNEL = "KEY_CURRENT_VISITING_CHANNEL";



    /**
     * Public key for a boolean that reads as true when absent.
     */
    public static final String KEY_SHOW_CTA_FOR_SHORTCUT = "key_show_cta_for_shortcut";
    public static final String KEY_CTA_REFRESH_SKELETON = "KEY_CTA_REFRESH_SKELETON";
    /**
     * Used as a prefix: setAddShortcutForBoot and setAddShortcutVersion append "_" or "_version_"
     * plus the apk name.
     */
    public static final String KEY_ADD_SHORTCUT_FOR_BOOT = "key_add_shortcut_for_boot";

    public static final String KEY_BROADCAST_SERVICE_LEAK_MONITOR = "key_broadcast_service_leak_monitor";

    /**
     * Public static and not final, so the key string can be reassigned by any caller.
     */
    public static String KEY_WITHDRAW_PRIVACY = "WITHDRAW_PRIVACY";

    private static final String KEY_CTA_SHOW_COUNT = "KEY_CTA_SHOW_COUNT";

    /**
     * Public key; setChildModePWD stores the caller's string under it unchanged.
     */
    public static final String KEY_CHILDMODE_PWD= "KEY_CHILDMODE_PWD";

    private static final String KEY_TEEN_CLICK="KEY_TEEN_CLICK";

    /**
     * Holds a groupings string that is read back with "" as the default.
     */
    protected static final String KEY_USER_GROUPING_FOR_NETCONFIG_COMMON_PARAMS = "KEY_USER_GROUPING_FOR_NETCONFIG_COMMON_PARAMS";

    private static final String KEY_SHOW_CHILD_MODE = "KEY_SHOW_CHILD_MODE";

    /**
     * The getter reads this with a default of true, so an absent entry means enabled.
     */
    private static final String KEY_PERSONAL_RECOMMENDATION_AD_ENABLE = "key_personalized_ad_enabled";

    private static final String KEY_PERSONAL_RECOMMENDATION_CONTENT_ENABLE = "key_personal_recommendation_content_enable";

    /**
     * Used only in the in-memory map, holding "shown" or "".
     */
    private static final String KEY_SHORT_VIDEO_DETAIL_OPERATOR_CARD_SHOWN = "KEY_SHORT_VIDEO_DETAIL_OPERATOR_CARD_SHOWN";

    private static final String KEY_IS_MOBILE_DATA_TOAST = "KEY_IS_MOBILE_DATA_TOAST";


    /**
     * The stored string reads "key_version_updata_guide"; the JSON variant below shares that stem.
     */
    public static final String KEY_VERSION_UPDATE_GUIDE = "key_version_updata_guide";

    public static final String KEY_VERSION_UPDATE_GUIDE_JSON = "key_version_updata_guide_json";

    private static final String KEY_PLAY_PULL_PRICE_PAGE = "KEY_PLAY_PULL_PRICE_PAGE";

    protected static final String KEY_SHORT_VIDEO_STYLE_REVISION = "KEY_SHORT_VIDEO_STYLE_REVISION";

    private static final String KEY_UPDATE_DIALOG_LAST_SHOW_TIME = "KEY_UPDATE_DIALOG_LAST_SHOW_TIME";
    /**
     * Boolean written by isFromUiLayerImageOrChildMode and read with a default of false.
     */
    private static final String KEY_FROM_UI_LAYER_IMAGE_OR_CHILDMODE = "KEY_FROM_UI_LAYER_IMAGE_OR_CHILDMODE";

    private static final String KEY_ICON_UNINSTALL_TO_BACKGROUND = "KEY_ICON_UNINSTALL_TO_BACKGROUND";

    /**
     * Read with a default of true, so the splash toggle is on until false is stored.
     */
    private final static String KEY_SPLASH_TOGGLE = "key_splash_toggle";

    public static final String KEY_IQY_BANNER_COUNT="KEY_IQY_BANNER_COUNT";

    //注销账号
    private static final String KEY_ACCOUT_SAVE_TIME = "KEY_ACCOUT_SAVE_TIME";

    /**
     * Account name and save time live in the "mi_video" store via setSharedValue.
     */
    private static final String KEY_ACCOUT_NAME = "KEY_ACCOUT_NAME";

    private static final String KEY_AUTO_SHOW_PRICE_TAG_COUNT = "KEY_AUTO_SHOW_PRICE_TAG_COUNT";

    private static final String KEY_AUTO_SHOW_PRICE_TAG_TIME = "KEY_AUTO_SHOW_PRICE_TAG_TIME";

    /**
     * Public price-tag page keys. Permit reads as true when absent; interval and orientation read
     * as 0, and prepare and disable strategy as false.
     */
    public static final String KEY_PERMIT_PRICE_TAG_PAGE = "price_permit_tag_page";
    public static final String KEY_PRICE_TAG_INTERVAL = "price_tag_page_interval";
    public static final String KEY_PRICE_TAG_PAGE_PREPARE = "price_tag_page_prepare";
    public static final String KEY_PRICE_TAG_PAGE_DISABLE_STRATEGY = "price_tag_page_disable_strategy";
    public static final String KEY_PRICE_TAG_PAGE_ORIENTATION = "price_tag_page_orientation";


    /**
     * Holds a height int that reads as 0 when absent.
     */
    private static final String KEY_SOFT_INPUT_HEIGHT = "KEY_SOFT_INPUT_HEIGHT";

    /**
     * The two barrage keys are independent booleans, each read as false when absent.
     */
    private static final String KEY_BARRAGE_ORIGIN_OPEN = "origin_barrage_switch";

    private static final String KEY_BARRAGE_OPEN = "barrage_switch";

    private static final String KEY_AUTHOR_H5_PAGE_TEST = "key_author_h5_page_test";
    private static final String KEY_AUTO_OPEN_PIP_PLAY = "auto_open_pip_play";
    private static final String KEY_CHANGED_EXPENSIVE = "KEY_CHANGED_EXPENSIVE";
    private static final String KEY_CHILD_MODE_FREQUENCY = "KEY_CHILD_MODE_FREQUENCY";
    /**
     * The stored strings use "YONG" rather than the identifier's "CHILD"; the strings are the
     * on-disk keys.
     */
    private static final String KEY_CHILD_MODE_SAVE_MOMENT = "KEY_YONG_MODE_SAVE_MOMENT";
    private static final String KEY_CHILD_MODE_TIME = "KEY_YONG_MODE_TIME";
    private static final String KEY_CHILD_MODE_URL = "KEY_CHILD_MODE_URL";
    private static final String KEY_DAILY_GIFT_LAST_SHOW = "KEY_DAILY_GIFT_LAST_SHOW";
    /**
     * Integer switch read with a default of 1 by supportDeeplinkAction.
     */
    protected static final String KEY_DEEPLINK_SENSITIVE_ACTION_OPEN_VALUE = "deeplink_sensitive_action_open";
    /**
     * The two force keys are looked up in GlobalValueUtil by isPlusOpen, not in SharedPreferences.
     */
    public static final String KEY_FORCE_OLD_LOCAL_VIDEO = "force_old_local";
    public static final String KEY_FORCE_PLUS_VIDEO = "force_video_plus";
    public static final String KEY_FORCE_SURFACE_VIEW = "gallery_sv_check";
    private static final String KEY_IS_OPEN_ENGINE_MODE = "KEY_IS_OPEN_ENGINE_MODE";
    public static final String KEY_LOADING_IMAGE_LIST = "key_loading_image_list";
    /**
     * Privacy keys: the version defaults to "0", the content to "", the update flag to false and
     * the temp flag to true.
     */
    private static final String KEY_PRIVACY_CONTENT = "key_privacy_content";
    private static final String KEY_PRIVACY_SHOW_UPDATE = "key_privacy_show_update";
    private static final String KEY_PRIVACY_SHOW_UPDATE_TEMP = "key_privacy_show_mgo_temp";
    private static final String KEY_PRIVACY_VERSION = "key_privacy_version";
    protected static final String KEY_SHORT_VIDEO_IMMERSION_BOTTOM_TIP = "KEY_SHORT_VIDEO_IMMERSION_BOTTOM_TIP";
    protected static final String KEY_SHORT_VIDEO_IMMERSION_GUIDE = "KEY_SHORT_VIDEO_IMMERSION_GUIDE";
    private static final String KEY_SHOW_PIP_INFO_DIALOG = "show_pip_info_dialog";
    public static final String KEY_VIDEO_FLOW_GUIDE_SUB = "KEY_VIDEO_FLOW_GUIDE_SUB";
    private static final String KEY_WIDGET_COLLECT_CLICKED = "KEY_WIDGET_COLLECT_CLICKED";
    /**
     * Log tag used by getExitAppDialog, isPlusOpen, setExitAppDialog and setControledLogState.
     */
    private static final String TAG = "FrameworkPreference";
    private static final String VIP_DUE_TIME = "VIP_DUE_TIME";



    /**
     * A plain HashSet kept only in memory. setTexturePluginSet replaces its contents and
     * useTexture checks membership, with no locking between the two.
     */
    private Set<String> mTexturePluginSet = new HashSet<String>();


    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    protected static volatile FrameworkPreference mInstance;
    /**
     * Holds one SharedPreferences per PageUtils app-type string, filled lazily by getPreferences.
     * The shared-value helpers look up the fixed key "mi_video" in the same map. ConcurrentHashMap
     * rejects null keys, so a null app type throws on lookup.
     */
    private ConcurrentHashMap<String, SharedPreferences> mPreferencesMap;
    /**
     * Holds one in-memory string map per app type, created on first use by getMemoryPreference;
     * none of it is persisted.
     */
    private ConcurrentHashMap<String, HashMap<String, String>> mMemoryPreferencesMap;

    /**
     * In-memory mirrors of the developer-option switches. They start off, except PCDN mode, which
     * starts on. initDeveloperOptions overwrites them from the store only when developer options
     * were saved as entered.
     */
    private boolean mIsOpenDebugLog = false;
    private boolean mIsOpenNetworkLog = false;
    private boolean mIsOpenTrackerLog = false;
    private boolean mIsOpenSimpleTrackerLog = false;
    private boolean mIsOpenClosedFunctionLog = false;
    private boolean mIsOpenEngineMode = false;
    private boolean mIsOpenPCDNMode = true;
    private boolean mIsEnterDeveloperOptions = false;
    public int OLD_AGE_MODE_CLASSIC = 1;

    /**
     * Double-checked locking. The unsynchronized first check keeps the common path lock-free, and
     * the second check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FrameworkPreference getInstance() {
        if (mInstance == null) {
            synchronized (FrameworkPreference.class) {
                if (mInstance == null) {
                    mInstance = new FrameworkPreference();
                }
            }
        }

        return mInstance;
    }

    /**
     * The constructor is public, so new FrameworkPreference() yields a separate object with its
     * own empty caches. Lookups inside the accessors still go through getInstance(), so they
     * consult the shared instance's maps rather than this object's.
     */
    public FrameworkPreference() {
        init();
    }

    /**
     * Replaces both caches with new empty maps, which drops every cached store and every in-memory
     * value; the next getPreferences call asks SpFactory again. synchronized only orders init
     * calls against each other, not against readers of the maps.
     */
    public synchronized void init() {
        mMemoryPreferencesMap = new ConcurrentHashMap<String, HashMap<String, String>>();
        mPreferencesMap = new ConcurrentHashMap<String, SharedPreferences>();
    }

    /**
     * Writes to the store cached under "mi_video", not the app-type store. Nothing happens while
     * that entry is absent, which is the case until getPreferences has cached a store while the
     * app type was "mi_video". A value of any type other than Boolean, Float, Integer, Long,
     * String or Set, and a null value, is silently dropped.
     */
    public void setSharedValue(String key, Object value) {
        SharedPreferences sp = FrameworkPreference.getInstance().mPreferencesMap.get("mi_video");
        if (sp == null) {
            return;
        }
        if (value instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            sp.edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Integer) {
            sp.edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Long) {
            sp.edit().putLong(key, (Long) value).apply();
        } else if (value instanceof String) {
            sp.edit().putString(key, (String) value).apply();
        } else if (value instanceof Set<?>) {
            // The cast is unchecked: any Set passes the instanceof test, so its elements must
            // already be Strings.
            sp.edit().putStringSet(key, (Set<String>) value).apply();
        }
    }

    /**
     * Returns defValue both when no "mi_video" store is cached and when the key is missing, so
     * callers cannot tell the two cases apart.
     */
    public int getSharedInt(String key, int defValue) {
        SharedPreferences sp = FrameworkPreference.getInstance().mPreferencesMap.get("mi_video");
        if (sp == null) {
            return defValue;
        }
        return sp.getInt(key, defValue);
    }

    /**
     * Same lookup as getSharedInt. SharedPreferences.getFloat throws ClassCastException when the
     * key holds a non-float value.
     */
    public float getSharedFloat(String key, float defValue) {
        SharedPreferences sp = FrameworkPreference.getInstance().mPreferencesMap.get("mi_video");
        if (sp == null) {
            return defValue;
        }
        return sp.getFloat(key, defValue);
    }

    /**
     * Passes defValue through unchanged, so getNewMiGuUnionId and getAccountName can return null.
     */
    public String getSharedString(String key, String defValue) {
        SharedPreferences sp = FrameworkPreference.getInstance().mPreferencesMap.get("mi_video");
        if (sp == null) {
            return defValue;
        }
        return sp.getString(key, defValue);
    }

    /**
     * Backs useLocalABTest and the account bind/unbind flags, which both default to true.
     */
    public boolean getSharedBoolean(String key, boolean defValue) {
        SharedPreferences sp = FrameworkPreference.getInstance().mPreferencesMap.get("mi_video");
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    /**
     * Used for the account save time, with 0L meaning none saved.
     */
    public long getSharedLong(String key, long defValue) {
        SharedPreferences sp = FrameworkPreference.getInstance().mPreferencesMap.get("mi_video");
        if (sp == null) {
            return defValue;
        }
        return sp.getLong(key, defValue);
    }

    /**
     * Looks up the store for the current PageUtils app type. On a miss it asks SpFactory for the
     * store named by interceptKey(PREFERENCES) and caches it only when it is non-null, so a failed
     * lookup is retried on the next call. The put goes into this object's map, while the lookup
     * reads the shared instance's map; for the instance from getInstance() these are the same map.
     */
    public SharedPreferences getPreferences() {
        SharedPreferences preferences = FrameworkPreference.getInstance().mPreferencesMap.get(PageUtils.getInstance().getAppType());
        if (preferences == null) {
            preferences = SpFactory.getSharedPreference(1, PageUtils.interceptKey(PREFERENCES));
            if (preferences != null) {
                mPreferencesMap.put(PageUtils.getInstance().getAppType(), preferences);
            }
        }

        return preferences;
    }

    /**
     * Never returns null: a missing map for the current app type is created and registered. The
     * maps are plain HashMaps, so writes from several threads to one app type's map are not
     * coordinated.
     */
    public HashMap<String, String> getMemoryPreference() {
        HashMap<String, String> memoryPreferences = FrameworkPreference.getInstance().mMemoryPreferencesMap
                .get(PageUtils.getInstance().getAppType());
        if (memoryPreferences == null) {
            memoryPreferences = new HashMap<String, String>();
            mMemoryPreferencesMap.put(PageUtils.getInstance().getAppType(), memoryPreferences);
        }
        return memoryPreferences;
    }

    /**
     * When no store is available, init() clears both caches, including all in-memory values,
     * before the second lookup. The returned editor writes nothing until the caller calls apply()
     * or commit() on it.
     */
    public SharedPreferences.Editor getEditor() {
        if (getPreferences() == null) {
            init();
        }

        return getPreferences().edit();
    }

    /**
     * Returns false both when no store is available and when the key is missing. The second
     * getPreferences() call hits the cache entry that the first one filled.
     */
    public boolean getBooleanValue(final String key) {
        if (getPreferences() == null) {
            return false;
        } else {
            return getPreferences().getBoolean(key, false);
        }
    }

    /**
     * The caller's default covers both the no-store case and a missing key.
     */
    public boolean getBooleanValue(final String key, boolean value) {
        if (getPreferences() == null) {
            return value;
        } else {
            return getPreferences().getBoolean(key, value);
        }
    }

    /**
     * Protected. A missing key or a missing store gives 0.0f.
     */
    protected float getFloatValue(final String key) {
        if (getPreferences() == null) {
            return 0.0f;
        } else {
            return getPreferences().getFloat(key, 0.0f);
        }
    }

    protected float getFloatValue(final String key, float value) {
        if (getPreferences() == null) {
            return value;
        } else {
            return getPreferences().getFloat(key, value);
        }
    }

    /**
     * A missing key or a missing store gives 0, which many accessors below rely on as their "never
     * set" value.
     */
    public int getIntValue(final String key) {
        if (getPreferences() == null) {
            return 0;
        } else {
            return getPreferences().getInt(key, 0);
        }
    }

    public int getIntValue(final String key, int value) {
        if (getPreferences() == null) {
            return value;
        } else {
            return getPreferences().getInt(key, value);
        }
    }

    /**
     * A missing key or a missing store gives 0L.
     */
    public long getLongValue(final String key) {
        if (getPreferences() == null) {
            return 0L;
        } else {
            return getPreferences().getLong(key, 0L);
        }
    }

    public long getLongValue(final String key, long value) {
        if (getPreferences() == null) {
            return value;
        } else {
            return getPreferences().getLong(key, value);
        }
    }

    /**
     * Missing keys read as the empty string, not null.
     */
    public String getStringValue(final String key) {
        if (getPreferences() == null) {
            return "";
        } else {
            return getPreferences().getString(key, "");
        }
    }

    /**
     * A null default is passed through, so getModeName, getBonusWidgetLocation and
     * getVersionUpdateGuide can return null.
     */
    public String getStringValue(final String key, String value) {
        if (getPreferences() == null) {
            return value;
        } else {
            return getPreferences().getString(key, value);
        }
    }


    /**
     * Stores the caller's already-encoded string unchanged through setValueApply. Nothing here
     * parses floats or splits a list, and the value is read back with getStringValue.
     */
    public void saveFloatListValue(String key, String values) {
        setValueApply(key, values);
    }

    /**
     * Reads the in-memory map for the current app type. An empty or null key and an absent key
     * both yield "", while a key explicitly stored with a null value returns null. The null checks
     * always pass, because getMemoryPreference always returns a map.
     */
    public String getMemoryStringValue(final String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (getMemoryPreference() != null && getMemoryPreference().containsKey(key)) {
            return getMemoryPreference().get(key);
        }
        return "";
    }


    /**
     * Memory only: a value set under one app type is not visible once PageUtils reports another
     * app type, and it is gone after init().
     */
    public void setMemoryValue(String key, String string) {
        if (getMemoryPreference() != null) {
            getMemoryPreference().put(key, string);
        }
    }


    /**
     * Returns null for a missing key or a missing store. addBtnLevel copies the returned set
     * before adding to it, leaving the store's own object untouched.
     */
    public Set<String> getSetValue(final String key) {
        if (getPreferences() == null) {
            return null;
        } else {
            return getPreferences().getStringSet(key, null);
        }
    }

    /**
     * Protected overload; the caller's default covers both the no-store case and a missing key.
     */
    protected Set<String> getSetValue(final String key, Set<String> value) {
        if (getPreferences() == null) {
            return value;
        } else {
            return getPreferences().getStringSet(key, value);
        }
    }



    // Apply.
    public void setValueApply(String key, Object value) {
        // Central apply-style writer used by most setters. It returns silently when no store
        // exists and dispatches on the runtime type. Any other type, and null, is dropped without
        // an error. apply() updates the in-memory store at once and writes to disk later, so a
        // read right after a write sees the new value.
        if (getPreferences() == null) {
            return;
        }
        if (value instanceof Boolean) {
            getPreferences().edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Float) {
            getPreferences().edit().putFloat(key, (Float) value).apply();
        } else if (value instanceof Integer) {
            getPreferences().edit().putInt(key, (Integer) value).apply();
        } else if (value instanceof Long) {
            getPreferences().edit().putLong(key, (Long) value).apply();
        } else if (value instanceof String) {
            getPreferences().edit().putString(key, (String) value).apply();
        } else if (value instanceof Set<?>) {
            // The cast is unchecked, so the set's elements must already be Strings.
            getPreferences().edit().putStringSet(key, (Set<String>) value).apply();
        }
    }

    // Commit.
    public boolean setValueCommit(String key, Object value) {
        // Synchronous counterpart to setValueApply: commit() writes on the calling thread and
        // reports whether it succeeded. false is also returned when there is no store or the value
        // has an unsupported type, including null.
        if (getPreferences() == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return getPreferences().edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Float) {
            return getPreferences().edit().putFloat(key, (Float) value).commit();

        } else if (value instanceof Integer) {
            return getPreferences().edit().putInt(key, (Integer) value).commit();

        } else if (value instanceof Long) {
            return getPreferences().edit().putLong(key, (Long) value).commit();

        } else if (value instanceof String) {
            return getPreferences().edit().putString(key, (String) value).commit();
        } else if (value instanceof Set<?>) {
            return getPreferences().edit().putStringSet(key, (Set<String>) value).commit();
        }
        return false;
    }

    /**
     * Returns "" rather than null when no UUID has been saved.
     */
    public String getDeviceUUID() {
        return getStringValue(FrameworkPreference.KEY_DEVICE_UUID);
    }

    /**
     * Committed rather than applied, so the boolean result tells whether the UUID reached disk.
     */
    public boolean setDeviceUUID(String uuid) {
        return setValueCommit(FrameworkPreference.KEY_DEVICE_UUID, uuid);
    }

    public String getThemeId() {
        return getStringValue(FrameworkPreference.KEY_THEME_ID);
    }

    public boolean setThemeId(String themeId) {
        return setValueCommit(FrameworkPreference.KEY_THEME_ID, themeId);
    }

    public String getThemePackageName() {
        return getStringValue(FrameworkPreference.KEY_THEME_PACKAGENAME);
    }

    public boolean setThemePackageName(String themePackageName) {
        return setValueCommit(FrameworkPreference.KEY_THEME_PACKAGENAME, themePackageName);
    }

    /**
     * Defaults to true, so a store without the key reads as a first install until
     * setFirstInstall(false) is committed.
     */
    public boolean getFirstInstall() {
        return getBooleanValue(FrameworkPreference.KEY_FIRST_INSTALL, true);
    }

    public boolean setFirstInstall(boolean isFirstInstall) {
        return setValueCommit(FrameworkPreference.KEY_FIRST_INSTALL, isFirstInstall);
    }

    /**
     * Defaults to true, so storage use is on until false is committed.
     */
    public boolean isUseStorage() {
        return getBooleanValue(FrameworkPreference.KEY_IS_USE_STORAGE, true);
    }

    public boolean setIsUseStorage(boolean isUseStorage) {
        return setValueCommit(FrameworkPreference.KEY_IS_USE_STORAGE, isUseStorage);
    }

    /**
     * An explicit "" default; same result as the one-argument getStringValue.
     */
    public String getMessageLatestId() {
        return getStringValue(FrameworkPreference.KEY_MESSAGE_LATEST_ID, "");
    }

    public boolean setMessageLatestId(String id) {
        return setValueCommit(FrameworkPreference.KEY_MESSAGE_LATEST_ID, id);
    }

    /**
     * 是否提醒用户完成成长任务进度
     *
     * @return 是否提醒
     */
    public boolean isRemindGrowthTaskProcess() {
        return getBooleanValue(KEY_IS_REMIND_GROWTH_TASK_PROCESS, false);
    }

    /**
     * 设置是否提醒用户完成成长任务进度
     *
     * @param isRemind 是否提醒
     */
    public boolean setIsRemindGrowthTaskProcess(boolean isRemind) {
        return setValueCommit(KEY_IS_REMIND_GROWTH_TASK_PROCESS, isRemind);
    }

    /**
     * 是否提醒用户开启加速引导
     *
     * @return 是否提醒
     */
    public boolean isRemindSpeedGuidance() {
        return getBooleanValue(KEY_IS_REMIND_SPEED_GUIDANCE, false);
    }

    /**
     * 设置是否提醒用户开启加速引导
     *
     * @param isRemind 是否提醒
     */
    public boolean setIsRemindSpeedGuidance(boolean isRemind) {
        return setValueCommit(KEY_IS_REMIND_SPEED_GUIDANCE, isRemind);
    }

    /**
     * 退出应用时，是否创建桌面快捷方式
     *
     * @return 是否创建
     */
    public boolean getExitCreateShortcut() {
        return getBooleanValue(KEY_EXIT_CREATE_SHORTCUT, false);
    }

    /**
     * 设置退出应用时，是否创建桌面快捷方式
     *
     * @param isCreate 是否创建
     */
    public boolean setExitCreateShortcut(boolean isCreate) {
        return setValueCommit(KEY_EXIT_CREATE_SHORTCUT, isCreate);
    }

    /**
     * 退出应用时的提示框计数
     *
     * @return 计数
     */
    public int getExitAppDialog() {
        // A missing key counts as 0, and every read is logged at debug level under TAG.
        int intValue = getIntValue(KEY_EXIT_APP_DIALOG, 0);
        Log.d(TAG, " getExitAppDialog: intValue=" + intValue);
        return intValue;
    }

    /**
     * 是否开启插件化版本
     *
     * @return 是否开启
     */
    public boolean isPlusOpen() {
        // The force switches come from GlobalValueUtil, not this store. forceOldVideo wins even
        // when forcePlusVideo is also true. Only with neither set does the result depend on the
        // SDK check and the BuildV9 device flag. For example, old=false and plus=true give true
        // without checking the SDK.
        Boolean forceOldVideo = GlobalValueUtil.getValue(FrameworkPreference.KEY_FORCE_OLD_LOCAL_VIDEO, Boolean.FALSE);
        Boolean forcePlusVideo = GlobalValueUtil.getValue(FrameworkPreference.KEY_FORCE_PLUS_VIDEO, Boolean.FALSE);
        Log.i(TAG, "isPlusOpen forceOldVideo: " + forceOldVideo + ", forcePlusVideo: " + forcePlusVideo);
        if (forceOldVideo) {
            return false;
        } else if (forcePlusVideo) {
            return true;
        } else {
            return (SDKUtils.equalAPI_23_MARSHMALLOW() && !BuildV9.IS_HONGMI_H3C_PRO);
        }
    }

    /**
     * Logs the count at info level, then commits it synchronously.
     */
    public boolean setExitAppDialog(int count) {
        Log.i(TAG, "setExitAppDialog() called with: count = [" + count + "]");
        return setValueCommit(KEY_EXIT_APP_DIALOG, count);
    }

    /**
     * Skips the write when TxtUtils.equals reports that the new id matches the stored one (a
     * missing id reads as ""). This avoids a redundant apply.
     */
    public void setAbTestEid(String eid) {
        if (!TxtUtils.equals(eid, getStringValue(KEY_ABTEST_EID))) {
            setValueApply(KEY_ABTEST_EID, eid);
        }
    }

    /**
     * In the build where AppUtils.isBaiPaierApp() is true, the host's answer wins unless it is -1,
     * which falls through to the locally stored switch. Host 1 gives true, host 0 gives false, and
     * host -1 with a stored 1 gives true. Elsewhere the stored value alone decides, with 0 (off)
     * as the default.
     */
    public boolean isAbTestGSOpen(Context context) {
        if (AppUtils.isBaiPaierApp()) {
            int flag = PluginsCommunicationUtils.queryIntValueFromHost(context, 3);
            if (flag != -1) {
                return flag == 1;
            }
        }

        return getGsValue(context) == 1;
    }

    public void setAbTestGSOpen(int open) {
        setValueApply(KEY_ABTEST_GS_OPEN, open);
    }

    public void addBtnLevel(int level) {
        Set<String> list = getBtnLevel() == null ? null : new HashSet<String>(getBtnLevel());
        if (list == null) {
            list = new HashSet<String>();
        }
        list.add("" + level);
        setValueApply(KEY_BTN_LEVEL, list);
    }

    public Set<String> getBtnLevel() {
        return getSetValue(KEY_BTN_LEVEL);
    }

    /**
     * Same host-first order as isAbTestGSOpen, with its own query index. The local fallback
     * defaults to 1, so with nothing stored and no host answer this reports true.
     */
    public boolean isAbTestMobileNotiOpen(Context context) {
        if (AppUtils.isBaiPaierApp()) {
            int flag = PluginsCommunicationUtils.queryIntValueFromHost(context, 0);
            if (flag != -1) {
                return flag == 1;
            }
        }

        return getMobileNotiValue(context) == 1;
    }

    public void setAbTestMobileNotiOpen(int open) {
        setValueApply(KEY_ABTEST_MOBILE_NOTI_OPEN, open);
    }

    /**
     * Same host-first order, and the local fallback defaults to 0, so it is off unless the host or
     * the store says 1.
     */
    public boolean isAbTestDataConsumeOpen(Context context) {
        if (AppUtils.isBaiPaierApp()) {
            int flag = PluginsCommunicationUtils.queryIntValueFromHost(context, 6);
            if (flag != -1) {
                return flag == 1;
            }
        }

        return getDataConsumeValue(context) == 1;
    }

    public void setAbTestDataConsumeOpen(int open) {
        setValueApply(KEY_ABTEST_DATA_CONSUME_OPEN, open);
    }

    public void setDrawFrameOpen(int open) {
        setValueApply(KEY_DRAWFRAMES_PLUS_OPEN, open);
    }

    /**
     * Only the exact value 1 counts as open; 0, 2 or a missing key all read as closed.
     */
    public boolean getIsDrawFrameOpen() {
        return getIntValue(KEY_DRAWFRAMES_PLUS_OPEN, 0) == 1;
    }

    public void setSearchRecommendOpen(int open) {
        setValueApply(KEY_SEARCH_RECOMMEND_OPEN, open);
    }

    /**
     * Same rule: true only when 1 is stored.
     */
    public boolean isSearchRecommendOpen() {
        return getIntValue(KEY_SEARCH_RECOMMEND_OPEN, 0) == 1;
    }

    public void setNewSearchResultOpen(int open) {
        setValueApply(KEY_NEW_SEARCH_RESULT_OPEN, open);
    }

    public boolean getFollowGuideShown() {
        return getBooleanValue(FOLLOW_GUIDE_SHOWN, false);
    }

    public void setFollowGuideShown(boolean isShown) {
        setValueApply(FOLLOW_GUIDE_SHOWN, isShown);
    }

    /**
     * Written with apply; this class has no reader for this key.
     */
    public void setMobileExpValue(int open) {
        setValueApply(KEY_NEW_MOBILE_EXP_MODE, open);
    }

    public void setAutoPlayCheckTime(long value) {
        setValueApply(KEY_AUTO_PLAY_CHECK_TIME, value);
    }

    /**
     * Stored under the generic KEY_DEFAULT key and read back with getIntValue's 0 default.
     */
    public void setVideoplusStyle(int open) {
        setValueApply(KEY_DEFAULT, open);
    }

    public int getVideoplusStyle() {
        return getIntValue(KEY_DEFAULT);
    }

    /**
     * Uses the separate KEY_DEFAULT_PLUS key, so it does not overwrite setVideoplusStyle's value.
     */
    public void setStyleOfPlus(int open) {
        setValueApply(KEY_DEFAULT_PLUS, open);
    }

    public int getStyleOfPlus() {
        return getIntValue(KEY_DEFAULT_PLUS);
    }

    /**
     * A missing key gives 0.
     */
    public long getAutoPlayCheckTime() {
        return getLongValue(KEY_AUTO_PLAY_CHECK_TIME, 0);
    }

    public String getAbTestEid() {
        return getStringValue(KEY_ABTEST_EID);
    }

    /**
     * Returns null when nothing was saved. Callers receive the set the store returns, cast to
     * HashSet.
     */
    public HashSet<String> getExitRefs() {
        return (HashSet<String>) getSetValue(KEY_EXIT_REFS);
    }

    public void setExitRefs(Set<String> exitRefs) {
        setValueApply(KEY_EXIT_REFS, exitRefs);
    }

    /**
     * 0 means no launch time has been saved.
     */
    public long getLaunchTime() {
        return getLongValue(KEY_LAUNCH_TIME, 0);
    }

    public void setLaunchTime(long launchTime) {
        setValueApply(KEY_LAUNCH_TIME, launchTime);
    }

    public void setShortVideoDetailStyleAbTest(int open) {
        setValueApply(KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN, open);
    }

    /**
     * True only for a stored 1.
     */
    public boolean isRankLongVideoAbTestOpen() {
        return getIntValue(KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE, 0) == 1;
    }

    public void setRankLongVideoAbTestOpen(int open) {
        setValueApply(KEY_LONG_VIDEO_SHOW_RANK_ENTRANCE, open);
    }

    /**
     * True only for a stored 1.
     */
    public boolean iSearchShowKeyboardAbTestOpen() {
        return getIntValue(KEY_SEARCH_SHOW_KEYBOARD, 0) == 1;
    }

    public void setSearchKeyboardShowAbTestOpen(int open) {
        setValueApply(KEY_SEARCH_SHOW_KEYBOARD, open);
    }

    /**
     * Shares KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN with isShortVideoDetailStyleAbNew: a stored 1
     * makes this true and a stored 2 makes that one true, so at most one of them holds at a time.
     */
    public boolean getShortVideoDetailStyleAbTest() {
        return getIntValue(KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN, 0) == 1;
    }

    /**
     * 短视频详情页视频样式Ab实验时，其中一个分组是否开启
     *
     * @return true: 该实验开启，false：该实验可能不开启可能开启的是另一个。
     */
    @Deprecated
    public boolean isShortVideoDetailStyleAbNew() {
        return getIntValue(KEY_AB_TEST_SHORT_VIDEO_STYLE_OPEN, 0) == 2;
    }

    public void setLongVideoDetailStyleAbTest(int open) {
        setValueApply(KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN, open);
    }

    public boolean isShortVideoDetailStyleRevision() {
        // Defaults to false until a revision flag is applied.
        return getBooleanValue(KEY_SHORT_VIDEO_STYLE_REVISION, false);
    }

    public void setShortVideoDetailStyleRevision(boolean isRevision) {
        setValueApply(KEY_SHORT_VIDEO_STYLE_REVISION, isRevision);
    }

    /**
     * 是否已经出现过沉浸式短视频tip
     *
     * @return 出现过为true, 反之为false
     */
    public boolean isShortVideoImmersionGuideShow() {
        return getBooleanValue(KEY_SHORT_VIDEO_IMMERSION_GUIDE, false);
    }

    /**
     * 设置沉浸式短视频出现过tip
     *
     * @param show true为出现过tip，反之没有
     */
    public void setShortVideoImmersionGuideShow(boolean show) {
        setValueApply(KEY_SHORT_VIDEO_IMMERSION_GUIDE, show);
    }

    /**
     * 是否已经出现过沉浸式短视频底部提示tip
     *
     * @return 出现过为true, 反之为false
     */
    public boolean isShortVideoImmersionBottomTipShow() {
        return getBooleanValue(KEY_SHORT_VIDEO_IMMERSION_BOTTOM_TIP, false);
    }

    /**
     * 设置沉浸式短视频底部已经出现过tip
     *
     * @param show true为出现过tip，反之没有
     */
    public void setShortVideoImmersionBottomTipShow(boolean show) {
        setValueApply(KEY_SHORT_VIDEO_IMMERSION_BOTTOM_TIP, show);
    }

    public boolean getLongVideoDetailStyleAbTest() {
        // Only a stored 1 counts; a missing key reads as 0.
        return getIntValue(KEY_AB_TEST_LONG_VIDEO_STYLE_OPEN, 0) == 1;
    }

    /**
     * 设置播放历史list的类型样式
     *
     * @param abTestValue 样式值
     */
    public void setPlayHistoryStyleValue(int abTestValue) {
        setValueApply(KEY_AB_TEST_PLAY_HISTORY_STYLE_VALUE, abTestValue);
    }

    /**
     * 获取播放历史list的类型样式
     *
     * @return 样式值，默认为0
     */
    public int getPlayHistoryStyleValue() {
        return getIntValue(KEY_AB_TEST_PLAY_HISTORY_STYLE_VALUE, 0);
    }
    /**
     * 获取接口缓存开关
     */
    public boolean getUseWebCacheValue() {
            // A missing key means web caching is off.
            return getBooleanValue(WEB_CACHE_STATE, false);
    }

    /**
     * 设置接口缓存开关
     */
    public void setUseWebCache(boolean checked) {
        setValueApply(WEB_CACHE_STATE, checked);
    }

    public void setPluginPreLoadBlackListValue(String pluginBlackList) {
        // The list is kept as a single string; nothing here splits or validates it.
        setValueApply(KEY_PLUGIN_PRELOAD_BLACK_LIST_VALUE, pluginBlackList);
    }

    public String getPluginPreLoadBlackListValue() {
        return getStringValue(KEY_PLUGIN_PRELOAD_BLACK_LIST_VALUE);
    }

    public void setPluginPreTimeValue(int pluginTime) {
        setValueApply(KEY_PLUGIN_PLUGIN_PRELOADING_DURATION_VALUE, pluginTime);
    }

    public int getPluginPreTimeValue() {
        // 0 when no duration has been saved; the unit is whatever the caller stored.
        return getIntValue(KEY_PLUGIN_PLUGIN_PRELOADING_DURATION_VALUE, 0);
    }

    public void setPluginPreOpenValue(int open) {
        setValueApply(KEY_PLUGIN_OPEN_VALUE, open);
    }

    public int getPluginPreOpenValue() {
        return getIntValue(KEY_PLUGIN_OPEN_VALUE, 0);
    }

    public void setPcdnWhiteListValue(String whiteLists) {
        // The whitelist is kept as one unparsed string.
        setValueApply(KEY_PCDN_WHITE_LIST_VALUE, whiteLists);
    }

    public String getPcdnWhiteListValue() {
        return getStringValue(KEY_PCDN_WHITE_LIST_VALUE);
    }

    public void setXYVodSDKInitValue(int value) {
        setValueApply(KEY_XYVOD_INIT_VALUE, value);
    }

    public int getXYVodSDKInitValue() {
        // Defaults to -1, so an unset value can be told apart from any stored 0.
        return getIntValue(KEY_XYVOD_INIT_VALUE, -1);
    }

    public void setPcdnOpenValue(int open) {
        setValueApply(KEY_PCDN_OPEN_VALUE, open);
    }

    public int getPcdnOpenValue() {
        // 0 when nothing was saved.
        return getIntValue(KEY_PCDN_OPEN_VALUE, 0);
    }

    /**
     * 设置是否支持deeplink敏感操作（1表示支持，0表示不支持）
     */
    public void setDeeplinkActionOpenValue(int open) {
        setValueApply(KEY_DEEPLINK_SENSITIVE_ACTION_OPEN_VALUE, open);
    }

    /**
     * 是否支持deeplink敏感操作
     */
    public boolean supportDeeplinkAction() {
        // Defaults to 1, so sensitive deeplink actions stay allowed until a value other than 1 is
        // stored; a stored 0 or 2 both read as unsupported.
        return getIntValue(KEY_DEEPLINK_SENSITIVE_ACTION_OPEN_VALUE, 1) == 1;
    }

    /**
     * 获取开关的值
     *
     * @return 默认值为1，服务器不返回结果的情况
     */
    public int getMobileNotiValue(Context context) {
        // The context argument is not read in this getter or the two below; the value comes only
        // from the local store.
        return getIntValue(KEY_ABTEST_MOBILE_NOTI_OPEN, 1);
    }

    /**
     * 获取开关的值
     *
     * @return 默认值为0，服务器不返回结果的情况
     */
    public int getGsValue(Context context) {
        // With nothing stored this returns 0, so isAbTestGSOpen falls back to false.
        return getIntValue(KEY_ABTEST_GS_OPEN, 0);
    }

    /**
     * 获取开关的值
     *
     * @return 默认值为0，服务器不返回结果的情况
     */
    public int getDataConsumeValue(Context context) {
        // With nothing stored this returns 0, so isAbTestDataConsumeOpen falls back to false.
        return getIntValue(KEY_ABTEST_DATA_CONSUME_OPEN, 0);
    }

    /**
     * 是否自动打开小窗播放
     *
     * @param isOpen true,自动打开，反之不需要打开
     */
    public void setAutoOpenPipPlay(boolean isOpen) {
        setValueApply(KEY_AUTO_OPEN_PIP_PLAY, isOpen);
    }

    public void setMobileDataToast(boolean isOpen) {
        setValueApply(KEY_IS_MOBILE_DATA_TOAST, isOpen);
    }

    public boolean isMobileDataToast() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_IS_MOBILE_DATA_TOAST, true);
    }

    public boolean getAutoOpenPipPlay() {
        // Defaults to true, so auto-open stays on until false is stored.
        return getBooleanValue(KEY_AUTO_OPEN_PIP_PLAY, true);
    }

    /**
     * 是否弹出小窗播放信息弹窗
     *
     * @param isOpen true 弹出
     */
    public void setShowPipInfoDialog(boolean isOpen) {
        setValueApply(KEY_SHOW_PIP_INFO_DIALOG, isOpen);
    }

    public boolean getShowPipInfoDialog() {
        // Defaults to true until setShowPipInfoDialog(false) is stored.
        return getBooleanValue(KEY_SHOW_PIP_INFO_DIALOG, true);
    }

    public void setHttpEndLog(boolean isOpen) {
        setValueApply(KEY_HTTP_END_LOG, isOpen);
    }

    public boolean isHttpEndLogOpen() {
        // No default is given, so a missing key reads as off.
        return getBooleanValue(KEY_HTTP_END_LOG);
    }

    /**
     * 长视频信息流 延迟刷新开关
     */
    public void setLongVideoViewDealy(boolean isOpen){
        setValueApply(KEY_LONG_VIDEO_VIEW_DELAY,isOpen);
    }
    public boolean isLongVideoViewDelay(){
        // A missing key reads as false.
        return getBooleanValue(KEY_LONG_VIDEO_VIEW_DELAY);
    }

    public void setKeyFirstShowGuideTopToBottom(boolean isFirstShowGuideTopToBottom) {
        setValueApply(KEY_FIRST_SHOW_GUIDE_TOP_BOTTOM, isFirstShowGuideTopToBottom);
    }

    public boolean isFirstShowGuideTopToBottom() {
        // Defaults to true, so the guide counts as not yet shown until false is stored; the
        // bottom-to-top guide below follows the same rule.
        return getBooleanValue(KEY_FIRST_SHOW_GUIDE_TOP_BOTTOM, true);
    }

    public void setKeyFirstShowGuideBottomToTop(boolean isFirstShowGuideBottomToTop) {
        setValueApply(KEY_FIRST_SHOW_GUIDE_BOTTOM_TOP, isFirstShowGuideBottomToTop);
    }

    public boolean isFirstShowGuideBottomToTop() {
        return getBooleanValue(KEY_FIRST_SHOW_GUIDE_BOTTOM_TOP, true);
    }

    public boolean isFirstSetPos() {
        // Defaults to true until setFirstSetPos(false).
        return getBooleanValue(KEY_FIRST_SET_POSTION, true);
    }

    public void setFirstSetPos(boolean isFirstSetPos) {
        setValueApply(KEY_FIRST_SET_POSTION, isFirstSetPos);
    }

    public String getDownloadClarity(){
        // Returns "" when no clarity was saved.
        return getStringValue(KEY_DOWNLOAD_CLARITY);
    }

    public void setDownloadClarity(String clarity){
        setValueApply(KEY_DOWNLOAD_CLARITY, clarity);
    }

    /**
     * 大额流量提醒阈值
     * @return limit
     */
    public long getOfflineMobileNetLimit() {
        // A missing limit reads as 0L; no unit conversion happens here.
        return getLongValue(KEY_OFFLINE_MOBILE_NET_LIMIT);
    }

    public void setOfflineMobileNetLimit(long limit) {
        setValueApply(KEY_OFFLINE_MOBILE_NET_LIMIT, limit);
    }

    /**
     * 大额流量提示
     * 允许在移动网络下载||暂停标志（0-暂停，1-下载）
     * @return allow
     */
    public int getOfflineMobileNetAllow() {
        // A missing value reads as 0.
        return getIntValue(KEY_OFFLINE_MOBILE_ALLOW_MOBILE);
    }

    public void setOfflineMobileNetAllow(int allow) {
        setValueApply(KEY_OFFLINE_MOBILE_ALLOW_MOBILE, allow);
    }

    /**
     * 大额流量提示
     * 点击“这一次”按钮的时间
     * @return long
     */
    public long getOfflineMobileNetAllowOnceTime() {
        // A missing time reads as 0L.
        return getLongValue(KEY_OFFLINE_MOBILE_ALLOW_MOBILE_ONCE);
    }
    /**
     * 设置点击“这一次”按钮的时间
     */
    public void setOfflineMobileNetAllowOnceTime(long time) {
        setValueApply(KEY_OFFLINE_MOBILE_ALLOW_MOBILE_ONCE, time);
    }

    public void setShowFilterGuide(boolean isFirst) {
        setValueApply(KEY_SHOW_FILTER_GUIDE, isFirst);
    }



    public void setShowMorePlayletGuide(boolean isFirst) {
        setValueApply(KEY_SHOW_MORE_PLAYLET_GUIDE, isFirst);
    }

    public boolean shouldShowFilterGuide() {
        // Defaults to true: the filter guide counts as due until false is stored. The playlet,
        // favorite and task-center guides below follow the same rule.
        return getBooleanValue(KEY_SHOW_FILTER_GUIDE, true);
    }

    public boolean shouldShowMorePlayletGuide() {
        return getBooleanValue(KEY_SHOW_MORE_PLAYLET_GUIDE, true);
    }

    public void setShowFavoriteGuide(boolean isFirst) {
        setValueApply(KEY_SHOW_PLAYLET_FAVORITE_GUIDE, isFirst);
    }

    public boolean shouldShowFavoriteGuide() {
        return getBooleanValue(KEY_SHOW_PLAYLET_FAVORITE_GUIDE, true);
    }

    public void setShowTaskCenterGuide(boolean isFirst) {
        setValueApply(KEY_SHOW_TASK_CENTER_GUIDE, isFirst);
    }

    public boolean shouldShowTaskCenterGuide() {
        return getBooleanValue(KEY_SHOW_TASK_CENTER_GUIDE, true);
    }

    /**
     * Sets the in-memory flag first, so isEnterDeveloperOptions is true at once. Then it persists
     * the flag so initDeveloperOptions restores the switches on a later start. The log switches
     * themselves are not reloaded here.
     */
    public void enterDeveloperOptions() {
        mIsEnterDeveloperOptions = true;
        setValueApply(FrameworkPreference.DEVELOPER_OPTIONS_STATE, true);
    }

    /**
     * Turns developer mode and engine mode off in both memory and the store. The individual log
     * switches and PCDN mode keep their fields and stored values, but initDeveloperOptions does
     * not load them while developer options are off.
     */
    public void exitDeveloperOptions() {
        mIsEnterDeveloperOptions = false;
        mIsOpenEngineMode = false;
        setValueApply(FrameworkPreference.ENGINE_MODE_STATE, false);
        setValueApply(FrameworkPreference.DEVELOPER_OPTIONS_STATE, false);
    }

    /**
     * Loads the switches from the store only when developer options were saved as entered;
     * otherwise the fields keep their current values. Missing keys give false, except PCDN mode,
     * which defaults to true.
     */
    public void initDeveloperOptions() {
        mIsEnterDeveloperOptions = getBooleanValue(FrameworkPreference.DEVELOPER_OPTIONS_STATE, false);
        if (mIsEnterDeveloperOptions) {
            mIsOpenNetworkLog = getBooleanValue(FrameworkPreference.NETWORK_LOG_STATE, false);
            mIsOpenDebugLog = getBooleanValue(FrameworkPreference.DEBUG_LOG_STATE, false);
            mIsOpenTrackerLog = getBooleanValue(FrameworkPreference.TRACKER_LOG_STATE, false);
            mIsOpenSimpleTrackerLog = getBooleanValue(FrameworkPreference.TRACKER_LOG_SIMPLE_STATE, false);
            mIsOpenClosedFunctionLog = getBooleanValue(FrameworkPreference.CLOSED_FUNCTION_STATE, false);
            mIsOpenEngineMode = getBooleanValue(FrameworkPreference.ENGINE_MODE_STATE, false);
            mIsOpenPCDNMode = getBooleanValue(FrameworkPreference.PCDN_MODE_STATE, true);
            // Only four switches are pushed into LogConfig; the simple tracker, engine and PCDN
            // switches stay in the fields. A null config leaves just the fields updated.
            LogConfig logConfig = LogUtils.getConfig();
            if (logConfig != null) {
                logConfig.setLog(mIsOpenDebugLog);
                logConfig.setNetworkLog(mIsOpenNetworkLog);
                logConfig.setTrackerLog(mIsOpenTrackerLog);
                logConfig.setClosedFunctionLog(mIsOpenClosedFunctionLog);
            }
        }
        // Logged on every call, including when developer options are off and nothing was loaded.
        Log.d("LOG_SYSTEM", "mIsOpenNetworkLog : " + mIsOpenNetworkLog
            +" mIsOpenTrackerLog : " + mIsOpenTrackerLog
            + "  mIsOpenEngineMode : " + mIsOpenEngineMode + " mIsEnterDeveloperOptions : " + mIsEnterDeveloperOptions);
    }

    /**
     * Matches controlledLog against the public state keys; each match updates the field and, for
     * all but the simple tracker switch, the LogConfig. The config is dereferenced without a null
     * check for the matching keys, so it must exist before one of them is passed.
     */
    public void setControledLogState(String controlledLog, boolean state) {
        LogUtils.d(TAG, "controlledLog : " + controlledLog + "  state : " + state);
        LogConfig logConfig = LogUtils.getConfig();
        if (FrameworkPreference.NETWORK_LOG_STATE.equals(controlledLog)) {
            mIsOpenNetworkLog = state;
            logConfig.setNetworkLog(mIsOpenNetworkLog);
        } else if (FrameworkPreference.TRACKER_LOG_STATE.equals(controlledLog)) {
            mIsOpenTrackerLog = state;
            logConfig.setTrackerLog(mIsOpenTrackerLog);
        } else if(FrameworkPreference.TRACKER_LOG_SIMPLE_STATE.equals(controlledLog)){
            mIsOpenSimpleTrackerLog = state;
            // The simple tracker switch is committed here and then applied again by the common
            // write below, so it reaches the store twice with the same value.
            setValueCommit(FrameworkPreference.TRACKER_LOG_SIMPLE_STATE, state);
        }else if (FrameworkPreference.CLOSED_FUNCTION_STATE.equals(controlledLog)) {
            mIsOpenClosedFunctionLog = state;
            logConfig.setClosedFunctionLog(mIsOpenClosedFunctionLog);
        } else if (FrameworkPreference.DEBUG_LOG_STATE.equals(controlledLog)) {
            mIsOpenDebugLog = state;
            logConfig.setLog(mIsOpenDebugLog);
        }
        // Every call persists controlledLog = state, including keys that matched no branch; for
        // those keys only the store changes.
        setValueApply(controlledLog, state);
    }

    public void setIsOpenEngineMode(boolean isOpenEngineMode) {
        // The field changes before the store write, so getIsOpenEngineMode reflects the new value
        // immediately.
        mIsOpenEngineMode = isOpenEngineMode;
        setValueApply(ENGINE_MODE_STATE, isOpenEngineMode);
    }

    public void setIsOpenPCDNMode(boolean isOpenPCDNMode) {
        // The field is updated first, then the value is persisted for initDeveloperOptions to
        // reload.
        mIsOpenPCDNMode = isOpenPCDNMode;
        setValueApply(PCDN_MODE_STATE, isOpenPCDNMode);
    }

    public boolean isOpenPCDNMode() {
        // Returns the in-memory field, not the store, so it matches the stored value only after
        // initDeveloperOptions or a setter has run. The same holds for the other switch getters
        // below.
        return mIsOpenPCDNMode;
    }

    public boolean isOpenDebugLog() {
        return mIsOpenDebugLog;
    }

    public boolean isOpenNetworkLog() {
        return mIsOpenNetworkLog;
    }

    public boolean isOpenTrackerLog() {
        return mIsOpenTrackerLog;
    }

    public boolean isOpenSimpleTrackerLog() {return  mIsOpenSimpleTrackerLog;}

    public boolean isOpenClosedFunctionLog() {
        return mIsOpenClosedFunctionLog;
    }

    public boolean getIsOpenEngineMode() {
        return mIsOpenEngineMode;
    }

    public boolean isEnterDeveloperOptions() {
        return mIsEnterDeveloperOptions;
    }

    public boolean useLocalABTest() {
        // Reads through getSharedBoolean, from the store cached under "mi_video".
        // setUseLocalABTest writes via setValueApply into the current app-type store, so the two
        // meet only when those are the same store.
        return getSharedBoolean(KEY_USE_LOCAL_AB_TEST, false);
    }

    public void setUseLocalABTest(boolean useLocalABTest) {
        setValueApply(KEY_USE_LOCAL_AB_TEST, useLocalABTest);
    }

    public String getLocalAbTestList() {
        // Reads from the "mi_video" store while saveLocalAbTestList writes to the app-type store,
        // and returns "" when that store is not cached.
        return getSharedString(KEY_LOCAL_AB_TEST_LIST, "");
    }

    public void saveLocalAbTestList(String abTestList) {
        setValueApply(FrameworkPreference.KEY_LOCAL_AB_TEST_LIST, abTestList);
    }

    public boolean isCibnCastSwitch() {
        // True only for a stored 1.
        return getIntValue(KEY_CIBN_CAST_SWITCH, 0) == 1;
    }

    public void setCibnCastSwitch(int cibnSwitch) {
        setValueApply(KEY_CIBN_CAST_SWITCH, cibnSwitch);
    }

    public boolean isOpenMIUISupportPrune() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_MIUI_IS_SUPPORT_PRUNE, true);
    }

    public boolean isMirrorCastSwitch() {
        // True only for a stored 1.
        return getIntValue(KEY_MIRROR_CAST_SWITCH, 0) == 1;
    }

    public void setMirrorCastSwitch(int mirrorCastSwitch) {
        setValueApply(KEY_MIRROR_CAST_SWITCH, mirrorCastSwitch);
    }

    public void setMiuiIsSupportPruneState(boolean state) {
        setValueApply(KEY_MIUI_IS_SUPPORT_PRUNE, state);
    }

    public static boolean isMaintabVersionTipSkip(Context context, String version) {
        // Returns true for every input; neither context nor version is read.
        return true;
    }

    public static boolean isSettingVersionTipSkip(Context context, String version) {
        // Both the empty-version branch and the fall-through return true, so every call yields
        // true.
        if(TxtUtils.isEmpty(version)){
            return true;
        }
       return true;
    }


    public void setTexturePluginSet(Set<String> texturePluginSet){
        // Replaces rather than merges: the old contents are cleared before copying. Passing null
        // throws from addAll after the set has already been cleared.
        mTexturePluginSet.clear();
        mTexturePluginSet.addAll(texturePluginSet);
    }

    public boolean useTexture(String plugin){
        // An exact, case-sensitive membership test that returns false until setTexturePluginSet
        // has run.
        return mTexturePluginSet.contains(plugin);
    }

    /**
     *
     * @param content_mode 进入设置时的当前模式
     */
    public void setContentMode(int content_mode) {
        setValueApply(KEY_CONTENT_MODE, content_mode);
    }

    public int getContentMode() {
        // 0 when no mode has been saved.
        return getIntValue(KEY_CONTENT_MODE, 0);
    }

    public void setModeName(String modeName) {
        setValueApply(KEY_CHANGE_CONTENT_NAME, modeName);
    }

    public String getModeName() {
        // Returns null, not "", when no name was saved.
        return getStringValue(KEY_CHANGE_CONTENT_NAME, null);
    }

    public void setLastContentMode(int content_mode) {
        setValueApply(KEY_LAST_CONTENT_MODE, content_mode);
    }

    public int getLastContentMode() {
        // A missing key reads as 0.
        return getIntValue(KEY_LAST_CONTENT_MODE);
    }

    public void setChangeContentMode(int content_mode) {

        // Reads the current effective mode before writing. If it is anything but 5, the flag is
        // set to 1, and from then on a stored 1 is reported as 1. For example, with effective mode
        // 0, calling set(1) stores the flag and the mode, so the getter returns 1. When the
        // effective mode is 5, the flag is left as it was.
        if(getChangeContentMode() != 5){
            setValueApply(KEY_FIRST_SINCE_313,1);
        }
         setValueApply(KEY_CHANGE_CONTENT_MODE, content_mode);
    }

    public int getChangeContentMode() {
        // While the flag is still 0, a stored 1 is reported as 0; other values pass through.
        // Stored 3 with flag 0 returns 3, stored 1 with flag 0 returns 0, and stored 1 with flag 1
        // returns 1.
        int r = getIntValue(KEY_CHANGE_CONTENT_MODE, 0);
        int flag = getIntValue(KEY_FIRST_SINCE_313,0);
        if(flag == 0 && r == 1){
            r = 0;
        }
        return r;
    }

    public void setPreviewChangeContentMode(int content_mode) {
        setValueApply(KEY_PREVIEW_CHANGE_CONTENT_MODE, content_mode);
    }

    public int getPreviewChangeContentMode() {
        // 0 when no preview mode has been saved.
        return getIntValue(KEY_PREVIEW_CHANGE_CONTENT_MODE, 0);
    }

    public void setModeSwitchList(String switchList) {
        setValueApply(KEY_MODE_SWITCH_LIST, switchList);
    }

    public String getModeSwitchList() {
        // The list is kept as a single unparsed string; it reads "" when absent.
        return getStringValue(KEY_MODE_SWITCH_LIST);
    }

    public void setModeSwitchCaId(String caId) {
        setValueApply(KEY_MODE_SWITCH_ID, caId);
    }

    public String getModeSwitchId() {
        // Returns "" when no id was saved.
        return getStringValue(KEY_MODE_SWITCH_ID);
    }



    public boolean isBarrageOpen() {
        // A missing key means the barrage is off.
        return getBooleanValue(KEY_BARRAGE_OPEN);
    }

    public void setBarrageSwitch(boolean open) {
        setValueApply(KEY_BARRAGE_OPEN, open);
    }

    public void setUserGroupingForNetConfigCommonParams(String groupings) {
        setValueApply(KEY_USER_GROUPING_FOR_NETCONFIG_COMMON_PARAMS, groupings);
    }

    public String getUserGroupingForNetConfigCommonParams() {
        // Returns "" when nothing was saved.
        return getStringValue(KEY_USER_GROUPING_FOR_NETCONFIG_COMMON_PARAMS, "");
    }


    /**
     * 设置开机启动页图片地址
     */
    public void setLoadingImageList(Set<String> loadingImageList) {
        // Stored through putStringSet, so the elements must be Strings.
        setValueApply(FrameworkPreference.KEY_LOADING_IMAGE_LIST, loadingImageList);
    }

    public Set<String> getLoadingImageList() {
        // Returns null when no image list was saved.
        return getSetValue(FrameworkPreference.KEY_LOADING_IMAGE_LIST);
    }

    public void setBarrageOriginSwitch(boolean open) {
        setValueApply(KEY_BARRAGE_ORIGIN_OPEN, open);
    }

    public boolean isBarrageOriginOpen() {
        // Independent of isBarrageOpen; a missing key reads as false.
        return getBooleanValue(KEY_BARRAGE_ORIGIN_OPEN);
    }

    public void setShowBackDialogStatus(String apkName, boolean isShow) {
        // The key is the prefix with apkName appended directly, with no separator: "foo" gives
        // "KEY_SHOW_SHORTCUT_BACK_DIALOGfoo". A null apkName appends the text "null".
        setValueApply(KEY_SHOW_SHORTCUT_BACK_DIALOG + apkName, isShow);
    }

    public boolean isShowedBackDialog(String apkName) {
        // A missing per-apk key reads as false.
        return getBooleanValue(KEY_SHOW_SHORTCUT_BACK_DIALOG + apkName);
    }

    public void setChangedExpensive() {
        // One-way: this only ever stores true, and no method in this class stores false.
        setValueApply(KEY_CHANGED_EXPENSIVE, true);
    }

    public boolean isChangedExpensive() {
        return getBooleanValue(KEY_CHANGED_EXPENSIVE, false);
    }

    public void setLauncherIconName(String className) {
        setValueApply(KEY_LAUNCHER_ICON_NAME, className);
    }

    public String getLauncherIconName() {
        // Returns "" when no name was saved.
        return getStringValue(KEY_LAUNCHER_ICON_NAME);
    }

    public void setActiveAppTime(long time) {
        setValueApply(KEY_FIRST_ACTIVE_TIME_FROM_LAUNCHER, time);
    }

    public long getActiveAppTime() {
        // A missing time reads as 0.
        return getLongValue(KEY_FIRST_ACTIVE_TIME_FROM_LAUNCHER);
    }

    public void setExitTime1(long time) {
        setValueApply(KEY_EXIT_TIME_1, time);
    }

    public long getExitTime1() {
        // Each exit time is a separate long key, and a missing one reads as 0.
        return getLongValue(KEY_EXIT_TIME_1);
    }

    public void setExitTime2(long time) {
        setValueApply(KEY_EXIT_TIME_2, time);
    }

    public long getExitTime2() {
        return getLongValue(KEY_EXIT_TIME_2);
    }

    public void setLastVisitTimeInSec(long time) {
        setValueApply(KEY_LAST_VISIT_TIME_IN_SEC, time);
    }

    public long getLastVisitTimeInSec() {
        // Stored and returned as given, with 0 when nothing was saved.
        return getLongValue(KEY_LAST_VISIT_TIME_IN_SEC);
    }

    public void setAdSession(String session) {
        setValueApply(KEY_AD_SESSION, session);
    }

    public String getAdSession() {
        // Returns "" when no session was saved.
        return getStringValue(KEY_AD_SESSION);
    }


    public boolean getFeedImmersiveShowed() {
        // Defaults to false until setFeedImmersiveShowed(true).
        return getBooleanValue(KEY_FEED_IMMERSIVE_SHOWED, false);
    }

    public void setFeedImmersiveShowed(boolean isShowed) {
        setValueApply(KEY_FEED_IMMERSIVE_SHOWED, isShowed);
    }

    public String getFeedImmersiveHistoryTime() {
        // The time is kept as a string and not parsed here.
        return getStringValue(KEY_FEED_IMMERSIVE_HISTORY_TIME, "");
    }

    public void setFeedImmersiveHistoryTime(String value) {
        setValueApply(KEY_FEED_IMMERSIVE_HISTORY_TIME, value);
    }

    public String getFeedImmersiveHistoryClickTime() {
        return getStringValue(KEY_FEED_IMMERSIVE_HISTORY_CLICK_TIME, "");
    }

    public void setFeedImmersiveHistoryClickTime(String value) {
        setValueApply(KEY_FEED_IMMERSIVE_HISTORY_CLICK_TIME, value);
    }

    public void setNewUserCouponSwitch(int switcher) {
        setValueApply(KEY_NEW_USER_COUPON_SWITCH, switcher);
    }

    public boolean getNewUserCouponSwitch() {
        // True only for a stored 1; any other value or a missing key is off.
        return getIntValue(KEY_NEW_USER_COUPON_SWITCH, 0) == 1;
    }

    public void setNewUserCouponTarget(String target) {
        setValueApply(KEY_NEW_USER_COUPON_TARGET, target);
    }

    public String getNewUserCouponTarget() {
        // Returns "" when no target was saved.
        return getStringValue(KEY_NEW_USER_COUPON_TARGET, "");
    }

    public boolean getNewUserCouponShowed() {
        return getBooleanValue(KEY_NEW_USER_COUPON_SHOWED, false);
    }

    public void setNewUserCouponShowed() {
        // One-way: stores true only.
        setValueApply(KEY_NEW_USER_COUPON_SHOWED, true);
    }

    public void setAdvanceCardSilentPlay(int play) {
        setValueApply(KEY_ADVANCE_CARD_SILENT_PLAY, play);
    }

    public boolean getAdvanceCardSilentPlay() {
        // Defaults to 1, so silent play is on unless a value other than 1 is stored.
        return getIntValue(KEY_ADVANCE_CARD_SILENT_PLAY, 1) == 1;
    }

    public void setMgoInlineMute(int mute) {
        setValueApply(KEY_MGO_INLINE_MUTE, mute);
    }

    public boolean getMgoInlineMute() {
        // Defaults to 1, so inline mute is on unless a value other than 1 is stored.
        return getIntValue(KEY_MGO_INLINE_MUTE, 1) == 1;
    }

    public void setAutoPlayTrailer(int play) {
        setValueApply(KEY_ADVANCE_DETAIL_AUTO_PLAY_TRAILER, play);
    }

    public boolean getAutoPlayTrailer() {
        // No default, so a missing key reads as 0 and trailer autoplay stays off until 1 is
        // stored.
        return getIntValue(KEY_ADVANCE_DETAIL_AUTO_PLAY_TRAILER) == 1;
    }

    public void setBonusWidgetToggle(boolean enabled) {
        setValueApply(KEY_BONUS_WIDGET_TOGGLE, enabled);
    }

    public boolean getBonusWidgetToggle() {
        // Defaults to true, so the widget is on until false is stored.
        return getBooleanValue(KEY_BONUS_WIDGET_TOGGLE, true);
    }

    public void setBonusWidgetLocation(String value) {
        setValueApply(KEY_BONUS_WIDGET_LOCATION, value);
    }

    public String getBonusWidgetLocation() {
        // Returns null when no location was saved.
        return getStringValue(KEY_BONUS_WIDGET_LOCATION, null);
    }

    public void setBonusSignInTimestamp(long value) {
        setValueApply(KEY_BONUS_SIGN_IN_TIMESTAMP, value);
    }

    public long getBonusSignInTimestamp() {
        // 0 means no sign-in time has been saved.
        return getLongValue(KEY_BONUS_SIGN_IN_TIMESTAMP, 0);
    }

    /**
     * 设置赚钱首页提现可领取、赚钱tab显示
     */
    public void setEarningFirstWithDraw(boolean widthDraw) {
        setValueApply(KEY_EARNING_FIRST_WITH_DRAW, widthDraw);
    }


    public boolean getEarningFirstWithDraw() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_EARNING_FIRST_WITH_DRAW, true);
    }

    public void setModeSwitchUrl(String url) {
        setValueApply(KEY_MODE_SWITCH_URL, url);
    }

    public String getModeSwitchUrl() {
        // The three URL getters return "" when nothing was saved.
        return getStringValue(KEY_MODE_SWITCH_URL, "");
    }

    public void setHighSwitchUrl(String highSwitchUrl) {
        setValueApply(KEY_MODE_HIGH_URL, highSwitchUrl);
    }

    public String getKeyModeHighUrl() {
        return getStringValue(KEY_MODE_HIGH_URL, "");
    }

    public void setNormalSwitchUrl(String normalSwitchUrl) {
        setValueApply(KEY_MODE_NORMAL_URL, normalSwitchUrl);
    }

    public String getNormalSwitchUrl() {
        return getStringValue(KEY_MODE_NORMAL_URL, "");
    }


    public void setLastShowTime(long time) {
        setValueApply(KEY_LAST_SHOW_TIME, time);
    }

    public long getLastShowTime() {
        // 0 when nothing was saved; this key is separate from the widget keys built from
        // KEY_WIDGET_LAST_SHOW_TIME_PRE.
        return getLongValue(KEY_LAST_SHOW_TIME);
    }
    /**
     * Takes a boxed Boolean. A null argument fails every instanceof check in setValueApply and is
     * silently dropped.
     */
    public void setListState(Boolean b){
        setValueApply(KEY_TEEN_CLICK,b);
    }
    public boolean getListState(){
        // A missing key reads as false.
        return getBooleanValue(KEY_TEEN_CLICK);
    }


    //设置精选Tab的tip批次
    public long getLastShowTimeChannel() {
        // 0 when no time has been saved.
        return getLongValue(KEY_LAST_SHOW_TIME_CHANNEL);
    }
    public void setLastShowTimeChannel(long t) {
        setValueApply(KEY_LAST_SHOW_TIME_CHANNEL,t);
    }
    //存放青少年模式的频次
    public void setChildFrequency(int frequency){
        setValueApply(FrameworkPreference.KEY_CHILD_MODE_FREQUENCY,frequency);
    }
    public Integer getChildFrequency(){
       // Boxes the int result; a missing key gives 0, never null.
       return getIntValue(FrameworkPreference.KEY_CHILD_MODE_FREQUENCY);
    }

    public void setWidgetLastNetTime(int type, long time) {
        // The key is the prefix plus the type number, so type 3 gives "KEY_LAST_SHOW_TIME_3". Each
        // widget type therefore keeps its own time.
        setValueApply(KEY_WIDGET_LAST_SHOW_TIME_PRE + type, time);
    }

    public long getWidgetLastNetTime(int type) {
        // A type with no saved time reads as 0.
        return getLongValue(KEY_WIDGET_LAST_SHOW_TIME_PRE + type);
    }


    public void setLastModeName(String fileName) {
        setValueApply(KEY_LAST_MODA_NAME,fileName);
    }
    public String getLastModeName(){
        // Returns "" when no name was saved.
        return getStringValue(KEY_LAST_MODA_NAME);
    }
    //青少年返回的模式的deeplink
    public void setChildModeUrl(String url){
        setValueApply(KEY_CHILD_MODE_URL,url);
    }
    public String getChildModeUrl(){
        // Returns "" when no URL was saved.
        return getStringValue(KEY_CHILD_MODE_URL);
    }


    public boolean getPersonalRecommendationAdEnable() {
        // Defaults to true, so an absent entry means enabled.
        return getBooleanValue(KEY_PERSONAL_RECOMMENDATION_AD_ENABLE, true);
    }

    public void setPersonalRecommendationContentEnable(boolean enable) {
        setValueApply(KEY_PERSONAL_RECOMMENDATION_CONTENT_ENABLE, enable);
    }

    public boolean getPersonalRecommendationContentEnable() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_PERSONAL_RECOMMENDATION_CONTENT_ENABLE, true);
    }

    public void setSystemUseChild(boolean s){
        setValueApply(KEY_SYSTEM_USE_CHILDMODE, s);
    }

    public boolean getSystemUseChild() {
        // A missing key reads as false.
        return getBooleanValue(KEY_SYSTEM_USE_CHILDMODE);
    }

    public void updateOriginParam(String origin){
        setValueApply(KEY_OCPX_PARAM_ORIGIN, origin);
    }
   public String getOriginParam(){
        // Returns "" when no origin was saved.
        return  getStringValue(KEY_OCPX_PARAM_ORIGIN,"");
   }

    public void updateOriginParamTime(long time){
        setValueApply(KEY_OCPX_PARAM_ORIGIN_TIME, time);
    }

    public long getOriginParamTime(){
        // 0 when no time was saved.
        return  getLongValue(KEY_OCPX_PARAM_ORIGIN_TIME,0);
    }


    public void setUsingChildMode(boolean b) {
        setValueApply(KEY_USING_CHILD_MODE,b);
    }

    public boolean getUsingChildMode(){
        // Defaults to false.
        return getBooleanValue(KEY_USING_CHILD_MODE,false);
    }

    public void setChildModePWD(String sb){
        setValueApply(KEY_CHILDMODE_PWD,sb);
    }

    public String getChildModePWD(){
       // The string is returned exactly as stored, or "" when none was saved.
       return getStringValue(KEY_CHILDMODE_PWD,"");
    }

    public int getChildModeTimeCost(){
        // Stored as an int, and 0 when nothing was saved.
        return getIntValue(KEY_CHILD_MODE_TIME,0);
    }

    public void setChildModeTimeCost(int i){
        setValueApply(KEY_CHILD_MODE_TIME,i);
    }

    public long getChildModeSaveMoment(){
        // Stored as a long, and 0 when nothing was saved.
        return getLongValue(KEY_CHILD_MODE_SAVE_MOMENT,0);
    }

    public void setChildModeSaveMoment(long t){
        setValueApply(KEY_CHILD_MODE_SAVE_MOMENT,t);
    }

    /**
     * 隐私协议版本管理
     */
    public void setPrivacyVersion(String version){

        setValueApply(KEY_PRIVACY_VERSION,version);
    }

    public String getPrivacyVersion(){
        // Defaults to "0" when no version has been saved.
        return  getStringValue(KEY_PRIVACY_VERSION,"0");
    }

    /**
     * 隐私协议内容
     */
    public void setPrivacyContent(String privacyContent){
        setValueApply(KEY_PRIVACY_CONTENT,privacyContent);
    }


    public String getPrivacyContent(){
        // Returns "" when no content was saved.
        return getStringValue(KEY_PRIVACY_CONTENT);
    }

    public void setPrivacyShowUpdate(boolean isUdpate){

        setValueApply(KEY_PRIVACY_SHOW_UPDATE,isUdpate);
    }

    public boolean isPrivacyShowUpdate(){
        // Defaults to false.
        return getBooleanValue(KEY_PRIVACY_SHOW_UPDATE,false);
    }

    public void setPrivacyShowUpdateMgo(boolean isMgo){
        setValueApply(KEY_PRIVACY_SHOW_UPDATE_TEMP,isMgo);
    }

    public boolean isPrivacyShowUpdateMgo(){
        // Defaults to true, unlike isPrivacyShowUpdate.
        return getBooleanValue(KEY_PRIVACY_SHOW_UPDATE_TEMP,true);
    }

    public void setSoftKeyboardHeight(int height){
        setValueApply(KEY_SOFT_INPUT_HEIGHT,height);
    }

    public int getSoftKeyboardHeight(){
        // 0 when no height has been recorded.
        return getIntValue(KEY_SOFT_INPUT_HEIGHT,0);
    }

    public void setHasShowEntranceBubble(boolean isShow){
        setValueApply(KEY_HAS_SHOW_ENTRANCE_BUBBLE,isShow);
    }

    public boolean getHasShowEntranceBubble(){
        // Defaults to false until setHasShowEntranceBubble(true).
        return getBooleanValue(KEY_HAS_SHOW_ENTRANCE_BUBBLE,false);
    }

    public boolean getHasShowAutoAward(){
        // Defaults to false.
        return getBooleanValue(KEY_HAS_SHOW_AUTO_AWARD,false);
    }

    public void setHasShowAutoAward(boolean isShow){
        setValueApply(KEY_HAS_SHOW_AUTO_AWARD,isShow);
    }

    public int getHasShowClickAward(){
        // Holds a count rather than a flag; a missing key reads as 0.
        return getIntValue(KEY_HAS_SHOW_CLICK_AWARD,0);
    }

    public void addHasShowClickAward(){
        // Read-modify-write without locking: it reads the count, adds one and applies the result,
        // so 2 becomes 3. apply updates the in-memory store at once, so back-to-back calls on one
        // thread each see the previous increment.
        int count = getHasShowClickAward()+1;
        setValueApply(KEY_HAS_SHOW_CLICK_AWARD,count);
    }

    public int getRefExitAppShowCount(String refExitApp){
        // The caller's string is the whole key, so it shares the key space with every constant key
        // here.
        return getIntValue(refExitApp,0);
    }

    public void setRefExitAppShowCount(String refExitApp, int count){
        // Writes the count under the caller's key; any existing value under the same name is
        // replaced.
        setValueApply(refExitApp,count);
    }

    /**
     * 开屏图开关
     */
    public boolean getSplashToggle() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_SPLASH_TOGGLE, true);
    }

    public void setSplashToggle(boolean show) {
        setValueApply(KEY_SPLASH_TOGGLE, show);
    }

    /**
     * H5页面测试功能开关
     */
    public boolean getAuthorH5PageTestSwitch() {
        // Defaults to false.
        return getBooleanValue(KEY_AUTHOR_H5_PAGE_TEST, false);
    }

    public void setAuthorH5PageTestSwitch(boolean show) {
        setValueApply(KEY_AUTHOR_H5_PAGE_TEST, show);
    }

    /**
     * 广播接收器重复注册，服务重复回收监控
     */
    public boolean getBroadcastServiceLeakMonitorToggle() {
        // Defaults to false.
        return getBooleanValue(KEY_BROADCAST_SERVICE_LEAK_MONITOR, false);
    }

    public void setBroadcastServiceLeakMonitorToggle(boolean show) {
        setValueApply(KEY_BROADCAST_SERVICE_LEAK_MONITOR, show);
    }


    public boolean isTppFirstUse() {
        // Defaults to true until setIsTppFirstUse(false).
        return getBooleanValue(KEY_TPP_FIRST_USE, true);
    }

    public void setIsTppFirstUse(boolean value) {
        setValueApply(KEY_TPP_FIRST_USE, value);
    }

    public int getTppPreferResolution(int def) {
        // The caller chooses the default, which is returned when nothing was saved.
        return getIntValue(KEY_TPP_PREFER_RESOLUTION, def);
    }

    public void setTppPreferResolution(int resolution) {
        setValueApply(KEY_TPP_PREFER_RESOLUTION, resolution);
    }

    public void setTppShortcut(String shortcut) {
        setValueApply(KEY_TPP_SHORTCUT, shortcut);
    }

    public String getTppShortcut() {
        // Returns "" when nothing was saved.
        return getStringValue(KEY_TPP_SHORTCUT);
    }

    public void saveChildAgeConf(int conf){
        setValueApply(FrameworkPreference.KEY_KID_AGE_CONF,conf);

    }

    public int getChildAgeConf(){
        // Defaults to -1, so an unset age config can be told apart from a stored 0.
        return getIntValue(FrameworkPreference.KEY_KID_AGE_CONF,-1);
    }

    public void setKidBottomTab(int kidBottomTab){
        setValueApply(FrameworkPreference.KEY_BOTTOM_TAB,kidBottomTab);
    }

    public int getKidBottomTab(){
        // Defaults to -1 when no tab was saved.
        return getIntValue(FrameworkPreference.KEY_BOTTOM_TAB,-1);
    }

    public void setDailyGiftFreq(int freq) {
        setValueApply(KEY_DAILY_GIFT_FREQ, freq);
    }

    public int getDailyGiftFreq() {
        // 0 when nothing was saved.
        return getIntValue(KEY_DAILY_GIFT_FREQ, 0);
    }
    public void setKeyDailyGiftLastShow(long freq) {
        setValueApply(KEY_DAILY_GIFT_LAST_SHOW, freq);
    }

    public int getKeyDailyGiftLastShow() {
        // Written as a long but narrowed to int here, keeping only the low 32 bits; a stored
        // 4294967297 reads back as 1.
        return (int) getLongValue(KEY_DAILY_GIFT_LAST_SHOW, 0L);
    }


    //存放气泡上次弹出的时间，根据传入的String进行存取
    public void setLastShowBubble(String t, long l) {
        // The caller's string is the key, so a name equal to one of the constant keys overwrites
        // that value.
        setValueApply(t,l);
    }

    public long getLastShowBubble(String t) {
        // A missing key reads as 0.
        return getLongValue(t);
    }


    public void setCurrentVisitingChannel(String id) {
        // Memory only and scoped to the current app type, so the channel is forgotten after init()
        // or a restart.
        setMemoryValue(KEY_CURRENT_VISITING_CHANNEL,id);

    }

    public String getCurrentVisitingChannel() {

        // Returns "" when nothing was set for the current app type.
        return  getMemoryStringValue(KEY_CURRENT_VISITING_CHANNEL);
    }


    public void setBonusNewcomerToast(boolean isToasted) {
        setValueApply(KEY_BONUS_NEWCOMER_TOAST, isToasted);
    }

    public boolean isBonusNewcomerToast() {
        // Defaults to false.
        return getBooleanValue(KEY_BONUS_NEWCOMER_TOAST, false);
    }

    public void setBonusToast(int type, boolean isToasted) {
        // The key is the prefix plus the type, so type 1 gives "tpp_bonus_toast_1" and each type
        // keeps its own flag.
        setValueApply(KEY_BONUS_TOAST_PREFIX + type, isToasted);
    }

    public boolean isBonusToast(int type) {
        // A type never toasted reads as false.
        return getBooleanValue(KEY_BONUS_TOAST_PREFIX + type, false);
    }

    public void setBonusBubbleIdle(int idle) {
        setValueApply(KEY_BONUS_BUBBLE_IDLE, idle);
    }

    public int getBonusBubbleIdle() {
        // A missing key reads as 0.
        return getIntValue(KEY_BONUS_BUBBLE_IDLE);
    }

    public void setShortVideoDetailOperatorCardShown(boolean shown){
        // Encodes the flag as "shown" or "" in memory only. An absent key also reads as "", so
        // false and never-set look the same to the getter.
        setMemoryValue(KEY_SHORT_VIDEO_DETAIL_OPERATOR_CARD_SHOWN, shown? "shown":"");
    }


    public boolean getShortVideoDetailOperatorCardShown(){
        // Compares against the literal "shown"; any other content, including null, gives false.
        return "shown".equals(getMemoryStringValue(KEY_SHORT_VIDEO_DETAIL_OPERATOR_CARD_SHOWN));
    }
    public boolean isTppFirstUseInRotate() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_TPP_FIRST_USE_IN_ROTATE, true);
    }

    public void setIsTppFirstUseInRotate(boolean value) {
        setValueApply(KEY_TPP_FIRST_USE_IN_ROTATE, value);
    }

    public void saveNeedShowWidgetCta(boolean needShowCta) {
        setValueApply(KEY_WIDGET_CTA, needShowCta);
    }

    public boolean isNeedShowWidgetCta() {
        // Defaults to true, so the CTA is needed until false is saved.
        return getBooleanValue(KEY_WIDGET_CTA, true);
    }

    public int getNewVideoFlowPreferResolution(int def) {
        // The caller chooses the default.
        return getIntValue(KEY_NEW_VIDEO_FLOW_PREFER_RESOLUTION, def);
    }

    public void setNewVideoFlowPreferResolution(int resolution) {
        setValueApply(KEY_NEW_VIDEO_FLOW_PREFER_RESOLUTION, resolution);
    }

    /**
     * 长视频评论flag开关来显示评论
     */
    public void setLongCommentFlag(int open){
        setValueApply(KEY_LONG_COMMENT_FLAG,open);
    }
    public boolean hideLongCommentFlag(){
        // Defaults to 1, meaning shown: only an explicit 0 hides. Any other stored number, such as
        // 2, keeps comments visible. The short and small variants below follow the same rule.
        int open= getIntValue(KEY_LONG_COMMENT_FLAG,1);
        return open==0;
    }

    /**
     * 短视频评论flag
     */
    public void setShortCommentFlag(int open){
        setValueApply(KEY_SHORT_COMMENT_FLAG,open);
    }
    public boolean hideShortCommentFlag(){
        // Only a stored 0 hides short-video comments.
        int open= getIntValue(KEY_SHORT_COMMENT_FLAG,1);
        return open==0;
    }

    /**
     * 微短视频评论flag
     */
    public void setSmallCommentFlag(int open){
        setValueApply(KEY_SMALL_COMMENT_FLAG,open);
    }
    public boolean hideSmallCommentFlag(){
        // Only a stored 0 hides small-video comments.
        int open= getIntValue(KEY_SMALL_COMMENT_FLAG,1);
        return open==0;
    }

    public int getWebviewWhitelistSwitch() {
        // 0 when nothing was saved.
        return getIntValue(KEY_WEBVIEW_WHITELIST_SWITCH, 0);
    }

    public void setWebviewWhitelistSwitch(int webviewWhitelistSwitch) {
        setValueApply(KEY_WEBVIEW_WHITELIST_SWITCH, webviewWhitelistSwitch);
    }

    /**
     * 设置广告定时刷新时间间隔
     * @param seconds 秒数
     * @see #getPeriodAdRefreshInterval
     * @see #setKeyPeriodAdRefreshTimesLimit
     */
    public void setPeriodAdRefreshInterval(int seconds) {
        setValueApply(KEY_PERIOD_AD_REFRESH_INTERVAL, seconds);
    }

    /**
     * 获得广告定时刷新时间间隔，单位为秒
     * @return 时间间隔，单位为秒，默认为3分钟（180秒）
     * @see #setPeriodAdRefreshInterval
     * @see #getPeriodAdRefreshTimesLimit
     */
    public int getPeriodAdRefreshInterval() {
        return getIntValue(KEY_PERIOD_AD_REFRESH_INTERVAL, 180);
    }



    /**
     * 设置广告定时刷新次数
     * @param timesLimit 刷新次数
     * @see #getPeriodAdRefreshTimesLimit
     * @see #setPeriodAdRefreshInterval
     */
    public void setKeyPeriodAdRefreshTimesLimit(int timesLimit) {
        // Clamps the limit to at least 1: 5 stays 5, while 0 and -3 both become 1. The stored
        // limit is therefore never below 1.
        timesLimit = timesLimit > 1 ? timesLimit : 1;
        setValueApply(KEY_PERIOD_AD_REFRESH_TIMES_LIMIT, timesLimit);
    }

    /**
     * 获得广告定时刷新次数
     * @return 默认最少刷新一次，不会为负值
     * @see #setKeyPeriodAdRefreshTimesLimit
     * @see #getPeriodAdRefreshInterval
     */
    public int getPeriodAdRefreshTimesLimit() {
        return getIntValue(KEY_PERIOD_AD_REFRESH_TIMES_LIMIT, 1);
    }
    public void setUseFlex(boolean isFlex){
        // Stored as a boolean; useFlexAd defaults to false.
        setValueApply(KEY_USE_FLEXIBLE_AD, isFlex);
    }
    public boolean useFlexAd(){
       return getBooleanValue(KEY_USE_FLEXIBLE_AD, false);
    }
    public void setHasChecked() {
        // One-way: only true is ever stored by this class.
        setValueApply(KEY_HAS_CHECK_NEW_USER, true);
    }
    public boolean getHasCheckedUser() {
        return getBooleanValue(KEY_HAS_CHECK_NEW_USER, false);
    }

    /**
     * 点击icon，是否是新用户
     */
    public final void saveUserFlag(boolean isNewUser) {
        // final, so subclasses cannot change how the flag is stored.
        setValueApply(KEY_NEW_USER_FLAG,isNewUser);
    }
    public boolean getUserFlag(){
        // Defaults to false.
        return getBooleanValue(KEY_NEW_USER_FLAG,false);
    }

    /**
     * 记录新用户什么时候点击icon
     */
    public void saveUserFirstTime(long time) {
        setValueApply(KEY_NEW_USER_TIME,time);
    }

    public long getUserFirstTime(){
        // 0 means no first time has been saved.
        return getLongValue(KEY_NEW_USER_TIME,0);
    }

    public int getWidgetReminderLimit() {
        // Each widget-reminder getter supplies its own default when nothing is stored: limit 15,
        // type 2, interval 0, hour 1200, pop countdown 5 and request interval 30.
        return getIntValue(KEY_WIDGET_REMINDER_LIMIT, 15);
    }

    public void setWidgetReminderLimit(int limit) {
        setValueApply(KEY_WIDGET_REMINDER_LIMIT, limit);
    }

    public int getWidgetReminderType() {
        return getIntValue(KEY_WIDGET_REMINDER_TYPE, 2);
    }

    public void setWidgetReminderType(int type) {
        setValueApply(KEY_WIDGET_REMINDER_TYPE, type);
    }

    public int getWidgetReminderInterval() {
        return getIntValue(KEY_WIDGET_REMINDER_INTERVAL, 0);
    }

    public void setWidgetReminderInterval(int interval) {
        setValueApply(KEY_WIDGET_REMINDER_INTERVAL, interval);
    }

    /**
     *
     * @param hour 分钟，负值不保存
     */
    public void setWidgetReminderHour(int hour) {
        // Negative values are dropped, leaving the previous value or the 1200 default in place; 0
        // is accepted.
        if(hour>=0){
            setValueApply(KEY_WIDGET_REMINDER_HOUR, hour);
        }
    }

    public int getWidgetReminderHour() {
        return getIntValue(KEY_WIDGET_REMINDER_HOUR, 1200);
    }

    public void setWidgetReminderPopCountDown(int pops) {
        setValueApply(KEY_WIDGET_REMINDER_POP_COUNTDOWN, pops);
    }

    public int getWidgetReminderPopCountDown() {
        return getIntValue(KEY_WIDGET_REMINDER_POP_COUNTDOWN, 5);
    }
    /**存储widget 请求更新后台数据的时间间隔
     * */
    public int getWidgetReqInterval(){
        return getIntValue(KEY_WIDGET_REQ_INTERVAL, 30);
    }
    public void setWidgetReqInterval(int interval){
        setValueApply(KEY_WIDGET_REQ_INTERVAL, interval);
    }

    public void setOtParamIsFirstDay(String value) {
        // Write-once: the write happens only while the stored value is null or empty. Writing ""
        // leaves the slot open, while any later value is ignored once something non-empty is
        // stored.
        String stringValue = getStringValue(KEY_OT_PARAM_IS_FIRST_DAY, "");
        if (TextUtils.isEmpty(stringValue)){
            setValueApply(KEY_OT_PARAM_IS_FIRST_DAY, value);
        }
    }

    public String getOtParamIsFirstDay() {
        // Returns "" until the first value is stored.
        return getStringValue(KEY_OT_PARAM_IS_FIRST_DAY);
    }

    public void setOtParamTodayFirstAppLaunchWay(String value) {
        // Overwritten on every call, unlike the first-day value.
        setValueApply(KEY_OT_PARAM_TODAY_FIRST_APP_LAUNCH_WAY, value);
    }

    public String getOtParamTodayFirstAppLaunchWay() {
        return getStringValue(KEY_OT_PARAM_TODAY_FIRST_APP_LAUNCH_WAY);
    }

    public void setOtSameDay(String lastOpenDay) {
        // Goes to the "mi_video" shared store, and is silently dropped while that store is not
        // cached.
        setSharedValue(KEY_OT_SAME_DAY, lastOpenDay);
    }

    public String getOtSameDay() {
        return getSharedString(KEY_OT_SAME_DAY, "");
    }

    public void setPlayletBackDialogIsSameDay(String type, String date) {
        // The key is the prefix plus type, stored in the "mi_video" shared store.
        setSharedValue(KEY_PLAYLET_BACK_DIALOG_IS_SAME_DAY + type, date);
    }

    public String getPlayletBackDialogIsSameDay(String type) {
        // Returns "" when the shared store is not cached or no date was saved for this type.
        return getSharedString(KEY_PLAYLET_BACK_DIALOG_IS_SAME_DAY+type, "");
    }

    public void setOtParamEnterIndex(int index) {
        // Stored in the "mi_video" shared store; the getter returns 0 when it is absent.
        setSharedValue(KEY_OT_PARAM_ENTER_INDEX , index);
    }

    public int getOtParamEnterIndex() {
        return getSharedInt(KEY_OT_PARAM_ENTER_INDEX, 0);
    }


    public void setTabHasSmallVideo(boolean value) {
        setValueApply(KEY_HAS_SMALL_VIDEO_TAB, value);
    }

    public boolean isTabHasSmallVideo() {
        // Defaults to false.
        return getBooleanValue(KEY_HAS_SMALL_VIDEO_TAB, false);
    }


    public void setKeyPlayletClearScreen(boolean value) {
        setValueApply(KEY_PLAYLET_CLEAR_SCREEN, value);
    }

    public boolean isPlayletClearScreen() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_PLAYLET_CLEAR_SCREEN, true);
    }


    public void setUserFirstStartApp(boolean value) {
        setValueApply(KEY_FIRST_START_APP, value);
    }

    public boolean isFirstStartApp() {
        // Defaults to false, so the first start is only reported after setUserFirstStartApp(true).
        return getBooleanValue(KEY_FIRST_START_APP, false);
    }

    public void setGrayed(boolean isGrayed) {
        setValueApply(KEY_SET_GRAYED, isGrayed);
    }

    public boolean isNeedGrayed() {
        // Defaults to false.
        return getBooleanValue(KEY_SET_GRAYED, false);
    }

    public void setPriceTagPageDisableStrategy(boolean disable) {
        setValueApply(KEY_PRICE_TAG_PAGE_DISABLE_STRATEGY, disable);
    }

    public boolean getPriceTagPageDisableStrategy() {
        // A missing key reads as false.
        return getBooleanValue(KEY_PRICE_TAG_PAGE_DISABLE_STRATEGY);
    }

    public void setDeviceInfo(String deviceInfo) {
        setValueApply(KEY_DEVICE_INFO, deviceInfo);
    }

    public String getDeviceInfo() {
        // Returns "" when nothing was saved.
        return getStringValue(KEY_DEVICE_INFO);
    }

    public void setPlayingOrientation(int playingOrientation) {
        // Saved under the price-tag page orientation key; a missing value reads as 0.
        setValueApply(KEY_PRICE_TAG_PAGE_ORIENTATION, playingOrientation);
    }

    public int getPlayingOrientation() {
        return getIntValue(KEY_PRICE_TAG_PAGE_ORIENTATION);
    }

    public void setPermitPriceTagPage(boolean disable) {
        // Stored as given; the getter reads a missing value as true.
        setValueApply(KEY_PERMIT_PRICE_TAG_PAGE, disable);
    }

    public boolean isPermitPriceTagPage() {
        return getBooleanValue(KEY_PERMIT_PRICE_TAG_PAGE, true);
    }

    public void setPriceTagPageInterval(int interval) {
        setValueApply(KEY_PRICE_TAG_INTERVAL, interval);
    }

    public int getPriceTagPageInterval() {
        // A missing interval reads as 0.
        return getIntValue(KEY_PRICE_TAG_INTERVAL);
    }

    public void setAddShortcutForBoot(boolean isAdd, String apkName) {
        // The key is the prefix, "_", then apkName, so "foo" gives
        // "key_add_shortcut_for_boot_foo".
        setValueApply(KEY_ADD_SHORTCUT_FOR_BOOT + "_" + apkName, isAdd);
    }

    public boolean getIsAddShortcutForBoot(String apkName) {
        // Defaults to false for an apk never recorded.
        return getBooleanValue(KEY_ADD_SHORTCUT_FOR_BOOT + "_" + apkName, false);
    }

    /**
     * This uses its own key, separate from the one setAddShortcutForBoot uses for the same apk name.
     */
    public void setAddShortcutVersion(String apkName , int version) {
        setValueApply(KEY_ADD_SHORTCUT_FOR_BOOT + "_version_" + apkName, version);
    }

    public int getAddShortcutVersion(String apkName) {
        // For "foo" the key is "key_add_shortcut_for_boot_version_foo"; an apk never recorded
        // reads as 0.
        return getIntValue(KEY_ADD_SHORTCUT_FOR_BOOT + "_version_" + apkName, 0);
    }

    public void setCtaRefreshSkeletonState(boolean isAdd) {
        setValueApply(KEY_CTA_REFRESH_SKELETON, isAdd);
    }

    public boolean getIsShowSkeleton() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_CTA_REFRESH_SKELETON, true);
    }

    public void setShowCtaForShortcut(boolean isShow) {
        setValueApply(KEY_SHOW_CTA_FOR_SHORTCUT, isShow);
    }

    public boolean isShowCtaForShortcut() {
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_SHOW_CTA_FOR_SHORTCUT, true);
    }

    public int getCtaShowCount() {
        // Goes through getInstance() rather than this; a missing count reads as 0.
        return getInstance().getIntValue(KEY_CTA_SHOW_COUNT, 0);
    }

    /**
     * cta显示次数
     *
     * @param ctaShowCount cta的显示次数
     */
    public void setCtaShowCount(int ctaShowCount) {
        setValueApply(FrameworkPreference.KEY_CTA_SHOW_COUNT, ctaShowCount);
    }

    public void setVersionUpdateGuide(String update){
        setValueApply(KEY_VERSION_UPDATE_GUIDE,update);
    }

    public String getVersionUpdateGuide(){
        // Returns null, not "", when nothing was saved.
        return   getInstance().getStringValue(KEY_VERSION_UPDATE_GUIDE,null);
    }

    public void setVersionUpdateGuideJson(String json){
        setValueApply(KEY_VERSION_UPDATE_GUIDE_JSON, json);
    }

    public String getVersionUpdateGuideJson() {
        // Returns "" when no JSON was saved.
        return getInstance().getStringValue(KEY_VERSION_UPDATE_GUIDE_JSON, "");
    }



    public void setShowPriceTagPagePrepare(boolean isPrepare) {
        setValueApply(KEY_PRICE_TAG_PAGE_PREPARE, isPrepare);
    }

    public boolean getShowPriceTagPagePrepare() {
        // A missing key reads as false.
        return getBooleanValue(KEY_PRICE_TAG_PAGE_PREPARE);
    }

    public void setCreateLianYunShortcutFlag(){
       // One-way: stores true only; the getter defaults to false.
       setValueApply(KEY_CREATE_LIAN_YUN_SHORTCUT, true);
    }
    public boolean getCreateLianYunShortcutFlag(){
       return getBooleanValue(KEY_CREATE_LIAN_YUN_SHORTCUT, false);
    }

    public void setShowLianYunBackDialogFlag(){
        // One-way, like the lian-yun shortcut flag above.
        setValueApply(KEY_SHOW_LIAN_YUN_SHORTCUT_BACK_DIALOG, true);
    }

    public boolean getShowLianYunBackDialogFlag(){
        return getBooleanValue(KEY_SHOW_LIAN_YUN_SHORTCUT_BACK_DIALOG, false);
    }

    /**
     * iqy banner count
     */
    public void setIQYBannerCount(int count) {
        setValueApply(KEY_IQY_BANNER_COUNT, count);
    }

    public int getIQYBannerCount() {
        // Defaults to 3 when no count has been saved.
        return getIntValue(KEY_IQY_BANNER_COUNT, 3);
    }
    public void setPlayPullPriceTagPage(int isPull){
        setValueApply(KEY_PLAY_PULL_PRICE_PAGE,isPull);
    }

    public int getPlayPullPriceTagPage(){
        // Defaults to 1 when nothing was saved.
        return getIntValue(KEY_PLAY_PULL_PRICE_PAGE,1);
    }

    public void setVipUnLogin(String pcode, boolean vip){
        // pcode itself is the key, with no prefix. An empty or null pcode is ignored, so nothing
        // is stored.
        if(TextUtils.isEmpty(pcode)){
            return;
        }
        setValueApply(pcode, vip);
    }
    public boolean isVipUnLogin(String pcode){
        // An empty pcode gives false without touching the store; otherwise a missing key also
        // reads as false.
        if(TextUtils.isEmpty(pcode)){
            return false;
        }
        return getBooleanValue(pcode);
    }

    public void setAutoShowPriceTagCount( int count){
        // Stored with apply; this class has no reader for the count.
        setValueApply(KEY_AUTO_SHOW_PRICE_TAG_COUNT, count);
    }

    public void setAutoShowPriceTagTime( long time){
        setValueApply(KEY_AUTO_SHOW_PRICE_TAG_TIME, time);
    }

    public long getAutoShowPriceTagTime( ){
        // 0 when no time was saved.
        return getLongValue(KEY_AUTO_SHOW_PRICE_TAG_TIME, 0);
    }

    public void setNewMiGuUnionId(String unionId) {
        // Goes to the "mi_video" shared store, and is silently dropped while that store is not
        // cached.
        setSharedValue(KEY_NEW_MIGU_UNION_ID, unionId);
    }

    public String  getNewMiGuUnionId() {
        // Returns null when the shared store is absent or no id was saved.
        return getSharedString(KEY_NEW_MIGU_UNION_ID, null);
    }

    public void setNewMiGuOpenId(String openId) {
        setSharedValue(KEY_NEW_MIGU_OPEN_ID, openId);
    }

    public String  getNewMiGuOpenId() {
        // Returns null in the same two cases as the union id.
        return getSharedString(KEY_NEW_MIGU_OPEN_ID, null);
    }
    public void setAccountBind(boolean enableBind) {
        // Shared-store flag; the getter defaults to true.
        setSharedValue(KEY_ACCOUNT_BIND, enableBind);
    }

    public boolean  getAccountBind() {
        // Defaults to true, both with no shared store and with a missing key.
        return getSharedBoolean(KEY_ACCOUNT_BIND, true);
    }

    public void setAccountUnbind(boolean enableUnbind) {
        setSharedValue(KEY_ACCOUNT_UNBIND, enableUnbind);
    }

    public boolean getAccountUnbind() {
        // Defaults to true, like getAccountBind.
        return getSharedBoolean(KEY_ACCOUNT_UNBIND, true);
    }

    /**
     * Car cta statistics switch status. 是否开启车联网Cta统计
     */
    public void setCarCtaStatisticsStatus(boolean status) {
        setValueApply(FrameworkPreference.KEY_CAR_CTA_STATISTICS_STATUS,status);
    }

    public boolean getCarCtaStatisticsStatus() {
        // A missing key reads as false.
        return getBooleanValue(FrameworkPreference.KEY_CAR_CTA_STATISTICS_STATUS);
    }

    /**
     * It's a playback calendar enable notification config.
     */
    public void setCalenderRemindConfig(String config){
        setValueApply(PLAYBACK_CALENDAR_REMIND_CONFIG, config);
    }

    /**
     * 获取首页日历预约待命配置
     */
    public String getCalenderRemindConfig(){
        // Returns "" when no config was saved.
        return getStringValue(PLAYBACK_CALENDAR_REMIND_CONFIG);
    }

    public void setUpdateDialogLastShowTime( long time){
        setValueApply(KEY_UPDATE_DIALOG_LAST_SHOW_TIME, time);
    }

    public long getUpdateDialogLastShowTime( ){
        // A missing time reads as 0.
        return getLongValue(KEY_UPDATE_DIALOG_LAST_SHOW_TIME);
    }

    /**
     * 判断是否 是从 启动图 和 模式切换页来的,主要用于统计
     */
    public void isFromUiLayerImageOrChildMode(boolean root){
        // Writes root to the store; getFromUiLayerImageOrChildMode reads it back, defaulting to
        // false.
        setValueApply(KEY_FROM_UI_LAYER_IMAGE_OR_CHILDMODE, root);
    }

    /**
     * 判断是否 是从 启动图 和 模式切换页来的,主要用于统计
     */
    public boolean getFromUiLayerImageOrChildMode(){
        return getBooleanValue(KEY_FROM_UI_LAYER_IMAGE_OR_CHILDMODE,false);
    }

    public void setIconUninstallToBackground(boolean isBackground){
        setValueApply(KEY_ICON_UNINSTALL_TO_BACKGROUND,isBackground);
    }

    public boolean getIconUninstallToBackground(){
        // Defaults to true until false is stored.
        return getBooleanValue(KEY_ICON_UNINSTALL_TO_BACKGROUND,true);
    }

    public void setAccountName(String name) {
        // Shared-store value; it is silently dropped while no "mi_video" store is cached.
        setSharedValue(KEY_ACCOUT_NAME, name);
    }

    public String getAccountName() {
        // Returns null when the shared store is absent or no name was saved.
        return getSharedString(KEY_ACCOUT_NAME, null);
    }

    public void setAccountSaveTime(long savetime) {
        setSharedValue(KEY_ACCOUT_SAVE_TIME, savetime);
    }

    public long getAccountSaveTime() {
        // 0L when the shared store is absent or no time was saved.
        return getSharedLong(KEY_ACCOUT_SAVE_TIME, 0L);
    }

    public boolean getTaskCenterStart() {
        // Defaults to false; setTaskCenterStart only ever stores true.
        return getBooleanValue(KEY_TASK_CENTER_START, false);
    }

    public void setTaskCenterStart() {
        setValueApply(KEY_TASK_CENTER_START, true);
    }

}
