/*
 * Keeps a server-supplied list of custom emojis and converts text between their content strings
 * and single private-use placeholder characters, where each character's code is 0xE000 plus the
 * emoji's index in that list. Encoded text can be rendered as images through inline content keyed
 * either by placeholder or by content, or shown in a text field where each placeholder is drawn as
 * a stretched box glyph. updateEmojis replaces the custom list and rebuilds the observable picker
 * and quick-access lists in one mutable snapshot. Placeholders are resolved against the current
 * list, so text encoded before an update is decoded with the new indices.
 */
package app.effects

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotApplyConflictException
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.unit.TextUnit
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.main.entity.CustomEmoji
import com.torrerex.storyline.base_data.main.entity.EmojiDtoV2

object EmojiManager {
    /**
     * Volatile so other threads see the newest list once updateEmojis swaps the reference; the
     * list is replaced whole, never changed in place.
     */
    @Volatile
    private var customEmojis: List<CustomEmoji> = emptyList()
    /**
     * Order after an update is active top emojis, then defaultEmojis, then active last emojis;
     * until then it holds only the defaults.
     */
    private val pickerEmojis: SnapshotStateList<String> = mutableStateListOf<String>()

    // 默认快捷表情，服务端未下发快捷表情时使用
    private val defaultQuickEmojis = listOf("😂", "😤", "😊", "😍", "😭", "😨", "😡")
    /**
     * Snapshot-backed so composables reading it recompose when updateEmojis swaps its contents.
     */
    private val quickAccessEmojis = mutableStateListOf<String>().apply {
        addAll(defaultQuickEmojis)
    }

    // 默认 emoji，使用 Unicode emoji 显示
    private val defaultEmojis: List<String> = listOf(
        "😄", "😁", "😆", "🤣", "😂", "🫠", "😉", "😍", "😘",
        "🤪", "🤭", "🫣", "🤔", "🤐", "🤨",
        "🙄", "😮\u200D💨", "😴", "🤢", "🤮",
        "🥴", "😵", "😵\u200D💫", "🤯", "🥳",
        "😎", "😳", "😥", "😭", "😱", "😤",
        "😡", "🤬", "💩", "👏",
    )

    /**
     * Declared after defaultEmojis, so that list is already initialised when it is copied here.
     */
    init {
        pickerEmojis.addAll(defaultEmojis)
    }

    /** 将含内部占位符的文本转换为带InlineTextContent的AnnotatedString */
    fun toAnnotatedWithPlaceholders(text: String): AnnotatedString = buildAnnotatedString {
        // Each placeholder becomes an inline slot whose id and alternate text are the character
        // itself, matching the keys of buildPlaceholderContentMap.
        text.forEach { char ->
            if (isPlaceholder(char)) {
                appendInlineContent(char.toString(), char.toString())
            } else {
                append(char)
            }
        }
    }

    /**
     * Plain runs stay text and each content match becomes a slot keyed by the content, matching
     * getInlineContentMap. Example: with emoji "[a]", "x[a]y" yields "x", slot "[a]", "y".
     */
    fun toAnnotatedWithEmojis(text: String): AnnotatedString {
        var lastIndex = 0
        return buildAnnotatedString {
            buildEmojiRegex()?.run {
                findAll(text).forEach { emojiMach ->
                    if (emojiMach.range.first > lastIndex) {
                        // 追加表情之前的普通文本
                        append(text.substring(lastIndex, emojiMach.range.first))
                    }
                    appendInlineContent(emojiMach.value)
                    // range.last is inclusive, so +1 points just past the match.
                    lastIndex = emojiMach.range.last + 1
                }
                if (lastIndex < text.length) {
                    append(text.substring(lastIndex))
                }
            } ?: append(text)
        }
    }

    /** 将内部占位符还原为表情内容 */
    fun decodePlaceholders(text: String): String {
        // With no custom emojis isPlaceholder matches nothing, so the text comes back unchanged.
        if (customEmojis.isEmpty()) return text
        return buildString {
            text.forEach { char ->
                if (isPlaceholder(char)) {
                    // Example: U+E002 gives index 2, which decodes to customEmojis[2].content.
                    val index = char.code - PLACEHOLDER_START
                    // customEmojis is read again here, so this check also covers the list being
                    // replaced after isPlaceholder ran.
                    if (index in customEmojis.indices) {
                        append(customEmojis[index].content)
                    } else {
                        append(char)
                    }
                } else {
                    append(char)
                }
            }
        }
    }

    /** 将文本中的表情内容编码为内部占位符 */
    fun encodePlaceholders(text: String): String {
        var encoded = text
        if (customEmojis.isEmpty()) return encoded
        // Replacement follows list order, so when one content string contains another, the earlier
        // emoji in the list claims the overlap.
        customEmojis.forEachIndexed { index, emoji ->
            encoded = encoded.replace(emoji.content, indexToPlaceholder(index).toString())
        }
        return encoded
    }

    /** 获取表情内容到InlineTextContent的映射 */
    @Composable
    fun getInlineContentMap(fontSize: TextUnit): Map<String, InlineTextContent> {
        // Width comes from a measured sample emoji; the height is fontSize times 1.17.
        val emojiWidth = rememberEmojiWidth(TextStyle(fontSize = fontSize))
        // associate keeps the last entry when two emojis share the same content.
        return customEmojis.associate { emoji ->
            emoji.content to InlineTextContent(
                placeholder = Placeholder(
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                    width = emojiWidth,
                    height = fontSize * 1.17f,
                )
            ) {
                AsyncImage(
                    modifier = Modifier.fillMaxSize(),
                    model = emoji.link,
                    contentDescription = emoji.content,
                )
            }
        }
    }

    fun getCustomEmojis(): List<CustomEmoji> = customEmojis

    fun getPickerEmojis(): SnapshotStateList<String> = pickerEmojis

    fun getDefaultEmojis(): List<String> = defaultEmojis

    /**
     * Regex alternation tries alternatives left to right, so with "ab" listed before "abc", the
     * text "abc" matches "ab". Returns null for an empty list or when compilation throws.
     */
    fun buildEmojiRegex(): Regex? {
        val emojis = customEmojis
        if (emojis.isEmpty()) return null
        return try {
            // Regex.escape makes every character of the content match literally.
            emojis.joinToString("|") { Regex.escape(it.content) }.toRegex()
        } catch (e: Exception) {
            null
        }
    }

    /** 构建占位符到InlineTextContent的映射，将表情渲染为图片 */
    fun buildPlaceholderContentMap(fontSize: TextUnit, width: TextUnit): Map<String, InlineTextContent> =
        customEmojis.mapIndexed { index, emoji ->
            indexToPlaceholder(index).toString() to InlineTextContent(
                placeholder = Placeholder(
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                    width = width,
                    height = fontSize * 1.17f,
                )
            ) {
                AsyncImage(
                    modifier = Modifier.fillMaxSize(),
                    model = emoji.link,
                    contentDescription = emoji.content,
                )
            }
        }.toMap()

    /**
     * Measures the escaped sample emoji in pixels and converts it to sp; it is recomputed only
     * when the style or density changes.
     */
    @Composable
    fun rememberEmojiWidth(textStyle: TextStyle): TextUnit {
        val density = LocalDensity.current
        val measurer = rememberTextMeasurer()
        val emojiWidth = remember(textStyle, density) {
            with(density) {
                measurer.measure(AnnotatedString("\uD83D\uDE01"), textStyle, maxLines = 1).size.width.toSp()
            }
        }
        return emojiWidth
    }

    /**
     * Scales the box glyph to emoji width. Example: emoji 40px and box 32px give scaleX 1.25; a
     * zero box width falls back to 1.
     */
    @Composable
    fun rememberEmojiVisualTransformation(textStyle: TextStyle): VisualTransformation {
        val density = LocalDensity.current
        val measurer = rememberTextMeasurer()
        val emojiWidth = remember(textStyle, density) {
            measurer.measure(AnnotatedString("\uD83D\uDE01"), textStyle, maxLines = 1).size.width.toFloat()
        }
        val hanWidth = remember(textStyle, density) {
            measurer.measure(AnnotatedString("囗"), textStyle, maxLines = 1).size.width.toFloat()
        }
        val scaleX = remember(emojiWidth, hanWidth) { if (hanWidth > 0) emojiWidth / hanWidth else 1f }
        // Keyed on scaleX so the same transformation instance is reused until the ratio changes.
        return remember(scaleX) { EmojiVisualTransformation(scaleX) }
    }

    // 将每个占位符显示为按表情宽度横向缩放的"囗"，字符数不变
    private class EmojiVisualTransformation(private val scaleX: Float) : VisualTransformation {
        /**
         * Only the raw characters are copied, so spans on the incoming text are not carried over.
         */
        override fun filter(text: AnnotatedString): TransformedText {
            return TransformedText(
                text = buildAnnotatedString {
                    text.text.forEach { c ->
                        if (isPlaceholder(c)) {
                            withStyle(SpanStyle(textGeometricTransform = TextGeometricTransform(scaleX))) { append("囗") }
                        } else {
                            append(c)
                        }
                    }
                },
                offsetMapping = IdentityOffsetMapping()
            )
        }

        /**
         * Valid because each placeholder is swapped for exactly one character, leaving every
         * offset unchanged.
         */
        private class IdentityOffsetMapping : OffsetMapping {
            override fun originalToTransformed(offset: Int) = offset
            override fun transformedToOriginal(offset: Int) = offset
        }
    }

    fun getQuickAccessEmojis(): SnapshotStateList<String> = quickAccessEmojis

    // Unicode 私有使用区起始码位，用作自定义表情的占位符
    private const val PLACEHOLDER_START = 0xE000

    /** 将emoji索引映射为内部占位符字符 */
    fun indexToPlaceholder(index: Int): Char = (PLACEHOLDER_START + index).toChar()

    /**
     * Returns the first match, so duplicate contents resolve to the lowest index, the same one
     * encodePlaceholders produces.
     */
    fun placeholderFor(content: String): String? {
        val index = customEmojis.indexOfFirst { it.content == content }
        return if (index != -1) indexToPlaceholder(index).toString() else null
    }

    /**
     * The accepted range grows with the list. Example: three emojis accept U+E000 to U+E002, and
     * higher private-use characters stay plain text.
     */
    fun isPlaceholder(char: Char): Boolean = char.code in PLACEHOLDER_START until PLACEHOLDER_START + customEmojis.size

    fun updateEmojis(emojiV2: EmojiDtoV2) {
        val top = emojiV2.top.orEmpty()
        val last = emojiV2.last.orEmpty()
        val quickAccess = emojiV2.quickAccess.orEmpty()
        // Indices count top entries first and include inactive ones, although only entries with
        // status 1 reach the picker.
        customEmojis = (top + last).toList()
        // A snapshot conflict retries the whole update; after three failures it returns quietly,
        // with customEmojis already replaced but the lists possibly unchanged.
        repeat(3) {
            try {
                // Both lists are applied together, so observers never see a cleared list before it
                // is refilled.
                Snapshot.withMutableSnapshot {
                    pickerEmojis.run {
                        clear()
                        addAll(
                            top.filter { it.status == 1 }
                                .map { it.content }
                        )
                        addAll(defaultEmojis)
                        addAll(
                            last.filter { it.status == 1 }
                                .map { it.content }
                        )
                    }
                    quickAccessEmojis.run {
                        clear()
                        // Defaults are used only when the server list is empty; a non-empty list
                        // with no active entries leaves quick access empty.
                        if (quickAccess.isNotEmpty()) {
                            addAll(
                                quickAccess.filter { it.status == 1 }
                                    .map { it.content }
                            )
                        } else {
                            addAll(defaultQuickEmojis)
                        }
                    }
                }
                // Leaves updateEmojis after a successful apply, ending the retries.
                return
            } catch (e: SnapshotApplyConflictException) {
                // 快照冲突时重试，最多 3 次
            }
        }
    }
}
