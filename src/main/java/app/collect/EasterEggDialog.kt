/*
 * Shows an animated image dialog at most once per calendar day, keyed by a date stored in MMKV.
 * markPendingIfNewDay raises the volatile flag when the stored date is not today. showIfPending
 * consumes the flag and runs the daily check, which records today before showing. The Glide load
 * listener and animation callback dismiss the dialog on load failure or when playback ends.
 */
package app.collect

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import app.res.Style
import app.config.RemoteConfigManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object EasterEggDialog {
    /** 是否有待显示的彩蛋 */
    @Volatile var shouldShowEasterEgg = false

    val mmkv: MMKV by lazy { createEasterEggStore() }

    internal fun dismissIfAlive(activity: Activity, dialog: Dialog) {
        // Skipped for a finishing or destroyed activity or an already closed dialog; any throw
        // from dismiss is swallowed.
        if (activity.isFinishing || activity.isDestroyed || !dialog.isShowing) return
        try { dialog.dismiss() } catch (_: Throwable) {}
    }

    fun showIfPending(activity: Activity) {
        if (!shouldShowEasterEgg) return
        // Cleared first, so one pending request is consumed even when the daily check returns
        // early.
        shouldShowEasterEgg = false
        showOncePerDay(activity)
    }

    private fun createEasterEggStore(): MMKV = MMKV.mmkvWithID("easter_eggs_db", MMKV.SINGLE_PROCESS_MODE)

    fun showOncePerDay(activity: Activity) {
        // Days compare as yyyy-MM-dd strings in the device's default time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val lastDate = mmkv.decodeString("last_show_date", "") ?: ""
        if (lastDate == today) return
        // Stored before the URL check, so a day without a configured URL still counts as shown.
        mmkv.encode("last_show_date", today)
        showEasterEgg(activity)
    }

    fun markPendingIfNewDay() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val last = mmkv.decodeString("last_show_date", "") ?: ""
        if (last == today) return
        shouldShowEasterEgg = true
    }

    private fun showEasterEgg(activity: Activity) {
        if (activity.isFinishing) return
        val url = RemoteConfigManager.campusNewUserBannerConfig?.easterEggImageUrl
        if (url.isNullOrEmpty()) return

        val dialog = Dialog(activity, Style.CustomDialogTheme).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        }

        val iv = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
        }

        // No disk or memory caching, so each showing fetches the GIF again.
        Glide.with(activity)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .load(url)
            .listener(EasterEggLoadListener(activity, dialog))
            .into(iv)

        dialog.setContentView(iv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        dialog.window?.apply {
            setDimAmount(0.6f)
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setWindowAnimations(0)
        }

        dialog.show()
        // Exposure is tracked right after show, whether or not the GIF loads.
        GlobalScope.launch { EasterEggExposeTrackLambda()() }
    }
}
