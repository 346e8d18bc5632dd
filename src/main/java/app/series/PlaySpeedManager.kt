/*
 * Keeps the playback speed in shared preferences behind a volatile in-memory cache, and mirrors
 * every speed write into DataUtils under the same key. Three stored values interact: the remote
 * default (read as 1.1 when absent), an optional user-set speed whose absence is read as -1, and a
 * long-press lock flag. Reads prefer the cache, then the user speed, then the remote default. On
 * first access of the object, if more than five seconds have passed since the recorded process
 * start, the user speed and the lock are cleared.
 */
package app.series

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.DataUtils
import kotlin.math.abs

/**
 * 播放倍速管理器（单例）
 *
 * 主要功能：
 * 1. 统一管理播放倍速的读取和持久化
 * 2. 支持手动切换后的倍速记录，不影响系统下发字段
 * 3. 支持长按2倍速的特殊处理
 * 4. 重启应用后恢复系统下发的默认倍速
 * 5. 自动过滤不支持的倍速值
 */
object PlaySpeedManager {

    private val app: Application = Utils.getApp()

    private val prefsLazy = lazy { app.createPrefs() }
    private val prefs: SharedPreferences
        get() = prefsLazy.value

    /**
     * setSpeed accepts only these values, by exact float match; any other value is replaced by the
     * remote default.
     */
    private val speedChanges: Set<Float> = setOf(0.75f, 1.0f, 1.1f, 1.25f, 1.5f, 2.0f, 3.0f)

    @Volatile
    private var cachedSpeed: Float? = null

    private const val KEY_SPEED = "play_speed"

    private const val KEY_REMOTE_DEFAULT_SPEED = "remote_default_speed"

    private const val KEY_USER_SET_SPEED = "user_set_speed"

    private const val KEY_LONG_PRESS_LOCKED = "long_press_locked"

    private const val KEY_LAST_PROCESS_START_TIME = "last_process_start_time"

    private const val APP_RESTART_THRESHOLD_MS = 5000L

    init {
        val currentTime = System.currentTimeMillis()
        val lastStartTime = prefs.getLong(KEY_LAST_PROCESS_START_TIME, 0L)
        // The stored start time defaults to 0, so the first launch always counts as a restart and
        // triggers the reset.
        val timeDiff = currentTime - lastStartTime
        
        if (timeDiff > APP_RESTART_THRESHOLD_MS) {
            Log.d("SpeedManager", "init: 应用重启，恢复远程下发的默认倍速")
            resetSpeedToDefault()
        }

        // The start time is written after the check, so the next initialization compares against
        // this start rather than the previous one.
        prefs.edit {
            putLong(KEY_LAST_PROCESS_START_TIME, currentTime)
        }
    }

    /**
     * 获取远程下发的默认倍速
     */
    fun getRemoteDefaultSpeed(): Float {
        return prefs.getFloat(KEY_REMOTE_DEFAULT_SPEED, 1.1f)
    }

    /**
     * 应用下发的默认倍速
     * 
     * @param defaultPlaySpeed 下发的默认倍速，仅接受 1.0 或 1.1
     */
    fun applyRemoteDefaultSpeed(defaultPlaySpeed: Float?) {
        if (defaultPlaySpeed == null) return
        // Values within 0.0001 of 1.0 or 1.1 snap to the exact constant; any other value, such as
        // 1.5, returns without storing anything.
        val remoteSpeed = when {
            abs(defaultPlaySpeed - 1.0f) < 0.0001f -> 1.0f
            abs(defaultPlaySpeed - 1.1f) < 0.0001f -> 1.1f
            else -> return
        }

        // The remote default is stored even when a user speed or the lock overrides it, so later
        // resets and unlocks pick it up.
        prefs.edit { putFloat(KEY_REMOTE_DEFAULT_SPEED, remoteSpeed) }

        // -1 is the sentinel for no user speed, and getSpeed reads it the same way.
        val hasUserSetSpeed = prefs.getFloat(KEY_USER_SET_SPEED, -1.0f) != -1.0f
        val isLongPressLocked = prefs.getBoolean(KEY_LONG_PRESS_LOCKED, false)

        // The new default becomes the active speed only when neither a user speed nor the lock is
        // present.
        if (!hasUserSetSpeed && !isLongPressLocked) {
            cachedSpeed = remoteSpeed
            prefs.edit {
                putFloat(KEY_SPEED, remoteSpeed)
            }
            DataUtils.getInstance().addData(KEY_SPEED, remoteSpeed)
        }
    }

    /**
     * 重置播放速度到远程下发的默认值
     * 用于应用重启时恢复默认状态
     */
    fun resetSpeedToDefault() {
        val remoteSpeed = prefs.getFloat(KEY_REMOTE_DEFAULT_SPEED, 1.1f)
        cachedSpeed = remoteSpeed
        
        prefs.edit {
            putFloat(KEY_SPEED, remoteSpeed)
            remove(KEY_USER_SET_SPEED)
            remove(KEY_LONG_PRESS_LOCKED)
        }
        
        DataUtils.getInstance().addData(KEY_SPEED, remoteSpeed)
    }

    /**
     * 获取当前播放速度
     *
     * @return 当前的播放速度因子，未设置时为远程下发的默认倍速
     */
    fun getSpeed(): Float {
        if (cachedSpeed != null) {
            Log.d("SpeedManager", "getSpeed: from cache = $cachedSpeed")
            return cachedSpeed!!
        }
        
        // On a cache miss, the user speed wins over the remote default, and the result stays
        // cached until a setter replaces it.
        val userSetSpeed = prefs.getFloat(KEY_USER_SET_SPEED, -1.0f)
        val speed = if (userSetSpeed == -1.0f) {
            prefs.getFloat(KEY_REMOTE_DEFAULT_SPEED, 1.1f)
        } else {
            userSetSpeed
        }
        
        cachedSpeed = speed
        Log.d("SpeedManager", "getSpeed: from SP = $speed, userSetSpeed = $userSetSpeed")
        return speed
    }

    /**
     * 锁定长按2倍速状态
     */
    fun lockLongPressSpeed() {
        Log.d("SpeedManager", "setLongPressLocked: 长按锁定2倍速")
        val speed = 2.0f
        cachedSpeed = speed
        prefs.edit {
            putFloat(KEY_SPEED, speed)
            // Locking also records 2.0 as the user speed, so applyRemoteDefaultSpeed leaves it
            // alone and a cold getSpeed still returns 2.0.
            putFloat(KEY_USER_SET_SPEED, speed)
            putBoolean(KEY_LONG_PRESS_LOCKED, true)
        }
        DataUtils.getInstance().addData(KEY_SPEED, speed)
    }

    /**
     * 解锁长按2倍速状态，恢复到默认倍速
     */
    fun unlockLongPressSpeed() {
        Log.d("SpeedManager", "setLongPressUnlocked: 长按解锁，恢复默认倍速")
        val remoteSpeed = prefs.getFloat(KEY_REMOTE_DEFAULT_SPEED, 1.1f)
        cachedSpeed = remoteSpeed
        
        prefs.edit {
            putFloat(KEY_SPEED, remoteSpeed)
            remove(KEY_USER_SET_SPEED)
            remove(KEY_LONG_PRESS_LOCKED)
        }
        DataUtils.getInstance().addData(KEY_SPEED, remoteSpeed)
        Log.d("SpeedManager", "setLongPressUnlocked: 完成，cachedSpeed=$cachedSpeed, isLongPressLocked=${isLongPressLocked()}")
    }

    /**
     * 检查当前是否处于长按锁定状态
     */
    fun isLongPressLocked(): Boolean {
        return prefs.getBoolean(KEY_LONG_PRESS_LOCKED, false)
    }

    /**
     * 保存播放速度倍率因子
     *
     * @param speed 待保存的播放倍数，仅支持预定义的倍速值（0.75f, 1.0f, 1.1f, 1.25f, 1.5f, 2.0f, 3.0f）
     */
    fun setSpeed(speed: Float) {
        val remoteSpeed = prefs.getFloat(KEY_REMOTE_DEFAULT_SPEED, 1.1f)
        // Unsupported inputs such as 1.3 fall back to the remote default instead of being
        // rejected.
        val finalSpeed = if (!speedChanges.contains(speed)){
            // 如果传入的速度不在支持列表中，使用远程下发的默认值
            remoteSpeed
        } else {
            speed
        }

        Log.d("SpeedManager", "setSpeed: input=$speed, finalSpeed=$finalSpeed")
        cachedSpeed = finalSpeed

        prefs.edit {
            putFloat(KEY_SPEED, finalSpeed)

            // Choosing the remote default clears the user speed so later remote changes apply. For
            // example, with remote 1.1, setting 1.1 removes the key, while setting 1.5 stores it.
            if (abs(finalSpeed - remoteSpeed) < 0.0001f) {
                // 如果设置的速度等于远程下发的默认速度，清除用户设置的速度
                remove(KEY_USER_SET_SPEED)
            } else {
                putFloat(KEY_USER_SET_SPEED, finalSpeed)
            }

            // 如果不是2倍速，清除长按锁定标记
            if (finalSpeed != 2.0f) {
                remove(KEY_LONG_PRESS_LOCKED)
            }
        }

        DataUtils.getInstance().addData(KEY_SPEED, finalSpeed)
        Log.d("SpeedManager", "setSpeed: saved to SP, cachedSpeed=$cachedSpeed")
    }

    /**
     * 获取名为 app_prefs 的 SharedPreferences
     */
    private fun Application.createPrefs(): SharedPreferences {
        return getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }
}
