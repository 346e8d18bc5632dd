/*
 * Builds tagged debug lines from a caller name and alternating key and value arguments, and writes
 * them to the Android log under the OpenId tag only while debugEnabled is set.
 */
package openid.log;

import android.util.Log;

public abstract class OpenIdLogger {

    private static final String TAG = "OpenId";
    public static boolean debugEnabled;

    public static String formatPair(Object key, Object value) {
        return String.format("%s:%s", key != null ? key : "", value != null ? value : "");
    }

    /**
     * format("A", "k", 1, "x") gives "[A] k:1,x": pairs are joined with commas, an unpaired last
     * argument is appended as is, and a null caller prints as "-".
     */
    public static String format(String caller, Object... msg) {
        if (caller == null && msg == null)
            return "";

        StringBuilder result = new StringBuilder();
        result.append(String.format("[%s] ", caller != null ? caller : "-"));

        if (msg != null) {
            int length = msg.length;
            int index = 0;
            while (index + 1 < msg.length) {
                result.append(formatPair(msg[index], msg[index + 1]));

                if (index + 1 < length - 1)
                    result.append(",");

                index += 2;
            }

            if (index == msg.length - 1) {
                result.append(msg[index]);
            }
        }
        return result.toString();
    }

    public static void debug(String caller, Object... msg) {
        if (debugEnabled) {
            Log.d(TAG, format(caller, msg));
        }
    }

}
