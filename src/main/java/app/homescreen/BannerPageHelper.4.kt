package app.homescreen

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.res.Id
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

val DarkBackgroundColor = android.graphics.Color.parseColor("#FF242020")
val condensedFontFamily = FontFamily(
    Font(Id.misans_condensed_expanded)
)
/**
 * 轮播状态
 */
private const val IntroState = 0
private const val RecommendState = 1
private const val PlayStatusState = 2

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
private fun bannerPageTransform(descriptor: AnimatedContentTransitionScope<Int>
                               ): ContentTransform {
    // Don't need to scroll if page is the same
    if (descriptor.initialState == descriptor.targetState) {
        // Recomposing with the same page must not replay the slide.
        return EnterTransition.None togetherWith   //不执行动画
                ExitTransition.None
    }
    // The new page enters from above, offset by minus its full height, while the old page leaves
    // downward by its height.
    return (slideInVertically {
        -it
    }).togetherWith(
        slideOutVertically { it }) //移出去的方向向下页 正
}

// 大众评分列
@Composable
private fun bannerScoreDarkWeiguanColumn(
    context: Context,
    viewModel: CommunityContentViewModel,
    vo: BannerVO,
    index: Int,
    density: Density) {
    // The fixed 98dp column is clickable as a whole, with no ripple or indication.
    Column(
        modifier = Modifier
            .width(98.dp)
            .clickable(interactionSource = null, indication = null) {
                openBannerDetail(context, viewModel, vo, index)
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // A score of 0 is shown as "--" rather than "0".
        val score = if (vo.weiguanScoreState.intValue == 0)
            "--" else "${vo.weiguanScoreState.intValue}"
        // 评分
        Text(
            text = score,
            color = Color.White.copy(alpha = 0.8f),
            style = TextStyle(
                fontSize = with(density) {
                    // Dp converted through density gives a size that ignores the user's font
                    // scale.
                    23.dp.toSp()
                },
                fontWeight = FontWeight(450)
            )
        )
        Text(
            text = "大众评分",
            color = Color.White.copy(alpha = 0.6f),
            style = TextStyle(
                fontSize = with(density) {
                    11.dp.toSp()
                },
                fontWeight = FontWeight(450)
            )
        )
    }
}

// 按当前页显示推荐语、占位或评分行
@Composable
private  fun AnimatedContentScope.BannerScrollContent(
    isShowRecommend: Boolean,
    vo: BannerVO,
    context: Context,
    viewModel: CommunityContentViewModel,
    index: Int,
    density: Density,
    targetPage: Int) {
    // Intro, and recommend with no recommendation text, both fall through to the score row.
    if (targetPage == RecommendState && isShowRecommend) {
        RecommendTitle(vo ,modifier = Modifier
            .clickable(interactionSource = null, indication = null) {
                openBannerDetail(context, viewModel, vo, index)
            }
        )
    } else if (targetPage == PlayStatusState) {
        //播放状态
        Spacer(modifier =  Modifier.fillMaxWidth().height(47.dp))
    } else {
        // Its height matches the 47dp placeholder, so the animated area keeps one height across
        // pages.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(47.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val spacerLambda: @Composable RowScope.() -> Unit = {
                Spacer(modifier = Modifier.width(23.dp))
            }
            // 创建组件列表
            val components = buildList<@Composable RowScope.() -> Unit> {
                // Rank info wins over attract-up text. At most one of the two is added.
                if (vo.shortPlayRankInfo != null) {
                    add { bannerRankInfoItem(context, vo, density, this) }
                } else if (false == vo.homeCoverAttractUp.isNullOrEmpty()) {
                    add { bannerAttractUpItem(vo, density, this) }
                }
                if (vo.criticsScore != null) {
                    add {
                        bannerCriticsScoreItem(context, viewModel, vo, index, density, this)
                    }
                }
                if (vo.weiguanScore != null) {
                    add {
                        bannerWeiguanScoreItem(
                            context,
                            viewModel,
                            vo,
                            index,
                            density,
                            this
                        )
                    }
                }
            }
            // 显示组件并在需要时添加间隔
            components.forEachIndexed { idx, component ->
                component()
                // 如果不是最后一个组件，添加间隔
                if (idx < components.lastIndex) {
                    // A spacer goes only between items. For example, three items get two spacers,
                    // and zero or one item gets none.
                    spacerLambda(this@Row)
                }
            }
        }
    }
}

@Composable
private fun BannerScroll(
    layoutScope: RowScope,
    vo: BannerVO,
    context: Context,
    density: Density,
    viewModel: CommunityContentViewModel,
    index: Int,
    isShowRecommend: Boolean) {
    // 状态管理
    var pageState by remember { mutableStateOf(IntroState) }
    val isEmptyRecommend = vo.recommendation.isNullOrEmpty()
    val isShowRecommendVM = !isEmptyRecommend

    // 统一处理轮播逻辑
    if (!isEmptyRecommend) {
        // Rotation needs both the caller flag and a visible fragment. Otherwise the effect just
        // resets to intro.
        val shouldRotate = isShowRecommend && viewModel.isFragmentVisible()
        // Keyed on index and shouldRotate, so the effect restarts whenever the banner or the
        // rotation flag changes. Restarting cancels any pending delay, so the page never switches
        // late for a previous banner.
        LaunchedEffect(index, shouldRotate) {
            if (!shouldRotate) {
                pageState = IntroState
                return@LaunchedEffect
            }
            // 等 viewModel 加载完成
            snapshotFlow { viewModel.isRequestLoading() }
                .first { !it }
            // The intro page always shows first once loading is done, before any switch.
            pageState = IntroState

            if (isShowRecommendVM) {
                // The intro stays for 5 seconds, then the page moves once to the recommendation.
                // Nothing here moves it back.
                delay(5_000)
                pageState = RecommendState
            }
        }
    } else {
        // Without a recommendation the page is held on intro on every composition.
        pageState = IntroState
    }
    val targetPage = pageState

    with(layoutScope) {
        // Weight 1f takes the row's remaining width, and content sits at the row bottom.
        AnimatedContent(
            targetState = targetPage,
            modifier = Modifier
                .weight(1f)
                .align(Alignment.Bottom),
            transitionSpec = {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The slide is only used on API 33 and above. Older versions switch pages with
                    // no animation.
                    bannerPageTransform(descriptor = this)
                } else {
                    EnterTransition.None togetherWith ExitTransition.None
                }
            },
            label = "BannerScrollSwitch"
        ) { pageState ->
            BannerScrollContent(
                isShowRecommend = isShowRecommendVM,
                vo = vo, context = context, viewModel = viewModel, index = index,
                density = density, targetPage = pageState
            )
        }
    }
}
