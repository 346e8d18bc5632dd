package app.homescreen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

// BannerPageHelper members that draw the rank, caption and critics-score columns
// of a banner's scroll row. Members used here but declared elsewhere:
//   fun openHotRankList(context: Context, vo: BannerVO)
//   fun playBannerVideo(context: Context, model: CommunityContentViewModel, vo: BannerVO, i1: Int)
object BannerPageHelper {

    @Composable
    private fun RowScope.BannerScrollRankColumn(
        context: Context,
        vo: BannerVO,
        density: Density
    ) {
        // Each column takes an equal share of the row. SpaceBetween pins the large value to the
        // top and the small label to the bottom.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().clickable {
                openHotRankList(context, vo)
            },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // If rank info or its currentRank is missing, this shows "No.1", not a blank.
            Text(
                text = "No." + (vo.shortPlayRankInfo?.currentRank ?: 1),
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { 24.dp.toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = vo.shortPlayRankInfo?.rankType ?: "",
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450)
                )
            )
        }
    }

    @Composable
    private fun RowScope.BannerScrollCaptionColumn(
        vo: BannerVO,
        density: Density
    ) {
        // This caption column has no click handler, unlike the rank and score columns.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            //判断字符串中是否存在中文字符
            val hanziAttractUp = vo.homeCoverAttractUp?:""
            // A Han caption is drawn at 20dp with 2dp top padding, while other text uses 24dp. A
            // null caption becomes "", which counts as non-Han and so gets 24dp with no padding.
            val isContainHan = hanziAttractUp.hasChineseCharacter()
            Text(
                text = hanziAttractUp,
                modifier = Modifier.padding(top = if (isContainHan) 2.dp else 0.dp),
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { (if (isContainHan) 20.dp else 24.dp).toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = vo.homeCoverAttractDown ?: "",
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450)
                )
            )
        }
    }

    @Composable
    private fun RowScope.BannerScrollCriticsColumn(
        context: Context,
        model: CommunityContentViewModel,
        vo: BannerVO,
        i: Int,
        density: Density
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().clickable {
                playBannerVideo(context, model, vo, i)
            },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = vo.criticsScore.toString(),
                modifier = Modifier,
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { 24.dp.toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = "剧评家评分",
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450)
                )
            )
        }
    }

}

/**
 * Matches only single UTF-16 chars in the CJK Unified Ideographs range U+4E00..U+9FA5. Ideographs
 * outside it, including surrogate pairs, don't count, and an empty string gives false.
 */
fun String.hasChineseCharacter() = any { it.code in 0x4e00..0x9fa5 }
