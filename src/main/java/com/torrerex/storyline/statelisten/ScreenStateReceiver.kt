/*
 * Turns screen on/off broadcasts into a running total of screen-off time, stored through
 * getPageScreenOffDuration and setPageScreenOffDuration. The flags live in the companion and are
 * shared by every instance, but the off timestamp belongs to one instance, so that instance must
 * see both broadcasts.
 */
package com.torrerex.storyline.statelisten

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.torrerex.dependencies.track.getPageScreenOffDuration
import com.torrerex.dependencies.track.setPageScreenOffDuration

@StabilityInferred(parameters = 0)
class ScreenStateReceiver : BroadcastReceiver() {
    
    companion object {
        /**
         * Set by SCREEN_ON broadcasts and cleared only through setScreenOn.
         */
        private var screenOn = false
        private var screenOff = false

        val isScreenOn: Boolean get() = screenOn
        val isScreenOff: Boolean get() = screenOff

        fun setScreenOn(value: Boolean) {
            screenOn = value
        }

        fun registerReceiver(context: Context, screenReceiver: ScreenStateReceiver) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            intentFilter.addAction(Intent.ACTION_SCREEN_ON)
            // Not exported, so other apps cannot send to it, while system screen broadcasts still
            // arrive.
            ContextCompat.registerReceiver(
                context,
                screenReceiver,
                intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * elapsedRealtime keeps counting through deep sleep, so the measured interval includes it.
     */
    private var screenOffTime: Long = 0

    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == intent) return
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> {
                screenOff = true
                screenOffTime = SystemClock.elapsedRealtime()
            }
            Intent.ACTION_SCREEN_ON -> {
                screenOff = false
                screenOn = true
                // Add the time the screen stayed off to the page's total
                val duration = (SystemClock.elapsedRealtime() - screenOffTime)
                // Example: off at 10000 ms and on at 25000 ms adds 15000 ms to the stored total.
                setPageScreenOffDuration(getPageScreenOffDuration() + duration)
            }
        }
    }
}
