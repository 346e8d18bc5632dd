/*
 * Static helpers that call newer View and Activity methods only on API levels that have them, and
 * do nothing otherwise.
 */
package miuix.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class CompatViewMethod {

    public static void setForceDarkAllowed(View view, boolean allow) {
        // setForceDarkAllowed exists from API 29, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 29) {
            view.setForceDarkAllowed(allow);
        }
    }

    public static void setActivityTranslucent(Activity activity, boolean translucent) {
        // Activity.setTranslucent is public from API 30; below that level the call is skipped.
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(translucent);
        }
    }
}
