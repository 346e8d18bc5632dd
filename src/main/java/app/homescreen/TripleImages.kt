/*
 * Draws a stacked preview of up to three banner thumbnails from a list, starting at a position
 * that wraps around the list. The entry at index is the front card. The next two entries follow in
 * list order and are drawn behind it, each smaller and fainter and shifted right by start padding.
 * Box puts later children on top, so the back card is drawn first and the front card last. A badge
 * is laid over the front card when its titleTrackFlag is 1.
 */
package app.homescreen

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.res.DrawableRes2
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.storyline.base_data.main.entity.BannerVO

@Composable
fun TripleImages(modifier: Modifier = Modifier, imageUrls: List<BannerVO>, index: Int) {

    if (imageUrls.isEmpty()) return

    val size = imageUrls.size

    // The second modulo is needed because Kotlin's % keeps the sign of the dividend. For example,
    // with size 3 and index -1, offset 0 gives (-1 % 3 + 3) % 3 = 2, and with index 5 and offset 2
    // it gives (7 % 3 + 3) % 3 = 1.
    fun wrapIndex(offset: Int): Int {
        return ((index + offset) % size + size) % size
    }

// 当前索引
    val currentIndex = wrapIndex(0)

    val currentImage = imageUrls[currentIndex]

    // 获取上一个图片（循环逻辑）
    val previousImage = if (size >= 2) {
        imageUrls[wrapIndex( 1)]
    } else {
        null
    }

    // 获取下一个图片（循环逻辑）
    val nextImage = if (size >= 3) {
        imageUrls[wrapIndex( 2)]
    } else {
        null
    }


    val context = LocalContext.current

    val shape: Shape = RoundedCornerShape(6.5.dp)


       // BottomStart aligns every card to the bottom-left corner. Because the cards get shorter
       // (72, 64, 56 dp), the back ones show above and to the right of the front one.
       Box(contentAlignment = Alignment.BottomStart, modifier = modifier) {

            // 渲染后面的两个图片（Image2 和 Image3）

           val tripleProperties =
               listOf(
                   PositionProperties(alpha = 1.0f, width = 54.dp, height = 72.dp, offset = 0.dp),
                   PositionProperties(
                       alpha = 0.4f,
                       width = 48.dp,
                       height = 64.dp,
                       offset = 12.dp
                   ), // 让第二个图片偏移
                   PositionProperties(
                       alpha = 0.2f,
                       width = 42.dp,
                       height = 56.dp,
                       offset = 24.dp
                   ) // 让第三个图片偏移
               )

           // The card two places ahead is drawn first, so it sits at the very back.
           nextImage?.let { nextImage ->
               val properties = tripleProperties[2]
               // RGB_565 stores no alpha channel and uses half the memory per pixel of ARGB_8888.
               // The fade comes from Modifier.alpha instead. Padding comes before size, so the
               // offset moves the card right without shrinking it.
               AsyncImage(
                   model = ImageRequest.Builder(context)
                       .data(nextImage.thumbnailUrl)
                       .bitmapConfig(Bitmap.Config.RGB_565)
                       .build(),
                   contentDescription = "Bottom Image",
                   modifier = Modifier
                       .padding(start = properties.offset)
                       .size(width = properties.width, height = properties.height)
                       .alpha(properties.alpha)
                       .clip(shape),
                   contentScale = ContentScale.Crop
               )
           }

           previousImage?.let { previousImage ->
               val properties = tripleProperties[1] // 使用中间图片的属性

               AsyncImage(
                   model = ImageRequest.Builder(context)
                       .data(previousImage.thumbnailUrl)
                       .bitmapConfig(Bitmap.Config.RGB_565)
                       .build(),
                   contentDescription = "Middle Image",
                   modifier = Modifier
                       .padding(start = properties.offset)
                       .size(width = properties.width, height = properties.height)
                       .alpha(properties.alpha)
                       .clip(shape),
                   contentScale = ContentScale.Crop
               )

           }

           val itemProperties = tripleProperties[0]  // 使用第一张图片的属性

           // Drawn after both back cards, so the current entry stays fully opaque on top.
           AsyncImage(
               model = ImageRequest.Builder(context)
                   .data(currentImage.thumbnailUrl)
                   .bitmapConfig(Bitmap.Config.RGB_565)
                   .build(),
               contentDescription = "Top Image",
               modifier = Modifier
                   .padding(start = itemProperties.offset)
                   .size(width = itemProperties.width, height = itemProperties.height)
                   .alpha(itemProperties.alpha)
                   .clip(shape),
               contentScale = ContentScale.Crop
           )

           // Drawn last with no size modifier, so the badge keeps its own drawable size at the
           // bottom-left, over the front card.
           if (currentImage.titleTrackFlag == 1) {
               androidx.compose.foundation.Image(
                   painter = painterResource(DrawableRes2.hit_drama),
                   contentDescription = "",
                   modifier = Modifier
               )
           }

        }

}

/**
 * Holds one card slot's look: alpha, size and how far it is pushed right from the Box's start
 * edge.
 */
private data class PositionProperties(
    val alpha: Float,
    val width: Dp,
    val height: Dp,
    val offset: Dp
)
