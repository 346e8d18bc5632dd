package comment.ui

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.core.app.ApplicationProvider
import app.effects.EmojiManager
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.base_data.main.entity.CustomEmoji
import com.torrerex.storyline.base_data.main.entity.EmojiDtoV2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A custom expression is held in the input as a private-use placeholder and sent as its content. */
@RunWith(RobolectricTestRunner::class)
class EmojiPlaceholderTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Utils.init(app)
        MMKV.initialize(app)
        // Registers one custom expression whose content is "[cat]".
        EmojiManager.updateEmojis(EmojiDtoV2(top = listOf(CustomEmoji(1, "[cat]", "https://cdn.example/cat.png", 1))))
    }

    @After
    fun tearDown() = EmojiManager.updateEmojis(EmojiDtoV2())

    @Test
    fun aCustomEmojiIsInsertedAtTheCursorAsAPlaceholderAndSentAsItsContent() = runBlocking {
        // The cursor is between a and b.
        var value = TextFieldValue("ab", TextRange(1))
        insertTextAtCursor("[cat]", value, app, this) { value = it }
        // "[cat]" becomes the single private-use char U+E000, so the cursor moves from 1 to 2, not
        // 6.
        assertEquals("a\uE000b", value.text)
        assertEquals(TextRange(2), value.selection)
        var sent = ""
        // Submitting puts the expression's content back in place of the placeholder.
        ExpressionPicker.submitTextOnly({ text, _, _, _ -> sent = text }, app, mutableStateOf(value))
        assertEquals("a[cat]b", sent)
    }

    @Test
    fun anInsertionPast300CharactersIsCutAtTheLimit() = runBlocking {
        // 299 characters, one below the limit of 300.
        var value = TextFieldValue("字".repeat(299), TextRange(299))
        insertTextAtCursor("😂😂", value, app, this) { value = it }
        // 299 + 2 code points: the second emoji is cut, never half of its surrogate pair.
        assertEquals("字".repeat(299) + "😂", value.text)
    }
}
