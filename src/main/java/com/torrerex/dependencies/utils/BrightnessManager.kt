/*
 * Raises the foreground activity's window brightness under strong ambient light without changing
 * the system setting. Light readings land in the volatile currentLux, either from a continuous
 * registration started by startPeriodicSampling or from the one-shot listener in
 * sampleOnceAndAdjust. Both paths feed adjustBrightnessByEnvironment, which debounces, derives a
 * target from system brightness and lux, and writes it to the window only when it differs enough.
 * Every coroutine runs on the main dispatcher in one shared scope.
 */
package com.torrerex.dependencies.utils

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.provider.Settings
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs

object BrightnessManager : SensorEventListener {

    private val appContext = Utils.getApp()
    private val sensorManager by lazy {
        appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    /**
     * Null on devices without a light sensor; each public entry point checks this before
     * registering.
     */
    private val lightSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) }

    private const val TAG = "BrightnessManager"

    // 光照阈值（lux）
    private const val LUX_BRIGHT_THRESHOLD = 400f // 大于此值调整亮度
    private const val LUX_MAX_THRESHOLD = 1000f // 达到最大调整的阈值

    // 亮度调整参数
    private const val BRIGHTNESS_BOOST_FACTOR = 2.5f // 在强光下最多提升150%
    private const val MIN_BOOST_BRIGHTNESS = 0.3f // 强光下的最低亮度
    private const val MAX_BRIGHTNESS = 1.0f // 最大亮度值
    private const val MIN_BRIGHTNESS = 0.00392f // 最小亮度值（1/255）

    // 采样间隔
    private const val SAMPLE_INTERVAL_MS = 3000L // 3秒
    private const val DEBOUNCE_DELAY_MS = 100L // 防抖延迟

    // 亮度变化阈值（避免频繁微小调整）
    private const val BRIGHTNESS_CHANGE_THRESHOLD = 0.01f

    // 当前最新的光照值
    @Volatile
    private var currentLux: Float = 0f

    // 一次性采样监听器
    private var oneTimeListener: SensorEventListener? = null

    // 协程作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 采样任务
    private var sampleJob: Job? = null

    // 防抖任务
    private var debounceJob: Job? = null

    /**
     * 传感器数据变化回调
     */
    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            // For a light sensor values[0] is lux; only the latest reading is kept, with no
            // averaging.
            currentLux = it.values[0]
        }
    }

    /**
     * 传感器精度变化回调（未使用）
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 未使用
    }

    /**
     * 检查设备是否有光线传感器
     */
    fun isLightSensorAvailable(): Boolean {
        return lightSensor != null
    }

    /**
     * 获取当前光照值
     * @return 当前光照值（lux），如果没有传感器则返回-1
     */
    fun getCurrentLux(): Float {
        // -1 separates "no sensor" from 0 lux, which is also the value before any event arrives.
        return if (lightSensor != null) currentLux else -1f
    }

    /**
     * 获取当前窗口亮度值
     * @return 当前窗口亮度值，如果不可用则返回-1
     */
    fun getCurrentWindowBrightness(): Float {
        val topActivity = ActivityUtils.getTopActivity() ?: return -1f
        // screenBrightness is -1 when the window follows the system, so -1 here covers both that
        // case and no top activity.
        return topActivity.window?.attributes?.screenBrightness ?: -1f
    }

    /**
     * 获取系统亮度值（0-1）
     */
    private fun getSystemBrightness(): Float? {
        return try {
            val brightness =
                Settings.System.getInt(appContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            (brightness / 255f).coerceIn(0f, 1f)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting system brightness", e)
            null // 不可用时返回 null
        }
    }

    /**
     * 获取窗口亮度（优先返回窗口级别亮度，若未设置则获取系统亮度）
     */
    internal fun getWindowBrightness(activity: Activity): Float {
        return try {
            val windowBrightness = activity.window.attributes.screenBrightness
            if (windowBrightness == -1f) {
                // 窗口未设置亮度，返回当前系统亮度
                getSystemBrightness() ?: -1f
            } else {
                windowBrightness
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting window brightness", e)
            -1f
        }
    }

    /**
     * 设置窗口亮度
     */
    internal fun setWindowBrightness(activity: Activity, brightness: Float) {
        val clamped = brightness.coerceIn(0f, 1f)
        activity.window.apply {
            // Assigning the params back through attributes is what makes the window apply the new
            // brightness.
            val layoutParams = activity.window.attributes
            layoutParams.screenBrightness = clamped
            attributes = layoutParams
        }
    }

    /**
     * 计算目标亮度（基于当前系统亮度）
     */
    internal fun calculateTargetBrightness(): Float {
        // With system brightness unreadable, the target falls to MIN_BRIGHTNESS.
        val systemBrightness = getSystemBrightness() ?: return MIN_BRIGHTNESS

        return when {
            currentLux < LUX_BRIGHT_THRESHOLD -> {
                // 环境光正常时，不调整
                systemBrightness
            }

            else -> {
                // 计算提升系数
                val boostFactor = when {
                    currentLux >= LUX_MAX_THRESHOLD -> BRIGHTNESS_BOOST_FACTOR
                    else -> {
                        // Boost grows linearly from 1 at 400 lux to 2.5 at 1000 lux: at 700 lux
                        // ratio is 0.5, boost 1.75, so system 0.4 becomes 0.7; above 1000 lux,
                        // system 0.5 gives 1.25, clamped to 1.0.
                        val ratio = (currentLux - LUX_BRIGHT_THRESHOLD) /
                                (LUX_MAX_THRESHOLD - LUX_BRIGHT_THRESHOLD)
                        1f + ratio * (BRIGHTNESS_BOOST_FACTOR - 1f)
                    }
                }

                // 在当前系统亮度基础上提升
                val boostedBrightness = systemBrightness * boostFactor

                // 确保不低于最低亮度且不超过最大亮度
                boostedBrightness.coerceIn(
                    MIN_BOOST_BRIGHTNESS.coerceAtLeast(systemBrightness),
                    MAX_BRIGHTNESS
                )
            }
        }
    }

    /**
     * 根据环境调整亮度（应用间接调整，避免直接修改系统亮度）
     */
    fun adjustBrightnessByEnvironment(activity: Activity) {
        if (!isLightSensorAvailable()) {
            return
        }

        // 取消之前的防抖任务
        debounceJob?.cancel()

        // 启动新的防抖任务
        debounceJob = scope.launch {
            delay(DEBOUNCE_DELAY_MS)

            val targetBrightness = calculateTargetBrightness()
            val currentBrightness = getWindowBrightness(activity)

            // 当前亮度未知或变化超过阈值时才调整
            if (currentBrightness < 0 || abs(targetBrightness - currentBrightness) > BRIGHTNESS_CHANGE_THRESHOLD) {
                Log.d(
                    TAG,
                    "Adjusting: lux=$currentLux, target=$targetBrightness"
                )
                setWindowBrightness(activity, targetBrightness)
            }
        }
    }

    /**
     * 开始定时采样
     */
    fun startPeriodicSampling(activity: Activity) {
        // 停止之前的采样
        stopPeriodicSampling()

        if (!isLightSensorAvailable()) {
            Log.w(TAG, "Light sensor not available")
            return
        }

        // 注册传感器监听器（使用 SENSOR_DELAY_NORMAL）
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL)

        // 启动定时采样任务
        sampleJob = scope.launch {
            // Runs until sampleJob is cancelled; the first pass runs right after registration,
            // possibly before any reading, while currentLux still holds an old value or 0.
            while (true) {
                Log.d(TAG, "Current lux: $currentLux")

                adjustBrightnessByEnvironment(activity)

                delay(SAMPLE_INTERVAL_MS)
            }
        }

        Log.d(TAG, "Started periodic sampling")
    }

    /**
     * 停止定时采样
     */
    fun stopPeriodicSampling() {
        // 取消采样任务
        sampleJob?.cancel()
        sampleJob = null

        // 取消防抖任务
        debounceJob?.cancel()
        debounceJob = null

        // 注销传感器监听器
        sensorManager.unregisterListener(this)

        // Only this object's registration is removed; a pending one-time listener stays until it
        // fires or times out.
        Log.d(TAG, "Stopped periodic sampling")
    }

    /**
     * 一次性采样并调整亮度（采样后立即移除监听器，带超时保护）
     */
    fun sampleOnceAndAdjust(activity: Activity) {
        if (lightSensor == null) {
            Log.w(TAG, "Light sensor not available for one-time sampling")
            return
        }

        // 移除之前的监听器
        oneTimeListener?.let { sensorManager.unregisterListener(it) }

        // 注册一次性监听器
        oneTimeListener = object : SensorEventListener {
            // This listener writes the same currentLux field that the periodic listener writes.
            override fun onSensorChanged(event: SensorEvent?) {
                event?.let {
                    currentLux = it.values[0]
                    Log.d(TAG, "One-time sampling: lux=$currentLux")

                    // 只采样一次
                    adjustBrightnessByEnvironment(activity)
                    // 采样后立即移除监听器
                    sensorManager.unregisterListener(this)
                    // Clearing the field lets the timeout coroutine find nothing left to remove.
                    oneTimeListener = null
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }

        // The fastest rate is used so that the single needed event arrives quickly.
        sensorManager.registerListener(oneTimeListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST)

        // 超时后自动取消
        scope.launch {
            // If no event arrives within 2000 ms, the listener is removed and no adjustment
            // happens.
            delay(2000) // 2秒后超时
            oneTimeListener?.let {
                Log.w(TAG, "One-time sampling timeout, removing listener")
                sensorManager.unregisterListener(it)
                oneTimeListener = null
            }
        }
    }
}
