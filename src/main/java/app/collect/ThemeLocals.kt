package app.collect

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Whether the Mine tab draws dark; MineScreen provides it from the home dark-mode setting.
 */
object ThemeLocals {
    /**
     * Defaults to false, so anything outside MineScreen's provider draws light.
     */
    val ThemeLocal: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }
}

/**
 * This is the same local, for callers that don't name ThemeLocals.
 */
fun getThemeLocal(): ProvidableCompositionLocal<Boolean> = ThemeLocals.ThemeLocal

/**
 * The page name that tracking uses for the Mine tab's sub-tab [index], in MineFragment's order
 * (history, collect, brand, download).
 */
fun trackNameForTab(index: Int): String =
    listOf("center_history", "center_collection", "center_brand", "center_download").getOrElse(index) { "" }
