/*
 * Gathers the intent action names, category names, extra keys, extra values, flag bits and status
 * codes that components share, and builds one ready-made intent. Every field is a public static
 * final primitive or String set from a literal, so each is a compile-time constant that the Java
 * compiler copies into any class that reads it; a changed value reaches a caller only after that
 * caller is recompiled. The class holds no state and cannot be created from outside, and its one
 * method returns a fresh Intent on each call.
 */
package miuix.android.content;

import android.content.Intent;

/**
 * Extends SystemIntent, so its accessible static members can also be named through this class; a
 * field declared here with the same name as a static field of SystemIntent hides that field for
 * code that writes MiuiIntent.NAME.
 */
public class MiuiIntent extends SystemIntent {
    /**
     * Action strings are matched against an intent filter by exact, case-sensitive equality, so a
     * sender and a receiver must both use the same constant; the fields are sorted by name, which
     * says nothing about how their values relate.
     */
    public static final String ACTION_ACCESS_CONTROL_CHANGED = "android.intent.action.ACCESS_CONTROL_CHANGED";
    public static final String ACTION_ACTIVATE_PHONE = "android.intent.action.XIAOMI_ACTIVATE_PHONE";
    public static final String ACTION_ACTIVATE_STATUS_CHANGED = "com.xiaomi.action.ACTIVATE_STATUS_CHANGED";
    public static final String ACTION_ADD_FIREWALL = "miui.intent.action.ADD_FIREWALL";
    public static final String ACTION_ANTISPAM_SETTINGS = "com.miui.antispam.action.ANTISPAM_SETTINGS";
    public static final String ACTION_ANTIVIRUS = "miui.intent.action.ANTI_VIRUS";
    public static final String ACTION_ANTIVIRUS_SETTINGS = "com.miui.securitycenter.action.ANTIVIRUS_SETTINGS";
    public static final String ACTION_APPLICATION_MESSAGE_QUERY = "android.intent.action.APPLICATION_MESSAGE_QUERY";
    public static final String ACTION_APPLICATION_MESSAGE_UPDATE = "android.intent.action.APPLICATION_MESSAGE_UPDATE";
    public static final String ACTION_APP_LOCK_CLEAR_STATE = "miui.intent.action.APP_LOCK_CLEAR_STATE";
    public static final String ACTION_APP_SETTINGS_INTENT = "miui.intent.action.APP_SETTINGS";
    public static final String ACTION_APP_SETTINGS_SHORTCUT = "miui.intent.action.APP_SETTINGS_SHORTCUT";
    public static final String ACTION_APP_UPDATE_CHECKED = "com.xiaomi.market.action.APP_UPDATE_CHECKED";
    public static final String ACTION_ASSIST = "android.intent.action.ASSIST";
    public static final String ACTION_BACKUP_PROXY = "miui.intent.action.BACKUP_PROXY";
    public static final String ACTION_BACKUP_PROXY_SERVICE = "miui.intent.action.BACKUP_PROXY_SERVICE";
    public static final String ACTION_BLUETOOTH_HANDSFREE_BATTERY_CHANGED = "android.intent.action.BLUETOOTH_HANDSFREE_BATTERY_CHANGED";
    /**
     * Inbound and outbound transfers each have a START and an END action; a receiver that must see
     * a whole transfer has to register for both strings of the pair, because neither filter entry
     * matches the other.
     */
    public static final String ACTION_BLUETOOTH_OPP_INBOUND_END = "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_END";
    public static final String ACTION_BLUETOOTH_OPP_INBOUND_START = "com.android.bluetooth.opp.BLUETOOTH_OPP_INBOUND_START";
    public static final String ACTION_BLUETOOTH_OPP_OUTBOUND_END = "com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_END";
    public static final String ACTION_BLUETOOTH_OPP_OUTBOUND_START = "com.android.bluetooth.opp.BLUETOOTH_OPP_OUTBOUND_START";
    /**
     * The dual variant is a separate whole string, not an extension of ACTION_CACHE_OPENWIFI, so a
     * receiver registered for one of them does not get the other.
     */
    public static final String ACTION_CACHE_DUAL_WIFI_OPENWIFI = "miui.intent.DUAL_WIFI.CACHE_OPENWIFI";
    public static final String ACTION_CACHE_OPENWIFI = "miui.intent.CACHE_OPENWIFI";
    public static final String ACTION_CALL_FIREWALL = "miui.intent.action.CALL_FIREWALL";
    public static final String ACTION_CAPTURE_PARTIAL_SCREENSHOT = "android.intent.action.CAPTURE_PARTIAL_SCREENSHOT";
    public static final String ACTION_CAPTURE_SCREENSHOT = "android.intent.action.CAPTURE_SCREENSHOT";
    public static final String ACTION_CHANGE_AUTO_DISABLE_BTN_STATUS = "miui.intent.action.CHANGE_AUTO_DISABLE_BTN_STATUS";
    public static final String ACTION_CHANGE_POWER_SAVE_MODE = "miui.intent.action.CHANGE_POWER_SAVE_MODE";
    public static final String ACTION_CHECK_ACCESS_CONTROL = "miui.intent.action.CHECK_ACCESS_CONTROL";
    public static final String ACTION_CHECK_ACCESS_CONTROL_PAD = "android.app.action.CHECK_ACCESS_CONTROL_PAD";
    public static final String ACTION_CHECK_ALLOW_START_ACTIVITY = "android.app.action.CHECK_ALLOW_START_ACTIVITY";
    public static final String ACTION_CHECK_ALLOW_START_ACTIVITY_PAD = "android.app.action.CHECK_ALLOW_START_ACTIVITY_PAD";
    public static final String ACTION_CLOUD_RESTORE = "android.intent.action.CLOUD_RESTORE";
    public static final String ACTION_CONFIRM_ACCESS_CONTROL = "android.app.action.CONFIRM_ACCESS_CONTROL";
    public static final String ACTION_CONNECTIVITY_CHANGED = "miui.intent.action.CONNECTIVITY_CHANGED";
    public static final String ACTION_CONNECTOR_HEALTH_TRIGGER = "miui.intent.action.ACTION_CONNECTOR_HEALTH_TRIGGER";
    public static final String ACTION_CREATE_QUICK_CLEANUP_SHORTCUT = "miui.intent.action.CREATE_QUICK_CLEANUP_SHORTCUT";
    public static final String ACTION_CROP_SET_LOCKSCREEN_WALLPAPER = "android.intent.action.CROP_SET_LOCKSCREEN_WALLPAPER";
    public static final String ACTION_CROP_SET_WALLPAPER = "android.intent.action.CROP_SET_WALLPAPER";
    /**
     * This value and ACTION_DISABLE_BLUETOOTH_UNLOCK differ only by a trailing suffix, yet filters
     * compare whole strings, so registering for this one does not deliver the other.
     */
    public static final String ACTION_DEVICE_FOR_UNLOCK_KEYGUARD = "com.miui.keyguard.bluetoothdeviceunlock";
    public static final String ACTION_DEVICE_PROVISIONED = "miui.intent.action.ACTION_DEVICE_PROVISIONED";
    public static final String ACTION_DIRAC_SETTINGS = "miui.intent.action.DIRAC_SETTINGS";
    public static final String ACTION_DISABLE_BLUETOOTH_UNLOCK = "com.miui.keyguard.bluetoothdeviceunlock.disable";
    public static final String ACTION_DISABLE_FIND_DEVICE = "com.xiaomi.action.DISABLE_FIND_DEVICE";
    public static final String ACTION_DOLBY_SETTINGS = "miui.intent.action.DOLBY_SETTINGS";
    public static final String ACTION_ENABLE_FIND_DEVICE = "com.xiaomi.action.ENABLE_FIND_DEVICE";
    public static final String ACTION_ENABLE_FIND_DEVICE_COMPLETED = "com.xiaomi.action.ENABLE_FIND_DEVICE_COMPLETED";
    public static final String ACTION_EXPERIMENTAL_VALIDATE = "miui.intent.action.EXPERIMENTAL_VALIDATE";
    public static final String ACTION_FIND_DEVICE_STATUS_CHANGED = "com.xiaomi.action.FIND_DEVICE_STATUS_CHANGED";
    public static final String ACTION_FINISH_BOOTING = "miui.intent.action.FINISH_BOOTING";
    public static final String ACTION_FIREWALL_UPDATED = "miui.intent.action.FIREWALL_UPDATED";
    public static final String ACTION_FORCE_SELECT_WIFI = "miui.intent.action.FORCE_SELECT_WIFI";
    public static final String ACTION_GAMEBOOSTER_ACCESS = "com.miui.gamebooster.action.ACCESS_WINDOWCALLACTIVITY";
    public static final String ACTION_GARBAGE_CLEANUP = "miui.intent.action.GARBAGE_CLEANUP";
    public static final String ACTION_GARBAGE_CLEANUP_SERVICE = "miui.intent.action.GARBAGE_CLEANUP_SERVICE";
    public static final String ACTION_GARBAGE_CLEANUP_SETTINGS = "com.miui.securitycenter.action.GARBAGE_CLEANUP_SETTINGS";
    public static final String ACTION_GARBAGE_DEEPCLEAN = "miui.intent.action.GARBAGE_DEEPCLEAN";
    public static final String ACTION_HVDCP_TYPE = "miui.intent.action.ACTION_HVDCP_TYPE";
    public static final String ACTION_ICON_PANEL = "miui.intent.action.ICON_PANEL";
    public static final String ACTION_ICON_PANEL_COMMAND = "miui.intent.action.ICON_PANEL_COMMAND";
    public static final String ACTION_KEYCODE_EXTERNAL = "miui.intent.action.KEYCODE_EXTERNAL";
    public static final String ACTION_LICENSE_MANAGER = "miui.intent.action.LICENSE_MANAGER";
    public static final String ACTION_LIQUID_DETECTION_TRIGGER = "miui.intent.action.ACTION_LIQUID_DETECTION_TRIGGER";
    public static final String ACTION_LOW_MEMORY_CLEAN = "com.miui.securitycenter.action.START_LOW_MEMORY_CLEAN";
    public static final String ACTION_LOW_MEMORY_GARBAGE_DEEPCLEAN = "miui.intent.action.LOW_MEMORY_GARBAGE_DEEPCLEAN";
    public static final String ACTION_LUNCHCLEANMASTER = "com.miui.securitycenter.LunchCleanMaster";
    public static final String ACTION_MEDIASCANNER_TIMEOUT = "miui.intent.ACTION_MEDIASCANNER_TIMEOUT";
    public static final String ACTION_MEMORY_CHECK = "miui.intent.action.MEMORY_CHECK_SERVICE";
    public static final String ACTION_MICLOUD_SIM_STATE_CHANGED = "com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED";
    /**
     * Both values here are lowercase; because action matching is case-sensitive, a sender that
     * retypes the string in another case reaches no receiver.
     */
    public static final String ACTION_MIDROP_OFF = "miui.intent.action.midrop_off";
    public static final String ACTION_MIDROP_ON = "miui.intent.action.midrop_on";
    public static final String ACTION_NETWORKASSISTANT_SETTINGS = "miui.intent.action.NETWORKASSISTANT_SETTINGS";
    public static final String ACTION_NETWORK_ASSISTANT = "miui.intent.action.NETWORKASSISTANT_ENTRANCE";
    public static final String ACTION_OPEN_WIFI_LOGIN = "com.miui.action.OPEN_WIFI_LOGIN";
    /**
     * Unlike its neighbours this value has no dotted namespace, so it matches only the same bare
     * word; senders and receivers should both go through this constant instead of retyping it.
     */
    public static final String ACTION_OWNER_INFO_CHANGED = "owner_info_changed";
    public static final String ACTION_PASSPOINT_WIFI_LOGIN = "com.miui.action.PASSPOINT_WIFI_LOGIN";
    public static final String ACTION_PAYMENT = "com.xiaomi.xmsf.action.PAYMENT";
    public static final String ACTION_POWER_MANAGER = "miui.intent.action.POWER_MANAGER";
    public static final String ACTION_POWER_MODE_CHANGE = "miui.intent.action.POWER_MODE_CHANGE";
    public static final String ACTION_POWER_MODE_CHOOSER = "miui.intent.action.POWER_MODE_CHOOSER";
    public static final String ACTION_POWER_SAVE_MODE_CHANGED = "miui.intent.action.POWER_SAVE_MODE_CHANGED";
    public static final String ACTION_POWER_SETTINGS = "com.miui.securitycenter.action.POWER_SETTINGS";
    public static final String ACTION_PRIVACY_PASSWORD_CHECK_ACCESS_CONTROL = "android.app.action.PRIVACY_PASSWORD_CONFIRM_PASSWORD";
    public static final String ACTION_PRIVACY_PASSWORD_CHOOSE_ACCESS_CONTROL = "android.app.action.PRIVACY_PASSWORD_SET_NEW_PASSWORD";
    public static final String ACTION_QUICK_CHARGE_TYPE = "miui.intent.action.ACTION_QUICK_CHARGE_TYPE";
    public static final String ACTION_QUIET_MODE = "miui.intent.action.QUIET_MODE";
    public static final String ACTION_QUIET_MODE_NOTIFICATION = "miui.intent.action.QUIET_MODE_NOTIFICATION";
    public static final String ACTION_REMIND_USER_SUSPECT_NUMBER = "com.miui.yellowpage.intent.action.REMIND_USER_SUSPECT_NUMBER";
    public static final String ACTION_REMOTE_CONTROL = "miui.intent.action.REMOTE_CONTROL";
    public static final String ACTION_REMOVE_BLACKLIST = "miui.intent.action.REMOVE_BLACKLIST";
    public static final String ACTION_REQUEST_LOCKSCREEN_WALLPAPER = "android.miui.REQUEST_LOCKSCREEN_WALLPAPER";
    public static final String ACTION_RESTORE_FINISH = "miui.intent.action.RESTORE_FINISH";
    public static final String ACTION_SCREEN_RECORDER_ENABLE_KEYEVENT = "miui.intent.SCREEN_RECORDER_ENABLE_KEYEVENT";
    public static final String ACTION_SCREEN_RECORDER_TRACK_KEYEVENT = "miui.intent.SCREEN_RECORDER_TRACK_KEYEVENT";
    public static final String ACTION_SET_FIREWALL = "miui.intent.action.SET_FIREWALL";
    public static final String ACTION_SHOW_LOCK_SCREEN = "miui.intent.action.ACTION_SHOW_LOCK_SCREEN";
    public static final String ACTION_SHOW_MAGNIFIER = "android.intent.action.SHOW_MAGNIFIER";
    public static final String ACTION_SHUTDOWN_DELAY = "miui.intent.action.ACTION_SHUTDOWN_DELAY";
    public static final String ACTION_SLECT_WIFI_AP = "miui.intent.action.SELECT_WIFI_AP";
    public static final String ACTION_SMART_COVER = "miui.intent.action.SMART_COVER";
    public static final String ACTION_SOC_DECIMAL = "miui.intent.action.ACTION_SOC_DECIMAL";
    public static final String ACTION_SOC_DECIMAL_RATE = "miui.intent.action.ACTION_SOC_DECIMAL_RATE";
    public static final String ACTION_START_ACTIVATE_PHONE = "com.xiaomi.action.START_ACTIVATE";
    public static final String ACTION_SWITCH_TO_WIFI = "miui.intent.action.SWITCH_TO_WIFI";
    public static final String ACTION_SWITCH_USER = "miui.intent.action.SWITCH_USER";
    public static final String ACTION_SYNC_ON_WIFI_ONLY_CHANGED = "com.miui.action.SYNC_ON_WIFI_ONLY_CHANGED";
    public static final String ACTION_SYSTEM_UI_VISIBILITY_CHANGED = "android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED";
    public static final String ACTION_TAKE_SCREENSHOT = "miui.intent.TAKE_SCREENSHOT";
    public static final String ACTION_TOGGLE_TORCH = "miui.intent.action.TOGGLE_TORCH";
    public static final String ACTION_TRACK_EVENT = "miui.intent.action.TRACK_EVENT";
    public static final String ACTION_TURN_ON_SMART_ANTISPAM = "miui.intent.action.TURN_ON_SMART_ANTISPAM";
    public static final String ACTION_UPDATE_OPENWIFI_ADDRESS = "miui.intent.action.UPDATE_OPENWIFI_ADDRESS";
    public static final String ACTION_USB_SHARENET_CONTROL = "miui.usb.action.USB_SHARENET_CONTROL";
    public static final String ACTION_USB_SHARENET_STATE_CHANGE = "miui.usb.action.USB_SHARENET_STATE_CHANGE";
    public static final String ACTION_VIEW_CONTACT_SHORTCUT = "android.intent.action.VIEW_CONTACT_SHORTCUT";
    /**
     * Holds the same string as ACTION_NETWORK_ASSISTANT, so an intent built with either constant
     * matches a filter written with the other; changing only one of the two would turn them into
     * two distinct actions.
     */
    public static final String ACTION_VIEW_DATA_USAGE_SUMMARY = "miui.intent.action.NETWORKASSISTANT_ENTRANCE";
    public static final String ACTION_VIEW_YELLOWPAGE = "com.miui.yellowpage.action.VIEW";
    public static final String ACTION_VOICE_ASSIST_TRACK_KEYEVENT = "miui.intent.VOICE_ASSIST_TRACK_KEYEVENT";
    public static final String ACTION_WIFI_CONNECTION_FAILURE = "miui.intent.action.WIFI_CONNECTION_FAILURE";
    public static final String ACTION_WIFI_SHARE_DOWNLOAD = "com.xiaomi.action.WIFI_SHARE_DOWNLOAD";
    public static final String ACTION_WIFI_SHARE_FEEDBACK = "com.xiaomi.action.WIFI_SHARE_FEEDBACK";
    public static final String ACTION_WIFI_SHARE_UPLOAD = "com.xiaomi.action.WIFI_SHARE_UPLOAD";
    public static final String ACTION_WIFI_SYNC = "miui.intent.action.WIFI_SYNC";
    public static final String ACTION_WIRELESS_POSITION = "miui.intent.action.ACTION_WIRELESS_POSITION";
    public static final String ACTION_WIRELESS_TX_TYPE = "miui.intent.action.ACTION_WIRELESS_TX_TYPE";
    public static final String ACTION_YELLOWPAGE_UPDATE_CACHED = "com.miui.yellowpage.UPDATE_CACHED";
    /**
     * Plain uppercase words, not namespaced keys; like SMS_NAME, NOTE_NAME and WIFI_NAME further
     * down, they are values to compare with equals, since a string read back from a parceled
     * intent or bundle is a separate object from this literal.
     */
    public static final String ADDRESSBOOK_NAME = "ADDRESSBOOK";
    public static final String CALLLOG_NAME = "CALLLOG";
    /**
     * Categories are matched like actions: an intent passes a filter only if every category it
     * carries is listed in that filter, so adding one of these to an outgoing intent narrows the
     * set of receivers.
     */
    public static final String CATEGORY_SYSAPP_RECOMMEND = "miui.intent.category.SYSAPP_RECOMMEND";
    public static final String CATEGORY_SYSAPP_SYSTEM = "miui.intent.category.SYSAPP_SYSTEM";
    public static final String CATEGORY_SYSAPP_TOOL = "miui.intent.category.SYSAPP_TOOL";
    /**
     * Command words rather than extra keys; they carry no namespace and are compared as exact,
     * case-sensitive strings.
     */
    public static final String COMMAND_ICON_PANEL_HIDE = "hide";
    public static final String COMMAND_ICON_PANEL_OK = "ok";
    /**
     * Boolean defaults; a reader can pass one as the fallback argument of getBooleanExtra so that
     * an intent without the extra yields true for this field and false for the next one.
     */
    public static final boolean DEFAULT_APP_PERMISSION_CONTROL_OPEN = true;
    public static final boolean DEFAULT_SHOW_SECURITY_NOTIFICATION = false;
    /**
     * Extra keys name entries in the intent's extras Bundle; the key is only half of the contract,
     * because a reader must also call the getter for the type the sender stored, and Bundle
     * returns the getter's fallback when the stored type differs.
     */
    public static final String EXTRA_ACCOUNT_SUPPORT_CONTACTS = "miui.intent.extra.account_support_contacts";
    public static final String EXTRA_ACTIVATE_ERROR_CODE = "extra_activate_err_code";
    public static final String EXTRA_ALLOW_SEND = "extra_force_send";
    public static final String EXTRA_APPLICATION_SHOW_CORNER = "miui.intent.extra.application_show_corner";
    public static final String EXTRA_APP_PERMISSION_CONTROL_OPEN = "extra_app_permission_control_open";
    /**
     * Three keys for backup package lists; a reader must use the getter that matches what the
     * sender stored, such as a String array or an ArrayList, or it gets null back.
     */
    public static final String EXTRA_BACKUP_FAILED_PKG_LIST = "failed_pkg_list";
    public static final String EXTRA_BACKUP_PKG_LIST = "pkg_list";
    public static final String EXTRA_BACKUP_SUCCESSED_PKG_LIST = "successed_pkg_list";
    public static final String EXTRA_BEST_AP = "extra_best_ap";
    public static final String EXTRA_BLUETOOTH_HANDSFREE_BATTERY_LEVEL = "android.intent.extra.bluetooth_handsfree_battery_level";
    public static final String EXTRA_BSSID = "miui.intent.extra.BSSID";
    public static final String EXTRA_BSSIDS = "miui.intent.extra.BSSIDS";
    /**
     * Several keys, such as this one, are short camel-case words without a prefix; Bundle keys
     * compare case-sensitively, so the exact spelling here is what sender and reader must share.
     */
    public static final String EXTRA_BUSINESS_ID = "businessId";
    public static final String EXTRA_CAPTIVE_PORTAL = "miui.intent.extra.CAPTIVE_PORTAL";
    public static final String EXTRA_CAPTURE_SCREENSHOT_DELAY = "capture_delay";
    /**
     * Declared long, so a reader calling getLongExtra with this fallback gets 0 when the
     * capture_delay extra is missing; if a sender stores an int under that key instead,
     * getLongExtra also returns this 0, because the stored type is not long.
     */
    public static final long EXTRA_CAPTURE_SCREENSHOT_DELAY_DEFAULT = 0;
    public static final String EXTRA_CLOUD_RESTORE_TYPE = "cloud_restore_type";
    public static final String EXTRA_COMMON_PASSWORD_BUSINESS_KEY = "common_password_business_key";
    public static final String EXTRA_EXCLUDE_SELECTED_NUMBERS = "android.intent.extra.exclude_selected_numbers";
    public static final String EXTRA_EXPERIMENTAL_VALIDATE_DESCRIPT = "experimental_validate_descript";
    public static final String EXTRA_EXPLICIT_SELECTED = "miui.intent.extra.EXPLICIT_SELECTED";
    public static final String EXTRA_FILTER_TYPE_GROUP = "android.intent.extra.filter_type_group";
    public static final String EXTRA_FIND_DEVICE_ENABLED = "extra_find_device_enabled";
    public static final String EXTRA_HVDCP_TYPE = "miui.intent.extra.hvdcp_type";
    public static final String EXTRA_ICON = "miui.intent.extra.ICON";
    public static final String EXTRA_ICON_PANEL_COMMAND = "miui.intent.extra.ICON_PANEL_COMMAND";
    public static final String EXTRA_IS_AUTO_DISABLE_BTN_ROTATION = "is_auto_disable_btn_rotation";
    public static final String EXTRA_IS_ENABLE = "miui.intent.extra.IS_ENABLE";
    public static final String EXTRA_IS_FINISHED = "IsFinished";
    public static final String EXTRA_IS_SHOW = "is_show";
    public static final String EXTRA_IS_SLAVE = "miui.intent.extra.IS_SLAVE";
    public static final String EXTRA_IS_TOGGLE = "miui.intent.extra.IS_TOGGLE";
    public static final String EXTRA_MEDIA_FILE_PATH = "miui.intent.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_NEED_UPDATE_APP_COUNT = "extra_need_update_app_count";
    public static final String EXTRA_NETWORK = "miui.intent.extra.NETWORK";
    public static final String EXTRA_OPEN_WIFI_FINAL_URL = "miui.intent.extra.OPEN_WIFI_FINAL_URL";
    public static final String EXTRA_OPEN_WIFI_SSID = "miui.intent.extra.OPEN_WIFI_SSID";
    public static final String EXTRA_PICKED_ITEMS = "android.intent.extra.picked_items";
    public static final String EXTRA_PICKED_MULTIPLE_CONTACTS = "android.intent.extra.picked_multiple_contacts";
    public static final String EXTRA_PICK_ACCOUNT_DATASET = "android.intent.extra.pick_account_dataset";
    public static final String EXTRA_PICK_ACCOUNT_NAME = "android.intent.extra.pick_account_name";
    public static final String EXTRA_PICK_ACCOUNT_TYPE = "android.intent.extra.pick_account_type";
    public static final String EXTRA_PICK_GROUP_ID = "android.intent.extra.pick_group_id";
    public static final String EXTRA_PICK_MULTIPLE = "android.intent.extra.pick_multiple";
    public static final String EXTRA_PICK_MULTIPLE_CONTACTS_MODE = "android.intent.extra.pick_multiple_contacts_mode";
    public static final String EXTRA_POWER_SAVE_MODE_OPEN = "POWER_SAVE_MODE_OPEN";
    public static final String EXTRA_PROCESS_NAME = "miui.intent.extra.EXTRA_PROCESS_NAME";
    public static final String EXTRA_PROTECTED_APP_TOKEN = "android.app.extra.PROTECTED_APP_TOKEN";
    public static final String EXTRA_QUICK_CHARGE_TYPE = "miui.intent.extra.quick_charge_type";
    public static final String EXTRA_QUIET_MODE_ENABLE = "miui.intent.extra.QUIET_MODE_ENABLE";
    public static final String EXTRA_SERVICE_NUMBER = "miui.intent.SERVICE_NUMBER";
    public static final String EXTRA_SETTINGS_TITLE = "extra_settings_title";
    public static final String EXTRA_SET_KEYGUARD_PASSWORD = "set_keyguard_password";
    public static final String EXTRA_SHOW_BLUETOOTH_HANDSFREE_BATTERY = "android.intent.extra.show_bluetooth_handsfree_battery";
    public static final String EXTRA_SHOW_SECURITY_NOTIFICATION = "extra_show_security_notification";
    public static final String EXTRA_SHUTDOWN_DELAY = "miui.intent.extra.shutdown_delay";
    public static final String EXTRA_SOC_DECIMAL = "miui.intent.extra.soc_decimal";
    public static final String EXTRA_SOC_DECIMAL_RATE = "miui.intent.extra.soc_decimal_rate";
    public static final String EXTRA_SPLIT_MODE = "miui.extra.splitmode";
    /**
     * This key starts with a colon, unlike the dotted keys around it; the colon is part of the key
     * and must be kept when writing or reading the extra.
     */
    public static final String EXTRA_STARTING_WINDOW_LABEL = ":miui:starting_window_label";
    public static final String EXTRA_START_ACTIVITY_REASON = "com.android.systemui.camera_launch_source";
    public static final String EXTRA_START_ACTIVITY_WHEN_LOCKED = "StartActivityWhenLocked";
    public static final String EXTRA_SUBSCRIBERID = "subscriberId";
    public static final String EXTRA_SYNC_ON_WIFI_ONLY = "extra_sync_on_wifi_only";
    /**
     * The three track-event keys name separate entries of one intent; a reader that needs the
     * whole event must read each one, with the getter for the type its sender used.
     */
    public static final String EXTRA_TRACK_EVENT_BUNDLE = "eventBundle";
    public static final String EXTRA_TRACK_EVENT_ID = "eventId";
    public static final String EXTRA_TRACK_EVENT_OBJECT = "eventObj";
    public static final String EXTRA_UPDATE_APPLICATION_COMPONENT_NAME = "android.intent.extra.update_application_component_name";
    public static final String EXTRA_UPDATE_APPLICATION_MESSAGE_ICON_TILE = "android.intent.extra.update_application_message_icon_tile";
    public static final String EXTRA_UPDATE_APPLICATION_MESSAGE_TEXT = "android.intent.extra.update_application_message_text";
    public static final String EXTRA_UPDATE_APPLICATION_MESSAGE_TEXT_BACKGROUND = "android.intent.extra.update_application_message_text_background";
    public static final String EXTRA_USB_CONNECTOR_HEALTH = "miui.intent.extra.USBCONNECTOR_HEALTH";
    public static final String EXTRA_USB_LIQUID_DETECTION = "miui.intent.extra.USB_LIQUID_DETECTION";
    public static final String EXTRA_USB_SHARENET_CONTROL = "usb_sharenet_control";
    public static final String EXTRA_USB_SHARENET_STATE = "usb_sharenet_state";
    public static final String EXTRA_USER_ID = "miui.intent.extra.USER_ID";
    /**
     * EXTRA_VALUE_SEC_ACTIVITY, EXIT_ALONE, BASE_ACTIVITY, FORCE_SPLIT and SUBINTENT_ONE are 1, 2,
     * 4, 8 and 16, each a different power of two, so any mix fits in one int without overlap; for
     * example 1 | 8 gives 9, and (9 & 8) != 0 while (9 & 2) == 0 tells which were set.
     */
    public static final int EXTRA_VALUE_BASE_ACTIVITY = 4;
    public static final int EXTRA_VALUE_EXIT_ALONE = 2;
    public static final int EXTRA_VALUE_FORCE_SPLIT = 8;
    public static final int EXTRA_VALUE_SEC_ACTIVITY = 1;
    public static final int EXTRA_VALUE_SUBINTENT_ONE = 16;
    public static final String EXTRA_VIEW_SIM_CONTACTS = "view_sim_contacts";
    public static final String EXTRA_WIRELESS_POSITION = "miui.intent.extra.wireless_position";
    public static final String EXTRA_WIRELESS_TX_TYPE = "miui.intent.extra.wireless_tx_type";
    public static final String EXTRA_YELLOWPAGE_ID = "com.miui.yellowpage.extra.yid";
    /**
     * FLAG_AI_MODE_START_ACTIVITY and FLAG_IGNORE_REJECT_BACKGROUND_START_ACTIVITY are 4 and 2; a
     * flag word is tested with a mask, so a flag counts as present when (flags & FLAG) equals
     * FLAG.
     */
    public static final int FLAG_AI_MODE_START_ACTIVITY = 4;
    public static final int FLAG_IGNORE_REJECT_BACKGROUND_START_ACTIVITY = 2;
    /**
     * FLAG_MIUI_ACTIVITY_EXCLUDE_FROM_RECENTS, FLAG_MIUI_CANCEL_SPLIT, FLAG_MIUI_FORCE_SPLIT,
     * FLAG_MIUI_FIRST_SPLIT and FLAG_MIUI_DUMMPY_FIRST_SPLIT are 256, 8, 16, 64 and 128, each a
     * distinct single bit; for example FORCE_SPLIT | FIRST_SPLIT is 16 + 64 = 80, and flags & ~16
     * then clears the first and leaves 64.
     */
    public static final int FLAG_MIUI_ACTIVITY_EXCLUDE_FROM_RECENTS = 256;
    public static final int FLAG_MIUI_CANCEL_SPLIT = 8;
    public static final int FLAG_MIUI_DUMMPY_FIRST_SPLIT = 128;
    public static final int FLAG_MIUI_FIRST_SPLIT = 64;
    public static final int FLAG_MIUI_FORCE_SPLIT = 16;
    public static final int FLAG_MIUI_SPLIT_ACTIVITY = 4;
    public static final String INTENT_EXTRA_KEY_BLOCK_LOG_TYPE = "key_block_log_type";
    public static final String IS_SMART_COVER_OPEN = "is_smart_cover_open";
    public static final String NOTE_NAME = "NOTE";
    /**
     * A system property name rather than an intent key; on Android a property whose name starts
     * with persist. is saved and survives a reboot, so a value set under this name outlives the
     * process that wrote it.
     */
    public static final String PROPERTY_KEY_SCREENSHOT_MODE = "persist.sys.screenshot_mode";
    /**
     * Result code for an activity result; 1000 lies above Activity.RESULT_FIRST_USER, which is 1,
     * so it cannot clash with RESULT_OK, which is -1, or RESULT_CANCELED, which is 0.
     */
    public static final int RESULT_CALLER_EXIT = 1000;
    public static final String SMS_NAME = "SMS";
    /**
     * Three-way status: -1 for an error, 1 for locked and 0 for unlocked; a caller should compare
     * with STATUS_LOCK explicitly, since treating every non-zero result as locked would also count
     * -1 as locked.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_LOCK = 1;
    public static final int STATUS_UNLOCK = 0;
    /**
     * Another bare key with no namespace, so it can only be read back with the identical string.
     */
    public static final String USE_LOCK_PASSWORD_TO_ENCRYPT_DEVICE = "use_lock_password_to_encrypt_device";
    public static final String WIFI_NAME = "WIFI";

    /**
     * Private and empty: the class exists only to hold constants and the static factory below, so
     * no instance can be made from outside it.
     */
    private MiuiIntent() {
    }

    /**
     * Builds a new Intent carrying ACTION_MEMORY_CHECK and sets its package, so the platform
     * resolves it only to components inside that one package; a new object is returned on each
     * call, so a caller can add extras or flags without affecting other callers. If the intent is
     * passed to startService or bindService, the package set here meets the platform's rule that
     * service intents be explicit.
     */
    public static Intent getMemoryCheckIntent() {
        Intent intent = new Intent(ACTION_MEMORY_CHECK);
        // Without this call the action alone would let any installed component whose filter lists
        // that action receive the intent.
        intent.setPackage("com.miui.securitycenter");
        return intent;
    }
}
