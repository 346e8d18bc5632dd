/*
 * Provides shared Compose building blocks for the user-info editing screens: a bottom-sheet
 * header, rounded card rows, dialog option items and a labelled text field. Each one takes an
 * isDarkMode flag and picks white- or black-based colours from it, so one caller flag themes every
 * piece. Text sizes are built from dp values through the current density rather than written
 * directly in sp. The text field writes its edits straight into the caller's TextFieldState, so
 * the caller owns that state and reads the text from it.
 */
package account.presentation.sms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torrerex.dependencies.utils.CustomToastUtil

import app.res.DrawableRes2

/**
 * Shared accent colour, used both for error option text and for the text field's cursor.
 */
internal val errorColor = Color(0xFFFF002B)

/**
 * Draws a short bar, then a row with the title centred between a 20dp spacer and the 20dp close
 * icon, then a fixed gap below. It emits several siblings without a wrapper, so the caller's
 * layout decides how they stack.
 */
@Composable
internal fun BottomSheetHeader(
    isDarkMode: Boolean,
    title: String,
    onClose: () -> Unit,
) {
    // Converting dp to sp through the density divides by the font scale, so the rendered text
    // stays 14dp whatever the user's font-size setting is.
    val fontSize = with(LocalDensity.current) { 14.dp.toSp() }
    val lineHeight = with(LocalDensity.current) { 14.dp.toSp() }
    // Drag indicator
    Spacer(
        modifier = Modifier
            .padding(top = 8.dp, bottom = 13.dp)
            .width(60.dp)
            .height(3.dp)
            .background(
                if (isDarkMode) Color.White.copy(0.1f) else Color.Black.copy(0.10f),
            ),
    )

    // Header row
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Left spacer for centering
        Spacer(modifier = Modifier.width(20.dp))

        // Centered title
        Text(
            text = title,
            color = if (isDarkMode) Color.White.copy(0.6f) else Color.Black.copy(0.6f),
            fontSize = fontSize,
            lineHeight = lineHeight,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
        )

        // Close icon
        Icon(
            painter = painterResource(DrawableRes2.immersive_comment_close),
            contentDescription = "",
            tint = if (isDarkMode) Color.White else Color.Black,
            modifier = Modifier
                .size(20.dp)
                .clickable { onClose() },
        )
    }
    // The 24.5dp gap is part of the header, so content placed after it needs no top padding of its
    // own.
    Spacer(modifier = Modifier.height(24.5.dp))
}

/**
 * Lays the caller's content out in a 53dp-high rounded card. When isClickable is false, onClick is
 * never attached and the row shows no ripple.
 */
@Composable
internal fun CardRow(
    isDarkMode: Boolean,
    isClickable: Boolean = false,
    onClick: () -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    // Remembered so the same interaction source survives recompositions and the ripple state is
    // not lost between frames.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .height(53.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (isDarkMode) Color.White.copy(0.1f) else Color.White)
            .then(
                if (isClickable) {
                    // Clip comes before background and clickable, so both the fill and the ripple
                    // are cut to the 12dp rounded corners. The inner 16dp padding comes after
                    // clickable, so taps on the padding still count.
                    Modifier.clickable(
                        indication = ripple(
                            color = if (isDarkMode) Color.White.copy(0.1f) else Color.Black.copy(alpha = 0.05f),
                        ),
                        interactionSource = interactionSource,
                        onClick = onClick,
                    )
                } else Modifier,
            )
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * A full-width, 55dp tappable option whose text is centred both ways, even though the Box's
 * default alignment is TopStart.
 */
@Composable
internal fun DialogOptionItem(
    isDarkMode: Boolean,
    text: String,
    isError: Boolean = false,
    onClick: () -> Unit,
) {
    val fontSize = with(LocalDensity.current) { 17.dp.toSp() }
    val lineHeight = with(LocalDensity.current) { 23.dp.toSp() }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(55.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            color = when {
                // isError is checked first, so an error option uses errorColor in both light and
                // dark mode.
                isError -> errorColor
                isDarkMode -> Color.White.copy(0.9f)
                else -> Color.Black
            },
            fontSize = fontSize,
            lineHeight = lineHeight,
            modifier = Modifier.align(Alignment.Center),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shows a fixed label next to an editable field backed by the caller's state, with an optional
 * placeholder and suffix layered over the field.
 */
@Composable
internal fun LabeledTextField(
    isDarkMode: Boolean,
    state: TextFieldState,
    label: String,
    placeholder: String,
    maxLength: Int,
    limitToastResId: Int,
    suffixContent: (@Composable BoxScope.() -> Unit)? = null,
) {
    val density = LocalDensity.current
    val context = LocalContext.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .requiredHeightIn(min = 53.dp)
            .padding(horizontal = 16.dp)
            .padding(top = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The label is placed first without a weight, so it takes its natural width and the field
        // box fills whatever width is left.
        Text(
            text = label,
            fontSize = with(density) { 16.dp.toSp() },
            lineHeight = with(density) { 21.dp.toSp() },
            color = if (isDarkMode) Color.White.copy(0.6f) else Color.Black.copy(0.6f),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The displayed value is always read back from state, so any text the filter rejects
            // never appears.
            BasicTextField(
                value = state.text.toString(),
                onValueChange = { newText ->
                    // Whitespace is stripped; overlong input is cut and a toast is shown
                    val filtered = newText.filter { !it.isWhitespace() }
                    if (filtered.length > maxLength) {
                        // Replacing the whole range swaps out the entire text. For example, with
                        // maxLength 4, typing "ab cde" filters to "abcde" (5 chars), stores "abcd"
                        // and shows the toast.
                        state.edit {
                            replace(0, state.text.length, filtered.substring(0, maxLength))
                        }
                        // The toast fires on every edit that exceeds the limit, including pasted
                        // text.
                        CustomToastUtil.showTop(context, limitToastResId)
                    } else {
                        state.edit {
                            replace(0, state.text.length, filtered)
                        }
                    }
                },
                textStyle = TextStyle(
                    fontSize = with(density) { 16.dp.toSp() },
                    lineHeight = with(density) { 21.dp.toSp() },
                    color = if (isDarkMode) Color.White.copy(0.9f) else Color.Black,
                ),
                cursorBrush = SolidColor(errorColor),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth()
                    .background(Color.Transparent),
            )
            // The placeholder is drawn in the same Box on top of the field, and only while the
            // stored text is empty, including after a whitespace-only input is filtered down to
            // nothing.
            if (state.text.isEmpty()) {
                Text(
                    text = placeholder,
                    fontSize = with(density) { 16.dp.toSp() },
                    lineHeight = with(density) { 21.dp.toSp() },
                    color = if (isDarkMode) Color.White.copy(0.3f) else Color.Black.copy(0.3f),
                    modifier = Modifier.align(Alignment.CenterStart),
                )
            }
            // Invoked with this BoxScope, so the suffix can use align within the field's box. It
            // is drawn last, so it sits above the field and the placeholder.
            suffixContent?.invoke(this)
        }
    }
}
