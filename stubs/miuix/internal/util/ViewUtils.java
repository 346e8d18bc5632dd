// Stand-in for Xiaomi MIUIX's internal ViewUtils: the one call the in-tree DimAnimator makes.
package miuix.internal.util;

import android.content.Context;
import android.content.res.Configuration;

public class ViewUtils {
    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
