/*
 * Hosts the Compose CornerBadge inside a classic Android view, so View-based code can show an
 * image badge or a text fallback. Callers push data through showBadge, which writes three Compose
 * state holders. Content reads those holders when it recomposes and draws the badge. Both paths
 * set the view to GONE when there is neither a non-blank URL nor a non-blank label.
 */
package com.torrerex.storyline.biz_mainpage.main.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.dp
import app.tagstyle.CornerBadge

class CornerBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    private val badgeUrlState = mutableStateOf<String?>(null)
    private val fallbackLabelState = mutableStateOf<String?>(null)
    /**
     * Read as a dp value and turned into sp with the current density, so the text ignores the
     * user's font scale: at fontScale 1.5, a value of 12 becomes 8sp, which still draws 12dp tall.
     */
    private val fallbackFontSizeState = mutableFloatStateOf(12f)

    @Composable
    override fun Content() {
        val density = androidx.compose.ui.platform.LocalDensity.current

        // 有图或有文案则显示，否则隐藏
        if (badgeUrlState.value.isNullOrBlank() && fallbackLabelState.value.isNullOrBlank()) {
            visibility = GONE
            return
        }

        // The badge sizes itself from the poster it sits on: a 200dp by 216dp poster gives this
        // view's 100dp-wide, 18dp-high single-line badge.
        CornerBadge(
            modifier = Modifier,
            url = badgeUrlState.value,
            text = fallbackLabelState.value,
            fontSize = with(density) { fallbackFontSizeState.floatValue.dp.toSp() },
            maxWidth = 200.dp,
            maxHeight = 216.dp,
        )
    }

    fun showBadge(badgeUrl: String?, fallbackLabel: String?, fallbackFontSize: Float) {
        badgeUrlState.value = badgeUrl
        fallbackLabelState.value = fallbackLabel
        fallbackFontSizeState.floatValue = fallbackFontSize
        visibility = if (!badgeUrl.isNullOrBlank() || !fallbackLabel.isNullOrBlank()) VISIBLE else GONE
    }
}
