/*
 * Renders a bottom-sheet feedback form: a title, one section of selectable option chips per
 * question in feedbackList, a free-text box capped at 500 code points, and a submit button pinned
 * over the bottom of the sheet. Chip selections live in a snapshot map of per-question sets and
 * the text in otherText; canSubmit derives from both and switches the button's colour and
 * clickability. The sheet's top offset and the input box's bounds are recorded into state holders
 * that the sheet-wide gesture handler reads. Sheet dragging in dialogController follows the scroll
 * position of the content column.
 */
package trending.view

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.gestures.awaitEachGesture

import com.torrerex.dependencies.utils.CustomToastUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * height is in pixels and is converted to dp with the current density. onSubmit receives only the
 * questions that have at least one selected option, each mapped to its options joined by commas,
 * plus the raw free text.
 */
@Composable
internal fun PlayFeedbackScreen(
    height: Int,
    feedbackList: List<Pair<String, List<String>>>,
    dialogController: BottomSheetBehavior<*>,
    isDarkTheme: Boolean,
    onSubmit: (Map<String, String>, String) -> Unit
) {
    val accent = Color(0xFFFF002B)
    val context = LocalContext.current
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current

    val sheetBg = if (isDarkTheme) Color(0xFF1A1A1A) else Color.White
    val handleColor = Color(if (isDarkTheme) 0x1AFFFFFF else 0x1A000000)
    val titleColor = if (isDarkTheme) Color.White else Color.Black
    val sectionTitle = if (isDarkTheme) Color(0xCCFFFFFF) else Color.Black
    val itemBg = Color(if (isDarkTheme) 0x0DFFFFFF else 0x0D3D4B66)
    val itemSelectedBg = Color(if (isDarkTheme) 0x33FF002B else 0x0DFF002B)
    val itemSelectedText = accent
    val itemUnselectedPrefix = Color(if (isDarkTheme) 0x99FFFFFF.toInt() else 0x99000000.toInt())
    val itemUnselectedSuffix = Color(if (isDarkTheme) 0xCCFFFFFF.toInt() else 0xCC000000.toInt())
    val inputBg = if (isDarkTheme) Color(0x0DFFFFFF) else Color(0x0D3D4B66)
    val inputHint = Color(if (isDarkTheme) 0x4DFFFFFF else 0x4D000000)
    val inputText = if (isDarkTheme) Color.White else Color.Black

    val contentBottom = remember { mutableStateOf<Rect?>(null) }
    val sheetTopInRoot = remember { mutableStateOf(Offset.Zero) }
    val scrollState = rememberScrollState()
    // derivedStateOf makes readers recompose only when the at-top flag flips, not on every scroll
    // pixel.
    val isAtTop by remember { derivedStateOf { scrollState.value ==0 }}
    var otherText by remember { mutableStateOf("") }

    // Keyed on isAtTop, so it reruns only when the flag changes. While the list is scrolled down
    // the sheet cannot be dragged, so a downward swipe scrolls the content instead of moving the
    // sheet.
    LaunchedEffect(isAtTop) {
        dialogController.isDraggable = isAtTop
    }

    // Built once per composition instance because remember has no keys, so later changes to
    // feedbackList do not rebuild it. Each question text maps to a snapshot set, so toggling a
    // chip recomposes its readers. Only the first question starts with its first option selected.
    // Questions with equal text resolve to one key, so the later put replaces the earlier set and
    // they share it.
    val selectedMap = remember {
        mutableStateMapOf<String, MutableSet<String>>().apply {
            feedbackList.forEachIndexed { index, (q, opts) ->
                val set = mutableStateSetOf<String>()
                if (index == 0 && opts.isNotEmpty()) {
                    set.add(opts.first())
                }
                put(q, set)
            }
        }
    }

    // Reads both the snapshot map's sets and otherText, so it updates when either changes. For
    // example, no chip selected and otherText "  " gives false, because blank text does not count.
    val canSubmit by remember {
        derivedStateOf {
            val hasAnySelected = selectedMap.values.any { it.isNotEmpty() }
            hasAnySelected || otherText.isNotBlank()
        }
    }
    val submitBg = if (canSubmit) accent else (if (isDarkTheme) Color(0xFF7A1021) else Color(0xFFFFB2BF))
    val submitText = if (canSubmit) Color.White else (if (isDarkTheme) Color.White.copy(alpha = 0.3f) else Color.White)

    // For example, 1800 px at density 3 gives 600 dp.
    val sheetHeightDp = with(density) { height.toDp() }

    // The sheet box records its own top in root coordinates before pointer input is installed.
    // pointerInput(Unit) never restarts, so the handler receives the state holders themselves
    // rather than their current values.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(sheetHeightDp)
            .background(sheetBg, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .onGloballyPositioned { coordinates ->
                sheetTopInRoot.value = coordinates.positionInRoot()
            }
            .pointerInput(Unit) {
                // awaitEachGesture runs the given block once per gesture, together with the focus
                // manager and both recorded positions.
                awaitEachGesture(TapOutsideFocusClearer(focusManager, contentBottom, sheetTopInRoot))
            }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // A 60 by 3 dp rounded bar drawn above the title as the drag handle.
                Spacer(
                    modifier = Modifier
                        .padding(
                           start = 0.dp,
                            end = 0.dp,
                            top = 9.dp,
                            bottom = 12.dp,
                        )
                        .size(60.dp, 3.dp)
                        .background(handleColor, RoundedCornerShape(1.5.dp))
                )

                // Sizes from dp.toSp divide by the font scale, so this text and every other text
                // here keeps a fixed physical size whatever the user's font-size setting.
                Text(
                    text = "为什么不喜欢该内容？",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            end = 16.dp,
                            bottom = 12.dp
                        ),
                    color = titleColor,
                    fontSize = with(density) { 18.dp.toSp() },
                    fontWeight = FontWeight(500),
                    textAlign = TextAlign.Center
                )
            }

            // weight(1f) gives this scrolling column all height left under the header, so only the
            // questions and input scroll.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(scrollState)
            ) {

                feedbackList.forEachIndexed { index, (question, options) ->
                    val selectedSet = selectedMap.getOrPut(question) { LinkedHashSet() }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 16.dp,
                                end = 16.dp,
                                top = if (index == 0) 8.dp else 10.dp
                            )
                    ) {
                        Text(
                            text = question,
                            color = sectionTitle,
                            fontSize = with(density) { 16.dp.toSp() },
                            fontWeight = FontWeight(500)
                        )

                        Spacer(modifier = Modifier.height(14.dp))

                        // Options are laid out two per row. Five options give rows of 2, 2 and 1.
                        options.chunked(2).forEach { rowItems ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 10.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                rowItems.forEach { opt: String ->
                                    val isSelected = selectedSet.contains(opt)
                                    // clickable comes before padding, so the whole padded chip is
                                    // the touch target.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .background(
                                                if (isSelected) itemSelectedBg else itemBg,
                                                RoundedCornerShape(32.dp)
                                            )
                                            .clickable {
                                                // Toggles membership in the question's set. The sets
                                                // hold no other state, so any number of options per
                                                // question can be selected.
                                                if (selectedSet.contains(opt)) selectedSet.remove(opt) else selectedSet.add(opt)
                                            }
                                                .padding(horizontal = 12.dp, vertical = 10.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The text is split at the first "·", which stays in the
                                        // prefix. "A·B" gives prefix "A·" and suffix "B"; a
                                        // trailing "·" leaves an empty suffix.
                                        val splitIdx = opt.indexOf("·")
                                        if (splitIdx >= 0) {
                                            val prefix = opt.substring(0, splitIdx + 1)
                                            val suffix = opt.substring(splitIdx + 1)
                                            val annotated = buildAnnotatedString {
                                                // Selected chips use the accent for both parts.
                                                // Unselected ones draw the prefix at a lower alpha
                                                // than the suffix.
                                                pushStyle(SpanStyle(color = if (isSelected) itemSelectedText else itemUnselectedPrefix))
                                                append(prefix)
                                                pop()
                                                pushStyle(SpanStyle(color = if (isSelected) itemSelectedText else itemUnselectedSuffix))
                                                append(suffix)
                                                pop()
                                            }
                                            Text(
                                                text = annotated,
                                                fontSize = with(density) { 14.dp.toSp() },
                                                fontWeight = FontWeight(if (isSelected) 420 else 380),
                                                textAlign = TextAlign.Center
                                            )
                                        } else {
                                            // Without a separator the whole option uses the suffix
                                            // colour.
                                            Text(
                                                text = opt,
                                                color = if (isSelected) itemSelectedText else itemUnselectedSuffix,
                                                fontSize = with(density) { 14.dp.toSp() },
                                                fontWeight = FontWeight(if (isSelected) 420 else 380),
                                                textAlign = TextAlign.Center
                                            )
                                        }
                                    }
                                }
                                // A lone chip in the last row is paired with an equal-weight
                                // spacer, so it stays half width instead of stretching across the
                                // row.
                                if (rowItems.size < 2) {
                                    Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 16.dp,
                            end = 16.dp,
                            top = 10.dp,
                            bottom = 10.dp
                        )
                ) {
                    Text(
                        text = "其他问题",
                        color = sectionTitle,
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight(500)
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    // Bounds are taken before the inner padding, so contentBottom covers the whole
                    // grey input box in root coordinates, including its padding.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(inputBg, RoundedCornerShape(8.dp))
                            .onGloballyPositioned { coordinates ->
                                contentBottom.value = coordinates.boundsInRoot()
                            }
                            .padding(12.dp)
                    ) {
                        // The hint sits under the text field in the Box's stacking order and
                        // disappears once any character is typed.
                        if (otherText.isEmpty()) {
                            Text(
                                text = "为更好地解决您遇到的问题，请尽量将问题描述详细",
                                color = inputHint,
                                fontSize = with(density) { 14.dp.toSp() },
                                lineHeight = with(density) { 21.dp.toSp() }
                            )
                        }
                        // Kept across recompositions so the same requester stays attached to the
                        // field.
                        val feedbackContentFocusRequester = remember {
                            FocusRequester()
                        }
                        // Counting uses code points, not UTF-16 chars, so an emoji made of a
                        // surrogate pair counts once and is never cut in half.
                        BasicTextField(
                            value = otherText,
                            onValueChange = { next ->
                                val maxLen = 500
                                val finalText = if (next.codePointCount(0, next.length) > maxLen) {
                                    // For example, a 501-code-point paste gives the offset just
                                    // after the 500th code point, and the text is cut there.
                                    val cutIndex = next.offsetByCodePoints(0, maxLen)
                                    // The toast is shown only when input is actually truncated,
                                    // not on every keystroke.
                                    CustomToastUtil.showTop(context, "内容超出最大字符限制")
                                    next.substring(0, cutIndex)
                                } else {
                                    next
                                }
                                otherText = finalText
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(84.dp)
                                .focusRequester(feedbackContentFocusRequester),
                            textStyle = TextStyle(
                                color = inputText,
                                fontSize = with(density) { 14.dp.toSp() },
                                lineHeight = with(density) { 21.dp.toSp() }
                            ),
                            cursorBrush = SolidColor(accent)
                        )
                    }
                }

                // Adds 80 dp of scrollable space after the input so it can be scrolled up out from
                // under the bottom overlay and button.
                Spacer(modifier = Modifier.height(80.dp))
            }
        }

        // Swallows taps in the bottom area around the submit button
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(90.dp)
                .clickable {}
        )

        // The two padding calls add together: 24 dp from the bottom and 56 dp on each side,
        // leaving a 48 dp tall pill.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = 0.dp,
                    end = 0.dp,
                    bottom = 24.dp
                )
                .padding(horizontal = 56.dp)
                .fillMaxWidth()
                .height(48.dp)
                .background(submitBg, RoundedCornerShape(100.dp))
                .then(
                    if (canSubmit) {
                        // The click modifier is attached only while canSubmit holds. A disabled
                        // button has no click handler, and the tap-swallowing box below still
                        // absorbs the touch.
                        Modifier.clickable {
                            // Questions whose set is empty join to "", which the filter drops. For
                            // example, {"Q1": {"a","b"}, "Q2": {}} gives {"Q1": "a,b"}. otherText
                            // is passed untrimmed.
                            val submit = selectedMap.mapValues { it.value.joinToString(",") }.filter { it.value.isNotBlank() }
                            onSubmit(submit, otherText)
                        }
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "提交",
                color = submitText,
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight(380)
            )
        }
    }
}
