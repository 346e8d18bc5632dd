package comment.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.common.res.ColorRes
import app.res.Color2
import app.res.DrawableRes2
import coil.ImageLoader
import kotlinx.coroutines.CoroutineScope

internal fun floatStateValue(state: MutableFloatState): Float {
    return state.floatValue
}

internal fun setFloatStateValue(state: MutableFloatState, floatValue: Float) {
    state.floatValue = floatValue
}

internal fun onTextValueChange(state: MutableState<TextFieldValue>, newValue: TextFieldValue) {
    setTextState2(state, newValue)
}

internal fun updateDpState(state: MutableState<Dp>, dp: Dp) {
    // Only the raw float of the Dp is stored.
    storeDpState(state, dp.value)
}

// Opens the emoji panel (hiding the keyboard if it is open) or closes it and shows the keyboard again.
internal fun toggleEmojiPanel(
    emojiOpen: MutableState<Boolean>,
    softInputOpen: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?
) {
    // Hides the keyboard only if it is currently open, but shows it again on close whether or not
    // it was open before.
    if (!emojiOpen.value) {
        emojiOpen.value = true
        if (softInputOpen.value) {
            keyboardController?.hide()
        }
    } else {
        emojiOpen.value = false
        keyboardController?.show()
    }
}

/**
 * Returns the raw float inside the Dp, not a pixel value.
 */
internal fun readDpValue(state: MutableState<Dp>): Float {
    return state.value.value
}

@Composable
fun LandscapeCommentInputScreen(
    onSubmit: (String?, SnapshotStateList<String>, Boolean, Context) -> Unit,
    productId: String?,
    inputText: MutableState<String>,
    emojiOpenState: MutableState<Boolean>,
    softInputOpenState: MutableState<Boolean>,
    softInputHeight: MutableState<Int>
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val rememberCoroutineScope = rememberCoroutineScope()
    Surface(
        color = colorResource(id = Color2.color_0xFF000000)
    ) {
        // The states are passed through unchanged, and productId may be null.
        landscapeCommentInputContent(
            commentContent = inputText,
            isSoftInputVisible = emojiOpenState,
            ttFullScreenModel = softInputOpenState,
            commentEditTextFocused = softInputHeight,
            context = context,
            scope = rememberCoroutineScope,
            onSuccess = onSubmit,
            density = density,
            productId = productId
        )
    }
}

/**
 * Lays out a fixed-column grid whose column spacing is computed from the available width, so the
 * outer columns sit exactly at the edge padding.
 */
@Composable
private fun imageGridContent(
    horizontalEdgePadding: Float,
    gapDp: Float,
    columns: Int,
    useDarkColors: Boolean,
    scope: CoroutineScope,
    context: Context,
    state: MutableState<Boolean>,
    list: List<String>,
    isDarkTheme: Boolean,
    list1: SnapshotStateList<String>,
    function: (String) -> Unit,
    imageLoader: ImageLoader,
    state1: MutableIntState,
    state2: MutableLongState,
    boxScope: BoxWithConstraintsScope
) {
    // Space left between columns once the edge padding and all item widths are taken from the width.
    val totalHorizontalGap = (boxScope.maxWidth - Dp(value = horizontalEdgePadding * 2) - Dp(value = columns * gapDp.toFloat()))
    // The leftover width is split over the columns - 1 gaps between columns, so columns must be
    // above 1. For example, width 360, edge padding 16, 5 columns of 48 gives 360 - 32 - 240 = 88,
    // and 88 / 4 = 22dp per gap. The gap turns negative if the items do not fit.
    val dp = totalHorizontalGap / (columns - 1).toFloat()
    // The horizontal content padding is applied on both sides, which matches the edge padding
    // being subtracted twice above. Vertical content padding is zero.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = horizontalEdgePadding.dp, 0.dp),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(space = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(space = dp),
        content = {
            buildEmojiGrid(
                list,
                gapDp,
                useDarkColors,
                scope,
                context,
                state,
                state1,
                isDarkTheme,
                list1,
                function,
                state2,
                imageLoader,
                this
            )
        }
    )
}

@Composable
private fun addExpressionButton(
    horizontalEdgePadding: Dp,
    isDarkTheme: Boolean,
    scope: CoroutineScope,
    context: Context,
    state: MutableState<Boolean>,
    state1: MutableIntState,
    lazyGridItemScope: LazyGridItemScope
) {
    // The cell is a square whose side is horizontalEdgePadding. Its background and border colours
    // switch with isDarkTheme.
    Box(
        modifier = Modifier
            .size(horizontalEdgePadding)
            .background(
                color = colorResource(
                    id = if (isDarkTheme) Color2.color_0x1AFFFFFF else Color2.color_0xFFFFFFFF
                ),
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 0.74.dp,
                colorResource(
                    id = if (isDarkTheme) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000
                ),
                RoundedCornerShape(12.dp)
            )
            .clickable(
                interactionSource = null,
                indication = null,
                onClick = {
                    registerEmojiAddEvent(
                        scope = scope,
                        context = context,
                        expand = state,
                        scrollY = state1
                    )
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon is fixed at 24dp and centred in the cell whatever the cell size is.
        Icon(
            painter = painterResource(id = DrawableRes2.ic_expression_add),
            contentDescription = "add",
            modifier = Modifier.size(24.dp),
            tint = colorResource(
                id = if (isDarkTheme) ColorRes.white_40_transparent else ColorRes.black_60_transparent
            )
        )
    }
}
