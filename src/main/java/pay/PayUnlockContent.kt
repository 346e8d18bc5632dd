/*
 * Draws a full-screen pay-to-unlock screen. The poster at url is loaded twice: once blurred and
 * cropped as a backdrop, and once as a small rounded thumbnail. A centered column sits over it
 * with a title flanked by rules, an optional hint and a gradient pay button. The Box draws the
 * backdrop first, so the Column paints on top of it. The only callback is onLongClick, fired by
 * the pay button, and showHint decides whether the hint takes up space between the title and the
 * button.
 */
package pay

import android.graphics.Bitmap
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import trending.view.BlurPosterTransformation
import app.res.Color2

@Preview
@Composable
fun PayUnlockDialogContent(
    url: String? = "",
    showHint: Boolean = true,
    onLongClick: () -> Unit = {}
){
    val context = LocalContext.current
    // Density is kept so text sizes can be given in dp and converted to sp; see the title text
    // below.
    val dp = LocalDensity.current
    Box(
        modifier = Modifier.Companion.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Backdrop image. RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which
        // suits an opaque full-screen image. The empty clickable consumes taps so they do not fall
        // through to whatever is drawn beneath this content.
        AsyncImage(
            model = ImageRequest.Builder(context).data(url)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .transformations(
                    BlurPosterTransformation(context = context, radius = 22F, sampling = 8F)
                ).build(),
            contentDescription = "",
            modifier = Modifier.Companion.fillMaxSize().clickable {},
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier.Companion.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Companion.CenterHorizontally,
        ) {
            // The thumbnail is decoded at 200x280 px, the same 5:7 shape as its 100x140 dp slot,
            // so Crop trims nothing, and on a 2x-density screen each decoded pixel maps to one
            // screen pixel. Clip comes before background so the fill follows the rounded corners.
            AsyncImage(
                model = ImageRequest.Builder(context).data(url)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(200, 280)
                    .build(),
                contentDescription = "",
                modifier = Modifier.Companion
                    .size(width = 100.dp, height = 140.dp)
                    .clip(shape = RoundedCornerShape(8.dp))
                    .background(
                        color = colorResource(Color2.color_0x1AFFFFFF)
                    )
                    .border(
                        1.dp,
                        colorResource(Color2.color_0x1AFFFFFF),
                        RoundedCornerShape(8.dp)
                    ),
                contentScale = ContentScale.Crop

            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 28.dp),
                verticalAlignment = Alignment.Companion.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // Thin 0.74 dp rule on the left of the title; its 40 dp width matches the rule on
                // the right so the title stays visually centered.
                Spacer(
                    modifier = Modifier
                        .width(40.dp)
                        .height(0.74F.dp)
                        .background(color = colorResource(Color2.color_0x66FFFFFF))
                )
                // Sizes pass through Density.toSp so the text ignores the user's font scale. At
                // fontScale 1.3, 17.dp.toSp() gives about 13.1 sp, which still renders 17 dp tall.
                Text(
                    text = "试看结束 请付费解锁",
                    modifier = Modifier.padding(horizontal = 10.dp),
                    color = colorResource(Color2.color_0xFFFFFFFF),
                    fontSize = with(dp) { 17.dp.toSp() },
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = with(dp) { 23.dp.toSp() }
                )
                Spacer(
                    modifier = Modifier
                        .width(40.dp)
                        .height(0.74F.dp)
                        .background(color = colorResource(Color2.color_0x66FFFFFF))
                )
            }
            // When showHint is false the hint is left out entirely, so the button's 40 dp top
            // padding is measured from the title row instead.
            if (showHint){
                // The fixed 202 dp width makes the long hint wrap into several centered lines.
                Text(
                    text = "你已获得抢先看体验资格，添加桌面快捷方式明日可解锁该剧全集内容",
                    modifier = Modifier.width(202.dp).padding(top = 12.dp),
                    color = colorResource(Color2.color_0xCCFFFFFF),
                    fontSize = with(dp) { 14.dp.toSp() },
                    textAlign = TextAlign.Center,
                    lineHeight =  with(dp){22.dp.toSp()}
                )
            }
            // Background and border share the same 12 dp rounded shape, so the fill and the
            // outline line up. Both gradients run from top to bottom.
            Box(
                modifier = Modifier
                    .padding(top = 40.dp)
                    .size(width = 230.dp, height = 48.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(Color(0xFFFEDC98),Color(0xFFF2C079))
                        ), shape = RoundedCornerShape(12.dp))
                    .border(width = 1.dp,brush = Brush.verticalGradient(listOf(
                        Color(0xFFEDB87E),
                        Color(0xFFCD9353),
                    )), shape = RoundedCornerShape(12.dp))
                    .clickable {
                        // A plain tap invokes onLongClick here; no long-press gesture is attached
                        // to this button.
                        onLongClick.invoke()
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The label is centered through align because the Box places its content at
                // TopStart. The brush paints the glyphs themselves with a vertical gradient.
                Text(
                    text = "付费立即解锁精彩剧情",
                    modifier =  Modifier.Companion.align(alignment = Alignment.Companion.Center),
                    style = TextStyle(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(0xFF864D00),
                                Color(0xFF4D2C00)
                            )
                        ),
                        fontSize = with(dp) { 16.dp.toSp() },
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = with(dp) { 21.dp.toSp() }
                    )
                )
            }

        }
    }

}
