package postershare

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.res.DrawableRes2
import coil.compose.AsyncImage
import com.blankj.utilcode.util.AppUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torrerex.dependencies.viewmodel.PosterShareViewModel

/**
 * The poster share sheet of a drama's comment page: a poster with the drama's cover, title, tags,
 * scores, the first critic's appraisal and a QR code of the share link, shared to WeChat or saved.
 */
@Composable
fun CommunityPosterShareView(
    title: String,
    episodeCount: Int,
    bgColor: Color,
    tags: List<String>,
    appraisal: String,
    criticsScore: Int,
    weiguanScore: Int,
    posterUrl: String?,
    qrCodeLink: String?,
    shareViewModel: PosterShareViewModel,
    bottomSheetBehavior: BottomSheetBehavior<*>?,
    onCloseClick: () -> Unit,
) {
    val context = LocalContext.current
    val qrCode = shareViewModel.qrBitmap.collectAsState()
    // The poster is drawn in a view of its own, which the share and save calls capture.
    val posterView = remember { arrayOfNulls<ComposeView>(1) }
    LaunchedEffect(qrCodeLink) {
        shareViewModel.generateQRCode(qrCodeLink ?: "")
        bottomSheetBehavior?.isDraggable = true
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(top = 24.dp)) {
            Text("分享海报", color = Color.White.copy(alpha = 0.5f), fontSize = 14.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally))
            AndroidView(
                factory = { ctx ->
                    ComposeView(ctx).apply {
                        posterView[0] = this
                        setContent {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(bgColor)
                                    .padding(20.dp)
                            ) {
                                AsyncImage(
                                    model = posterUrl,
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.fillMaxWidth().height(200.dp),
                                )
                                Text(title, color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(top = 12.dp))
                                Text(
                                    "共${episodeCount}集  " + tags.joinToString(" "),
                                    color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp,
                                )
                                Row(modifier = Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                    Text("专业评分 $criticsScore", color = Color.White, fontSize = 13.sp)
                                    Text("围观评分 $weiguanScore", color = Color.White, fontSize = 13.sp)
                                }
                                Text("“$appraisal”", color = Color.White, fontSize = 14.sp)
                                qrCode.value?.let {
                                    Image(
                                        bitmap = it.asImageBitmap(),
                                        contentDescription = null,
                                        modifier = Modifier.padding(top = 12.dp).size(64.dp),
                                    )
                                }
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 48.dp, vertical = 16.dp),
            )
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp)) {
                // The WeChat targets show only when WeChat is installed.
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    ShareTarget(DrawableRes2.share_wechat, "微信朋友") {
                        shareViewModel.sharePosterToWechat(posterView[0], context, 0)
                    }
                    ShareTarget(DrawableRes2.share_wechat_quan, "朋友圈") {
                        shareViewModel.sharePosterToWechat(posterView[0], context, 1)
                    }
                }
                ShareTarget(DrawableRes2.share_save_pic, "保存图片") {
                    shareViewModel.savePoster(posterView[0], context)
                }
            }
        }
        Image(
            painter = painterResource(id = DrawableRes2.ic_poster_share_close),
            contentDescription = "close",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 16.dp, top = 24.dp)
                .size(20.dp)
                .clickable(onClick = onCloseClick),
        )
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.ShareTarget(icon: Int, label: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.weight(1f).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painter = painterResource(id = icon), contentDescription = label, modifier = Modifier.size(48.dp))
        Spacer(modifier = Modifier.height(12.dp))
        Text(label, color = Color.White.copy(alpha = 0.5f), fontSize = 14.sp)
    }
}
