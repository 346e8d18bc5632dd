package icons

import android.appwidget.AppWidgetManager
import android.content.Intent
import com.blankj.utilcode.util.Utils

/**
 * Hands a change of the privacy consent on to the app's home-screen widgets: each placed widget
 * is asked to redraw, and reads the new consent state as it does.
 */
class IconDrawables private constructor() {

    fun onLoginCallback(agreed: Boolean) {
        val context = Utils.getApp()
        val manager = AppWidgetManager.getInstance(context) ?: return
        // Only the app's own providers are updated; one with no placed widget gets no broadcast.
        manager.installedProviders.filter { it.provider.packageName == context.packageName }.forEach {
            val ids = manager.getAppWidgetIds(it.provider)
            if (ids.isNotEmpty()) {
                // An explicit component with ids makes that provider's onUpdate run for those
                // widgets.
                context.sendBroadcast(
                    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(it.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                )
            }
        }
    }

    companion object {
        val instance = IconDrawables()
    }
}
