/*
 * Draws a full-screen paywall overlay in Jetpack Compose: a blurred, cropped copy of the poster
 * fills the background, a top row holds a back icon and the title, and a centered column shows a
 * sharp poster thumbnail, a heading between two rules, a message and a gradient unlock button. The
 * same imageUrl feeds two separate Coil requests, one blurred and one small and sharp. The
 * composable keeps no state and only reports taps through the onClose and onUnlock callbacks.
 * Every parameter has a default, so the @Preview annotation can render it with no arguments.
 */
package pay

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import trending.view.BlurPosterTransformation
import res.ColorRes
import res.DrawableRes

@Preview
@Composable
fun HorizontalPayUnlockContent(
    text: String = "",
    imageUrl: String = "",
    enabled: Boolean = true,
    onUnlock: () -> Unit  = {},
    onClose: () -> Unit = {}
) {
    // The context builds both Coil image requests, and the density converts fixed dp sizes into
    // text sizes.
    val context = LocalContext.current
    val density = LocalDensity.current

    // Box stacks its children in declaration order, so the blurred background is drawn first and
    // the title row and centered column are drawn over it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val modelClick = { }
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves the
        // memory of a full-screen bitmap. The radius and sampling values go to
        // BlurPosterTransformation as given.
        val backgroundImageModel = ImageRequest.Builder(context)
            .data(imageUrl)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .transformations(
                BlurPosterTransformation(
                    context = context,
                    radius = 22f,
                    sampling = 8f
                )
            )
            .build()

        // ContentScale.Crop fills the whole screen without letterboxing. The image is made
        // clickable with a no-op handler.
        AsyncImage(
            model = backgroundImageModel,
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .clickable {
                    modelClick.invoke()
                },
            contentScale = ContentScale.Crop,
        )

        Row(
            modifier = Modifier.padding(top = 34.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The modifier order matters here. The 60dp start padding comes before the size, so it
            // sits outside the 40dp tap target. The final 6dp padding sits inside the target and
            // shrinks the drawn icon to 28dp while the touch area stays 40dp.
            Image(
                painter = painterResource(DrawableRes.ic_back_shadow), contentDescription = "",
                modifier = Modifier
                    .padding(start = 60.dp)
                    .size(40.dp)
                    .clickable {
                        onClose.invoke()
                    }
                    .padding(6.dp),
            )
            // Converting dp to sp with the current density cancels the user's font scale. At
            // fontScale 1.3, 18.dp becomes about 13.85sp, which still renders 18dp tall, so the
            // title keeps its size whatever the system font setting is.
            Text(
                text = text,
                modifier = Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 0.dp
                ),
                color = colorResource(id = ColorRes.color_0xFFFFFFFF),
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 24.dp.toSp() },
            )
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The decode size of 160 by 224 pixels is twice the 80 by 112 dp slot and keeps the
            // same 5:7 ratio. The thumbnail is therefore sharp up to a 2.0 density, and at RGB_565
            // it takes 71,680 bytes.
            val imageModel = ImageRequest.Builder(context)
                .data(imageUrl)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .size(160, 224)
                .build()
            // The clip comes before the background, so the translucent fill is also rounded. The
            // border uses the same 8dp shape, so its outline matches the clipped corners.
            AsyncImage(
                model = imageModel,
                contentDescription = "",
                modifier = Modifier
                    .size(
                        width = 80.dp,
                        height = 112.dp,
                    )
                    .clip(RoundedCornerShape(size = 8.dp))
                    .background(color = colorResource(id = ColorRes.color_0x1AFFFFFF))
                    .border(
                        width = 1.dp,
                        color = colorResource(id = ColorRes.color_0x1AFFFFFF),
                        shape = RoundedCornerShape(size = 8.dp)
                    ),
                contentScale = ContentScale.Crop,
            )

            // Two 40dp hairline spacers frame the heading on both sides. The centered arrangement
            // keeps the three pieces together in the middle of the full-width row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(
                    modifier = Modifier
                        .width(width = 40.dp)
                        .height(height = 0.74.dp)
                        .background(color = colorResource(id = ColorRes.color_0x66FFFFFF))
                )
                // The heading text is fixed and does not depend on any parameter.
                Text(
                    text = "试看结束 请付费解锁",
                    modifier = Modifier.padding(
                        horizontal = 10.dp,
                        vertical = 0.dp
                    ),
                    color = colorResource(id = ColorRes.color_0xFFFFFFFF),
                    fontSize = with(density) { 17.dp.toSp() },
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = with(density) { 23.dp.toSp() },
                )

                Spacer(
                    modifier = Modifier
                        .width(width = 40.dp)
                        .height(height = 0.74.dp)
                        .background(color = colorResource(id = ColorRes.color_0x66FFFFFF))
                )
            }

            // The fixed 202dp width makes the long message wrap into centered lines. The top
            // padding sits inside that width, so it adds only vertical space.
            Text(
                text = "你已获得抢先看体验资格，添加桌面快捷方式明日可解锁该剧全集内容",
                modifier = Modifier
                    .width(width = 202.dp)
                    .padding(top = 12.dp),
                color = colorResource(id = ColorRes.color_0xCCFFFFFF),
                fontSize = with(density) { 14.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 22.dp.toSp() },
            )

            // The padding comes first, so the 20dp gap stays outside the background, the border
            // and the tap area. The background and the border share the 12dp rounded shape.
            // Because clickable is applied last, the whole 230 by 48 dp button reports taps to
            // onUnlock.
            Box(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .size(
                        width = 230.dp,
                        height = 48.dp,
                    )
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(Color(0xFFFEDC98), Color(0xFFF2C079))
                        ),
                        shape = RoundedCornerShape(size = 12.dp)
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.verticalGradient(
                            colors = listOf(Color(0xFFEDB87E), Color(0xFFCD9353))
                        ),
                        shape = RoundedCornerShape(size = 12.dp)
                    )
                    .clickable {
                        onUnlock.invoke()
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The brush in the TextStyle paints a vertical gradient across the glyphs instead
                // of a flat colour. align(Center) overrides the Box's TopStart alignment, so the
                // label sits in the middle of the button.
                Text(
                    text = "付费立即解锁精彩剧情",
                    style = TextStyle.Default.copy(
                        brush = Brush.verticalGradient(
                            colors = listOf(Color(0xFF864D00), Color(0xFF4D2C00))
                        ),
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = with(density) { 21.dp.toSp() },
                    ),
                    modifier = Modifier.align(Alignment.Center)
                )
            }

        }
    }
}
