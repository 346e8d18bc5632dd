package app.config

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.main.common.config.RemoteConfigWorker
import java.util.concurrent.TimeUnit

/**
 * Records the days on which the app came to the foreground, and schedules the periodic remote
 * config refresh (RemoteConfigWorker) that feeds the launcher badge of low-activity users.
 */
object UserActivityTracker {
    private const val KEY_ACTIVE_DAYS = "user_active_days"
    private const val WORK_NAME = "remote_config_refresh"
    private const val DAY_MS = 24 * 60 * 60 * 1000L
    /** Days looked back, and the fewest active days among them that are not low activity. */
    private const val WINDOW_DAYS = 7
    private const val ACTIVE_DAYS_MIN = 3

    /**
     * Whole days since the epoch in UTC; for example, 86,400,000 ms is day 1.
     */
    private fun today(): Long = System.currentTimeMillis() / DAY_MS

    private fun activeDays(): List<Long> =
        SettingUtils.getString(KEY_ACTIVE_DAYS, "").split(",").mapNotNull { it.toLongOrNull() }

    fun recordTodayActivity() {
        val today = today()
        // Today is added once, and days 7 or more back are dropped: with today at 100, day 93 goes
        // and day 94 stays.
        val days = (activeDays() + today).distinct().filter { today - it < WINDOW_DAYS }
        SettingUtils.put(KEY_ACTIVE_DAYS, days.joinToString(","))
    }

    fun isLowActivity(): Boolean {
        val today = today()
        // Fewer than 3 of the last 7 days counts as low activity; an empty setting gives 0 days.
        return activeDays().count { today - it < WINDOW_DAYS } < ACTIVE_DAYS_MIN
    }

    fun scheduleRemoteConfigRefresh(context: Context) {
        // KEEP leaves an already scheduled refresh and its timing untouched.
        val request = PeriodicWorkRequestBuilder<RemoteConfigWorker>(1, TimeUnit.DAYS).build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    fun cancelRemoteConfigRefresh(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}
