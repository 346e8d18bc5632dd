/*
 * Renders one clickable row for list[index] in a lazy list, showing the item's picture and title
 * with colors chosen by isDark. A click calls onItemClick with the index, then openUrl with the
 * item's linkUrl, then launches a OneTrackAnalytics click event on scope. The pressed state of the
 * remembered interaction source drives the background color.
 */
package app.homescreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.IconGridItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 阶段按钮项。
 */
class StageButtonItem(
    private val list: List<IconGridItem>,
    private val isDark: Boolean,
    private val onItemClick: (Int) -> Unit,
    private val context: Context,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within list, since list[index] throws otherwise.
        val item = list[index]
        // remember keeps one interaction source across recompositions, so the pressed state
        // collected below and clickable observe the same source.
        val interactionSource = remember { MutableInteractionSource() }
        val isPressed by interactionSource.collectIsPressedAsState()

        val borderColor = if (isDark) Color.White.copy(0.1f) else Color.Black.copy(0.08f)
        // Pressing lowers alpha: in dark mode 0xFF3B3B3B goes from 0.8 to 0.6, and in light mode
        // opaque white goes to 0.8 white.
        val bgColor = if (isDark) if (isPressed) Color(0xFF3B3B3B).copy(0.6f) else Color(0xFF3B3B3B).copy(0.8f) else if (isPressed) Color(0xFFFFFFFF).copy(0.8f) else Color(0xFFFFFFFF)

        // Background and border come before clickable, and padding after it, so the clickable area
        // covers the padded content; indication = null removes the default press effect, leaving
        // bgColor as the press feedback.
        Row(
            modifier = Modifier
                .background(color = bgColor, shape = pillShape)
                .border(0.34.dp, borderColor, pillShape)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        onItemClick(index)
                        openUrl(context, item.linkUrl)

                        scope.launch {
                            // Launched on scope, so the tracking call runs in a coroutine that is
                            // started only after onItemClick and openUrl have returned.
                            OneTrackAnalytics.track(
                                "function_button_click",
                                mutableMapOf(
                                    "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                                    "button_item_type" to item.dottingParam,
                                    "button" to "stage_button"
                                )
                            )
                        }
                    }
                )
                .padding(start = 8.dp, top = 8.dp, end = 14.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // crossfade(true) fades the loaded image in; the 24dp image is cropped to fill and
            // clipped to 4dp corners.
            AsyncImage(
                model = ImageRequest.Builder(context).data(item.picUrl).crossfade(true).build(),
                contentDescription = item.title,
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop
            )
            // The title is opaque white in dark mode and opaque black otherwise.
            Text(
                text = item.title,
                color = if (isDark) Color(0xFFFFFFFF) else Color(0xFF000000),
                fontSize = 14.sp,
                fontWeight = FontWeight(450)
            )
        }
    }
}
