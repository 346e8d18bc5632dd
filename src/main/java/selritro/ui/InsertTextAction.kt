/*
 * Turns a tap into an edit of a shared text field state: it splices the fixed text into the
 * current value and moves the cursor past the inserted text. The result is then written back,
 * truncated if it is too long.
 */
package selritro.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.torrerex.dependencies.utils.CustomToastUtil

// Inserts the text at the cursor or over the selection; the result is capped at 300 code points.
class InsertTextAction(
    private val insertText: String,
    private val context: Context,
    private val state: MutableState<TextFieldValue>,
) : () -> Unit {
    override fun invoke() {
        val value = state.readTextValue()
        val start = value.selection.start
        val end = value.selection.end

        val insertedText = buildString {
            append(value.text)
            // A collapsed selection is a plain cursor. For example, "abc" with the cursor at 1
            // plus "XY" gives "aXYbc", with the cursor at 3.
            if (start == end) {
                insert(start, insertText)
            } else {
                // Sorting the bounds handles a reversed selection. For example, "abc" with the
                // selection 1..3 and "Z" gives "aZ".
                replace(minOf(start, end), maxOf(start, end), insertText)
            }
        }
        val insertedValue = TextFieldValue(
            text = insertedText,
            selection = TextRange(start + insertText.length),
        )
        // The limit counts code points, not UTF-16 chars, so a surrogate pair counts once.
        // offsetByCodePoints keeps the cut from splitting a pair.
        if (insertedValue.text.codePointCount(0, insertedValue.text.length) > 300) {
            val text = insertedValue.text
            val newText = text.substring(0, text.offsetByCodePoints(0, 300))
            state.updateValue(
                insertedValue.copy(
                    text = newText,
                ),
            )
            // A top toast tells the user the text was cut. The early return skips the untruncated
            // write below.
            CustomToastUtil.showTop(context, "评论最多300个字")
            return
        }
        state.updateValue(insertedValue)
    }
}
