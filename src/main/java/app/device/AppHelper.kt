package app.device

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Display
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.delay
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Device facts (screen class, memory, font and dark mode) and the per-key click guards, throttles
 * and debouncers that the screens share.
 */
object AppHelper {
    private const val DEFAULT_GUARD_MS = 500L
    private const val DEFAULT_DELAY_MS = 300L
    private const val RATE_LIMIT_CODE = 429
    private const val RATE_LIMIT_WAIT_MS = 1000L
    /**
     * Bytes in one gigabyte, used to round total memory up.
     */
    private const val GB = 1024L * 1024 * 1024

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keys carry a guard prefix, so throttle, singleClick, runWithTag and runWithKeyGuard never
     * block one another under the same key.
     */
    private val lastRun = ConcurrentHashMap<String, Long>()
    private val delayedUntil = ConcurrentHashMap<String, Long>()
    private val pendingDelayed = ConcurrentHashMap<String, () -> Unit>()
    private val pendingDebounced = ConcurrentHashMap<String, Runnable>()

    private val app: Context get() = Utils.getApp()

    // ---- screen and device ----

    private var squareScreen: Boolean? = null

    /** True on a square (unfolded) screen: aspect ratio between 0.75 and 1.25, until set otherwise. */
    @JvmStatic
    fun isSquareScreen(): Boolean = squareScreen ?: run {
        val dm = Resources.getSystem().displayMetrics
        // A zero height gives a ratio of 0, which is not square. For example, 1080 x 1200 gives
        // 0.9 (square) and 1080 x 2400 gives 0.45 (not square).
        val ratio = if (dm.heightPixels == 0) 0f else dm.widthPixels.toFloat() / dm.heightPixels
        (ratio in 0.75f..1.25f).also { squareScreen = it }
    }

    // Some callers read it in the property form.
    val isSquareScreen: Boolean
        @JvmName("squareScreen") get() = isSquareScreen()

    @JvmStatic
    fun setSquareScreen(square: Boolean) {
        // Overrides the cached first reading; the ratio is not measured again after that.
        squareScreen = square
    }

    private var enabled = true

    /** False while the large font is in use (set by the font-scale activity). */
    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    @JvmStatic
    fun isLargeFont(): Boolean = !enabled

    /**
     * Smallest width stays the same in both orientations.
     */
    @JvmStatic
    fun isTablet(): Boolean = app.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isPad(): Boolean = isTablet()

    @JvmStatic
    fun isTabletLayout(): Boolean = isTablet() || isSquareScreen()

    /** A phone screen at least twice as tall as it is wide (20:9 and longer). */
    @JvmStatic
    fun isTallScreen(): Boolean = app.resources.configuration.let { it.screenHeightDp >= it.screenWidthDp * 2 }

    /**
     * Uses the current width, so unlike isTablet it can change on rotation.
     */
    @JvmStatic
    fun isLargeScreen(): Boolean = app.resources.configuration.screenWidthDp >= 600

    /** True when the device's region is the United Arab Emirates. */
    @JvmStatic
    fun isAE(): Boolean = Locale.getDefault().country.equals("AE", ignoreCase = true)

    @JvmStatic
    fun isDarkMode(): Boolean =
        app.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** Total memory in whole gigabytes, rounded up. */
    @JvmStatic
    fun getTotalMemoryGb(): Int {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0
        val info = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        // Rounds up: just under 8 GB reported gives 8.
        return ((info.totalMem + GB - 1) / GB).toInt()
    }

    /** A low-RAM device, or one with at most 4 GB. */
    @JvmStatic
    fun isLowEndDevice(): Boolean {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // The system's low-RAM flag wins over the memory size.
        if (am?.isLowRamDevice == true) return true
        val gb = getTotalMemoryGb()
        // 0 means memory could not be read, and is not counted as low-end.
        return gb in 1..4
    }

    /** A device with 8 GB or more. */
    @JvmStatic
    fun isHigherDevice(): Boolean = getTotalMemoryGb() >= 8

    /** The layered visual banner card is left out on low-end devices. */
    @JvmStatic
    fun isVisualCardDisabled(): Boolean = isLowEndDevice()

    /** The system's auto-rotate switch is off. */
    @JvmStatic
    fun isRotationDisabled(): Boolean =
        Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1) == 0

    /** A square screen keeps its orientation: both fit without rotating. */
    @JvmStatic
    fun isOrientationLocked(): Boolean = isSquareScreen()

    /** The default display reports no HDR type. */
    @JvmStatic
    fun isHdrUnsupported(): Boolean {
        val dm = app.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager ?: return true
        val display = dm.getDisplay(Display.DEFAULT_DISPLAY) ?: return true
        // A display that reports no HDR capabilities counts as unsupported.
        val types = display.hdrCapabilities?.supportedHdrTypes
        return types == null || types.isEmpty()
    }

    @JvmStatic
    fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(app, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    // ---- values ----

    /** The share of support votes, defaults counted as support, in whole percent; 0 with no votes. */
    @JvmStatic
    fun calcPercent(supportCount: Int, unSupportCount: Int, defaultSupportCount: Int): Int {
        val support = supportCount + defaultSupportCount
        val total = support + unSupportCount
        // A total of zero or less gives 0 instead of dividing by zero.
        if (total <= 0) return 0
        // 3 for, 1 against and 0 default gives 75; 1 for and 2 against gives 33.
        return Math.round(support * 100f / total).coerceIn(0, 100)
    }

    /** A "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" date in milliseconds; 0 when it can't be read. */
    @JvmStatic
    fun dateToMillis(date: String): Long {
        if (date.isBlank()) return 0L
        // The trimmed length picks the pattern: more than 10 characters means date and time.
        val pattern = if (date.trim().length > 10) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd"
        return try {
            // Parsed in the device's default time zone.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(date.trim())?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /** The longest run of characters that both texts contain; "" when they share none. */
    @JvmStatic
    fun longestCommonSubstring(a: String, b: String): String {
        if (a.isEmpty() || b.isEmpty()) return ""
        var best = 0
        var end = 0
        // Two rows of the table are enough, so memory grows only with b's length.
        val prev = IntArray(b.length + 1)
        val cur = IntArray(b.length + 1)
        for (i in 1..a.length) {
            for (j in 1..b.length) {
                // cur[j] is the length of the common run ending at a[i-1] and b[j-1]; "abcd" and
                // "xbcy" reach 2 at the c.
                cur[j] = if (a[i - 1] == b[j - 1]) prev[j - 1] + 1 else 0
                // Strictly greater, so among runs of equal length the first found in a wins.
                if (cur[j] > best) {
                    best = cur[j]
                    end = i
                }
            }
            // prev takes this row before the next i.
            cur.copyInto(prev)
        }
        return a.substring(end - best, end)
    }

    /** Waits before the caller goes on when the server answered that requests come too fast. */
    @JvmStatic
    suspend fun waitForRateLimit(code: Int) {
        // Only 429 waits, for one second; any other code returns at once.
        if (code == RATE_LIMIT_CODE) delay(RATE_LIMIT_WAIT_MS)
    }

    // ---- guards ----

    private fun tryAcquire(key: String, intervalMs: Long): Boolean {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        val now = SystemClock.elapsedRealtime()
        val last = lastRun[key]
        // A rejected call doesn't move the window; the next call is measured from the last
        // accepted run.
        if (last != null && now - last < intervalMs) return false
        lastRun[key] = now
        return true
    }

    /**
     * Runs the block unless it ran under the same key within the interval. The key may be given as
     * key or tag, the interval as debounceTimeMillis, intervalMs or minIntervalMs.
     */
    @JvmStatic
    fun runWithKeyGuard(
        key: String? = null,
        debounceTimeMillis: Long = 1000L,
        tag: String? = null,
        intervalMs: Long? = null,
        minIntervalMs: Long? = null,
        block: () -> Unit,
    ) {
        // With neither key nor tag given, all such calls share one guard.
        val k = key ?: tag ?: ""
        // minIntervalMs wins over intervalMs, and debounceTimeMillis is used only when neither is
        // given.
        if (tryAcquire("guard:$k", minIntervalMs ?: intervalMs ?: debounceTimeMillis)) block()
    }

    /** Runs the block at most once per 500 ms under the key. */
    @JvmStatic
    fun throttle(key: String, block: () -> Unit) {
        if (tryAcquire("throttle:$key", DEFAULT_GUARD_MS)) block()
    }

    /** Lets a click through at most once per 500 ms under the key. */
    @JvmStatic
    fun singleClick(key: String, block: () -> Unit) {
        if (tryAcquire("click:$key", DEFAULT_GUARD_MS)) block()
    }

    /** Runs the block unless a run under the same tag started within 500 ms. */
    @JvmStatic
    fun runWithTag(tag: String, block: () -> Unit) {
        if (tryAcquire("tag:$tag", DEFAULT_GUARD_MS)) block()
    }

    /** Marks the key as busy for the given time. */
    @JvmStatic
    @JvmOverloads
    fun markKeyDelayed(key: String, timeMs: Long = DEFAULT_GUARD_MS) {
        // A later call replaces the end time, even with an earlier one.
        delayedUntil[key] = SystemClock.elapsedRealtime() + timeMs
    }

    /** True while the key is still busy from markKeyDelayed. */
    @JvmStatic
    fun isKeyDelayed(key: String): Boolean {
        val until = delayedUntil[key] ?: return false
        return SystemClock.elapsedRealtime() < until
    }

    /**
     * Runs the block on the main thread 300 ms later. Calls under the same key before then only
     * replace the block, so a burst gives one run with the latest block.
     */
    @JvmStatic
    fun runDelayed(key: String, block: () -> Unit) {
        // Only the first call of a burst posts. Later calls swap the block, which still runs 300
        // ms after the first call.
        if (pendingDelayed.put(key, block) != null) return
        // The block is removed before it runs, so a call made inside it starts a new burst.
        handler.postDelayed({ pendingDelayed.remove(key)?.invoke() }, DEFAULT_DELAY_MS)
    }

    /** Runs the block on the main thread once 300 ms pass with no newer call under the same key. */
    @JvmStatic
    fun runDebounced(key: String, block: () -> Unit) {
        // Cancels the earlier run, so each call pushes the run back another 300 ms.
        pendingDebounced.remove(key)?.let { handler.removeCallbacks(it) }
        val r = Runnable {
            // Cleared before the block runs, so a call from inside the block schedules again.
            pendingDebounced.remove(key)
            block()
        }
        pendingDebounced[key] = r
        handler.postDelayed(r, DEFAULT_DELAY_MS)
    }
}
