/*
 * Holds process-wide values in one static ConcurrentHashMap that any caller can read, write or
 * remove by key, with the KEY_* and builder constants as the shared key names. Writers and readers
 * meet only through the same key string, and nothing clears the map except explicit remove calls.
 */
package com.torrerex.dependencies.utils;

import java.util.concurrent.ConcurrentHashMap;

public class GlobalValueUtil {
    private GlobalValueUtil() {

    }
    /**
     * ConcurrentHashMap accepts no null keys or values, so a null key passed to any method here,
     * or a null value passed to setValue, throws NullPointerException.
     */
    private static final ConcurrentHashMap<String, Object> sMap = new ConcurrentHashMap<>();
    public static final String KEY_AUDIO_PLAY_ID = "audio_play_id";
    public static final String KEY_INLINE_ID = "inline_id";
    public static final String KEY_INLINE_PLAY_ID = "inline_play_id";
    public static final String KEY_PLAY_POSITION = "play_position";
    public static final String KEY_PLAY_START_TIME = "play_start_time";//播放开始时间
    public static final String KEY_PLAY_START_TYPE = "play_start_type";
    public static final String KEY_PLAY_REFRESH_COUNT = "play_refresh_count";
    public static final String KEY_PLAY_VIDEO_DEEP_INDEX = "play_video_deep_index";
    public static final String KEY_VIDEO_TYPE = "video_type";
    public static final String KEY_MEDIA_ID = "media_id";
    public static final String KEY_DETAILID = "detail_id";
    public static final String KEY_PLAY_CP = "play_cp";
    public static final String KEY_BACK = "back";
    public static final String KEY_DETAIL_ACTIVITY_START_TIME = "detail_activity_start_time";//详情页启动时间
    public static final String KEY_4G = "short_4g";
    public static final String KEY_AD_PLAY = "ad_play";
    public static final String KEY_PLAYER_API = "player_api";
    public static final String KEY_TV_NETAPI = "tv_netapi";



    public static final String KEY_META = "meta";
    public static final String KEY_VIDEO_TITLE = "title";

    public static final String PLAYEND_BUILDER = "play_end";
    public static final String BANNER_PLAYEND_BUILDER = "banner_play_end";
    public static final String IMMERSIVE_PLAYEND_BUILDER = "immersive_play_end";
    public static final String FRONT_VIDEO_PLAY_START = "front_video_play_start";//前贴片播放
    public static final String REAL_VIDEO_PLAYSTART = "real_video_playstart";//正片开始播放
    public static final String ADS_VIDEO_PLAYSTART = "video_playstart";//广告开始播放
    public static final String CONTENT_ITEM_VIDEO_POSITIVE_PLAY = "content_item_video_positive_play";//正片开始播放


    /**
     * 获取一个值
     */
    public static <T> T getValue(String key) {
        // The cast is unchecked, so a stored value of the wrong type only fails with
        // ClassCastException where the caller assigns the result.
        return (T) sMap.get(key);
    }

    /**
     * 获取一个值
     */
    public static <T> T getValue(String key, T defValue) {
        // Because nulls cannot be stored, the default is returned exactly when the key is absent.
        // The map is read a second time for the result, so a concurrent remove between the two
        // reads can still return null.
        if (sMap.get(key) == null) {
            return defValue;
        } else
            return (T) sMap.get(key);
    }

    /**
     * 存一个值
     */
    public static Object setValue(String key, Object obj) {
        // Returns the value previously stored under the key, or null if there was none.
        return sMap.put(key, obj);
    }

    public static String getStringValue(String mediaId) {
        Object obj = sMap.get(mediaId);
        if (obj instanceof String)
            return (String) obj;
        // Absent keys and values that are not Strings both come back as the empty string rather
        // than null.
        return "";

    }

    public static void remove(String key) {
        sMap.remove(key);
    }

    public static boolean containsKey(String key) {
        return sMap.containsKey(key);
    }
}
