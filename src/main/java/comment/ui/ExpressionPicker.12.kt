package comment.ui

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import app.comment.CommentInputManager
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.effects.EmojiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors, text limits, emoji insertion and grid builders of the expression picker.

// 状态读取
fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value
fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readBooleanFlag(state: MutableState<Boolean>): Boolean = state.value
fun writeBooleanFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readOverflowFlag(state: MutableState<Boolean>): Boolean = state.value
fun writeOverflowFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readIntState(state: MutableIntState): Int = state.intValue
fun setIntState(state: MutableIntState, value: Int) { state.intValue = value }
fun readIntStateValue(intState: MutableIntState): Int = intState.intValue
fun setIntStateValue(intState: MutableIntState, intId: Int) { intState.intValue = intId }
fun readLongState(longState: MutableLongState): Long = longState.longValue
fun setLongState(longState: MutableLongState, longId: Long) { longState.longValue = longId }
fun readDpState(state: MutableState<Dp>): Dp = state.value
fun setDpState(state: MutableState<Dp>, value: Dp) { state.value = value }
fun readDpValue(state: State<Dp>): Dp = state.value
fun writeDpValue(state: MutableState<Dp>, value: Dp) { state.value = value }
/**
 * A key with no entry reads as 0f.
 */
fun readFloatFromMap(map: SnapshotStateMap<String, MutableState<Float>>, key: String): Float = map[key]?.value ?: 0f
fun removeEntryFromState(
    expList: SnapshotStateList<String>,
    item: String,
    scaleMap: SnapshotStateMap<String, MutableState<Float>>,
    isOpenExp: MutableState<Boolean>
) {
    expList.remove(item)
    scaleMap.remove(item)
    // Removing the last entry also clears isOpenExp.
    if (expList.isEmpty()) {
        writeBooleanFlag(isOpenExp, false)
    }
}

fun readTextState(state: MutableState<TextFieldValue>): TextFieldValue = state.value

fun writeTextState(state: MutableState<TextFieldValue>, value: TextFieldValue) { state.value = value }

// 整行占位的 span
fun LazyGridItemSpanScope.buildEmojiSpan(): GridItemSpan = GridItemSpan(maxLineSpan)
fun LazyGridItemSpanScope.buildEmojiSpanWithFooter(): GridItemSpan = GridItemSpan(maxLineSpan)

fun limitTextInputForState(
    context: Context,
    textFieldValueState: MutableState<TextFieldValue>,
    newText: TextFieldValue
) {
    val maxLength = 300
    val currentText = newText.text
    // Counts code points, not UTF-16 units, so an emoji made of a surrogate pair counts as one
    // character toward the 300 limit.
    if (currentText.codePointCount(0, currentText.length) > maxLength) {
        // Cuts at the 300th code point's offset so a surrogate pair is never split. For example,
        // 301 code points keep the first 300. The selection is copied unchanged and may point past
        // the shortened text.
        val truncatedText = currentText.substring(0, currentText.offsetByCodePoints(0, maxLength))
        val copyTextFieldValue = newText.copy(text = truncatedText)
        writeTextState(textFieldValueState, copyTextFieldValue)
        CustomToastUtil.showTop(context, "内容不能超过${maxLength}个字")
    } else {
        writeTextState(textFieldValueState, newText)
    }
}

fun limitTextInputForOverlay(
    context: Context,
    textState: MutableState<TextFieldValue>,
    newText: TextFieldValue
) {
    val maxLength = 300
    val text = newText.text
    if (text.codePointCount(0, text.length) > maxLength) {
        val truncatedText = text.substring(0, text.offsetByCodePoints(0, maxLength))
        setTextState(textState, newText.copy(text = truncatedText))
        CustomToastUtil.showOverlayTop(context, "内容不能超过${maxLength}个字", 0, 11)
    } else {
        setTextState(textState, newText)
    }
}

// 超出 3 行的行数，限制在 0..3
fun computeLineCount(state: MutableIntState, layoutResult: TextLayoutResult) {
    // Counts only the lines beyond the first 3. For example, 5 lines gives 2, 8 lines is capped at
    // 3, and 2 lines gives 0.
    setIntState(state, (layoutResult.lineCount - 3).coerceIn(0, 3))
}

fun updatePositionState(state: MutableFloatState, coords: LayoutCoordinates) {
    writeFloatState(state, coords.positionInParent().x)
}

@Suppress("UNUSED_PARAMETER")
fun ignoreBoolean(value: Boolean) = Unit

fun resetIntState(value: Int, intState: MutableIntState) {
    assignIntState(intState, value)
}

fun resetLongState(longState: MutableLongState) {
    setLongState(longState, -1L)
}

// 文本操作
fun deleteLastCharacter(textState: TextFieldValue, onValueChange: (TextFieldValue) -> Unit) {
    val text = textState.text
    if (text.isNotEmpty()) {
        // Steps back one whole code point. For example, "a😀" has length 3 and end becomes 1, so
        // both halves of the surrogate pair are removed together.
        val end = text.offsetByCodePoints(text.length, -1) // 回到前一个 code point 的起点
        val newText = text.substring(0, end)
        onValueChange(textState.copy(text = newText, selection = TextRange(newText.length)))
    }
}

// 动作：添加
fun invokeAction(action: () -> Unit) = action.invoke()

fun runWithGuard(action: () -> Unit, isClickLimit: MutableState<Boolean>) {
    // The action runs only once the flag is already true. A call while it is false just sets it,
    // so that first call does nothing else.
    if (readBooleanState(isClickLimit)) {
        action.invoke()
    } else {
        writeBooleanState(isClickLimit, true)
    }
}

fun onAddClick(
    coroutineScope: CoroutineScope,
    context: Context,
    isLogin: MutableState<Boolean>,
    entryId: MutableIntState
) {
    AppHelper.runWithKeyGuard("CommentInputScreen-add", 1000L) {
        launchAddAction(coroutineScope, context, isLogin, entryId)
    }
}

@Suppress("UNUSED_PARAMETER")
fun launchAddAction(
    coroutineScope: CoroutineScope,
    context: Context,
    isLogin: MutableState<Boolean>,
    entryId: MutableIntState
) {
    coroutineScope.launch {
        // Only a logged-out user gets entryId set to 1. A logged-in tap changes nothing here.
        if (!readBooleanState(isLogin)) {
            setIntState(entryId, 1)
        }
    }
}

// 在光标处插入表情文本，超过 300 字时截断并提示
fun insertTextAtCursor(
    displayText: String,
    textFieldValueState: TextFieldValue,
    context: Context,
    coroutineScope: CoroutineScope,
    isSendComment: Boolean = false, // 为 true 时超长提示显示在覆盖层
    onValueChange: (TextFieldValue) -> Unit
) {
    val emojiText = EmojiManager.placeholderFor(displayText) ?: displayText
    val selection = textFieldValueState.selection
    val cursorPosition = selection.start
    val text = textFieldValueState.text
    val tempText = StringBuilder(text)
    // An empty selection inserts at the cursor. Otherwise the selected range is replaced, with
    // min/max ordering the ends because selection.start can exceed selection.end.
    if (selection.start == selection.end) {
        tempText.insert(cursorPosition, emojiText)
    } else {
        tempText.replace(
            minOf(selection.start, selection.end),
            maxOf(selection.start, selection.end), emojiText
        )
    }
    val newText = tempText.toString()
    val newTextFieldValue = TextFieldValue(
        text = newText,
        selection = TextRange(cursorPosition + emojiText.length)
    )
    val currentText = newTextFieldValue.text
    val maxLength = 300
    // The limit is checked after insertion, so inserting into text already near 300 can also trim
    // the text that follows the cursor.
    if (currentText.codePointCount(0, currentText.length) > maxLength) {
        val truncatedText = currentText.substring(0, currentText.offsetByCodePoints(0, maxLength))
        // The cursor is moved to the end because its computed position may now lie beyond the
        // truncated text.
        onValueChange(newTextFieldValue.copy(text = truncatedText, selection = TextRange(truncatedText.length)))
        if (isSendComment) {
            CustomToastUtil.showOverlayTop(context, "内容不能超过${maxLength}个字", 0, 11)
        } else {
            CustomToastUtil.showTop(context, "内容不能超过${maxLength}个字")
        }
        // An insertion that overflows is not tracked below.
        return
    }
    onValueChange(newTextFieldValue)
    // Tracking logs displayText, not the placeholder that was inserted.
    coroutineScope.launch {
        val arg1 = "from_page"
        val arg2 = OneTrackAnalytics.lastPageInfo()?.get("from_page")
        OneTrackAnalytics.track("content_item_emoji_click", mutableMapOf(
            "$arg1" to arg2,
            "content" to displayText,
            "item_chapter" to CommentInputManager.commentCount
        ).apply {
            CommentInputManager.extras?.let { putAll(it) }
        })
    }
}

fun expressionKey(entity: ExpressionEntity): Any = entity.id

// 表情网格：首尾整行占位、可选的图片入口与表情项
fun LazyGridScope.buildEmojiGrid(
    emojiList: List<ExpressionEntity>,
    itemSize: Float,
    isNotLogin: Boolean,
    coroutineScope: CoroutineScope,
    context: Context,
    isLogin: MutableState<Boolean>,
    entryId: MutableIntState,
    isInSeriesChapter: Boolean,
    highlightedEmojis: SnapshotStateList<String>,
    onValueChange: (TextFieldValue) -> Unit,
    anchorY: MutableLongState,
    imageLoader: ImageLoader
) {
    // Spans the whole row so the 4.dp gap sits above the grid instead of filling one cell.
    item(span = { buildEmojiSpan() }) {
        Spacer(modifier = Modifier.height(4.dp))
    }
    // The image entry is added only when remote config allows images. It then takes the first cell
    // after the header spacer and shifts every emoji by one.
    if (RemoteConfigManager.isCanUseImg) {
        item {
            imageGridContentItem(
                itemSize,
                isNotLogin,
                coroutineScope,
                context,
                isLogin,
                entryId
            )
        }
    }
    // Items are keyed by entity.id, and lazy grid keys must be unique, so emojiList must not
    // repeat an id.
    items(
        emojiList,
        key = { expressionKey(it) }
    ) { entity ->
        EmojiItem(
            wrapper = entity,
            itemSize = itemSize,
            isInSeriesChapter = isInSeriesChapter,
            selected = highlightedEmojis,
            context = context,
            onInsert = onValueChange,
            anchorY = anchorY,
            imageLoader = imageLoader,
            coroutineScope = coroutineScope
        )
    }
    item(span = { buildEmojiSpanWithFooter() }) {
        Spacer(modifier = Modifier.width(26.dp))
    }
}

fun updateLineStateSync(
    lineCountState: MutableIntState,
    maxWidthState: MutableFloatState,
    isExceedScreen: MutableState<Boolean>,
    layoutResult: TextLayoutResult
) {
    writeLineCount(lineCountState, layoutResult.lineCount)
    val lineCount = layoutResult.lineCount
    // Clamped so a layout with 0 lines still reads line 0, not index -1.
    val lastLineIndex = (lineCount - 1).coerceAtLeast(0)
    // A width of 0 is skipped, so isExceedScreen keeps its previous value until a nonzero width is
    // stored.
    if (floatStateValue(maxWidthState).toInt() != 0) {
        writeOverflowFlag(isExceedScreen, layoutResult.getLineRight(lastLineIndex) > floatStateValue(maxWidthState))
    }
}
