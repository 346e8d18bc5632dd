/*
 * Builds a bottom-sheet panel that previews a drama poster and lets the user share it, save it, or
 * close the panel. DramaPosterShareView asks the view model for a QR code of shareUrl and collects
 * the resulting bitmap. It renders PosterTemplate twice: once visibly with a slide-in animation,
 * and once invisibly inside a ComposeView whose reference is passed to the share and save calls.
 * The scroll position of the preview area is fed to the sheet behavior, so the sheet can only be
 * dragged while the preview sits at the top. The small private helpers read and write the state
 * used for this and for shrinking the greeting text.
 */
package trending.view

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.AppUtils
import com.torrerex.dependencies.viewmodel.PosterShareViewModel
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.common.res.ColorRes
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.res.Mipmap

/**
 * Returns the raw number held by the Dp in the state, e.g. 10 for 10.dp, so it can be compared
 * with float literals.
 */
private fun getStateDp(state: MutableState<Dp>): Float = state.value.value

/**
 * Writes a plain float back into the Dp state. Because it is a MutableState, any composition
 * reading it recomposes.
 */
private fun setStateDp(
    state: MutableState<Dp>,
    value: Float
) {
    state.value = value.dp
}

/**
 * True only when the scroll offset is exactly zero; any positive offset means the content has been
 * scrolled.
 */
private fun isScrollAtTop(state: ScrollState): Boolean = state.value == 0

/**
 * The sheet may be dragged exactly when the scroll-at-top state is true.
 */
private fun shouldShowSheet(state: State<Boolean>): Boolean = getBoolean(state)

private fun getBoolean(state: State<Boolean>): Boolean = state.value

/**
 * Shrinks the greeting from 10 to 9 when it wraps onto more than one line. The check on 10 makes
 * this a one-step fallback. After the switch to 9 the condition can no longer hold, so a text that
 * still wraps stays at 9 rather than shrinking again on every layout pass.
 */
private fun onTextLayout(
    textSize: MutableState<Dp>,
    textLayoutResult: TextLayoutResult
) {
    if (
        textLayoutResult.lineCount > 1
        && getStateDp(textSize) == 10f
    ) {
        setStateDp(textSize, 9f)
    }
}
/**
 * 海报分享视图 Compose 组件
 * 
 * 展示海报预览，支持分享到微信好友和朋友圈
 */
@Composable
fun DramaPosterShareView(
    shareUrl: String,
    posterUrl: String,
    bgColor: Color,
    totalCount: Int,
    viewModel: PosterShareViewModel,
    behavior: BottomSheetBehavior<*>?,
    userInfo: UserInfo?,
    onClose: () -> Unit
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The QR bitmap is whatever the view model's flow currently holds and updates once
    // generateQRCode has produced one. PosterTemplate leaves the code out while it is null.
    val qrCode = viewModel.qrBitmap.collectAsState()
    val scrollState = rememberScrollState()
    // Holds the hidden capture view created below. It stays null until that AndroidView's factory
    // has run, and before then the share and save calls receive that null.
    val composeView = remember { Ref<ComposeView>() }

    val username = userInfo?.userName
    val avatarUrl = userInfo?.avatarUrl
    
    // 创建 derivedStateOf 来跟踪滚动位置
    val isScrollTop = remember {
        androidx.compose.runtime.derivedStateOf {
            isScrollAtTop(scrollState)
        }
    }
    // Keyed on shareUrl, so the QR code is generated on first composition and again only when the
    // URL changes.
    LaunchedEffect(shareUrl) {
        viewModel.generateQRCode(shareUrl = shareUrl)
    }

    // Runs each time the at-top flag flips. At offset 0 the sheet can be dragged; once the preview
    // is scrolled, dragging is taken away from the sheet so the gesture scrolls the content
    // instead. With a null behavior this does nothing.
    LaunchedEffect(getBoolean(isScrollTop)) {
        behavior?.isDraggable = shouldShowSheet(isScrollTop)
    }
    // Root container. The rounded top corners and a 1 dp border, whose white fades from 20% to
    // fully transparent over the first 100 px, form the sheet's top edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = bgColor, shape = RoundedCornerShape(
                    topStart = 24.dp,
                    topEnd = 24.dp
                )
            )
            .border(
                width = 1.dp, brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.2f),
                        Color.White.copy(alpha = 0f)
                    ),
                    startY = 0f,
                    endY = 100f
                ), shape = RoundedCornerShape(
                    topStart = 24.dp,
                    topEnd = 24.dp
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {

        // The poster itself serves as a backdrop: cropped, blurred by 20 dp and drawn at 20%
        // opacity. matchParentSize makes it take the size the other children give the Box instead
        // of setting that size.
        AsyncImage(
            model = ImageRequest.Builder(context = context)
                .data(posterUrl)
                .crossfade(true)
                .build(),
            contentDescription = "海报图片模糊背景",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .matchParentSize()
                .clip(
                    RoundedCornerShape(
                        topStart = 24.dp,
                        topEnd = 24.dp
                    )
                )
                .blur(20.dp)
                .alpha(0.2f)
        )

        // Content column; its wrapped height is what gives the root Box its height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Drag handle bar, 60 by 3 dp, centered above the title.
                Box(
                    modifier = Modifier
                        .padding(top = 9.dp, bottom = 12.dp)
                        .size(width = 60.dp, height = 3.dp)
                        .background(
                            colorResource(id = Color2.color_0x33FFFFFF),
                            shape = RoundedCornerShape(3.dp)
                        )
                        .align(Alignment.CenterHorizontally)
                )
                // Sizes are given in dp and converted to sp with the current density, so the text
                // keeps the same physical size whatever font scale the user has set.
                Text(
                    text = "分享海报",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally),
                    color = colorResource(id = Color2.color_0x80FFFFFF),
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight(500),
                    lineHeight = with(density) { 19.dp.toSp() },
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // In large-font mode the preview gets narrower side margins, so the poster is drawn
            // wider than the default 68 dp inset allows.
            val horizontalPadding = if (AppHelper.isLargeFont()) 58.62068965517242.dp else 68.dp
            // weight with fill = false lets this scrollable area shrink to its content. It never
            // takes more than the height left after the header and the button row, so the buttons
            // stay on screen and the poster scrolls when the sheet is short.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(scrollState)
            ) {
                // Visible preview, wrapped in its own ComposeView like the capture copy below.
                // animate = true makes the card slide out of its slot.
                AndroidView(
                    factory = { ctx ->
                        ComposeView(ctx).apply {
                            setContent {
                                PosterTemplate(
                                    shareUrl = shareUrl,
                                    posterUrl = posterUrl,
                                    color = bgColor,
                                    totalCount = totalCount,
                                    userName = username,
                                    avatarUrl = avatarUrl,
                                    bitmap = qrCode.value,
                                    modifier = Modifier.fillMaxWidth(),
                                    animate = true
                                )
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = horizontalPadding)
                )
                // Capture copy handed to the share and save calls. It is not animated, so its card
                // is fully in place as soon as it is composed. The extra bgColor background with
                // 20 dp padding gives the captured view a colored margin around the card.
                AndroidView(
                    factory = { ctx ->
                        ComposeView(ctx).apply {
                            // Stores this view so the click handlers below can pass it to the view
                            // model.
                            composeView.value = this
                            setContent {
                                Box(
                                    modifier = Modifier
                                        .background(bgColor)
                                        .padding(all = 20.dp)
                                ) {
                                    PosterTemplate(
                                        shareUrl = shareUrl,
                                        posterUrl = posterUrl,
                                        color = bgColor,
                                        totalCount = totalCount,
                                        userName = username,
                                        avatarUrl = avatarUrl,
                                        bitmap = qrCode.value,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .layout { measurable, constraints ->
                            val placeable = measurable.measure(constraints)
                            // The view is measured with the real constraints, so it gets the
                            // available width minus 48 dp on each side, but it reports a size of 0
                            // by 0. It therefore takes no room in the column while still being
                            // laid out and placed, and alpha 0 keeps it invisible. With the inner
                            // 20 dp padding, the card sits 68 dp in from each side, matching the
                            // default preview inset.
                            layout(0,0){
                                placeable.place(0,0)
                            }
                        }
                        .alpha(0f)
                        .fillMaxWidth()
                        .padding(horizontal = 48.dp)
                )
            }
            // Button row. When the app checked below is installed, there are three equal-width
            // buttons. Otherwise only the save button remains; its weighted column fills the row
            // and centers the button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both share buttons are shown only if an app with this package name is installed.
                // The check runs again whenever this row recomposes.
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Column(
                            modifier = Modifier
                                .clickable {
                                    // Passes the hidden capture view, not the visible preview,
                                    // together with scene 0. The second button differs only by
                                    // scene 1; how the scene is used is up to the view model.
                                    viewModel.sharePosterToWechat(
                                        composeView = composeView.value,
                                        context = context,
                                        scene = 0
                                    )
                                },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Image(
                                painter = painterResource(id = DrawableRes2.share_wechat),
                                contentDescription = "share",
                                modifier = Modifier
                                    .padding(
                                        horizontal = 16.dp
                                    )
                                    .size(size = 48.dp)
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(
                                text = "微信朋友",
                                color = colorResource(id = Color2.color_0x80FFFFFF),
                                fontSize = with(density) { 14.dp.toSp() },
                            )
                        }
                    }
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Column(
                            modifier = Modifier
                                .clickable {
                                    viewModel.sharePosterToWechat(
                                        composeView = composeView.value,
                                        context = context,
                                        scene = 1
                                    )
                                },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Image(
                                painter = painterResource(id = DrawableRes2.share_wechat_quan),
                                contentDescription = "share",
                                modifier = Modifier
                                    .padding(
                                        horizontal = 16.dp
                                    )
                                    .size(size = 48.dp)
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(
                                text = "朋友圈",
                                color = colorResource(id = Color2.color_0x80FFFFFF),
                                fontSize = with(density) { 14.dp.toSp() },
                            )
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            vertical = 24.dp
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        modifier = Modifier.clickable {
                            // Saves the same hidden capture view that the share buttons use.
                            viewModel.savePoster(composeView.value, context)
                        },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Image(
                            painter = painterResource(id = DrawableRes2.share_save_pic),
                            contentDescription = "share",
                            modifier = Modifier
                                .padding(
                                    horizontal = 16.dp
                                )
                                .size(size = 48.dp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = "保存图片",
                            color = colorResource(id = Color2.color_0x80FFFFFF),
                            fontSize = with(density) { 14.dp.toSp() },
                        )
                    }
                }
            }
        }
        // Close button, drawn last among the Box children so it sits above the header, anchored to
        // the top-right corner.
        Image(
            painter = painterResource(id = DrawableRes2.ic_poster_share_close),
            contentDescription = "close",
            modifier = Modifier
                .padding(
                    end = 16.dp,
                    top = 24.dp,
                )
                .size(size = 20.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    onClose()
                }
        )
    }
}

/**
 * 海报模板UI
 * @param shareUrl 分享链接
 * @param posterUrl 海报图片链接
 * @param color 背景颜色
 * @param userName 用户名（可选）
 * @param avatarUrl 头像链接（可选）
 * @param bitmap 二维码图片（可选）
 */
@Composable
private fun PosterTemplate(
    shareUrl: String,
    posterUrl: String,
    color: Color,
    totalCount: Int,
    userName: String? = null,
    avatarUrl: String? = null,
    bitmap: Bitmap?,
    modifier: Modifier = Modifier,
    animate: Boolean = false
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Despite its name, this value is not used for rotation. It is a progress from 0 to 1 that
    // drives the card's vertical slide below.
    val rotationZ = remember { Animatable(initialValue = 0f) }
    // Greeting font size in dp. It starts at 10 and is lowered to 9 by onTextLayout if the
    // greeting wraps.
    val textSize = remember { mutableStateOf(10.dp) }
    // Keyed on Unit, so it runs once when the template enters composition; a later change of
    // animate does not restart it. Without animation, the progress jumps straight to 1, so the
    // card is drawn in its final position from the first frame.
    LaunchedEffect(Unit) {
        if (animate) {
            rotationZ.animateTo(targetValue = 1f, animationSpec = tween(durationMillis = 1500))
        } else {
            rotationZ.snapTo(1f)
        }
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // Dark 14 dp slot bar across the top. The card below starts 7 dp down, halfway into this
        // bar, so it appears to come out of the slot.
        Box(
            modifier = Modifier
                .height(height = 14.dp)
                .fillMaxWidth()
                .background(
                    color = colorResource(id = Color2.color_0x4D000000),
                    shape = RoundedCornerShape(23.dp)
                )
                .border(
                    width = 1.dp, color = colorResource(
                        id = Color2.color_0x26FFFFFF
                    ), shape = RoundedCornerShape(23.dp)
                )
        )
        // Clipped window for the card. clipToBounds sits before graphicsLayer, so the card is
        // translated inside the window, and anything pushed above the window's top is cut off.
        Box(
            modifier = Modifier
                .padding(top = 7.dp)
                .padding(horizontal = 8.dp)
                .clipToBounds()
                .graphicsLayer {
                    // Offset is minus (card height − 104 dp) × (1 − progress). For a 500 dp card,
                    // progress 0 gives −396 dp, leaving only the bottom 104 dp stamp strip
                    // visible. At 0.5 it is −198 dp, and at 1 it is 0, so the whole card shows.
                    translationY =
                        -(size.height - 104.dp.toPx()) * (1f - rotationZ.value)
                },
        ) {
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                // Backdrop sized to the card content. White fills everything above a 104 dp stamp
                // image at the bottom, the same 104 dp used in the slide offset.
                Column(
                    modifier = Modifier.matchParentSize()
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(color = Color.White)
                    )
                    Image(
                        painter = painterResource(id = DrawableRes2.poster_share_stamp_bg),
                        contentDescription = "bg",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(104.dp),
                        contentScale = ContentScale.FillBounds
                    )
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 12.dp,
                            end = 12.dp,
                            top = 22.dp
                        )
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The avatar appears only with a non-empty user name. A null avatarUrl is
                        // passed as an empty string, and the default user drawable serves as both
                        // placeholder and error image.
                        if (!userName.isNullOrEmpty()) {
                            // RGB_565 with allowHardware(false) asks for a software bitmap,
                            // because hardware bitmaps cannot be drawn into a software Canvas.
                            AsyncImage(
                                model = ImageRequest.Builder(context = context)
                                    .data(avatarUrl ?: "")
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .allowHardware(false)
                                    .placeholder(DrawableRes2.ic_user_default)
                                    .error(DrawableRes2.ic_user_default)
                                    .build(),
                                contentDescription = "avatar",
                                modifier = Modifier
                                    .size(16.dp)
                                    .clip(CircleShape),
                                contentScale = ContentScale.FillBounds
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                        }
                        // The size comes from textSize, so the change made by onTextLayout
                        // recomposes this text at the smaller size.
                        Text(
                            text = when {
                                // Names longer than two characters are cut to their first two
                                // followed by "**"; for example, "Alexander" becomes "Al**". Names
                                // of one or two characters are shown whole. Without a name, a
                                // generic sentence is used.
                                !userName.isNullOrEmpty() -> (if (userName.length > 2) userName.take(2) + "**" else userName) + "为你推荐了一部好剧，快来围观！"
                                else -> "我发现了一部好剧，快来围观！"
                            },
                            color = color,
                            fontSize = with(density) { getStateDp(textSize).dp.toSp() },
                            fontWeight = FontWeight(380),
                            textAlign = TextAlign.Center,
                            lineHeight = with(density) { 13.dp.toSp() },
                            onTextLayout = { onTextLayout(textSize, it) }
                        )
                    }
                    Box(
                        modifier = Modifier.padding(top = 12.dp, bottom = 18.dp)
                    ) {
                        // Poster at aspect ratio 0.75, so its height is width divided by 0.75,
                        // cropped to fit. For example, a 240 dp wide card gives a 320 dp tall
                        // poster.
                        AsyncImage(
                            model = ImageRequest
                                .Builder(context = context)
                                .data(posterUrl)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .allowHardware(false)
                                .build(),
                            contentDescription = "",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(0.75f)
                        )
                        // Episode badge over the poster's bottom-end corner. The first padding
                        // insets it 6 dp from the edges, and the second pads the text inside the
                        // dark background.
                        Box(
                            modifier = Modifier
                                .padding(6.dp)
                                .height(21.dp)
                                .background(
                                    color = colorResource(id = ColorRes.black_30_transparent),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .align(Alignment.BottomEnd)
                                .padding(horizontal = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "$totalCount 集全",
                                color = Color.White,
                                fontSize = with(density) { 10.dp.toSp() },
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                    // Footer of fixed 88 dp height. It holds the app icon and two caption lines at
                    // the start, then a weighted spacer that pushes the QR code to the end.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(88.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = Mipmap.ic_launcher),
                            contentDescription = "logo",
                            modifier = Modifier
                                .size(size = 36.dp)
                                .clip(shape = RoundedCornerShape(size = 10.dp)),
                        )
                        Column(
                            modifier = Modifier
                                .padding(start = 12.dp)
                        ) {
                            Text(
                                text = "围观短剧",
                                color = Color.Black,
                                fontSize = with(density) { 14.dp.toSp() },
                                fontWeight = FontWeight(700),
                                lineHeight = with(density) { 19.dp.toSp() },
                            )
                            Spacer(modifier = Modifier.height(height = 2.dp))
                            Text(
                                text = "好短剧 快来围观",
                                color = Color.Black,
                                fontSize = with(density) { 10.dp.toSp() },
                                fontWeight = FontWeight(305),
                                lineHeight = with(density) { 13.dp.toSp() },
                            )
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        // The QR code is drawn only once the bitmap exists; before that, the
                        // footer simply ends with the spacer.
                        bitmap?.let {
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = "二维码",
                                modifier = Modifier
                                    .size(size = 36.dp)
                                    .background(color = Color.White),
                            )
                        }
                    }
                }
            }
        }
        // Shadow drawn after the card so it lies on top: a 10 dp gradient from 50% black to
        // transparent just under the slot. It uses the card's 7 dp top offset and 8 dp side insets
        // so it lines up with the card.
        Box(
            modifier = Modifier
                .padding(top = 7.dp)
                .padding(horizontal = 8.dp)
                .height(10.dp)
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.5f),
                            Color.Black.copy(alpha = 0f)
                        )
                    )
                )
        )
    }
}
