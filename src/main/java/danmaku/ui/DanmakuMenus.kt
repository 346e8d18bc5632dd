/*
 * Draws a small action bar for one danmaku item, on a translucent dark rounded background, with
 * buttons laid out left to right: like, an optional delete, and more. Each button is a clickable
 * column holding a 24dp icon, a 2dp gap and a label, and it calls its own callback. The popup
 * keeps no state and only reads the item's fields.
 */
package danmaku.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.res.Color2
import app.res.DrawableRes2

import com.torrerex.storyline.base_data.video.entity.DanmakuItem

/**
 * The item is only read here, so any change to isLikeState or likeCount must come from the caller,
 * for example inside onLike, before the icon or count can change.
 */
@Composable
fun DanmakuMenuPopup(
    item: DanmakuItem,
    onLike: () -> Unit,
    onDelete: () -> Unit,
    onMore: () -> Unit
) {
    // Density is read once so every label can turn 12dp into sp; dp-to-sp divides by the font
    // scale, so labels stay 12dp tall whatever the system font size.
    val density = LocalDensity.current

    // The top padding comes before the background, so its 7dp gap sits outside the dark shape,
    // while the later 4/8dp padding sits inside it.
    Row(
        modifier = Modifier
            .padding(top = 7.dp)
            .background(colorResource(Color2.color_0x99000000), RoundedCornerShape(8.dp))
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 点赞
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .clickable { onLike() }
                .padding(horizontal = 12.dp)
        ) {
            // The icon choice and its tint both follow isLikeState: liked uses the plain like icon
            // tinted 0xFFFF002B, and not liked uses the unselected icon in 0xCCFFFFFF.
            Icon(
                painterResource(if (item.isLikeState.value) DrawableRes2.ic_danmaku_like else DrawableRes2.ic_danmaku_like_unselected),
                "Like",
                Modifier.size(24.dp),
                tint = colorResource(if(item.isLikeState.value) Color2.color_0xFFFF002B else Color2.color_0xCCFFFFFF)
            )
            Spacer(modifier = Modifier.height(2.dp))
            // The number shows when it is positive or the item is liked, so a liked item with
            // likeCount 0 shows "0", while an unliked item with 0 shows the "点赞" label instead.
            Text(
                text = if (item.likeCount > 0 || item.isLikeState.value) item.likeCount.toString() else "点赞",
                color =  colorResource(if(item.isLikeState.value) Color2.color_0xFFFF002B else Color2.color_0xCCFFFFFF),
                fontSize = with(density) { 12.dp.toSp() }
            )
        }

        // 删除
        if (item.ownComment) {
            // This button appears only when ownComment is true; otherwise the bar holds just two
            // buttons.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .clickable { onDelete() }
                    .padding(horizontal = 12.dp)
            ) {
                Icon(
                    painterResource(DrawableRes2.ic_danmaku_delete),
                    "Delete",
                    Modifier.size(24.dp),
                    tint = colorResource(Color2.color_0xCCFFFFFF)
                )
                Spacer(modifier = Modifier.height(2.dp))
                Text("删除",
                    color = colorResource(Color2.color_0xCCFFFFFF),
                    fontSize = with(density) { 12.dp.toSp() })
            }
        }

        // 更多
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .clickable { onMore() }
                .padding(horizontal = 12.dp)
        ) {
            // Unlike the other icons, this one is tinted solid white, while its label keeps the
            // 0xCCFFFFFF colour.
            Icon(
                painterResource(DrawableRes2.ic_shadow_more_png),
                "More",
                Modifier.size(24.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text("更多",
                color = colorResource(Color2.color_0xCCFFFFFF),
                fontSize = with(density) { 12.dp.toSp() })
        }
    }
}
