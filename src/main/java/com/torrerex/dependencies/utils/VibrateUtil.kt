/*
 * Vibrates the device once for a given time, with an amplitude where the platform supports it.
 */
package com.torrerex.dependencies.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibrateUtil {

    /**
     * 打开振动
     * @param durationMs 振动时长（毫秒）
     * @param amplitude 振幅大小
     */
    fun vibrate(context: Context, durationMs: Long, amplitude: Int) {
        // With no Vibrator service the call does nothing.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        // Below API 26 the amplitude is ignored and only the duration applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude))
        } else {
            vibrator.vibrate(durationMs)
        }
    }

    fun vibrateLight(context: Context) {
        vibrate(context, 30, 60)
    }
}
