/*
 * Tracks new-user status and a cold-start count in the default MMKV store. isNewUser and
 * isNewUserIn24Hour each record the first access time on the first call that finds none, and set
 * isFirstSession, which isNewUserByRecord reports. They differ in what "new" means: the same
 * calendar day, or under 24 hours since the first access.
 */
package com.torrerex.dependencies.utils

import com.tencent.mmkv.MMKV
import java.util.Calendar

object NewUserUtil {
    private val mmkv: MMKV by lazy {
        MMKV.defaultMMKV()
    }
    private const val KEY_FIRST_ACCESS_TIME: String = "first_access_time"
    private const val KEY_COLD_START_COUNT: String = "cold_start_count" // 冷启动次数

    /**
     * This flag is only ever set to true and never reset. It stays true for the rest of a process
     * in which a first access was recorded, and false in every later process.
     */
    @Volatile
    private var isFirstSession: Boolean = false // 标记是否为首次使用会话

    private fun isSameDay(time1: Long, time2: Long): Boolean {
        // Calendar.getInstance uses the default time zone, so the comparison is by local calendar
        // date.
        val cal1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val cal2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
    }

    fun getColdStartCount(): Long {
        return mmkv.getLong(KEY_COLD_START_COUNT, 0)
    }

    fun incrementColdStartCount(): Long {
        // With no stored count the base is 0, so the first call returns 1.
        val newCount = getColdStartCount() + 1
        mmkv.putLong(KEY_COLD_START_COUNT, newCount)
        return newCount
    }

    fun isNewUser(): Boolean {
        val firstTime = mmkv.getLong(KEY_FIRST_ACCESS_TIME, 0)
        // A stored 0 means no first access yet. For example, a first access at 23:00 gives true
        // until midnight, then false.
        if (firstTime == 0L) {
            // 首次访问，标记为新用户并记录时间
            mmkv.putLong(KEY_FIRST_ACCESS_TIME, System.currentTimeMillis())
            isFirstSession = true // 确保当前会话被识别为新用户
            return true
        }
        // 如果首次访问时间与当前时间是同一天，则仍然视为新用户
        return isSameDay(firstTime, System.currentTimeMillis())
    }

    fun isNewUserByRecord(): Boolean {
        // 返回记录的首次使用状态，而不是重新计算时间差
        return isFirstSession
    }

    /**
     * Integer division truncates to whole hours, so 23h59m elapsed counts as 23 and is still new,
     * while exactly 24h gives false.
     */
    fun isNewUserIn24Hour(): Boolean {
        val firstTime = mmkv.getLong(KEY_FIRST_ACCESS_TIME, 0)
        if (firstTime == 0L) {
            // 首次访问，标记为新用户并记录时间
            mmkv.putLong(KEY_FIRST_ACCESS_TIME, System.currentTimeMillis())
            isFirstSession = true // 确保当前会话被识别为新用户
            return true
        }
        // 检查是否在24小时内
        return (System.currentTimeMillis() - firstTime) / (1000 * 60 * 60) < 24
    }
}
