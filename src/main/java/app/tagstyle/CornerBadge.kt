package app.tagstyle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * The poster's upper-left badge: the badge image when a url is given, else the label on a filled
 * corner, else nothing. Its size follows the poster it sits on.
 */
@Composable
fun CornerBadge(
    modifier: Modifier,
    url: String?,
    text: String?,
    fontSize: TextUnit,
    maxWidth: Dp,
    maxHeight: Dp
) {
    // The height scales with the poster at a twelfth, clamped to 14–22dp: 240dp gives 20dp, 120dp
    // rises to 14dp, and 300dp is capped at 22dp.
    val height = (maxHeight / 12).coerceIn(14.dp, 22.dp)
    val shape = RoundedCornerShape(topStart = 8.dp, bottomEnd = 8.dp)
    // A non-blank url wins even when text is also set; the text then only serves as the image's
    // content description.
    if (!url.isNullOrBlank()) {
        // FillHeight scales the image to the badge height, and widthIn caps its width at half the
        // poster.
        AsyncImage(
            model = url,
            contentDescription = text,
            modifier = modifier.height(height).widthIn(max = maxWidth / 2),
            contentScale = ContentScale.FillHeight,
            alignment = Alignment.TopStart
        )
    } else if (!text.isNullOrBlank()) {
        Box(
            modifier = modifier
                .height(height)
                .widthIn(max = maxWidth / 2)
                .background(Color(0xFFFF4D4F), shape)
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            // One line, ellipsized, so a long label stays within half the poster's width.
            Text(text = text, color = Color.White, fontSize = fontSize, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
