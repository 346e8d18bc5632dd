package app.level

import androidx.compose.ui.graphics.Color

/**
 * 等级信息
 */
data class LevelInfo(
    val level: Int,        // 等级
    val name: String,
    val color: Color, // 主题色
    val badgeUnlockedRes: Int, // 等级徽章icon
    val desc: String, // 等级文案
    val unlockText: String, // 功能解锁文案
    val obtainedPercent:Int, // 已获得的百分比
) {

}
