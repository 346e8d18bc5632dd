/*
 * Turns an invite link into a QR code and a copyable promoter code, then lets the user save the QR
 * image or build a poster to share. PromotePage keeps its state in remembered holders. It records
 * where the code box and the steps area sit on screen and hands those holders to a capture
 * coroutine. It shows Overlay once overlayBitmap is set and showOverlay is true. Overlay draws
 * that bitmap with a flipped code card on top, records the result into a graphics layer and passes
 * the layer to the export block picked from SharePanel's type; exportPoster and captureScreenshot
 * turn a layer or the window into bitmaps.
 */
package account.presentation.sms

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.viewmodel.PosterShareViewModel
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import share.SharePanel
import kotlinx.coroutines.launch

/**
 * Full-screen page whose remembered holders are shared with the capture coroutine and with
 * Overlay, so these holders outlive single clicks and carry values between them.
 */
@Composable
internal fun PromotePage(
    link: String,
    posterShareViewModel: PosterShareViewModel,
    saveBitmap: (Bitmap) -> Unit,
) {
    val context = LocalContext.current
    // Stays null until generateQRCode publishes a bitmap; while null the card shows the
    // placeholder text and the save button does nothing.
    val qrBitmap by posterShareViewModel.qrBitmap.collectAsState()
    // Starts empty, so the code card renders with no digits until the effect below has parsed the
    // link.
    val promoterCode = remember {
        mutableStateOf("")
    }
    val showOverlay = remember { mutableStateOf(false) }
    val overlayBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val isFloatOpen = remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // Root-space Y of the code card in dp; Overlay reuses it to place the flipped card over the
    // same spot in the screenshot.
    val codeBoxY = remember { mutableStateOf(0.dp) }
    // Root-space Y in whole pixels, truncated by toInt, e.g. 1350.7 becomes 1350.
    val stepsRowY = remember { mutableStateOf(0) }
    // Converts the root Y from pixels with the current density, e.g. 1200px at density 3 gives
    // 400.dp.
    val onBoxPosition = { layoutCoordinates: LayoutCoordinates ->
        codeBoxY.value = with(density) {
            layoutCoordinates.positionInRoot().y.toDp()
        }
    }
    val onStepsTop = { layoutCoordinates: LayoutCoordinates ->
        stepsRowY.value = layoutCoordinates.positionInRoot().y.toInt()
    }

    // Keyed on link, so it reruns only when the link changes; the trimmed link feeds both the QR
    // and the parse, and a missing promoterCode parameter yields an empty string.
    LaunchedEffect(link) {
        val trimmed = link.trim()
        posterShareViewModel.generateQRCode(trimmed)
        val parsed = Uri.parse(trimmed).getQueryParameter("promoterCode")
        promoterCode.value = parsed ?: ""
    }
    // Enabled only while the overlay is showing, so otherwise system back keeps its default
    // handling.
    BackHandler(enabled = showOverlay.value) {
        showOverlay.value = false
    }

    // Children stack in order, so the background sits at the bottom and the overlay, added last,
    // covers everything else.
    Box(
        modifier = Modifier
            .navigationBarsPadding()
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = DrawableRes2.promote_bg),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // Behaves like back: it closes the overlay first, otherwise finishes the Activity; a
        // non-Activity context makes it do nothing. Alpha 0 while isFloatOpen hides it but keeps
        // its size and position.
        IconButton(
            onClick = {
                if (showOverlay.value) {
                    showOverlay.value = false
                }
                else {
                    (context as? Activity)
                        ?.finish()
                }
            },
            modifier = Modifier
                .padding(start = 16.dp)
                .statusBarsPadding()
                .size(40.dp)
                .alpha(if (isFloatOpen.value) 0f else 1f),
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null
            )
        }

        // The four weighted spacers (15, 20, 60, 48, total 143) split the height left after the
        // fixed items, e.g. the top gap gets 15/143 of it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Image(
                painter = painterResource(
                    id = DrawableRes2.title_banner
                ),
                contentDescription = "title_banner",
                modifier = Modifier
                    .width(280.dp)
                    .height(135.78.dp),
                contentScale = ContentScale.FillBounds
            )
            Spacer(
                modifier = Modifier.weight(15f)
            ) // 标题 <---> 二维码

            // Fixed 300x385 card; its content starts 58dp below the top so the QR and code sit on
            // the ticket artwork.
            Box(
                modifier = Modifier
                    .width(300.dp)
                    .height(385.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                Image(
                    painter = painterResource(
                        id = DrawableRes2.ticket_bg
                    ),
                    contentDescription = "ticket_bg",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillWidth
                )

                Column(
                    modifier = Modifier.padding(top = 58.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Shows a same-size 160dp placeholder until the QR exists, so the code card
                    // below does not shift when the image arrives.
                    qrBitmap?.let { bitmap ->
                        Image(
                            bitmap = bitmap.asImageBitmap(),
                            contentDescription = "promote_qr",
                            modifier = Modifier.size(160.dp),
                            contentScale = ContentScale.FillBounds // 核心：填满160x160，不保证比例
                        )
                    } ?: run {
                        Box(
                            modifier = Modifier.size(160.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "二维码生成中...",
                                color = colorResource(Color2.color_97471C),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                    // Front face with the copy badge. A tap copies the current promoterCode, which
                    // may be empty, to the clipboard and shows a toast; the global position feeds
                    // codeBoxY.
                    InviteCodeBox(
                        flipped = false,
                        text = promoterCode.value,
                        onClick = {
                            val clipboard =
                                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip =
                                ClipData.newPlainText(
                                    "参数", // 标签
                                    promoterCode.value // 要复制的文本
                                )
                            clipboard.setPrimaryClip(clip)
                            CustomToastUtil.showTop(
                                context,
                                "已复制到剪切板"
                            )
                        },
                        modifier = Modifier
                            .padding(top = 86.dp)
                            .onGloballyPositioned { coords -> onBoxPosition(coords) }
                    )
                }
            }

            Spacer(
                modifier = Modifier.weight(20f)
            ) // 二维码 <---> 步骤图

            Image(
                painter = painterResource(id = DrawableRes2.invite_steps),
                contentDescription = "invite_steps",
                modifier = Modifier.width(336.dp),
                contentScale = ContentScale.FillWidth
            )

            // The measured top of this spacer is the point just below the steps image; that pixel
            // Y is what the capture coroutine receives.
            Spacer(
                modifier = Modifier
                    .weight(60f)
                    .onGloballyPositioned { onStepsTop(it) }
            )

            // Hidden through alpha rather than removed, so layout and measured positions stay the
            // same while isFloatOpen is true. The weights 133 and 187 split the width, e.g.
            // 133/320 for save.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(45.dp)
                    .alpha(if(isFloatOpen.value) 0f else 1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 保存图片（带1000ms防抖）
                Image(
                    painter = painterResource(id = DrawableRes2.btn_save),
                    contentDescription = "btn_save",
                    modifier = Modifier
                        .weight(133f)
                        .height(45.dp)
                        .clickable {
                            // Saves the raw QR bitmap, not a poster; before the QR exists the
                            // click returns without doing anything.
                            val drawable = qrBitmap ?: return@clickable
                            // Uses the same key string as the invite button below.
                            AppHelper.runWithKeyGuard("btn_invite", 1000) {
                                saveBitmap(drawable)
                            }
                        },
                    contentScale = ContentScale.Fit
                )

                // 邀请按钮（带1000ms防抖）
                Image(
                    painter = painterResource(id = DrawableRes2.btn_invite),
                    contentDescription = "btn_invite",
                    modifier = Modifier
                        .weight(187f)
                        .height(45.dp)
                        .clickable {
                            AppHelper.runWithKeyGuard("btn_invite", 1000) {
                                // Runs in the view model's scope, which lasts until the ViewModel
                                // is cleared rather than ending when this page leaves composition;
                                // the block gets the state holders so it can set isFloatOpen,
                                // overlayBitmap and showOverlay.
                                posterShareViewModel.viewModelScope.launch(
                                    block = PosterCaptureBitmap(
                                        context,
                                        isFloatOpen,
                                        stepsRowY,
                                        overlayBitmap,
                                        showOverlay
                                    )
                                )
                            }
                        },
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(
                modifier = Modifier.weight(48f)
            )

        }
        // Both conditions must hold; hiding the overlay keeps the bitmap, so only showOverlay
        // decides visibility afterwards.
        overlayBitmap.value?.let { shareBitmap ->
            if (showOverlay.value) {
                Overlay(
                    shareBitmap = shareBitmap,
                    link = link,
                    promoterCode = promoterCode.value,
                    posterShareViewModel = posterShareViewModel,
                    codeBoxY = codeBoxY.value
                ) {
                    showOverlay.value = false
                }
            }
        }
    }
}

/**
 * Modal layer that shows the captured bitmap as a poster preview, records it into a graphics layer
 * and routes SharePanel choices to export blocks, each given onDismiss.
 */
@Composable
private fun Overlay(
    shareBitmap: Bitmap,
    link: String,
    promoterCode: String,
    posterShareViewModel: PosterShareViewModel,
    codeBoxY: Dp,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Tied to Overlay's composition, so export coroutines launched here are cancelled if the
    // overlay leaves the screen first.
    val coroutineScope = rememberCoroutineScope()
    // Holds the last drawing of the poster box; export blocks read this layer, not the bitmap.
    val graphicsLayer = rememberGraphicsLayer()
    // Dimmed scrim; any tap that no child consumes, including on the screenshot, dismisses the
    // overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable { onDismiss() },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(47.dp))
            // On each draw the content is recorded into graphicsLayer and the layer is drawn, so
            // the screen and the exported layer hold the same pixels. Only this box (screenshot
            // plus card) goes into the layer, not the scrim or the share panel.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .drawWithCache {
                        onDrawWithContent{
                            graphicsLayer.record { this@onDrawWithContent.drawContent() }
                            drawLayer(graphicsLayer)
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {

                Image(
                    bitmap = shareBitmap.asImageBitmap(),
                    contentDescription = "Screenshot",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.FillWidth
                )

                // Back face placed over the card spot in the screenshot: codeBoxY scaled by the
                // same 0.8 as the box width, minus 17dp, e.g. 400.dp gives 303.dp. Its empty
                // onClick consumes taps, so tapping the card does not dismiss.
                InviteCodeBox(
                    flipped = true,
                    text = promoterCode,
                    onClick = { },
                    modifier = Modifier
                        .padding(top = codeBoxY * 0.8f - 17.dp)
                        .align(Alignment.TopCenter)
                        .scale(0.8f),
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // Types 1, 2 and 3 each launch a different export block on this composition's scope
            // with the same layer and dismiss callback.
            SharePanel(link) { type ->
                when (type) {
                    1 -> {
                        coroutineScope.launch(
                            block = PosterExportDefault(graphicsLayer, posterShareViewModel, context, onDismiss)
                        )
                    }
                    2 -> {
                        coroutineScope.launch(
                            block = PosterExportAlt(graphicsLayer, posterShareViewModel, context, onDismiss)
                        )
                    }
                    3 -> {
                        coroutineScope.launch(
                            block = PosterExportNegative(graphicsLayer, posterShareViewModel, context, onDismiss)
                        )
                    }
                    else -> {
                        // Any other type only closes the overlay.
                        onDismiss()
                    }
                }
            }
        }
    }
}

/**
 * Code card of 180x52dp. Both faces crop the same drawable and differ only in crop alignment, text
 * placement and the copy badge's visibility; taps anywhere on the card call onClick.
 */
@Composable
private fun InviteCodeBox(
    flipped: Boolean,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    Box(
        modifier = modifier
            .size(180.dp, 52.dp)
            .clip(RoundedCornerShape(3.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop fills the card, so CenterStart shows the image's left part here and CenterEnd shows
        // its right part in the other branch, giving two faces from one asset.
        if (flipped) {
            // 正面：背景图 + 居中数字
            Image(
                painter = painterResource(id = DrawableRes2.promote_flip),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alignment = Alignment.CenterStart
            )
            Text(
                text = text,
                color = Color(0xFF97471C),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                letterSpacing = 0.8.sp,
                modifier = Modifier.align(Alignment.Center)
            )
        } else {
            // 反面：背景图 + 居左数字
            Image(
                painter = painterResource(id = DrawableRes2.promote_flip),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alignment = Alignment.CenterEnd
            )
            Text(
                text = text,
                color = Color(0xFF97471C),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                letterSpacing = 0.8.sp,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 5.dp)
            )
        }

        // 复制按钮背景（正面时透明）
        Box(
            modifier = Modifier
                .alpha(if (flipped) 0f else 1f)
                .padding(end = 11.dp)
                .size(51.dp, 30.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(colorResource(Color2.color_0x3397471C))
                .align(Alignment.CenterEnd),
            contentAlignment = Alignment.TopStart
        ) {
            // On the back face the badge is drawn with alpha 0 but still takes its 51x30dp space;
            // it has no click of its own, so the card's onClick handles taps on it.
            Text(
                text = "复制",
                color = Color(0xFFF6F0E0),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

// 将图层导出为位图：type 为 0/1 时分享到微信，其余保存海报
internal suspend fun exportPoster(
    graphicsLayer: GraphicsLayer,
    posterShareViewModel: PosterShareViewModel,
    context: Context,
    onDone: () -> Unit,
    type: Int,
) {
    // Reads whatever the layer last recorded, so the layer must have been drawn at least once for
    // the bitmap to contain the poster.
    val bitmap = graphicsLayer.toImageBitmap().asAndroidBitmap()
    when (type) {
        0 -> posterShareViewModel.sharePosterToWechat(bitmap, context, type)
        1 -> posterShareViewModel.sharePosterToWechat(bitmap, context, type)
        else -> posterShareViewModel.savePoster(bitmap, context)
    }
    // Runs after the share or save call returns; an exception in either skips it.
    onDone()
}

// 截取窗口画面：从顶部 17dp 起，到 bottom 下方 12dp 止
internal fun captureScreenshot(context: Context, bottom: Int): Bitmap? {
    // Needs an Activity for the window; any other context gives null.
    val activity = context as? Activity ?: return null
    val decorView = activity.window.decorView
    return try {
        val config = Bitmap.Config.ARGB_8888
        // Draws the whole decor view into a full-size ARGB_8888 bitmap; a view with zero width or
        // height makes createBitmap throw, which the catch turns into null.
        val fullBitmap = Bitmap.createBitmap(decorView.width, decorView.height, config)
        decorView.draw(Canvas(fullBitmap))
        val density = activity.resources.displayMetrics.density
        val top = (17 * density).toInt()
        // Height spans from 17dp below the top to 12dp below bottom, e.g. density 3 and bottom
        // 1500 gives top 51 and height 1500 - 51 + 36 = 1485.
        val height = bottom - top + (12 * density).toInt()
        if (height <= 0) {
            return null
        }
        val cropped = Bitmap.createBitmap(decorView.width, height, config)
        // Copies the full-width strip from y = top to top + height onto the cropped bitmap's
        // origin, with no scaling.
        Canvas(cropped).drawBitmap(
            fullBitmap,
            Rect(0, top, decorView.width, top + height),
            Rect(0, 0, decorView.width, height),
            null
        )
        // The full capture is freed once copied; the cropped bitmap belongs to the caller.
        fullBitmap.recycle()
        cropped
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
