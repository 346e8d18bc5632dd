package tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The fixed labels and button texts of the debug screen. */
object DebugComposables {
    /**
     * Kept as fields, so each label is one lambda instance across all recompositions. The RowScope
     * ones fill button content slots.
     */
    val deeplinkLabel: @Composable () -> Unit = { Text("deeplink") }
    val openDeeplinkButton: @Composable RowScope.() -> Unit = { Text("打开deeplink") }
    val playUrlLabel: @Composable () -> Unit = { Text("播放链接") }
    val playButton: @Composable RowScope.() -> Unit = { Text("播放") }
    val repeatIntervalLabel: @Composable () -> Unit = { Text("WorkManager repeatInterval") }
    val flexIntervalLabel: @Composable () -> Unit = { Text("WorkManager flexTimeInterval") }
    val initialDelayLabel: @Composable () -> Unit = { Text("WorkManager initialDelay") }
    val oaidLabel: @Composable () -> Unit = { Text("oaid") }
    val deviceIdLabel: @Composable () -> Unit = { Text("device_id") }
    val resetButton: @Composable RowScope.() -> Unit = { Text("重置") }
    val saveButton: @Composable RowScope.() -> Unit = { Text("保存") }
}
