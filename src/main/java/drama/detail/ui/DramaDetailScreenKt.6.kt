package drama.detail.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_mainpage.main.selritro.PreviewImageActivity
import com.torrerex.storyline.biz_mainpage.main.level.LevelUpAnimationScreen
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import kotlinx.coroutines.launch
import app.res.Color2

@Composable
private fun LazyStaggeredGridItemScope.renderFullContentHint(density: Density) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp)
            .padding(top = 18.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Text(
            text = "—  已显示全部内容  —",
            color = colorResource(Color2.color_0x66FFFFFF),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() }
        )
    }
}

@Composable
private fun LazyStaggeredGridItemScope.renderRetryHint(
    viewModel: DramaDetailActViewModel,
    density: Density
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable(interactionSource = null, indication = null) { viewModel.loadMoreReplies() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "加载失败，请点击重试",
            color = colorResource(Color2.color_0x66FFFFFF),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() }
        )
    }
}

// Opens the image preview, captioned with the comment's author and text.
fun openImagePreview(
    context: Context,
    images: List<String>,
    startUrl: String,
    comment: CommentEntity
) {
    PreviewImageActivity.Companion.open(
        context,
        images,
        startUrl,
        "@${comment.name}: ${comment.documents}"
    )
}

@Composable
private fun DetailIdentifyLevelBadgeIcon(
    level: Int,
    iconRes: Int,
    modifier: Modifier = Modifier
) {
    var showAnimation by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    Image(
        painter = painterResource(iconRes),
        contentDescription = "围观达人等级徽章",
        modifier = modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // The flag is set from a coroutine in the composition's scope; recomposition then
                // shows the popup below.
                coroutineScope.launch { showAnimation = true }
            }
    )

    // The popup exists only while showAnimation is true; both the popup's dismiss request and the
    // animation's onDismiss reset it, so tapping the badge again can reopen it.
    if (showAnimation) {
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = { showAnimation = false },
            properties = PopupProperties(
                focusable = true
            )
        ) {
            LevelUpAnimationScreen(
                previousLevel = level,
                showPopupMenu = false,
                onDismiss = { showAnimation = false }
            )
        }
    }
}
