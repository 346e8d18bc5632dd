/*
 * Holds shared top-bar composables: an action slot with a do-nothing TextButton. Since
 * topBarActions reads the mutable textButtonContent each time it composes, reassigning either var
 * changes later renders.
 */
package app.mine.retention

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal object SettingFontSizeSingletons {
    // 文字按钮内容为空
    var textButtonContent: @Composable RowScope.() -> Unit = {}

    // 顶部栏操作区：点击无操作的文字按钮
    var topBarActions: @Composable RowScope.() -> Unit = {
        TextButton(onClick = {}, content = textButtonContent)
    }
}
