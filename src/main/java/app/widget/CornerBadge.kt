package app.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.res.Color2
import coil.compose.AsyncImage

/**
 * The badge in a poster's top-left corner: the badge image when [url] is set, else [text] on a red
 * label, else nothing. It takes at most half the card's width and a tenth of its height.
 */
@Composable
fun CornerBadge(
    modifier: Modifier,
    url: String?,
    text: String?,
    textSize: TextUnit,
    cardViewWidth: Dp,
    cardViewHeight: Dp
) {
    val shape = RoundedCornerShape(topStart = 8.dp, bottomEnd = 8.dp)
    // A non-blank url takes precedence; the text is then only the image's description.
    if (!url.isNullOrBlank()) {
        // The height cap is a tenth of the card but never under 18dp: a 120dp card gives 18dp, a
        // 300dp card 30dp.
        AsyncImage(
            model = url,
            contentDescription = text,
            modifier = modifier
                .widthIn(max = cardViewWidth / 2)
                .heightIn(max = maxOf(cardViewHeight / 10, 18.dp)),
            contentScale = ContentScale.Fit
        )
    } else if (!text.isNullOrBlank()) {
        // maxLines = 1 keeps the label on one line within half the card's width.
        Text(
            text = text,
            modifier = modifier
                .widthIn(max = cardViewWidth / 2)
                .background(colorResource(Color2.color_0xFFFF002B), shape)
                .padding(horizontal = 6.dp, vertical = 1.dp),
            color = Color.White,
            fontSize = textSize,
            maxLines = 1
        )
    }
}
