package id

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import app.config.RemoteConfigManager
import com.blankj.utilcode.util.RomUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.widget.HomeWidgetProvider
import model.StoryItem
import res.R

/**
 * The home-screen poster widget (HomeWidgetProvider) on the launcher: whether it can be added and
 * is there, the once-only guide from the feed's play/pause, and the posters and badges it shows.
 */
object MiuiWidgetHelper {
    /**
     * Nothing here clears this flag, so once set the guide does not show again.
     */
    private const val KEY_GUIDE_TRIGGERED = "widget_guide_triggered"

    /** Posters handed to the widget ahead of its own cache; none until a caller sets them. */
    var posters: List<StoryItem>? = null

    /**
     * Empty until a caller sets it.
     */
    var badgeTexts: List<String> = emptyList()

    /** Badge background by badge text; the widget falls back to red for any other text. */
    val badgeColors: Map<String, Int> = mapOf(
        "继续观看" to R.drawable.widget_badge_bg_black,
        "新剧" to R.drawable.widget_badge_bg_green,
        "热播" to R.drawable.widget_badge_bg_red,
    )

    /** Brings the widgets in step with the agreed state at start: they are redrawn from their cache. */
    fun init() {
        HomeWidgetProvider.refreshAllWidgetViews(com.blankj.utilcode.util.Utils.getApp())
    }

    /** The guide shows once, and only while the server's widget switch is on. */
    fun isPlayPauseTriggerEnabled(): Boolean =
        RemoteConfigManager.screenWidgetSwitch && !SettingUtils.getBoolean(KEY_GUIDE_TRIGGERED, false)

    /**
     * Call once the guide has shown; after that, isPlayPauseTriggerEnabled returns false.
     */
    fun markTriggered() {
        SettingUtils.put(KEY_GUIDE_TRIGGERED, true)
    }

    /**
     * The SDK check must come before isRequestPinAppWidgetSupported, which exists only from API
     * 26; all three conditions must hold.
     */
    fun isMiuiWidgetSupported(context: Context): Boolean =
        RomUtils.isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported

    fun isWidgetAdded(context: Context): Boolean = addedWidgetIds(context).isNotEmpty()

    /** The ids of the widgets on the launcher, and whether the launcher lets the app add one. */
    fun loadState(): Pair<List<String>, Boolean> {
        val context = com.blankj.utilcode.util.Utils.getApp()
        // The same API 26 guard as above, but with no ROM check.
        val canPin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported
        // The ids become strings; confirm only checks whether the list is empty.
        return addedWidgetIds(context).map { it.toString() } to canPin
    }

    /**
     * Asks the launcher to add the widget; without the launcher's permission the app's settings
     * page opens so that the user can grant it. Nothing happens when a widget is already there.
     */
    fun confirm(activity: FragmentActivity, addedWidgetsIds: List<String>, openImportPermission: Boolean) {
        // Any id in the list means a widget is already there, so nothing is done.
        if (addedWidgetsIds.isNotEmpty()) return
        // Below API 26 the settings page opens even when openImportPermission is true.
        if (openImportPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No success callback is passed, so only a later loadState shows whether the widget
            // was added.
            AppWidgetManager.getInstance(activity)
                .requestPinAppWidget(ComponentName(activity, HomeWidgetProvider::class.java), null, null)
        } else {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
            )
        }
    }

    /**
     * The ids of the placed HomeWidgetProvider widgets; empty when there are none.
     */
    private fun addedWidgetIds(context: Context): IntArray =
        AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, HomeWidgetProvider::class.java))
}
