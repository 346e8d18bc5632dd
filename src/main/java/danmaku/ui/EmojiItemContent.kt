/*
 * Renders one cell of a lazy emoji grid. It looks up the string at the given index and shows it as
 * an image when EmojiManager has a matching custom emoji, or as plain text otherwise. Either way,
 * tapping it reports the string.
 */
package danmaku.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import app.effects.EmojiManager

@Composable
private fun LazyGridItemScope.EmojiItemContent(
    emojis: List<String>,
    density: Density,
    onEmojiClick: (String) -> Unit,
    emoji: Int
) {
    // The index must lie within emojis, or the lookup throws.
    val e = emojis[emoji]
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.Center
    ) {
        // Zero-width text that reserves the line height of the cell
        Text(
            text = "\u200B",
            fontSize = with(density) { 32.dp.toSp() },
            lineHeight = with(density) { 35.dp.toSp() }
        )
        // From here the local emoji hides the Int parameter. A match is the first custom emoji
        // whose content equals the cell string exactly.
        val emoji = EmojiManager.getCustomEmojis().firstOrNull { it.content == e }
        if (emoji == null) {
            Text(
                text = e,
                modifier = Modifier.clickable {
                    onEmojiClick(e)
                },
                fontSize = with(density) { 32.dp.toSp() },
                lineHeight = with(density) { 35.dp.toSp() },
                textAlign = TextAlign.Center
            )
        } else {
            AsyncImage(
                model = emoji.link,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .clickable {
                        // Both branches pass the original string rather than the image link, so
                        // callers handle custom and plain emojis the same way.
                        onEmojiClick(e)
                    }
            )
        }
    }
}
