/*
 * Gates a popup per query using one persisted MMKV store: canShow reads the cooldown deadline and
 * the set of already-shown queries, while onShown, onClosed and onJoined write them. Each show
 * records its query for good and starts a 5-day cooldown, which a later close or join overwrites.
 * onClosed picks 30 days only when canShow has already seen a cooldown expire and set
 * has_completed_5day.
 */
package app.torledex

import android.util.Log
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keep App 弹窗频率控制
 *
 * 规则：
 * 1. 同一 query 只弹窗一次（永久有效）
 * 2. 弹窗后，无论是否加入都进入冷静期
 * 3. 首次关闭 → 进入 5 天冷静期；再次关闭 → 进入并记录30天冷静期
 * 4. 同一 query 不能重复触发弹窗,加入功能能重复
 */
object TorleDexFrequencyControl {

    /**
     * The store is opened on first use of mmkv, so loading the object alone does not touch
     * storage.
     */
    private val mmkvLazy = lazy { createStore() }
    private fun createStore(): MMKV = MMKV.mmkvWithID("keep_pop_frequency_db", MMKV.SINGLE_PROCESS_MODE)
    private val mmkv: MMKV by mmkvLazy

    /**
     * 是否可以弹窗
     */
    fun canShow(query: String): Boolean {
        if (query.isEmpty()) {
            Log.d("TorleDexFrequencyControl", "canShow: BLOCK empty query")
            return false
        }
        val now = System.currentTimeMillis()
        // 1. 冷静期检查
        val cooldown = mmkv.decodeLong("cooldown_until", 0L)
        if (now < cooldown) {
            Log.d("TorleDexFrequencyControl", "canShow: BLOCK query='$query' (rule=cooldown) until=${dateFormat.format(Date(cooldown))}")
            return false
        }
        // 冷却期已结束
        // 下次再关闭时就是"再次关闭"，应进入 30 天冷却
        if (cooldown > 0 && !mmkv.decodeBool("has_completed_5day", false)) {
            mmkv.encode("has_completed_5day", true)
            Log.d("TorleDexFrequencyControl", "canShow: 5-day cooldown expired, mark hasCompleted5Day=true")
        }

        // 2. 同一 query 不能重复触发弹窗
        val triggeredStr = mmkv.decodeString("triggered_queries", "") ?: ""
        if (triggeredStr.isNotEmpty()) {
            val triggeredQueries = triggeredStr.split("\u0001").toSet()
            if (triggeredQueries.contains(query)) {
                Log.d("TorleDexFrequencyControl", "canShow: BLOCK query='$query' (rule=query-once) triggeredCount=${triggeredQueries.size}")
                return false
            }
        }

        Log.d("TorleDexFrequencyControl", "canShow: ALLOW query='$query'")
        return true
    }

    /**
     * 弹窗已关闭
     */
    fun onClosed() {
        val now = System.currentTimeMillis()
        val hasCompleted5Day = mmkv.decodeBool("has_completed_5day", false)
        if (hasCompleted5Day) {
            // 已经完成看过一次 5 天冷静期 → 再次关闭，进入 30 天冷静期
            val cooldownUntil = now + 30L * 24 * 60 * 60 * 1000
            mmkv.encode("cooldown_until", cooldownUntil)
            // 重置标记
            mmkv.encode("has_completed_5day", false)
            Log.d("TorleDexFrequencyControl", "onClosed: hasCompleted5Day=true → 30-day cooldown, until=${dateFormat.format(Date(cooldownUntil))}")
        } else {
            // 首次关闭 → 进入 5 天冷静期
            val cooldownUntil = now + 5L * 24 * 60 * 60 * 1000
            mmkv.encode("cooldown_until", cooldownUntil)
            Log.d("TorleDexFrequencyControl", "onClosed: 1st close → 5-day cooldown, until=${dateFormat.format(Date(cooldownUntil))}")
        }

    }

    /**
     * 用户已加入
     */
    fun onJoined() {
        val now = System.currentTimeMillis()
        // 加入后只进冷静期
        val cooldownUntil = now + 5L * 24 * 60 * 60 * 1000
        // This overwrites any deadline, even a 30-day one still running, and leaves
        // has_completed_5day unchanged.
        mmkv.encode("cooldown_until", cooldownUntil)
        Log.d("TorleDexFrequencyControl", "onJoined: reuse 5-day cooldown, until=${dateFormat.format(Date(cooldownUntil))}")
    }

    /**
     * 弹窗已显示（记录 query 用于单次触发）
     */
    fun onShown(query: String) {
        val now = System.currentTimeMillis()
        val triggeredStr = mmkv.decodeString("triggered_queries", "") ?: ""
        val triggeredQueries = if (triggeredStr.isEmpty()) {
            mutableSetOf()
        } else {
            triggeredStr.split("\u0001").toMutableSet()
        }
        val contains = triggeredQueries.contains(query)
        val newQuery = !contains
        // A query already in the set is not re-encoded, but the cooldown below is still refreshed.
        if (!contains) {
            triggeredQueries.add(query)
            mmkv.encode("triggered_queries", triggeredQueries.joinToString("\u0001"))
        }
        // 进入冷静期
        val cooldownUntil = now + 5L * 24 * 60 * 60 * 1000
        mmkv.encode("cooldown_until", cooldownUntil)
        Log.d("TorleDexFrequencyControl", "onShown: query='$query' newQuery=$newQuery totalTriggeredQueries=${triggeredQueries.size} cooldownUntil=${dateFormat.format(Date(cooldownUntil))}")
    }

    /**
     * Each access builds a new formatter, so no SimpleDateFormat, which is not thread-safe, is
     * shared between calls.
     */
    private val dateFormat: SimpleDateFormat
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
