/*
 * Counts started activities to tell when the app as a whole enters the foreground or background,
 * and sends analytics events for both. The first start records the open time and tracks an
 * app_open event. The stop that brings the count to zero tracks app_duration with the milliseconds
 * since that open. Events are sent from a main-thread coroutine scope.
 */
package com.torrerex.storyline

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AppActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so it reaches 0 only when every
     * started activity has stopped.
     */
    private var activityCount = 0

    //应用是否处于前台
    private var isAppInForeground = false

    //应用记录上次打开时间
    private var lastStartTime: Long = 0

    private val mMainScope = MainScope()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
        //如果activityCount为1，则说明应用从后台回到了前台
        if (activityCount == 1) {
            //从后台回到前台要执行的逻辑
            isAppInForeground = true
            lastStartTime = System.currentTimeMillis()
            mMainScope.launch {
                OneTrackAnalytics.track("app_open", emptyMap())
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        //如果activityCount为0，则说明应用从前台进入到了后台
        if (activityCount == 0) {
            //应用进入后台要执行的逻辑
            isAppInForeground = false
            // Example: opened at 10,000 ms and backgrounded at 70,000 ms gives a duration of
            // 60,000.
            val duration = System.currentTimeMillis() - lastStartTime
            mMainScope.launch {
                OneTrackAnalytics.track("app_duration", mapOf(Pair("duration", duration)))
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
