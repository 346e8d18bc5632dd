/*
 * Holds a shared composable lambda that draws a vertical divider inside a Row, for placing between
 * adjacent row items.
 */
package app.homescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The divider is 0.82 dp by 36 dp, in white at 15% alpha, so it shows as a faint line over the
 * row's background.
 */
internal object BannerComposables {
    // 竖向分隔线
    val spacerLambda: @Composable RowScope.() -> Unit = {
        Spacer(
            Modifier.size(width = 0.82.dp, height = 36.dp).background(Color.White.copy(alpha = 0.15f))
        )
    }
}
