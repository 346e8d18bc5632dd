package app.homescreen

import androidx.compose.ui.graphics.Color

/**
 * 卡片样式配置类
 */
data class CardStyle(
    val topOverlayStartColor: Color,
    val topOverlayEndColor: Color,
    val bottomOverlayColor: Color,
    val rankNameColor: Color,
    val descriptionColor: Color
)
