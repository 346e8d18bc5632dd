package app.barrage

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 弹幕布局器
 *
 * 负责将弹幕数据组织成横向流动的行。
 * - 最多显示9条弹幕
 * - 不超过3条时显示1行，否则分为2行
 */
object BarrageLayout {

    /**
     * 布局配置数据类
     *
     * @property maxRows 最大行数（默认3行）
     * @property itemsPerRow 每行最大项目数（默认3条）
     * @property spacing 行内弹幕间的水平间距（默认12dp）
     * @property rowSpacing 行间距（默认12dp）
     * @property animationDuration 横向流动动画时长（毫秒）
     * @property rowDelay 行间启动延迟（毫秒）
     * @property showOnlyCenterCard 是否只显示居中卡片（默认true）
     * @property height 每行高度（默认29dp）
     */
    data class BarrageConfig(
        val maxRows: Int = 3,
        val itemsPerRow: Int = 3,
        val spacing: Dp = 12.dp,
        val rowSpacing: Dp = 12.dp,
        val animationDuration: Long = 9500L,  // 横向流动时长
        val rowDelay: Long = 2000L,            // 行间延迟
        val showOnlyCenterCard: Boolean = true,
        val height: Dp = 29.dp
    )

    /**
     * 弹幕项数据类
     *
     * @property text 弹幕文本内容
     * @property avatarUrl 头像URL（可选）
     */
    data class BarrageItem(
        val text: String,
        val avatarUrl: String?
    )

    /**
     * 行数据类
     *
     * @property items 该行的弹幕列表
     * @property rowIndex 行索引（用于计算Y坐标和延迟）
     */
    data class BarrageRowData(
        val items: List<BarrageItem>,
        val rowIndex: Int
    )

    /**
     * 计算布局
     *
     * 根据输入数据，将弹幕分组到不同的行中。
     *
     * 算法：
     * 1. 限制总数最多9条
     * 2. 不超过3条时全部放在第0行
     * 3. 否则前一半（向上取整）放在第0行，其余放在第1行
     *
     * @param barrageData 弹幕数据列表
     * @param config 布局配置
     * @return 行数据列表
     */
    fun layoutRows(
        barrageData: List<BarrageItem>,
        config: BarrageConfig
    ): List<BarrageRowData> {
        /**
         * Empty input yields no rows at all rather than one empty row.
         */
        if (barrageData.isEmpty()) return emptyList()

        // 限制显示数量
        val count = barrageData.size.coerceAtMost(9)
        /**
         * The cap of 9 is fixed here; config.maxRows and itemsPerRow are not read, so changing
         * them does not change the count.
         */
        val limitedData = barrageData.take(count)

        // 数量较少时只显示一行
        if (count <= 3) {
            // Three or fewer items fit one row, so rowIndex 1 is never produced and the result has
            // exactly one element.
            return listOf(BarrageRowData(items = limitedData, rowIndex = 0))
        }

        // 分成两行，第一行多放一条（奇数时）
        val firstRowSize = (count + 1) / 2
        /**
         * Ceiling half puts the extra item first: 7 items give rows of 4 and 3, 9 give 5 and 4, 4
         * give 2 and 2.
         */
        return listOf(
            BarrageRowData(
                items = limitedData.take(firstRowSize),
                rowIndex = 0
            ),
            BarrageRowData(
                items = limitedData.drop(firstRowSize),
                rowIndex = 1
            )
        )
    }
}
