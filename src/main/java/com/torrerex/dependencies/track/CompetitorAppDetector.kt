package com.torrerex.dependencies.track

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import config.RemoteConfig

/**
 * Reports which of the package names in the remote config list "competitor_app_list" (comma
 * separated) are installed beside this app; an empty list reports nothing.
 */
object CompetitorAppDetector {
    private val scope = MainScope()

    fun report(context: Context) {
        // Entries are trimmed and blanks dropped, so " a.b , ,c.d" gives [a.b, c.d].
        val packages = RemoteConfig.getString("competitor_app_list", "")
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (packages.isEmpty()) return
        // The application context is taken so the coroutine does not hold an activity.
        val pm = context.applicationContext.packageManager
        scope.launch {
            // The package lookups run on the IO dispatcher, and the report is sent back on the
            // main thread.
            val installed = withContext(Dispatchers.IO) {
                packages.filter {
                    try {
                        pm.getPackageInfo(it, 0); true
                    } catch (e: PackageManager.NameNotFoundException) {
                        false
                    }
                }
            }
            // When none is installed, the event is still sent, with an empty string.
            OneTrackAnalytics.track("competitor_app", mapOf("installed" to installed.joinToString(",")))
        }
    }
}
