package app.mine.ui

import android.content.Context
import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.UserPageBannerConfig
import app.res.Color2
import app.res.RankDrawables
import kotlinx.coroutines.CoroutineScope

@Composable
private fun NewUserBannerPage(
    bannerPage: List<BannerItem>,
    detect: Boolean,
    scale: Float,
    context: Context,
    bannerJob: CoroutineScope,

    imagePages: List<ImageRequest>,
    pagerState: PagerScope,
    index: Int,
) {
    // 空值校验：不崩溃，直接返回
    val item = bannerPage.getOrNull(index) ?: return

    // The when must cover every BannerItem subtype, so adding a new subtype means adding a branch
    // here.
    when (item) {
        is BannerItem.CooperateBannerItem -> {
            // 合作创作者横幅
            val painter = painterResource(RankDrawables.ic_cooperate_banner)
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier
                    .then(
                        if (detect) {
                            // When detect is true the banner is fixed at 392dp wide, otherwise it
                            // fills the parent width. The PageBannerItem branch keeps the same
                            // rule so that pages in one pager line up.
                            Modifier.width(392.dp)
                        } else {
                            Modifier.fillMaxWidth()
                        },
                    )
                    .height(80.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                    .background(colorResource(Color2.color_0x1A000000))
                    .clickable(interactionSource = null, indication = null, onClick = {
                        openCreatorGuide(scale, context, bannerJob)
                    }),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillBounds,
            )
        }

        is BannerItem.UserLevelItem -> {
            // 用户等级横幅
            IdentifyLevelBanner(
                detect,
                item.userInfo,
                {
                    // The lambda captures item so openUserLevel gets the entry for this page, not
                    // whichever page is current when the tap happens.
                    openUserLevel(scale, context, item, bannerJob)
                },
            )
        }

        is BannerItem.PageBannerItem -> {
            // PageBannerItem reads its image from imagePages at the same index as bannerPage, so
            // both lists must stay aligned position by position; if imagePages is shorter, this
            // page renders nothing instead of failing.
            val imageRequest = imagePages.getOrNull(index) ?: return
            val config = item.config
            AsyncImage(
                model = imageRequest,
                contentDescription = "",
                modifier = Modifier
                    .then(
                        if (detect) {
                            Modifier.width(392.dp)
                        } else {
                            Modifier.fillMaxWidth()
                        },
                    )
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                    .background(colorResource(Color2.color_0x1A000000))
                    .clickable(interactionSource = null, indication = null, onClick = {
                        openCampusActivity(scale, config, context, bannerJob)
                    }),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillBounds,
            )
        }
    }
}

@Preview(showBackground = true, name = "围观达人+活动banner", widthDp = 360)
@Composable
private fun NewUserBannerPreviewMultiple() {
    val ctx = LocalContext.current
    // 模拟：UserLevelItem（首位）+ 两张 PageBannerItem（第2、3页）
    val mockInfo = mockUserInfo()
    // The list order is the page order. The index passed to NewUserBannerPage refers to this list.
    val bannerPage: List<BannerItem> = listOf(
        BannerItem.UserLevelItem(userInfo = mockInfo),
        BannerItem.PageBannerItem(config = createBannerConfig("1")),
        BannerItem.PageBannerItem(config = createBannerConfig("2")),
    )
    NewUserBanner(
        ctx,
        1f,
        bannerPage,
        remember { mutableStateOf(true) },
    )
}

@Preview(name = "平板(392dp固定宽)", widthDp = 800, heightDp = 96, showBackground = true)
@Composable
private fun NewUserBannerPreviewTablet() {
    val ctx = LocalContext.current
    // 模拟：两张不同等级的 UserLevelItem + 一张 PageBannerItem
    val lv2Info = mockUserInfo()
    // This makes a level-3 copy so the preview shows the silver style next to the default bronze
    // one.
    val lv3Info = mockUserInfo().copy(levelId = 3)
    val bannerPage: List<BannerItem> = listOf(
        BannerItem.UserLevelItem(userInfo = lv2Info),
        BannerItem.UserLevelItem(userInfo = lv3Info),
        BannerItem.PageBannerItem(config = createBannerConfig("2")),
    )
    Box(modifier = Modifier.padding(top = 20.dp)) {
        // The trailing true is the only difference from the phone preview. It turns on the 392dp
        // fixed-width layout inside an 800dp frame.
        NewUserBanner(
            ctx,
            1f,
            bannerPage,
            remember { mutableStateOf(true) },
            true,
        )
    }
}

/**
 * The activity name appears in both the image URL and the jump URL, so each preview page gets its
 * own pair.
 */
fun createBannerConfig(activityName: String) = UserPageBannerConfig(
    "https://example.com/banner_$activityName.png",
    "https://example.com/jump?activity_id=$activityName",
    null,
    "campus_charity",
    activityName,
)

fun mockUserInfo() = UserInfo(
    10086L, null, "围观达人小七", null, null,
    0, 1, false, null, null,
    null, null, null, 1, 1,
    1, 0, 0, null, 0,
    null, null, false, false, false,
    null, null, false, 0, 0,
    null, null, null, null, 2,
    250, 1000,
)

// 按等级取样式：3 为白银，4 及以上为黄金，其余（含空）为青铜
fun levelStyle(levelId: Int?): LevelStyle {
    // Only exactly 3 maps to silver. Any value of 4 or more maps to gold, and null, negatives, 0,
    // 1 and 2 all fall through to bronze, so adding a level means adding a branch before the else.
    return when (levelId) {
        3 -> LevelStyle(
            bgColor = Color(0xFFF4F3F7),
            borderColor = Color(0xFFC1CADE),
            nicknameColor = Color(0xFF424F66),
            countColor = Color(0xFF424F66).copy(alpha = 0.3f),
            levelTagText = "白银",
            tagBgColor = Color(0xFFE6E9F3),
            tagTextColor = Color(0xFF424F66),
            beforeButtonTextColor = Color(0xFF8C9BB6),
            enterPromptIcon = RankDrawables.badge_silver_have,
            topIcon = RankDrawables.badge_silver_shadow,
        )

        else -> if (levelId != null && levelId >= 4) {
            LevelStyle(
                bgColor = Color(0xFFFFF4CE),
                borderColor = Color(0xFFF1C464),
                nicknameColor = Color(0xFF996600),
                countColor = Color(0xFFCDB81B).copy(alpha = 0.3f),
                levelTagText = "黄金",
                tagBgColor = Color(0xFFFCF0CE),
                tagTextColor = Color(0xFF996600),
                beforeButtonTextColor = Color(0xFFC6A668),
                enterPromptIcon = RankDrawables.badge_gold_hava,
                topIcon = RankDrawables.badge_gold_shadow,
            )
        } else {
            LevelStyle(
                bgColor = Color(0xFFFFF0E7),
                borderColor = Color(0xFFDC9A75),
                nicknameColor = Color(0xFF954421),
                countColor = Color(0xFF954421).copy(alpha = 0.3f),
                levelTagText = "青铜",
                tagBgColor = Color(0xFFFFE5D7),
                tagTextColor = Color(0xFF954421),
                beforeButtonTextColor = Color(0xFFC2886D),
                enterPromptIcon = RankDrawables.badge_cuprum_have,
                topIcon = RankDrawables.badge_cuprum_shadow,
            )
        }
    }
}

fun drawCenteredText(
    paint: Paint,
    style: LevelStyle,
    scope: DrawScope,
) {
    val fontMetrics = paint.fontMetrics
    // 以字体度量修正基线，使文字在画布中垂直居中
    val y = scope.size.height / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f
    // x is the horizontal center, so the paint must use Paint.Align.CENTER for the text to sit
    // centered; with the default left alignment the text starts at the midpoint.
    scope.drawContext.canvas.nativeCanvas.drawText(style.levelTagText, scope.size.width / 2f, y, paint)
}
