/*
 * Defines string keys and a few int codes that other code uses to name actions, events, broadcasts
 * and page-state changes, so that a sender and a receiver agree on the same text. Many values are
 * built as TAG_ACTION plus a suffix, others write that same prefix out as a literal, and many are
 * bare words with no prefix at all. The interface has no methods and holds no state beyond these
 * constants. Callers are coupled only by the exact string or number each one compares, so changing
 * a value means changing what every user matches against.
 */
package com.torrerex.dependencies;

/**
 * Every field in an interface is implicitly public, static and final, even where the modifiers are
 * written out. Each initializer here is a constant expression, so the compiler copies the value
 * into every class that reads it. After changing a value, recompile all callers, or older class
 * files keep the old text.
 */
public interface CActions {
    /**
     * Shared prefix for every key built by concatenation below. It ends with a dot, so TAG_ACTION
     * + "ACTION_ERROR" yields the prefix followed directly by ACTION_ERROR with no extra
     * separator. Editing it changes every concatenated key at once, but not the keys further down
     * that spell the prefix out as a literal.
     */
    public static final String TAG_ACTION = "com.miui.video.";
    /**
     * A bare lowercase key with no prefix, unlike the action keys that follow, so its value is
     * exactly the quoted text.
     */
    public static final String PERMISSION_CALENDAR = "permission_calendar";
    /**
     * action
     */
    public static final String ACTION_ERROR = TAG_ACTION + "ACTION_ERROR";
    /**
     * The value is the prefix plus a suffix equal to the field name, so the string a receiver
     * matches has the same spelling as the identifier. The other members of this group are formed
     * the same way.
     */
    public static final String ACTION_FAILED = TAG_ACTION + "ACTION_FAILED";
    public static final String ACTION_SUCCESSFULL = TAG_ACTION + "ACTION_SUCCESSFULL";
    public static final String ACTION_LAUNCHER = TAG_ACTION + "ACTION_LAUNCHER";
    public static final String ACTION_FINISH = TAG_ACTION + "ACTION_FINISH";
    public static final String ACTION_APP_UPDATE = TAG_ACTION + "ACTION_APP_UPDATE";
    public static final String ACTION_FROM_SOURCE = TAG_ACTION + "ACTION_FROM_SOURCE";
    /**
     * Differs from ACTION_FROM_SOURCE only by the trailing _REFRESH. A startsWith check against
     * ACTION_FROM_SOURCE would accept both strings, while equals keeps them apart.
     */
    public static final String ACTION_FROM_SOURCE_REFRESH = TAG_ACTION + "ACTION_FROM_SOURCE_REFRESH";
    public static final String ACTION_SHORT_VIDEO_SEND_FROM_SOURCE = TAG_ACTION + "ACTION_SHORT_VIDEO_SEND_FROM_SOURCE";

    /**
     * Starts the group of playlet keys. The ones whose only comment is in Chinese are still built
     * the same way: prefix plus field name.
     */
    public static final String ACTION_PLAYLET_SEND_FROM_SOURCE = TAG_ACTION + "ACTION_PLAYLET_SEND_FROM_SOURCE";
    public static final String ACTION_PLAYLET_SEND_FROM_CARD_ID = TAG_ACTION + "ACTION_PLAYLET_SEND_FROM_CARD_ID";
    /**更新锁定剧集的位置*/
    public static final String ACTION_PLAYLET_UPDATE_LOCKED_STATUS = TAG_ACTION + "ACTION_PLAYLET_UPDATE_LOCKED_STATUS";
    /**解锁剧集的位置*/
    public static final String ACTION_UNLOCK_STATUS = TAG_ACTION + "ACTION_UNLOCK_STATUS";

    /**控制viewpager2 左右滑动*/
    public static final String ACTION_PLAYLET_VIEWPAGER_USER_INPUT_ENABLED = TAG_ACTION + "ACTION_PLAYLET_VIEWPAGER_USER_INPUT_ENABLED";
    /**更新短剧电影 的剧集列表title*/
    public static final String ACTION_PLAYLET_UPDATE_EPISODES_TITLE = TAG_ACTION + "ACTION_PLAYLET_UPDATE_EPISODES_TITLE";
    /**选择剧集，刷新卡片*/
    public static final String ACTION_PLAYLET_EPISODES_CLICK = TAG_ACTION + "ACTION_PLAYLET_EPISODES_CLICK";

    /**显示剧集 title 和’更多‘按钮*/
    public static final String ACTION_PLAYLET_SHOW_EPISODES_TITLE_AND_MORE = TAG_ACTION + "ACTION_PLAYLET_SHOW_EPISODES_TITLE_AND_MORE";

    /**隐藏剧集 title 和’更多‘按钮*/
    public static final String ACTION_PLAYLET_HIDE_EPISODES_TITLE_AND_MORE = TAG_ACTION + "ACTION_PLAYLET_HIDE_EPISODES_TITLE_AND_MORE";

    /**刷新短剧快捷入口entity*/
    public static final String ACTION_PLAYLET_UPDATE_SHOURTCUT_ENTITY = TAG_ACTION + "ACTION_PLAYLET_UPDATE_SHOURTCUT_ENTITY";
    /**刷新短剧长按顶部标题*/
    public static final String ACTION_PLAYLET_UPDATE_LONG_PRESS_ACC = TAG_ACTION + "ACTION_PLAYLET_UPDATE_LONG_PRESS_ACC";

    /**触发短剧 弹出选集 dialog*/
    public static final String ACTION_PLAYLET_EPISODES_DIALOG_SHOW = TAG_ACTION + "ACTION_PLAYLET_EPISODES_DIALOG_SHOW";

    /**卡片prepare的时候控制viewpage2是否可以滑动*/
    public static final String ACTION_PLAYLET_AD_VIEWPAGER_USER_INPUT_ENABLED = TAG_ACTION + "ACTION_PLAYLET_AD_VIEWPAGER_USER_INPUT_ENABLED";
    /**卡片type==1 的卡片滑动到全屏出现的引导页面*/
    public static final String ACTION_PLAYLET_AD_SLIDE_TOAST = TAG_ACTION + "ACTION_PLAYLET_AD_SLIDE_TOAST";

    /**短剧卡通业务*/
    /**卡通列表实例*/
    public static final String ACTION_PLAYLET_CARTOON_LIST_INIT = TAG_ACTION + "ACTION_PLAYLET_CARTOON_LIST_INIT";
    /**领取了VIP（广播）*/
    public static final String ACTION_PLAYLET_CARTOON_VIP_RECEIVED = TAG_ACTION + "ACTION_PLAYLET_CARTOON_VIP_RECEIVED";

    /**沉浸式滑动view*/
    public static final String ACTION_VIDEO_SHORT_IMMERSION_ITEM_SELECT_AD = TAG_ACTION + "ACTION_VIDEO_SHORT_IMMERSION_ITEM_SELECT_AD";
    /**短剧广告卡片横滑广播*/
    public static final String ACTION_PLAYLET_AD_TASK_IMMERSION_COMPLETE = TAG_ACTION + "ACTION_PLAYLET_AD_TASK_IMMERSION_COMPLETE";
    
    /**短剧广告卡片横滑广播*/
    public static final String ACTION_PLAYLET_AD_TASK_IMMERSION_COMPLETE_TO_PLAY = TAG_ACTION + "ACTION_PLAYLET_AD_TASK_IMMERSION_COMPLETE_TO_PLAY";

    public static final String ACTION_CLEAR_IMAGE = TAG_ACTION + "ACTION_CLEAR_IMAGE";
    /**
     * Unlike ACTION_CLEAR_IMAGE just above, this value has no TAG_ACTION prefix and equals the
     * bare field name. Code that prepends the prefix before comparing would not match it.
     */
    public static final String ACTION_NEXT_IMAGE_CLICK = "ACTION_NEXT_IMAGE_CLICK";

    /**
     * The suffix is ACTION_PAGE_START, not the field name, so the string sent or matched is the
     * prefix plus ACTION_PAGE_START. When tracing it, search by that value rather than by the
     * field name.
     */
    public static final String ACTION_REPORT_PAGE_START = TAG_ACTION + "ACTION_PAGE_START";
    /**
     * Like the start key above, the suffix drops REPORT_ and is ACTION_PAGE_END.
     */
    public static final String ACTION_REPORT_PAGE_END = TAG_ACTION + "ACTION_PAGE_END";

    /**
     * Paired with ACTION_KEYBOARD_HIDE. Both carry the prefix and differ only in the final word.
     */
    public static final String ACTION_KEYBOARD_SHOW = TAG_ACTION + "ACTION_KEYBOARD_SHOW";
    public static final String ACTION_KEYBOARD_HIDE = TAG_ACTION + "ACTION_KEYBOARD_HIDE";

    public static final String ACTION_REFRESH = TAG_ACTION + "ACTION_REFRESH";

    public static final String ACTION_FRAGMENT_VOLUME_CHANGE = TAG_ACTION + "ACTION_FRAGMENT_VOLUME_CHANGE";

    /**
     * The login pair has no prefix, so each value is exactly its field name.
     */
    public static final String ACCOUNT_INLOGIN = "ACCOUNT_INLOGIN";
    public static final String ACCOUNT_OUTLOGIN = "ACCOUNT_OUTLOGIN";

    /**
     * A bare value, although the neighbouring seekbar and shortcut keys are built with TAG_ACTION.
     */
    public static final String ACTION_CURRENT_PLAYING_CARD_INFO = "ACTION_CURRENT_PLAYING_CARD_INFO";
    public static final String ACTION_SHOW_OR_HIDE_SEEKBAR = TAG_ACTION + "ACTION_SHOW_OR_HIDE_SEEKBAR";
    public static final String ACTION_ACTIVITY_NEW_INTENT_SHORTCUT = TAG_ACTION + "ACTION_ACTIVITY_NEW_INTENT_SHORTCUT";
    public static final String ACTION_REFRESH_SCROLL = TAG_ACTION + "ACTION_REFRESH_SCROLL";
    public static final String ACTION_REFRESH_RESET_ADAPTER = TAG_ACTION + "ACTION_REFRESH_RESET_ADAPTER";
    public static final String ACTION_SHOW_CHANNEL_GUIDE = TAG_ACTION + "ACTION_SHOW_CHANNEL_GUIDE";
    /**
     * From here through ACTION_UPDATE_CONFIG the values are bare field names without TAG_ACTION,
     * even though the keys just above are prefixed. Moving a constant from one style to the other
     * changes the string it stands for.
     */
    public static final String ACTION_EXIT_APP = "ACTION_EXIT_APP";
    public static final String ACTION_INIT_FLOW_TASK_CENTER_DIALOG = "ACTION_INIT_FLOW_TASK_CENTER_DIALOG";
    public static final String ACTION_SHOW_FLOW_TASK_CENTER_DIALOG = "ACTION_SHOW_FLOW_TASK_CENTER_DIALOG";
    public static final String ACTION_VIP_PRODUCT_COUPON_EXPIRE = "ACTION_VIP_PRODUCT_COUPON_EXPIRE";
    public static final String ACTION_H5_GET_COUPON_SUCCESS = "ACTION_H5_GET_COUPON_SUCCESS";
    public static final String ACTION_COUPON_ANIM_SHOWING = "ACTION_COUPON_ANIM_SHOWING";
    public static final String ACTION_VIP_RIGHT_UPDATE = "ACTION_VIP_RIGHT_UPDATE";
    public static final String ACTION_CONFIG_NAV = "ACTION_CONFIG_NAV";
    public static final String ACTION_EXCHANGE_SUCCESS = "ACTION_EXCHANGE_SUCCESS";
    public static final String ACTION_HIDE_VIP_ENTRANCE = "ACTION_HIDE_VIP_ENTRANCE";
    public static final String ACTION_UPDATE_CONFIG = "ACTION_UPDATE_CONFIG";


    /**
     * Prefixed, but the suffix is lowercase and differs from the field name. The full value is
     * TAG_ACTION followed by feed_channel_show_update_dialog.
     */
    public static final String KEY_FEED_CHANNEL_FRAGMENT_SHOW_UPDATE_DIALOG = TAG_ACTION + "feed_channel_show_update_dialog";

    /**
     * EVENT
     */
    public static final String KEY_APP_VERSION = TAG_ACTION + "KEY_APP_VERSION";
    /**
     * Listed under the EVENT heading yet built exactly like the ACTION_ keys, as prefix plus field
     * name. The KEY_ in the name does not change how the value is formed.
     */
    public static final String KEY_STARTUP = TAG_ACTION + "KEY_STARTUP";
    public static final String KEY_STARTUP_SUCCESS = TAG_ACTION + "KEY_STARTUP_SUCCESS";
    public static final String KEY_STARTUP_CARTOON = TAG_ACTION + "KEY_STARTUP_CARTOON";
    public static final String KEY_BASE = TAG_ACTION + "KEY_BASE";
    /**
     * No prefix, unlike the KEY_ constants directly above it.
     */
    public static final String KEY_NEW_HOME_TOP_FEED_CHANGE = "KEY_NEW_HOME_TOP_FEED_CHANGE";


    /**
     * This block of state and check keys uses the bare field name as its value, with no prefix.
     */
    public static final String RESET_STATE_VALUE = "RESET_STATE_VALUE";
    public static final String ENTER_LOCK_OR_UNLOCK_STATE = "ENTER_LOCK_OR_UNLOCK_STATE";
    public static final String MEIDA_IS_SPECIAL_SHORT_VIDEO = "MEIDA_IS_SPECIAL_SHORT_VIDEO";
    public static final String CHECK_IS_ENABLE_ORIENTATION_IN_L18 = "CHECK_IS_ENABLE_ORIENTATION_IN_L18";
    public static final String CHECK_IS_SHORT_VIDEO_CARD = "CHECK_IS_SHORT_VIDEO_CARD";
    public static final String KEY_CLOSE_CHANGE_MODE_GUIDE = "KEY_CLOSE_CHANGE_MODE_GUIDE";
    public static final String KEY_SHOW_MEDIA_GUIDE = "KEY_SHOW_MEDIA_GUIDE";

    /**
     * The age and mode keys here are also bare field names. Whitespace around the equals sign does
     * not affect the value.
     */
    public static final String KEY_ACTION_SHOW_AGE_DIALOG ="KEY_ACTION_SHOW_AGE_DIALOG";
    public static final String CLOSE_YONG_MODE ="CLOSE_YONG_MODE";
    public static final String OPEN_CHILD_MODE="OPEN_CHILD_MODE";
    public static final String CHILD_MODE_URL_KEY="CHILD_MODE_URL_KEY";
    public static final String BROAD_REFRESH_AGE_SELECT ="BROAD_REFRESH_AGE_SELECT";
    public static final String CALLBACK_SHOW_AGE_DIALOG ="CALLBACK_SHOW_AGE_DIALOG";

    /**
     * viewPage fragment 滑动是否播放视频隐藏或者显示种子条
     */
    public static final String STATE_CURRENT_FRAGMENT_VISIBILITY = "STATE_CURRENT_FRAGMENT_VISIBILITY";
    /**
     * action 类型
     */
    public static final String KEY_ADD_ITEM = "com.miui.video.KEY_ADD_ITEM";
    /**
     * The prefix is written out as a literal rather than taken from TAG_ACTION. The result is the
     * same text as TAG_ACTION + "KEY_DELETE_ITEM", but this line will not follow any edit to
     * TAG_ACTION.
     */
    public static final String KEY_DELETE_ITEM = "com.miui.video.KEY_DELETE_ITEM";
    /**
     * Stays bare, although the neighbouring item keys carry the literal prefix.
     */
    public static final String KEY_DELETE_FAVOR_CATEGORY = "KEY_DELETE_FAVOR_CATEGORY";

    public static final String KEY_GET_FRAGMENT_ID = "KEY_GET_FRAGMENT_ID";
    public static final String KEY_CHANGE_ITEM = "com.miui.video.KEY_CHANGE_ITEM";
    public static final String KEY_DELETE_CHILD_ITEM = "com.miui.video.KEY_DELETE_CHILD_ITEM";
    public static final String KEY_CHANNEL_SELECT = "com.miui.video.KEY_CHANNEL_SELECT";
    public static final String KEY_CHANNEL_REFRESH = "com.miui.video.KEY_CHANNEL_REFRESH";
    /**
     * The value's suffix is KEY_ON_NEW_INTENT, without CHANNEL_, so the stored string does not
     * repeat the field name.
     */
    public static final String KEY_CHANNEL_ON_NEW_INTENT = "com.miui.video.KEY_ON_NEW_INTENT";

    /**
     * Bare, unlike KEY_CHANNEL_REFRESH two lines up. The two strings differ in both prefix and
     * suffix, so neither matches the other.
     */
    public static final String KEY_CHANNEL_REFRESH_FORCE = "KEY_CHANNEL_REFRESH_FORCE";
    public static final String CHANNEL_SELECT_FEED_INIT_FINISH = "CHANNEL_SELECT_FEED_INIT_FINISH";
    public static final String KEY_CHANGE_CARTOON = "KEY_CHANGE_CARTOON";
    public static final String KEY_CHANGE_CARTOON_NEW = "KEY_CHANGE_CARTOON_NEW";
    public static final String KEY_CARTOON_FINISH = "KEY_CARTOON_FINISH";
    public static final String KEY_FINISH_AND_NOT_GO_MAIN = "KEY_FINISH_AND_NOT_GO_MAIN";
    public static final String KEY_NEW_STAET_PLAYLET_ACTIVITY = "KEY_NEW_STAET_PLAYLET_ACTIVITY";
    /**
     * Another literal-prefix key, giving the same text that TAG_ACTION +
     * "KEY_MAIN_TAB_SHOW_COIN_BAR" would.
     */
    public static final String KEY_MAIN_TAB_SHOW_COIN_BAR = "com.miui.video.KEY_MAIN_TAB_SHOW_COIN_BAR";
    public static final String KEY_MAIN_TAB_SHOW_UPDATE_DIALOG = "com.miui.video.KEY_MAIN_TAB_SHOW_UPDATE_DIALOG";
    public static final String KEY_SHOW_COIN_BAR = "com.miui.video.KEY_SHOW_COIN_BAR";

    public static final String KEY_USER_BIND = "com.miui.video.KEY_USER_BIND";
    public static final String KEY_AJAX_REFRESH = "com.miui.video.KEY_AJAX_REFRESH";
    public static final String KEY_REFRESH_MAIN_BAEICONS = "com.miui.video.KEY_REFRESH_MAIN_BAEICONS";
    public static final String KEY_CHANGE_NAVIGATION_BG = "com.miui.video.KEY_CHANGE_NAVIGATION_BG";
    public static final String KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER = "com.miui.video.KEY_CHANGE_NAVIGATION_BG_BY_VIEWPAGER";
    public static final String KEY_APP_BG_COLOR = "com.miui.video.KEY_APP_BG_COLOR";
    public static final String KEY_STATUSBAR_BG_COLOR = "com.miui.video.KEY_STATUSBAR_BG_COLOR";
    public static final String KEY_STATUSBAR_TEXT = "com.miui.video.KEY_STATUSBAR_TEXT";
    public static final String KEY_CHANNEL_COLOR_CLOSE = "com.miui.video.KEY_CHANNEL_COLOR_CLOSE";
    public static final String KEY_CHANNEL_ALPHA = "com.miui.video.KEY_CHANNEL_ALPHA";
    public static final String KEY_NOTIFY_MORE_SERVICE = "KEY_NOTIFY_MORE_SERVICE";
    public static final String KEY_MIGU_RANK = "KEY_MIGU_RANK";
    public static final String KEY_MIGU_SUBSCRIBE = "KEY_MIGU_SUBSCRIBE";
    /**
     * Bare and without the KEY_ start its neighbours share, so its value is exactly
     * NOTIFY_SUBSCRIBE_NUM.
     */
    public static final String NOTIFY_SUBSCRIBE_NUM = "NOTIFY_SUBSCRIBE_NUM";

    /**
     * The layer, channel, feed and guide keys in this block all use the literal prefix followed by
     * their field name.
     */
    public static final String KEY_LAYER_SHOW = "com.miui.video.KEY_LAYER_SHOW";
    public static final String KEY_LAYER_HIDE = "com.miui.video.KEY_LAYER_HIDE";
    public static final String KEY_CHANNEL_LIST = "com.miui.video.KEY_CHANNEL_LIST";
    public static final String KEY_MINECHANNEL_LIST = "com.miui.video.KEY_MINECHANNEL_LIST";
    public static final String KEY_MINE_CHANNEL_CACHE_FEED = "com.miui.video.KEY_MINE_CHANNEL_CACHE_FEED";
    public static final String KEY_MINE_CHANNEL_CACHE_V3 = "com.miui.video.KEY_MINE_CHANNEL_CACHE_V3";
    public static final String KEY_FEED_LIST = "com.miui.video.KEY_FEED_LIST";
    public static final String KEY_FEED_LIST_FIRST_VIDEO = "com.miui.video.KEY_FEED_LIST_FIRST_VIDEO";
    public static final String KEY_FEED_LIST_MORE = "com.miui.video.KEY_FEED_LIST_MORE";
    public static final String KEY_GUIDE_LIST = "com.miui.video.KEY_GUIDE_LIST";
    /**
     * The value drops the KEY_ part of the field name: it is the literal prefix followed by
     * SMALL_VIDEO_LIST. KEY_SMALL_VIDEO_LIST_LIKED below likewise ends in SMALL_VIDEO_LIST_LIKED.
     */
    public static final String KEY_SMALL_VIDEO_LIST = "com.miui.video.SMALL_VIDEO_LIST";

    public static final String KEY_INIT_DATA = "com.miui.video.KEY_INIT_DATA";
    /**
     * Bare values, although KEY_INIT_DATA just above carries the prefix.
     */
    public static final String KEY_AFTER_FEED_LIST = "KEY_AFTER_FEED_LIST";
    public static final String KEY_PAY_RESULT = "KEY_PAY_RESULT";
    public static final String KEY_SMALL_VIDEO_LIST_LIKED = "com.miui.video.SMALL_VIDEO_LIST_LIKED";
    /**
     * Layer使用事件
     */
    public static final String KEY_UI_SHOW = "com.miui.video.KEY_UI_SHOW";
    public static final String KEY_UI_HIDE = "com.miui.video.KEY_UI_HIDE";
    public static final String KEY_UI_RESUME = "com.miui.video.KEY_UI_RESUME";
    public static final String KEY_SHOW_INTRO_UI = "com.miui.video.KEY_SHOW_INTRO_UI";
    /**
     * Lowercase, and spelled key_trasition_start, which differs from the field name. String.equals
     * is case-sensitive, so matching must use this exact text.
     */
    public static final String KEY_TRANSITION_START = "key_trasition_start";

    /**
     * 播放计数
     */
    public static final String KEY_APIS_PLAY_HISTORY = "com.miui.video.KEY_APIS_PLAY_HISTORY";

    /**
     * SlideView
     */
    public static final String KEY_SLIDE_POSITION_CHANGE = "com.miui.video.KEY_SLIDE_POSITION_CHANGE";
    /**
     * Paired with KEY_SLIDE_POSITION_CHANGE. Both use the literal prefix and the full field name.
     */
    public static final String KEY_SLIDE_ENABLE = "com.miui.video.KEY_SLIDE_ENABLE";

    /**
     * ListView
     */
    public static final String LISTVIEW_CTA_PULL_DOWN_TO_REFRESH = "com.miui.video.LISTVIEW_CTA_PULL_DOWN_TO_REFRESH";
    /**
     * The list-view keys use the literal prefix even though their names do not begin with KEY_.
     */
    public static final String LISTVIEW_LAST_ITEM_VISIBLE = "com.miui.video.LISTVIEW_LAST_ITEM_VISIBLE";
    public static final String LISTVIEW_PULL_DOWN_TO_REFRESH = "com.miui.video.LISTVIEW_PULL_DOWN_TO_REFRESH";
    public static final String LISTVIEW_PULL_UP_TO_REFRESH = "com.miui.video.LISTVIEW_PULL_UP_TO_REFRESH";

    /**
     * InlinePlay
     */
    public static final String KEY_INLINE_SHOW_ERROR = "KEY_INLINE_SHOW_ERROR"; // 暂停播放出错UI
    /**
     * The inline-play keys from here down to KEY_INLINE_EXIT_FULLPLAY are bare field names with no
     * prefix.
     */
    public static final String KEY_INLINE_SHOW_PCONTROLLER = "KEY_INLINE_SHOW_PCONTROLLER";

    public static final String KEY_INLINE_GOTO_DETAIL = "KEY_INLINE_GOTO_DETAIL";
    public static final String KEY_INLINE_CREATE_ID = "KEY_INLINE_CREATE_ID";
    public static final String KEY_INLINE_PLAY_ONPREPARED = "KEY_INLINE_PLAY_ONPREPARED";
    public static final String KEY_INLINE_PLAY_COMPLETION = "KEY_INLINE_PLAY_COMPLETION";
    public static final String KEY_INLINE_PLAY_ERROR = "KEY_INLINE_PLAY_ERROR";
    public static final String KEY_INLINE_PLAY_NEXT = "KEY_INLINE_PLAY_NEXT";

    public static final String KEY_INLINE_PLAY_AD = "KEY_INLINE_PLAY_AD";

    public static final String KEY_INLINE_SHOW_NEXT_TIP = "KEY_INLINE_SHOW_NEXT_TIP";
    public static final String KEY_INLINE_COMPLETE_CLICK = "KEY_INLINE_COMPLETE_CLICK";
    public static final String KEY_INLINE_VIEW_CLICK = "KEY_INLINE_VIEW_CLICK";
    public static final String KEY_INLINE_PLAY_VIEW_CLICK = "KEY_INLINE_PLAY_VIEW_CLICK";
    public static final String KEY_INLINE_SET_TIP_SHOW = "KEY_INLINE_SET_TIP_SHOW";
    public static final String KEY_INLINE_SHOW_REPLAY = "KEY_INLINE_SHOW_REPLAY"; // 重播 UI逻辑
    public static final String KEY_INLINE_PLAY_FOR_LONG_REPLAY = "KEY_INLINE_PLAY_FOR_LONG_REPLAY"; // 点击重新开始播放
    public static final String KEY_INLINE_RECOMM_REQUEST = "KEY_INLINE_RECOMM_REQUEST";

    /**
     * The _ONFULL key extends KEY_INLINE_PLAY_RECOMM, so a prefix match on the shorter value would
     * also catch it, while equals keeps them apart.
     */
    public static final String KEY_INLINE_PLAY_RECOMM = "KEY_INLINE_PLAY_RECOMM";
    public static final String KEY_INLINE_PLAY_RECOMM_ONFULL = "KEY_INLINE_PLAY_RECOMM_ONFULL";
    public static final String KEY_INLINE_PLAY_DETACH = "KEY_INLINE_PLAY_DETACH";

    public static final String KEY_INLINE_CLEAR_CACHE = "KEY_INLINE_CLEAR_CACHE";
    public static final String KEY_INLINE_MULTI_CHANGE = "KEY_INLINE_MULTI_CHANGE";
    public static final String KEY_INLINE_ERROR_TO_RECOMM = "KEY_INLINE_ERROR_TO_RECOMM";
    public static final String KEY_INLINE_COMMEN_CLICK = "KEY_INLINE_COMMEN_CLICK";
    public static final String KEY_INLINE_CONTINUE_PLAY_BACK_FROM_DETAIL = "KEY_INLINE_CONTINUE_PLAY_BACK_FROM_DETAIL"; // 详情页返回连续播放
    public static final String KEY_INLINE_EXIT_FULLPLAY = "KEY_INLINE_EXIT_FULLPLAY";

    /**
     * Literal prefix again, matching the style of the scroll and search keys that follow.
     */
    public static final String KEY_MULTIWINDOW_CHANGED = "com.miui.video.KEY_MULTIWINDOW_CHANGED";

    public static final String KEY_SCROLL_TO_TOP = "com.miui.video.KEY_SCROLL_TO_TOP";
    public static final String KEY_SCROLL_TO_TOP_FEED = "com.miui.video.KEY_SCROLL_TO_TOP_FEED";

    public static final String KEY_SEARCH_PRESET_WORDS = "com.miui.video.KEY_SEARCH_PRESET_WORDS";
    /**
     * Carries the literal prefix even though its name does not start with KEY_.
     */
    public static final String VIEWPAGE_PAGE_CHANGED = "com.miui.video.VIEWPAGE_PAGE_CHANGED";

    public static final String KEY_CHANGE_TITLE_COLOR = "com.miui.video.KEY_CHANGE_TITLE_COLOR";
    public static final String KEY_CHANGE_TAB_UI_STATE = "com.miui.video.KEY_CHANGE_TAB_UI_STATE";
    public static final String KEY_STATUSBAR_TEXT_MODE = "com.miui.video.KEY_STATUSBAR_TEXT_MODE";
    /**
     * Bare, unlike the prefixed title, tab-state and loading keys around it.
     */
    public static final String KEY_CHANGE_TAB_VIEW_BG_COLOR = "KEY_CHANGE_TAB_VIEW_BG_COLOR";
    public static final String KEY_CHANGE_RECYCLER_VIEW_BG = "KEY_CHANGE_RECYCLER_VIEW_BG";
    public static final String KEY_CHANGE_LOADING_BG = "com.miui.video.KEY_CHANGE_LOADING_BG";
    public static final String KEY_SCROLL_TO_TOP_TO_BOTTOM = "com.miui.video.KEY_SCROLL_TO_TOP_TO_BOTTOM";

    public static final String KEY_UPDATE_TAB_SMALL_VIDEO = "com.miui.video.KEY_UPDATE_TAB_SMALL_VIDEO";

    public static final String KEY_UPDATE_COMMENT_COUNT = "com.miui.video.KEY_UPDATE_COMMENT_COUNT";
    public static final String KEY_UPDATE_ONE_DATA = "com.miui.video.KEY_UPDATE_ONE_DATA";
    public static final String KEY_UPDATE_SLIDE_DATA = "com.miui.video.KEY_UPDATE_SLIDE_DATA";

    /**
     * The value is ACTION_SET_ITEM_CLICK, not the field name. A receiver comparing against that
     * spelled-out text will match this field, and searching for ACTION_SET_PARENT in string form
     * finds nothing.
     */
    public static final String ACTION_SET_PARENT = "ACTION_SET_ITEM_CLICK";
    public static final String UPDATE_PAGE_ORIENTATION = "UPDATE_PAGE_ORIENTATION";
    public static final String KEY_REQUEST_NEW_ITEM_REPLACE_CURRENT_ITEM = "KEY_REQUEST_NEW_ITEM_REPLACE_CURRENT_ITEM";
    public static final String KEY_TOP_TAB_SELECT_CHANGE = "KEY_TOP_TAB_SELECT_CHANGE";
    public static final String KEY_CHAGE_CARTOON_CLICK_NEW = "KEY_CHAGE_CARTOON_CLICK_NEW";
    public static final String KEY_CHAGE_CARTOON_SLIP = "KEY_CHAGE_CARTOON_SLIP";
    public static final String KEY_CHAGE_CARTOON_CLICK = "KEY_CHAGE_CARTOON_CLICK";
    /**
     * Three int codes, 0, 1 and 2, one for each outcome named in the field. They are distinct, so
     * a switch over them can give each code its own case.
     */
    public static final int KEY_CHANGE_CARTOON_CLICK_TOP_VALUE = 0;
    public static final int KEY_CHANGE_CARTOON_CLICK_BOTTOM_VALUE = 1;
    public static final int KEY_CHANGE_CARTOON_CLICK_NONE_VALUE = 2;
    /**
     * -1000 lies outside the 0 to 2 range of the three codes above, so it cannot be mistaken for
     * any of them.
     */
    public static final int KEY_CHANGE_ITEM_VALUE = -1000;
    /**
     * The mode and tab-visibility keys from here on are bare field names.
     */
    public static final String CHANGE_CHANNEL_BG_COLOR = "CHANGE_CHANNEL_BG_COLOR";
    public static final String BASIC_TO_CLASSIC = "BASIC_TO_CLASSIC";
    public static final String KEY_RECREATE_APP_FOR_CHANGE_MODE = "KEY_RECREATE_APP_FOR_CHANGE_MODE";
    public static final String KEY_OLD_AGE_LOADING_END = "KEY_OLD_AGE_LOADING_END";
    public static final String CHANGE_BOTTOM_TAB_VISIBILITY = "CHANGE_BOTTOM_TAB_VISIBILITY";

    /**
     * Adds TOP_ to CHANGE_BOTTOM_TAB_VISIBILITY above and is a separate value, so listening for
     * one does not catch the other.
     */
    public static final String CHANGE_TOP_BOTTOM_TAB_VISIBILITY = "CHANGE_TOP_BOTTOM_TAB_VISIBILITY";

    /**
     * 短剧和电影用的，作为页面退出用
     */
    public final static String EXIT_PAGE = "exit_page";

    /**
     * 正常一级tab页面变化
     */
    public static final String CHANGE_TOP_TAB_VISIBILITY = "CHANGE_TOP_TAB_VISIBILITY";

    /**
     * 更新底部tab的margin
     */
    public static final String UPDATE_BOTTOM_TAB_MARGIN = "UPDATE_BOTTOM_TAB_MARGIN";


    /**
     * 更新卡通的广播
     */
    public static final String UPDATE_WIDGET_CRAZY_LAYER = "UPDATE_WIDGET_CRAZY_LAYER";


    /**
     * 卡通界面需要的event
     */
    public static final String KEY_RECREATE_APP_ONLY="KEY_RECREATE_APP_ONLY";

    /**
     * Bare, like the page-event keys that follow in this part of the interface.
     */
    public static final String ACTION_FRAGMENT_CHANGE_TITLE = "ACTION_FRAGMENT_CHANGE_TITLE";

    /**
     * 选取咪播报页面，依据窗口大小返回视频是否满屏播放
     */
    public static final String CHECK_AD_REFRESH = "CHECK_AD_REFRESH";

    /**
     * 选取咪播报页面，视频满屏播放，事件返回接口调用，执行location.reload()
     */
    public static final String AD_REFRESH = "AD_REFRESH";

    public static final String ACTION_STICKY_ITEM_CLICK = "ACTION_STICKY_ITEM_CLICK";

    /**
     * 选取咪播报页面后退事件，返回接口调用，存在于Media类中
     */
    public static final String ACTION_BACK_TO_POR = "ACTION_BACK_TO_POR";

    /**
     * 刷新大屏推荐的视图（隐藏起来的）
     */
    public static final String ACTION_NEXT_RELATED_LIST = "ACTION_NEXT_RELATED_LIST";

    /**
     * 重新加载h5 url
     */
    public static final String ACTION_RELOAD_H5_URL = "ACTION_RELOAD_H5_URL";

    /**
     * The value is OrderAndPaySuccess in mixed case, unlike the upper-case field name.
     * Case-sensitive comparisons must use this spelling.
     */
    public static final String ACTION_ORDER_PAY_SUCCESS = "OrderAndPaySuccess";

    /**
     *     替换
     */
    public static final String ACTION_REPLACE_CUR = "ACTION_REPLACE_CUR";

    /**
     * 替换
     */
    public static final String ACTION_REPLACE_NEXT = "ACTION_REPLACE_NEXT";

    /**
     * A bare value that equals its field name, written without spaces around the equals sign.
     */
    public static final String ACTION_SELECT_NEW_RECOMMEND="ACTION_SELECT_NEW_RECOMMEND";



    /**
     * 展示小猴宝宝的提示
     */
    public static final String ACTION_SHOW_INTRO = "ACTION_SHOW_INTRO";

    /**
     * VIP信息
     */
    public static final String VIP_TYPE = "hot_play_vip_info";


}
