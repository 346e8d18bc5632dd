/*
 * Stores which of the history and collection tabs comes first as a local setting. Anything other
 * than the two known order values reads as history first, and the order also picks the default
 * page tracking label.
 */
package com.torrerex.dependencies.utils

object MineTabOrderManager {
    const val REMOTE_KEY = "collection_history_order"
    const val ORDER_HISTORY_COLLECT = "history_collect"
    const val ORDER_COLLECT_HISTORY = "collect_history"
    private const val LOCAL_KEY = "local_mine_tab_order"

    fun currentOrder(): String {
        val local = SettingUtils.getString(LOCAL_KEY, "")
        if (isValidOrder(local)) return local
        return ORDER_HISTORY_COLLECT
    }

    fun defaultMinePageTrack(): String {
        return if (currentOrder() == ORDER_COLLECT_HISTORY) {
            "center_collection"
        } else {
            "center_history"
        }
    }

    fun save(order: String) {
        val v = order.trim()
        // Input is trimmed first, so " collect_history " is saved. Blank or unknown values return
        // without writing, so they never replace a stored valid order.
        if (!isValidOrder(v)) return
        SettingUtils.put(LOCAL_KEY, v)
    }

    private fun isValidOrder(order: String): Boolean {
        return order == ORDER_HISTORY_COLLECT || order == ORDER_COLLECT_HISTORY
    }
}
