/*
 * Shows a dialog anchored to the bottom of the screen that invites the user to add a home-screen
 * widget. It contains a mock preview of the widget's four cover slots and an add button.
 * WidgetDialog owns the dialog window, the dimming and every close path, and each close writes
 * false to the caller's dialogState. WidgetPreviewCard lays out the preview and hands each slot to
 * CoverItem, which picks an image URL or falls back to a blank drawable. The dialog body's colors
 * follow the remote-config home dark flag, while the dark parameter only changes the first preview
 * badge.
 */
package widget.dialog

import android.view.WindowManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import res.R.drawable as DrawableRes2
import model.StoryItem
import app.res.Color2

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WidgetDialog(
    dialogState: MutableState<Boolean>,
    items: List<StoryItem>? = null,
    dark : Boolean = false,
    onAddClick: () -> Unit,
    onShown: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
    onDispose: () -> Unit = {},
) {
    // density converts 200dp to pixels for the gradient end and converts every font size from dp
    // to sp.
    val density = LocalDensity.current
    // This flag is read on each composition and is independent of the dark parameter, which only
    // reaches the preview card.
    val isHomeDarkMode = RemoteConfigManager.instance.isHomeDarkMode

    // 显示时
    LaunchedEffect(Unit) {
        // Keyed on Unit, so onShown runs once when the dialog enters composition and not again on
        // recomposition.
        onShown()
    }
    // 关闭时
    DisposableEffect(Unit) {
        // Also keyed on Unit, so the caller's onDispose fires exactly once, when this composable
        // leaves composition.
        onDispose {
            onDispose()
        }
    }
    // 关闭废弃
    fun onDismiss() {
        // Used for the dialog's own dismiss request, such as back press, so the caller is notified
        // before the state is cleared.
        onDismissRequest()
        dialogState.value = false
    }
    // Used by taps on the scrim; unlike onDismiss it skips onDismissRequest, so that callback does
    // not fire when the user taps outside the card.
    fun onCloseDialog() {
        dialogState.value = false
    }
    // usePlatformDefaultWidth = false lets the content span the whole window, so the card's own
    // 368dp width applies instead of the platform dialog width.
    BasicAlertDialog(
        onDismissRequest = { onDismiss() },
        modifier = Modifier.fillMaxSize().padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val view = LocalView.current
        // The dialog window is reached through the parent view implementing DialogWindowProvider;
        // if that cast fails, window is null and the dim calls below are skipped.
        val window = (view.parent as? DialogWindowProvider)?.window
        // 弹窗背景变暗
        window?.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // These calls run on every recomposition of the dialog content, but they set the same flag
        // and the same 0.3 dim amount each time.
        window?.setDimAmount(0.3f)

        // This full-size box acts as a scrim, so any tap that is not consumed by the card closes
        // the dialog.
        Box(
            modifier = Modifier.fillMaxSize().clickable { onCloseDialog() }
        ) {
            // In dark mode both stops are the same color, so the gradient is flat; in light mode
            // it fades from pink to white.
            val gradientColor = listOf(
                if(isHomeDarkMode)colorResource(Color2.color_0xFF1A1A1A) else Color(0xFFFFEEF1),
                if(isHomeDarkMode)colorResource(Color2.color_0xFF1A1A1A) else (Color.White),
            )
            // The empty clickable consumes taps inside the card so they never reach the scrim. The
            // gradient ends at 200dp converted to pixels, and the end color is held below that
            // point.
            Column(modifier = Modifier.width(368.dp)
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 12.dp)
                    // 拦截点击，避免关闭弹窗
                    .clickable {}
                    .background(Brush.verticalGradient(gradientColor, startY = 0f, endY = with(density) { 200.dp.toPx() }), shape = RoundedCornerShape(24.dp))
                    .clip(RoundedCornerShape(24.dp))
                    .padding(top = 24.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "添加桌面小部件",
                            color = colorResource(if(isHomeDarkMode) Color2.color_0xFFFFFFFF else Color2.color_0xFF000000),
                            fontSize = with(density) { 20.dp.toSp() },
                            fontWeight = FontWeight(520),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )

                        Text(
                            text = "热门短剧一键直达",
                            color = colorResource(if(isHomeDarkMode) Color2.color_0x99FFFFFF else Color2.color_0x99000000),
                            fontSize = with(density) { 16.dp.toSp() },
                            fontWeight = FontWeight(380),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().height(23.dp)
                        )
                    }
                }

                // dark is passed as continueWatch and only switches the first cover's badge text
                // and color.
                WidgetPreviewCard(items, dark)

                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).height(48.dp).background(
                            color = colorResource(Color2.color_0xFFFF002B),
                            shape = RoundedCornerShape(24.dp)
                        ).clickable {
                            // onAddClick runs before the state is cleared, and onDismissRequest is
                            // not called on this path.
                            onAddClick()
                            dialogState.value = false
                        },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            Text(
                                text = "立即添加",
                                color = Color.White,
                                fontSize = with(density) { 16.dp.toSp() },
                                fontWeight = FontWeight(450),
                                textAlign = TextAlign.Center,
                            )

                            // A fixed label; nothing here computes the count.
                            Text(
                                text = "10万+人已添加",
                                color = Color(0xCCFFFFFF),
                                fontSize = with(density) { 12.dp.toSp() },
                                fontWeight = FontWeight(330),
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one cover slot: an image cropped to fill the slot, with a colored text badge in the
 * top-left corner.
 */
@Composable
private fun CoverItem(
    modifier: Modifier = Modifier,
    item: StoryItem?,
    text: String,
    color: Color
) {
    val density = LocalDensity.current
    // 0.71428573 is 5/7 as width to height. A slot 67.75dp wide is about 94.85dp tall.
    Box(
        modifier = modifier.aspectRatio(0.71428573f)
            .clip(RoundedCornerShape(6.dp))
    ) {
        // posterUrl is used unless it is null or blank; otherwise imageUrl is used. url is null
        // when item is null, or when neither method yields a value.
        val url = item?.posterUrl()?.takeIf { it.isNotBlank() } ?: item?.imageUrl()
        if (url != null) {
            AsyncImage(
                model = ImageRequest.Builder(LocalView.current.context)
                    .data(url)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // Drawn for missing items, which keeps all slots the same size when there are fewer
            // than four items.
            Image(
                painter = painterResource(DrawableRes2.ic_widget_blank),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // Only the top-start and bottom-end corners are rounded, so the badge sits flush with the
        // top and left edges, which the outer 6dp clip then rounds.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .background(
                    color = color,
                    shape = RoundedCornerShape(topStart = 6.dp, topEnd = 0.dp, bottomEnd = 6.dp, bottomStart = 0.dp)
                )
                .padding(horizontal = 4.dp, vertical = 1.dp)
        ) {
            Text(
                text = text,
                color = Color.White,
                fontSize = with(density) { 9.dp.toSp() },
                fontWeight = FontWeight(450)
            )
        }
    }
}

/**
 * Draws a white preview of the widget: a header row, then four equal-width covers taken from the
 * first four items.
 */
@Composable
private fun WidgetPreviewCard(items : List<StoryItem>?, continueWatch: Boolean) {
    val density = LocalDensity.current
    // Padding comes before width, so the 24dp side margins sit outside the 320dp card. The 14dp
    // inner padding leaves 292dp; after three 7dp gaps, each cover gets (292 - 21) / 4 = 67.75dp.
    Box(
        modifier = Modifier.padding(horizontal = 24.dp).width(320.dp)
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(19.dp),
                ambientColor = Color(0x0F370000),
                spotColor = Color(0x0F370000)
            )
            .background(color = Color.White, shape = RoundedCornerShape(19.dp))
            .clip(RoundedCornerShape(19.dp))
            .padding(14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = DrawableRes2.ic_launcher_with_corner),
                        contentDescription = null,
                        modifier = Modifier.size(17.dp).clip(RoundedCornerShape(4.dp))
                    )
                    Text(
                        "星河剧场·热门短剧推荐",
                        color = Color(0xCC000000),
                        fontSize = with(density) { 13.dp.toSp() },
                        fontWeight = FontWeight(520)
                    )
                }
                Icon(
                    painter = painterResource(id = DrawableRes2.ic_mainactivity_widget_arrow),
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    tint = colorResource(id = ColorRes.black_40_transparent)
                )
            }
            Spacer(modifier = Modifier.height(7.dp))
            // continueWatch only affects the first badge; the other three badge labels and colors
            // are fixed.
            val badgeText = if(continueWatch) "继续观看" else "热播"
            val badgeColor = if(continueWatch) Color(0x80000000) else Color(0xFFFF5542)
            // textList and colorList are index-aligned with the loop below and must keep at least
            // four entries, or indexing throws.
            val textList = listOf(badgeText, "新剧", "热播", "热播")
            val colorList = listOf(badgeColor, Color(0xFF00C254), Color(0xFFFF5542),Color(0xFFFF5542))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The slot count is fixed at four. getOrNull returns null when items is null or
                // shorter than four, which leads to the blank placeholder, and any items after the
                // fourth are ignored.
                for (i in 0 until 4) {
                    CoverItem(
                        modifier = Modifier.weight(1f),
                        item = items?.getOrNull(i),
                        text = textList[i],
                        color = colorList[i],
                    )
                }
            }
        }
    }
}
