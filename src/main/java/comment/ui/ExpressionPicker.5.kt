package comment.ui

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import res.R

/**
 * 表情面板：支持 Tab 切换 emoji 与图片，或单独只显示 emoji
 */
@Composable
private fun EmojiPanel(
    modifier: Modifier = Modifier,
    expanded: MutableState<Boolean>,
    heightPx: MutableState<Int>,
    textFieldValue: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    color: Color,
    context: Context,
    scope: CoroutineScope,
    singleType: Boolean = false,
    isImageSelected: MutableState<Boolean>? = null,
    images: SnapshotStateList<String>? = null,
    isMultiSelection: Boolean = false,
    isDark: Boolean = false,
    onImageSelected: (Boolean) -> Unit = {},
    placeHolder: (@Composable () -> Unit)? = null,
    onHeightChanged: ((Dp) -> Unit)? = null,
) {
    val density = LocalDensity.current
    // Held with remember, so the selected tab resets to the first one when the panel leaves
    // composition.
    var currentTabIndex by remember { mutableIntStateOf(0) }

    // The list is rebuilt on every recomposition. currentTabIndex indexes into it, and with
    // singleType there is only the emoji tab, so the index stays 0.
    val tabs = if (singleType) listOf(TabItem.EmojiTab()) else listOf(TabItem.EmojiTab(), TabItem.ExpTab())

    // heightPx is kept in pixels by the caller and converted with the current density on each
    // recomposition.
    val height = with(density) { heightPx.value.toDp() }

    val showContainer = placeHolder != null

    // Measured height of the placeholder, added to the panel height while expanded
    var placeHolderHeight by remember { mutableStateOf(0.dp) }

    // Container for emoji panel
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // The placeholder is shown only while collapsed. On expand it leaves and the panel grows
        // by its last measured height, so the total height stays the same: a 48dp placeholder over
        // a 300dp panel gives 348dp in both states.
        if (showContainer && !expanded.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .onGloballyPositioned { coordinates ->
                        val measuredHeight = with(density) { coordinates.size.height.toDp() }
                        // This value is kept after the placeholder leaves composition, because
                        // nothing remeasures it while expanded; the expanded height uses this last
                        // reading.
                        placeHolderHeight = measuredHeight
                        // Fires on every positioning pass, so callers may get the same height many
                        // times.
                        onHeightChanged?.invoke(measuredHeight)
                    }
            ) {
                placeHolder()
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (expanded.value) height + placeHolderHeight else height)
        ) {
            // Collapsing only fades the content. The grids stay composed and keep their size, so
            // expanding again does not rebuild them.
            val alpha by animateFloatAsState(if (expanded.value) 1f else 0f)

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(alpha)
            ) {
                // Tab bar
                if (!singleType) {
                    // The thin divider above the tab bar is drawn only in light mode.
                    if (!isDark) {
                        Spacer(
                            modifier = Modifier
                                .height(0.5.dp)
                                .fillMaxWidth()
                                .background(colorResource(R.color.color_0x1A000000))
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        tabs.forEachIndexed { index, tab ->
                            Box(
                                modifier = Modifier
                                    .size(36.dp)
                                    .background(
                                        color = if (currentTabIndex == index) colorResource(
                                            if (isDark) R.color.color_0x1AFFFFFF else R.color.color_0x0D000000
                                        ) else Color.Transparent,
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                    .clickable {
                                        // Switching tabs also decides below whether the delete
                                        // button is shown, since it exists only on the emoji tab.
                                        currentTabIndex = index
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(tab.icon),
                                    contentDescription = "表情",
                                    modifier = Modifier.size(28.dp),
                                    tint = colorResource(
                                        if (isDark) R.color.color_0x99FFFFFF else R.color.color_0xCC000000
                                    )
                                )
                            }
                        }
                    }
                }

                // Content area
                when (val tab = tabs[currentTabIndex]) {
                    is TabItem.EmojiTab -> EmojiGridContent(
                        tab.emojis,
                        textFieldValue,
                        onValueChange,
                        context,
                        scope,
                        singleType,
                        isDark,
                        color
                    )

                    is TabItem.ExpTab -> ImageGridContent(
                        tab.expressions,
                        isImageSelected,
                        singleType,
                        images,
                        isMultiSelection,
                        isDark,
                        onImageSelected,
                        color
                    )
                }
            }

            // Delete last character button
            if (tabs[currentTabIndex] is TabItem.EmojiTab) {
                // Declared after the content Column, so it is drawn on top of the grid, pinned to
                // the bottom-end corner of the panel.
                Box(
                    modifier = Modifier
                        .padding(bottom = 24.dp)
                        .size(60.dp, 36.dp)
                        .background(
                            colorResource(
                                if (singleType) R.color.color_0xFF1C1C1C
                                else if (isDark) R.color.color_0xFF5F5F5F
                                else R.color.color_0xFFFFFFFF
                            ),
                            RoundedCornerShape(100.dp)
                        )
                        .border(
                            0.5.dp,
                            colorResource(R.color.color_0x0D000000),
                            RoundedCornerShape(100.dp)
                        )
                        .align(Alignment.BottomEnd)
                        .clickable {
                            deleteLastCharacter(textFieldValue, onValueChange)
                        }
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_emoji_delete),
                        contentDescription = "表情删除",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(28.dp),
                        tint = if (textFieldValue.text.isEmpty()) {
                            // A dimmed tint signals that there is nothing left to delete. The
                            // button still stays clickable.
                            colorResource(
                                if (singleType) R.color.color_0x4DFFFFFF
                                else if (isDark) R.color.color_0x66FFFFFF
                                else R.color.color_0x4D000000
                            )
                        } else {
                            // A full-strength tint is used while the field has text; single-type
                            // and dark modes share the white tint.
                            colorResource(
                                if (singleType || isDark) R.color.color_0xFFFFFFFF else R.color.color_0xCC000000
                            )
                        }
                    )
                }
            }
        }
    }
}
