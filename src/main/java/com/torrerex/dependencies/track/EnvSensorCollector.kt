/*
 * Samples the device's accelerometer, gyroscope and charging transitions on a fixed tick and sends
 * the buffered samples in batches, as one JSON string, through OneTrackAnalytics. start() checks
 * the user and the remote setting, registers the sensor listener and the battery receiver, then
 * startCollectionLoop() launches a collect coroutine and a report coroutine on one shared scope.
 * The listener and the receiver only write the volatile latest-value fields and the charge flag.
 * collectSample() copies those values into the buffer under bufferLock, and flushAndReport()
 * drains that buffer. stop() cancels both coroutines, unregisters everything and sends whatever is
 * still buffered.
 */
package com.torrerex.dependencies.track

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.NewUserUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * 环境传感器数据采集器――含加速度、陀螺仪、充电状态。
 *
 * 工作流程：
 * 1. 订阅加速度计与陀螺仪，缓存最新值。
 * 2. 采集协程按 X ms 节拍读取缓存值并写入内存缓冲列表。
 * 3. 上报协程按 Y s 节拍将缓冲数据批量上报，支持为空时跳过本次上报。
 *
 * 远端 X、Y 由 SettingUtils 开关控制是否启用，未启用则采集器不启动。
 */
@SuppressLint("StaticFieldLeak")
object EnvSensorCollector {

    /**
     * One tick's snapshot: three accelerometer axes, three gyroscope axes and the charge flag. It
     * is the unit that is buffered and then serialized as an element of the reported JSON array.
     */
    data class SensorDataPoint(
        val x_a: Float, val y_a: Float, val z_a: Float,
        val x_g: Float, val y_g: Float, val z_g: Float,
        val charge: Int, // 0 未变化，1 由未充电变为充电，2 由充电变为未充电
    )

    private const val TAG = "EnvSensorCollector"
    private const val DEFAULT_COLLECT_INTERVAL_MS = 2_000L
    private const val DEFAULT_REPORT_INTERVAL_S = 60L

    @Volatile
    internal var isRunning = false

    /**
     * The custom serializer writes each axis as a three-decimal string property and writes charge
     * as a plain number.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(SensorDataPoint::class.java, JsonSerializer<SensorDataPoint> { src, _, _ ->
            fun formatToThreeDecimals(value: Float): String {
                val multiplied = value * 1000
                // Rounds half away from zero before formatting. A product of 1234.6 becomes 1235
                // and prints as "1.235", while -0.4 becomes -0.9, truncates to 0 and prints as
                // "0.000". Locale.US keeps the decimal point a dot on any device locale.
                val rounded = if (multiplied > 0) (multiplied + 0.5f).toLong() else (multiplied - 0.5f).toLong()
                return String.format(Locale.US, "%.3f", rounded / 1000.0)
            }

            val obj = JsonObject()
            obj.addProperty("x_a", formatToThreeDecimals(src.x_a))
            obj.addProperty("y_a", formatToThreeDecimals(src.y_a))
            obj.addProperty("z_a", formatToThreeDecimals(src.z_a))
            obj.addProperty("x_g", formatToThreeDecimals(src.x_g))
            obj.addProperty("y_g", formatToThreeDecimals(src.y_g))
            obj.addProperty("z_g", formatToThreeDecimals(src.z_g))
            obj.addProperty("charge", src.charge)
            obj
        })
        .create()

    // ── 内存采样缓冲 ──────────────────────────────────────────────────────
    private val buffer = ArrayList<SensorDataPoint>()
    /**
     * Guards buffer, because the collect coroutine adds to it while flushAndReport drains it from
     * another thread.
     */
    private val bufferLock = Any()

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var gyroscope: Sensor? = null

    // 最新的传感器读数（由 SensorEventListener 更新，无锁读取即可）
    @Volatile private var latestAccelX = 0f
    @Volatile private var latestAccelY = 0f
    @Volatile private var latestAccelZ = 0f
    @Volatile private var latestGyroX = 0f
    @Volatile private var latestGyroY = 0f
    @Volatile private var latestGyroZ = 0f

    // 充电变化标志：0=未变化，1=由未充电变充电，2=由充电变未充电
    @Volatile internal var chargeChangedFlag: Int = 0
    /**
     * Makes the flag's read-and-reset and the receiver's compare-and-update of lastIsCharging
     * happen as single steps.
     */
    internal val chargeLock = Any()

    // 充电状态广播接收器（在 start 中注册，stop 中注销）
    @Volatile internal var lastIsCharging: Boolean? = null
    private var batteryReceiver: BroadcastReceiver? = null

    private var collectJob: Job? = null
    private var reportJob: Job? = null
    /**
     * With SupervisorJob, a failing child does not cancel the scope. The scope itself is never
     * cancelled, so it stays usable after stop() and for a later start().
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // ── 传感器事件监听 ──────────────────────────────────────────────────────
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    // Both sensor types deliver x, y and z in values[0..2]. Events from any other
                    // sensor type are ignored.
                    latestAccelX = event.values[0]
                    latestAccelY = event.values[1]
                    latestAccelZ = event.values[2]
                }
                Sensor.TYPE_GYROSCOPE -> {
                    latestGyroX = event.values[0]
                    latestGyroY = event.values[1]
                    latestGyroZ = event.values[2]
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    // ── 采集循环：每 X ms 将当前传感器快照写入缓冲列表 ─────────────────────
    internal fun collectSample() {
        // Resetting the flag means each charge transition appears in exactly one sample. If
        // charging flips twice between ticks, only the latest value survives.
        val charge = getChargeChangedAndReset()
        val point = SensorDataPoint(
            x_a = latestAccelX, y_a = latestAccelY, z_a = latestAccelZ,
            x_g = latestGyroX, y_g = latestGyroY, z_g = latestGyroZ,
            charge = charge,
        )
        synchronized(bufferLock) {
            buffer.add(point)
        }
    }

    // ── 上报缓冲中未上报的数据并清空缓冲 ──────────────────────────────────
    internal fun flushAndReport() {
        val toReport = synchronized(bufferLock) {
            // This return leaves flushAndReport from inside the inline synchronized block, so an
            // empty buffer sends nothing.
            if (buffer.isEmpty()) return
            // The buffer is copied and cleared under the lock, so samples added during
            // serialization go into the next batch. Sending happens outside the lock.
            ArrayList(buffer).also { buffer.clear() }
        }
        val jsonStr = gson.toJson(toReport)
        // The caller does not wait for the send. On failure the error is only logged, and the
        // drained samples are not put back into the buffer.
        scope.launch {
            try {
                OneTrackAnalytics.track(
                    event = "env_collect",
                    params = mapOf(
                        "params_json" to jsonStr,
                    ),
                )
                LogUtils.d(TAG, "reported ${toReport.size} samples, jsonSize=${jsonStr.length}")
            } catch (e: Exception) {
                LogUtils.e(TAG, "report failed", e)
            }
        }
    }

    // ── 获取并重置充电变化状态 ──────────────────────────────────────────────
    private fun getChargeChangedAndReset(): Int {
        synchronized(chargeLock) {
            val current = chargeChangedFlag
            chargeChangedFlag = 0
            return current
        }
    }

    // ── 查询当前充电状态 ──────────────────────────────────────────────────
    private fun queryChargingStatus(context: Context): Boolean {
        // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. A missing intent or status gives -1, which counts as not charging.
        val batteryStatus = ContextCompat.registerReceiver(context, null, IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // A full battery counts as charging, so reaching full while plugged in is not reported as
        // a transition.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
    }

    // ── 注册充电状态监听 ──────────────────────────────────────────────────
    private fun registerBatteryReceiver(context: Context) {
        // Because of this seeding, the first sample after start carries 1 or 2 to show the current
        // state, not an actual change.
        lastIsCharging = queryChargingStatus(context)
        // 初始化 flag
        if (lastIsCharging == true) chargeChangedFlag = 1
        else if (lastIsCharging == false) chargeChangedFlag = 2

        batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
                val isCharging =
                    status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL

                synchronized(chargeLock) {
                    // Registering for the sticky action delivers the current intent at once. Since
                    // lastIsCharging was just set, that first delivery raises the flag only if the
                    // state has since changed.
                    if (lastIsCharging != null) {
                        if (lastIsCharging == false && isCharging) {
                            chargeChangedFlag = 1
                            lastIsCharging = true
                        } else if (lastIsCharging == true && !isCharging) {
                            chargeChangedFlag = 2
                            lastIsCharging = false
                        }
                    } else {
                        lastIsCharging = isCharging
                    }
                }
            }
        }
        ContextCompat.registerReceiver(context, batteryReceiver!!,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    // ── 注销充电状态广播 ────────────────────────────────────────────────
    private fun unregisterBatteryReceiver(context: Context) {
        batteryReceiver?.let {
            // runCatching absorbs the exception unregisterReceiver throws when the receiver is not
            // registered.
            runCatching { context.unregisterReceiver(it) }
        }
        batteryReceiver = null
    }

    // ── 启动采集循环 ─────────────────────────────────────────────────────
    private fun startCollectionLoop() {
        // The setting has the form "<collectMs>_<reportS>". "100_30" gives 100 ms and 30 s, and
        // "10_900" is clamped to 20 ms and 300 s. A non-numeric part falls back to 2000 ms or 60
        // s. Without an underscore both reads take the same number, so "500" gives 500 ms and 300
        // s.
        val collectInterval = SettingUtils.getString("env_collect_x_y", "")
            .split("_").firstOrNull()?.toLongOrNull()?.coerceIn(20L, 5_000L) ?: DEFAULT_COLLECT_INTERVAL_MS
        val reportInterval = SettingUtils.getString("env_collect_x_y", "")
            .split("_").lastOrNull()?.toLongOrNull()?.coerceIn(1L, 300L) ?: DEFAULT_REPORT_INTERVAL_S

        LogUtils.d(TAG, "collection loop: collectInterval=${collectInterval}ms, reportInterval=${reportInterval}s")

        // Cancelling any earlier jobs first keeps a repeated call from running two loops at once.
        collectJob?.cancel()
        reportJob?.cancel()

        collectJob = scope.launch {
            // The loop ends on either check, whether stop() clears isRunning or cancels the job.
            while (isActive && isRunning) {
                collectSample()
                delay(collectInterval)
            }
        }

        // EnvSensorReportLoop serves as the coroutine body and receives the report interval in
        // seconds.
        reportJob = scope.launch(block = EnvSensorReportLoop(reportInterval))
    }

    // ── 对外接口 ────────────────────────────────────────────────────────

    /**
     * 启动环境传感器采集与上报。
     * 仅对新用户生效；若 SettingUtils 中未配置 env_collect_x_y 则不启动。
     */
    @SuppressLint("MissingPermission")
    fun start() {
        // The guards run in this order: new user, setting present, not already running, at least
        // one sensor available.
        if (!NewUserUtil.isNewUser()) {
            LogUtils.d(TAG, "is not new user")
            return
        }

        // Only the key's presence is checked here. Its value is parsed later in
        // startCollectionLoop().
        if (!SettingUtils.contains("env_collect_x_y")) {
            LogUtils.d(TAG, "start: disabled by remote config (ENABLE=false)")
            return
        }

        if (isRunning) {
            LogUtils.d(TAG, "start: already running")
            return
        }

        val app = Utils.getApp()
        sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        gyroscope = sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

        // If only one sensor exists, the other's axes keep whatever values they last held, which
        // is 0f if they were never set.
        if (accelerometer == null && gyroscope == null) {
            LogUtils.w(TAG, "start: no accelerometer or gyroscope available")
            return
        }

        // This is set only after a sensor is found, so a start that bails out leaves it false and
        // a later call can try again.
        isRunning = true
        LogUtils.d(TAG, "start: accel=${accelerometer != null} gyro=${gyroscope != null}")

        // 注册传感器监听（使用 UI 线程，即可接收回调）
        accelerometer?.let { sensorManager?.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_GAME) }
        gyroscope?.let { sensorManager?.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_GAME) }

        // 注册充电状态监听
        registerBatteryReceiver(app)

        // 启动采集与上报循环
        startCollectionLoop()
    }

    /**
     * 停止采集并上报剩余缓冲。
     */
    fun stop() {
        if (!isRunning) return
        // This is cleared first so the collect loop's condition fails even if cancellation arrives
        // late.
        isRunning = false
        collectJob?.cancel()
        reportJob?.cancel()
        sensorManager?.unregisterListener(sensorListener)
        val app = Utils.getApp()
        unregisterBatteryReceiver(app)
        // The flush runs last, so samples collected up to the cancel are still sent. Its coroutine
        // runs on the scope, which is not cancelled.
        flushAndReport()
        LogUtils.d(TAG, "stop: collector stopped")
    }
}
