package screen

import android.app.Activity
import android.content.pm.ActivityInfo
import orientation.ScreenOrientationLock

object ScreenOrientationLockFactory {

    /** A lock over the activity's requested orientation. */
    fun create(activity: Activity): ScreenOrientationLock = object : ScreenOrientationLock {
        override fun lock() {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }

        override fun unlock() {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
