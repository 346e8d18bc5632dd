package app.homescreen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.res.DrawableRes2
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

// Composables that draw the banner's score strip and the score item for critics.
// Members used here but declared elsewhere in the object:
//   shortPlayRankItem(context: Context, vo: BannerVO, density: Density)
//   attractUpItem(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int, density: Density)
//   weiguanScoreItem(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int, density: Density)
//   onFeaturedTitleClick(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int)
//   onCriticsScoreClick(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int)
object BannerPageHelper {

    @Composable
    private fun BannerScoreDark(
        vo: BannerVO,
        density: Density,
        model: CommunityContentViewModel,
        index: Int,
        context: Context
    ) {
        // Bottom arrangement keeps the score row on the bottom edge whether or not the featured
        // image is shown.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The featured image shows only when the flag is exactly 1.
            if (vo.titleTrackFlag == 1) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(DrawableRes2.ic_banner_featured_title)
                        .build(),
                    contentDescription = "主打剧",
                    modifier = Modifier
                        .width(108.dp)
                        .height(13.dp)
                        .clickable { onFeaturedTitleClick(context, model, vo, index) },
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
            // Padding is applied before height, so the row takes 45 + 14 = 59.dp. With the
            // featured image (13.dp) and its 8.dp spacer that totals exactly 80.dp, the column's
            // height.
            Row(
                modifier = Modifier
                    .padding(bottom = 14.dp)
                    .fillMaxWidth()
                    .height(45.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Items are collected first so the 10.dp spacers go only between the ones actually
                // shown. The rank info and the attract-up entry share one slot: rank info wins,
                // and attract-up shows only when there is no rank info and its list is non-empty.
                val items = buildList<@Composable () -> Unit> {
                    if (vo.criticsScore != null) add { criticsScoreItem(context, model, vo, index, density) }
                    if (vo.shortPlayRankInfo != null) {
                        add { shortPlayRankItem(context, vo, density) }
                    } else if (!vo.homeCoverAttractUp.isNullOrEmpty()) {
                        add { attractUpItem(context, model, vo, index, density) }
                    }
                    if (vo.weiguanScore != null) add { weiguanScoreItem(context, model, vo, index, density) }
                }
                items.forEachIndexed { i, item ->
                    item()
                    // No spacer after the last item; with an empty list lastIndex is -1 and
                    // nothing is drawn.
                    if (i < items.lastIndex) Spacer(modifier = Modifier.width(10.dp))
                }
            }
        }
    }

    @Composable
    private fun criticsScoreItem(
        context: Context,
        model: CommunityContentViewModel,
        vo: BannerVO,
        index: Int,
        density: Density
    ) {
        Column(
            modifier = Modifier
                .width(98.dp)
                .clickable { onCriticsScoreClick(context, model, vo, index) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only reached when criticsScore is non-null, as checked by the caller. Sizes go
            // through dp-to-sp so text ignores the user's font scale: at fontScale 2, 23.dp
            // becomes 11.5.sp.
            Text(
                text = vo.criticsScore.toString(),
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(fontSize = with(density) { 23.dp.toSp() }, fontWeight = FontWeight(450))
            )
            Text(
                text = "剧评家评分",
                color = Color.White.copy(alpha = 0.6f),
                style = TextStyle(fontSize = with(density) { 11.dp.toSp() }, fontWeight = FontWeight(450))
            )
        }
    }

}
