/*
 * Defines the barrage item, row and display config types, and splits a flat list of barrage items
 * into at most two display rows, tagged with rowIndex 0 or 1, keeping the input order.
 */
package com.torrerex.storyline.base_data.video.manager

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 弹幕管理器
 */
object BarrageManager {

    /**
     * 弹幕数据项
     */
    data class BarrageItem(
        val text: String,
        val avatarUrl: String?
    )

    /**
     * 弹幕行数据
     */
    data class BarrageRowData(
        val items: List<BarrageItem>,
        val rowIndex: Int // 记录这是第几行（0或1）
    )

    /**
     * 弹幕配置
     */
    data class BarrageConfig(
        val maxRows: Int = 3,              // 最大行数
        val itemsPerRow: Int = 3,          // 每行最大数量
        val spacing: Dp = 12.dp,           // 滚动间隔
        val rowSpacing: Dp = 12.dp,        // 行间距
        val animationDuration: Long = 9500, // 动画时长
        val rowDelay: Long = 2000,         // 行间延迟
        val showOnlyCenterCard: Boolean = true, // 只在中间卡片显示
        val height: Dp = 29.dp             // 弹幕项高度
    )

    /**
     * 根据弹幕数组自动分配到弹幕行（每个弹幕一个数据项）
     * 最多两行，最多9个弹幕；不超过3个时只占一行
     */
    fun distributeBarrageToRows(
        barrageData: List<BarrageItem>,
        config: BarrageConfig
    ): List<BarrageRowData> {
        /**
         * No items means no rows at all.
         */
        if (barrageData.isEmpty()) {
            return emptyList()
        }

        // 限制最大数量：9个
        val totalItems = barrageData.size.coerceAtMost(9)
        /**
         * Only the first nine items are kept, in order; with 12 inputs, the last 3 are dropped.
         */
        val displayItems = barrageData.take(totalItems)

        // 如果只有一行，直接返回
        if (totalItems <= 3) {
            // One to three items form a single row with rowIndex 0.
            return listOf(BarrageRowData(items = displayItems, rowIndex = 0))
        }

        // 计算每行应该有多少个弹幕
        val firstRowCount = (totalItems + 1) / 2 // 第一行多放一个

        /**
         * The first row takes the rounded-up half: 4 items split 2 and 2, 7 items split 4 and 3,
         * and 9 items split 5 and 4.
         */
        return listOf(
            BarrageRowData(items = displayItems.take(firstRowCount), rowIndex = 0), // 第一行
            BarrageRowData(items = displayItems.drop(firstRowCount), rowIndex = 1)  // 第二行
        )
    }
}
