package app.homescreen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import app.res.DrawableRes2

object BannerPageHelper {

    /** 榜单信息：左装饰 + 排名与榜单类型 + 右装饰，整体可点击 */
    @Composable
    private fun BannerRankItem(
        context: Context,
        vo: BannerVO,
        density: Density
    ) {
        // The fixed 98dp width minus two 19dp decor icons leaves about 60dp for the centre column
        // (98 - 2×19 = 60).
        Row(
            modifier = Modifier
                .width(98.dp)
                .clickable { openHotList(context, vo) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_left),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Missing rank info shows as "No.1", not as an empty or null label.
                val rank = vo.shortPlayRankInfo?.currentRank ?: 1
                Text(
                    text = "No.$rank",
                    color = Color.White.copy(alpha = 0.8f),
                    style = TextStyle(
                        fontSize = with(density) { 23.dp.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
                // The fallback label "热播榜" is shown when the rank info or its type is null.
                val rankType = vo.shortPlayRankInfo?.rankType ?: "热播榜"
                Text(
                    text = rankType,
                    color = Color.White.copy(alpha = 0.6f),
                    style = TextStyle(
                        fontSize = with(density) { 11.dp.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
            }
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_right),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
        }
    }

    /** 引流信息：左装饰 + 内容 + 右装饰，整体可点击 */
    @Composable
    private fun BannerAttractItem(
        context: Context,
        model: CommunityContentViewModel,
        vo: BannerVO,
        position: Int,
        density: Density
    ) {
        Row(
            modifier = Modifier
                .width(98.dp)
                .clickable { trackBannerSwipe(context, model, vo, position) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_left),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val headline = vo.homeCoverAttractUp ?: ""
                // 含汉字时使用稍小的字号
                val hasChinese = headline.any { it.code in 0x4E00..0x9FA5 }
                // Only the headline changes size. The subline stays at 11dp in both cases.
                val fontSize = if (hasChinese) 23.dp else 24.dp
                Text(
                    text = headline,
                    color = Color.White.copy(alpha = 0.8f),
                    style = TextStyle(
                        fontSize = with(density) { fontSize.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
                val subline = vo.homeCoverAttractDown ?: ""
                Text(
                    text = subline,
                    color = Color.White.copy(alpha = 0.6f),
                    style = TextStyle(
                        fontSize = with(density) { 11.dp.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
            }
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_right),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
        }
    }
}
