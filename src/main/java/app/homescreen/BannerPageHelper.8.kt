package app.homescreen

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.res.RankDrawables
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.main.entity.BannerVO

object BannerPageHelper {

    /**
     * 页码指示器
     */
    @Composable
    private fun PageIndicator(
        count: Int,
        current: Int,
        modifier: Modifier = Modifier
    ) {
        Row(
            modifier = modifier.width(46.dp).height(12.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each bar gets an equal share of the fixed 46dp: with 5 pages, (46 - 4*3) / 5 =
            // 6.8dp. A current index outside 0 until count highlights no bar.
            repeat(count) { index ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(2.dp)
                        .background(
                            color = if (index == current) Color.White else Color.White.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(999.dp)
                        )
                )
            }
        }
    }

    /**
     * 调整子 View 的尺寸，匹配媒体比例，超出容器的部分被裁剪
     * 使用 ceil 向上取整
     * @param mediaWidth 视频宽度
     * @param mediaHeight 视频高度
     * @param frameLayout FrameLayout 容器
     */
    fun fitChildAspectRatio(
        mediaWidth: Int,
        mediaHeight: Int,
        frameLayout: android.widget.FrameLayout
    ) {
        // Only the first child is resized; other children are untouched.
        val child = frameLayout.getChildAt(0) ?: return

        // 获取容器尺寸
        val viewW = frameLayout.width
        val viewH = frameLayout.height

        // Before layout the container size is 0. Returning here also avoids dividing by a zero
        // height.
        if (viewW <= 0 || viewH <= 0 || mediaWidth <= 0 || mediaHeight <= 0) return

        val mediaRatio = mediaWidth.toFloat() / mediaHeight.toFloat()
        val viewRatio = viewW.toFloat() / viewH.toFloat()

        // 计算目标尺寸，使用 ceil 向上取整
        val targetWidth: Int
        val targetHeight: Int

        // Compares width/height ratios to pick which side matches the container; the other side
        // overflows. Example: container 1000x500 (ratio 2.0), media 1920x1080 (ratio about 1.78)
        // takes the else branch, giving width 1000 and height ceil(562.5) = 563.
        if (mediaRatio > viewRatio) {
            // 媒体更宽，高度匹配容器，宽度超出（裁剪）
            targetHeight = viewH
            // Rounding up keeps the child at least as large as the container, so truncation never
            // leaves a one-pixel gap at an edge.
            targetWidth = kotlin.math.ceil(viewH * mediaRatio).toInt()
        } else {
            // 媒体更高，宽度匹配容器，高度超出（裁剪）
            targetWidth = viewW
            targetHeight = kotlin.math.ceil(viewW / mediaRatio).toInt()
        }

        // 获取或创建 LayoutParams
        val layoutParams = child.layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(0, 0)

        // 只在尺寸实际改变时才更新
        if (layoutParams.width != targetWidth || layoutParams.height != targetHeight) {
            layoutParams.width = targetWidth
            layoutParams.height = targetHeight
            // Centering splits the overflow evenly, so both opposite edges are cropped equally.
            layoutParams.gravity = android.view.Gravity.CENTER
            // Assigning layoutParams triggers a new layout pass. The size check above skips it
            // when nothing changed.
            child.layoutParams = layoutParams
        }
    }

    /**
     * 推荐标题（顶部）
     */
    @Composable
    private fun RecommendTitle(
        item: BannerVO,
        modifier: Modifier = Modifier
    ) {
        val density = LocalDensity.current

        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(31.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Heat wins over play count; if neither is positive the 31dp row stays empty.
                if (item.hotScore != null && item.hotScore!! > 0) {
                    Icon(
                        painter = painterResource(id = RankDrawables.hot_icon),
                        contentDescription = "",
                        tint = Color.Unspecified
                    )
                    Text(
                        text = FormatUtils.formatToWanNoUnit(item.hotScore ?: 0) + "热度",
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        fontSize = with(density) { 14.dp.toSp() }
                    )
                } else if (item.viewCount != null && item.viewCount!! > 0) {
                    Icon(
                        painter = painterResource(id = RankDrawables.ic_drama_detail_play),
                        contentDescription = "",
                        tint = Color.Unspecified
                    )
                    Text(
                        text = FormatUtils.formatToWanNoUnit(item.viewCount ?: 0) + "播放量",
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        fontSize = with(density) { 14.dp.toSp() }
                    )
                }
            }

            Text(
                text = item.recommendation ?: "",
                modifier = modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

    }

}
