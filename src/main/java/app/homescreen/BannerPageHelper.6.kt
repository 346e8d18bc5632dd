package app.homescreen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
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

abstract class BannerPageHelper {

    /**
     * 横向滚动中的每个 item
     */
    @Composable
    private fun RowScope.bannerScrollItemContent(
        context: Context,
        communityViewModel: CommunityContentViewModel,
        banner: BannerVO,
        index: Int,
        density: Density,
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable {
                    playBannerVideoFromList(context, communityViewModel, banner, index)
                },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = banner.weiguanScoreState.intValue.toString(),
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { 24.dp.toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = "大众评分", color = Color.White.copy(0.8f), style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450),
                )
            )
        }
    }
}
