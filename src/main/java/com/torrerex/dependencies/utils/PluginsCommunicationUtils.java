/*
 * Reads and writes playback preferences that live in another app's content provider, through its
 * "preference" table URI. Each preference is addressed by a column position (the INDEX_*
 * constants). Writes pass that position as the selection string together with a key/value pair.
 * Reads query the whole table, take the first row and parse the column at the given position.
 * Failures are turned into a null or -1 result instead of being thrown, except in
 * updateIntHostValue.
 */
package com.torrerex.dependencies.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class PluginsCommunicationUtils {

    private static final String TAG = "PluginsCommunicationUtils";

    /**
     * Returned by queryIntValueFromHost whenever no integer could be read.
     */
    public static final int INT_VALUE_INVALID = -1;
    public static final String TENCENT_AUTHORITY = "com.miui.video.tq.authority";
    public static final String TABLE_PREFERENCE = "preference";

    private static final String URI_CONTENT = "content://";
    public static final Uri PREFERENCE_URI =Uri.parse(URI_CONTENT + TENCENT_AUTHORITY + "/" + TABLE_PREFERENCE);
    public static final String MUTEPLAYPROMPT_KEY = "mutekey";
    public static final String PLAYINMOBILE_KEY = "pmkey";
    public static final String AUTOCHANGERESOLUTION_KEY = "mutekey";
    public static final String USENOTCH_KEY = "unkey";
    public static final String FORCEFULLSCREEN_KEY = "ffkey";
    public static final String AUDIOEFFECT_KEY = "aekey";

    /**
     * Column positions in the provider's first row. They are passed as the selection on update and
     * as the column index on query.
     */
    public static final int INDEX_MOBILE_NOTI = 0;
    public static final int INDEX_PLAY_INMOBILE = 1;
    public static final int INDEX_USE_NOTCH = 2;
    public static final int INDEX_GSKEY = 3;
    public static final int INDEX_FORCE_FULLSCREEN = 4;
    public static final int INDEX_AUDIO_EFFECT = 5;
    public static final int INDEX_FOR_DATA_CONSUME = 6;
    public static final int INDEX_MUTE_PLAY_PROMPT = 7;
    public static final int INDEX_AUTO_CHANGE_RESOLUTION = 8;
    public static final int INDEX_NEW_MOBILE_EXP_MODE = 9;

    /**
     * The index goes to the provider as the selection string, for example "1" for
     * INDEX_PLAY_INMOBILE. Any exception is printed and swallowed, so the caller cannot tell
     * whether the write happened.
     */
    public static void updateBoolHostValue(Context context, String key, int index, Boolean value) {
        try {
            ContentValues values = new ContentValues();
            values.put(key, value);
            context.getContentResolver().update(PREFERENCE_URI, values,
                    String.valueOf(index), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the cursor is null, the column is null, or reading throws. An empty cursor
     * lands in the catch because moveToFirst fails and getString then throws. Boolean.parseBoolean
     * gives true only for "true" in any case, so other text yields false.
     */
    public static Boolean queryBoolValueFromHost(Context context, int index) {
        Boolean value = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(PREFERENCE_URI, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String str = cursor.getString(index);
                if (str != null) {
                    value = Boolean.parseBoolean(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
    /**
     * Always stores the Boolean under PLAYINMOBILE_KEY, whatever the index. With no try block,
     * provider errors reach the caller.
     */
    public static void updateIntHostValue(Context context, int index, Boolean value) {
        ContentValues values = new ContentValues();
        values.put(PLAYINMOBILE_KEY, value);
        context.getContentResolver().update(PREFERENCE_URI, values,
                String.valueOf(index), null);
    }

    /**
     * A non-numeric column value throws NumberFormatException, which is caught, so the result
     * stays -1. The cursor is closed in finally on every path.
     */
    public static int queryIntValueFromHost(Context context, int index) {
        int value = INT_VALUE_INVALID;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(PREFERENCE_URI, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String str = cursor.getString(index);
                if (str != null) {
                    value = Integer.parseInt(str);
                }
            } else {
                Log.i(TAG, "cursor = null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

}
