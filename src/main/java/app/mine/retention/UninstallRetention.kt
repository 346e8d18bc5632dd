/*
 * Builds the uninstall-retention screen and a separate reason-sheet composable with Jetpack
 * Compose. UninstallRetentionPage stacks ContentRecommendCard, CacheCleanCard, FeedbackCard and
 * MoreContentSection in a weighted scroll area and pins the continue-uninstall link below it. Each
 * card receives only click lambdas, and the private open* helpers turn those clicks into
 * ACTION_VIEW intents on the app's own URI scheme. ReasonSheetContent keeps the chosen reasons in
 * a remembered set. When privacy consent is given it submits them on a background thread, and in
 * every case it then opens the system app-details settings and calls onConfirm.
 */
package app.mine.retention

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.utils.CacheUtils
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import app.api.UninstallFeedbackApi
import androidx.activity.compose.LocalActivity
import app.res.Color2
import app.res.DrawableRes2
import kotlinx.coroutines.runBlocking
import java.net.URLEncoder

/**
 * goToContinueDelete defaults to a no-op, so unless the caller passes a lambda, the
 * continue-uninstall link does nothing.
 */
@Composable
fun UninstallRetentionPage(
    goToContinueDelete: () -> Unit = {}
) {
    // activity is nullable, and every handler below uses a safe call, so with no hosting Activity
    // the back icon and the three card actions do nothing.
    val activity = LocalActivity.current
    val context = LocalContext.current
    // Using Offset.Infinite as the end stretches the gradient to the box's bottom-right corner, so
    // it runs diagonally; the stops at 0.7 and 1 share a color, which leaves the last 30% flat.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    colorStops = arrayOf(
                        0f to colorResource(Color2.color_0xFFFFD5DC),
                        0.7f to colorResource(Color2.color_0xFFF7F7F7),
                        1f to colorResource(Color2.color_0xFFF7F7F7),
                    ),
                    start = Offset.Zero,
                    end = Offset.Infinite
                )
            )
    ) {
        // This is drawn first inside the Box, so the decorative image sits behind the Column
        // content that follows it.
        Image(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 48.dp, end = 16.dp)
                .width(168.dp)
                .height(179.dp),
            painter = painterResource(DrawableRes2.ic_uninstall_top_bg),
            contentDescription = ""
        )

        // statusBarsPadding keeps the back icon and headline below the status bar while the
        // gradient still fills the area behind it.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {

            Icon(
                modifier = Modifier
                    .padding(start = 16.dp, top = 12.dp)
                    .size(28.dp)
                    .clickable { activity?.onBackPressed() },
                painter = painterResource(DrawableRes2.ic_back),
                contentDescription = "返回"
            )
            Spacer(modifier = Modifier.height(18.dp))
            Text(
                modifier = Modifier.padding(horizontal = 24.dp),
                text = "遇到问题了？", color = colorResource(Color2.color_0xFF4D0000),
                fontSize = 24.sp, fontWeight = FontWeight.Bold
            )
            Text(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 2.dp),
                text = "我们期望为你解决问题，带来更好的使用体验", color = colorResource(Color2.color_0x994D0000),
                fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(16.dp))
            // weight(1f) gives this list all the height left after the header and the footer link,
            // and verticalScroll inside that bound lets the cards scroll while the
            // continue-uninstall link stays fixed at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The cards take only click lambdas; the deep links they trigger are built by the
                // open* helpers below, which receive the nullable activity.
                ContentRecommendCard(
                    onRefresh = { openHotListIndexFive(activity) }
                )
                CacheCleanCard(
                    onClean = { openClearSettings(activity) }
                )

                FeedbackCard(
                    onFeedback = { openFeedback(activity) }
                )

                MoreContentSection()
            }
            Spacer(modifier = Modifier.height(12.dp))

            // navigationBarsPadding plus the 40dp bottom padding keeps the link clear of the
            // navigation bar.
            Box(
                modifier = Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .padding(bottom = 40.dp), contentAlignment = Alignment.Center
            ) {
                // Only the label is clickable, not the full-width Box, so the tap target is just
                // the text.
                Text(
                    text = "继续卸载", color = colorResource(Color2.color_0x66000000),
                    fontSize = 15.sp,
                    modifier = Modifier.clickable(onClick = goToContinueDelete)
                )
            }
        }
    }
}

/**
 * Opens the hot-list route of the app's URI scheme with the query index=5; with a null activity no
 * intent is started.
 */
private fun openHotListIndexFive(activity: Activity?) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("duohua://HotList?index=5")
    }
    activity?.startActivity(intent)
}

/**
 * Targets the settings route with action=clear, using the same null-activity guard as the other
 * page handlers.
 */
private fun openClearSettings(activity: Activity?) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("duohua://Setting?action=clear")
    }
    activity?.startActivity(intent)
}

/**
 * Routes to the feedback screen through the app's URI scheme and attaches no extras.
 */
private fun openFeedback(activity: Activity?) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("duohua://Feedback")
    }
    activity?.startActivity(intent)
}

/**
 * Fixed preview data for ContentRecommendCard. Each entry pairs a display title, already cut short
 * by hand, with a bundled drawable used as the cover and the oneId passed to openDramaDetail. The
 * list order is the left-to-right order on screen.
 */
private val dramaList = listOf(
    DramaCardItem("我靠胎儿心...", DrawableRes2.ic_drama_wokaotaerxin, "110000061108843601"),
    DramaCardItem("下个春天见", DrawableRes2.ic_drama_xiagechuntian, "110000059577554240"),
    DramaCardItem("我的前男友...", DrawableRes2.ic_drama_wodeqiannanyou, "110000059984096206"),
    DramaCardItem("深山的秘密", DrawableRes2.ic_drama_shenshandemimi, "110000055664680615")
)

/**
 * A stateless card whose only behavior is the pill that invokes onFeedback.
 */
@Composable
fun FeedbackCard(onFeedback: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) lets the text column take whatever width the pill leaves, so long text
            // wraps instead of pushing the pill out of the row.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "App使用遇到问题？",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = colorResource(Color2.color_0xFF000000)
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "反馈给我们，我们将为你解决",
                    fontSize = 13.sp,
                    color = colorResource(Color2.color_0x66000000)
                )
            }
            // Clipping before background and clickable rounds both the fill and the press ripple;
            // padding after clickable makes the padded area part of the touch target.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(colorResource(Color2.color_0x0DFF002B))
                    .clickable(onClick = onFeedback)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "去反馈",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = colorResource(Color2.color_0xFFFF002B),
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Shows the current cache size inside the summary line and rebuilds it whenever the lifecycle
 * owner resumes, so returning after onClean's screen shows a fresh size.
 */
@Composable
fun CacheCleanCard(onClean: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // Colors are resolved here in composable scope because buildCacheSummary also runs from the
    // lifecycle callback, where colorResource, being composable, cannot be called.
    val titleColor = colorResource(Color2.color_0xFF000000)
    val accentColor = colorResource(Color2.color_0xFFFF002B)
    val bgColor = colorResource(Color2.color_0x0DFF002B)
    val summaryDefaultColor = colorResource(Color2.color_0x66000000)
    val cacheSizeColor = colorResource(Color2.color_0xFFFF002B)

    // Builds three spans: the size string from CacheUtils.getCacheSize in the accent color, placed
    // between two default-colored phrases. getCacheSize runs again on every call, so each rebuild
    // reflects the size at that moment.
    fun buildCacheSummary(): AnnotatedString =
        buildAnnotatedString {
            withStyle(SpanStyle(color = summaryDefaultColor)) {
                append("清理缓存，帮你节省")
            }
            withStyle(SpanStyle(color = cacheSizeColor)) {
                append(CacheUtils.getCacheSize(context))
            }
            withStyle(SpanStyle(color = summaryDefaultColor)) {
                append("空间")
            }
        }

    // remember computes the first summary once, when the card enters composition; after that,
    // updates come only from the ON_RESUME observer, not from recomposition.
    var summary by remember { mutableStateOf(buildCacheSummary()) }
    // 回到前台时重新计算缓存大小
    DisposableEffect(lifecycleOwner) {
        // When an observer is added while the owner is already resumed, the Lifecycle replays
        // events up to the current state. So ON_RESUME fires immediately and the summary is
        // rebuilt once more at registration.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                summary = buildCacheSummary()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The last expression is the effect's result, whose dispose DisposableEffect calls when
        // the key changes or the card leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "手机卡顿、内存不足？",
                    fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    color = titleColor
                )
                Spacer(Modifier.height(2.dp))
                // For an AnnotatedString, the color argument applies only to text without its own
                // span, and here every span sets its own color.
                Text(
                    text = summary,
                    fontSize = 13.sp,
                    color = summaryDefaultColor
                )
            }
            // Uses the same pill construction as FeedbackCard, with the colors resolved at the top
            // of this composable.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(bgColor)
                    .clickable(onClick = onClean)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "去清理", fontSize = 14.sp, fontWeight = FontWeight.Medium,
                    color = accentColor,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * The pill calls onRefresh, and the row below shows the fixed dramaList, with each item opening
 * its own detail link.
 */
@Composable
fun ContentRecommendCard(onRefresh: () -> Unit) {

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "没有找到感兴趣的内容？",
                        fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        color = colorResource(Color2.color_0xFF000000)
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = "海量短剧无广免费观看", fontSize = 13.sp,
                        color = colorResource(Color2.color_0x66000000)
                    )
                }

                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(colorResource(Color2.color_0x0DFF002B))
                        .clickable(onClick = onRefresh)
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = "去刷新",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = colorResource(Color2.color_0xFFFF002B),
                        maxLines = 1
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // produceState starts with an empty list, so the first frame shows no covers until the
            // producer sets dramaList. The key is the consent flag read during composition; if it
            // changes between recompositions, the producer restarts and sets the same list again.
            val previewDramaList by produceState(
                initialValue = emptyList<DramaCardItem>(),
                key1 = PrivacyUtil.isPrivacyAgree()
            ) {
                value = dramaList
            }

            // spacedBy(8.dp) together with weight(1f) on each DramaItem splits the width equally;
            // four items leave three 8dp gaps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                previewDramaList.forEach { item ->
                    DramaItem(
                        title = item.title,
                        image = item.cover,
                        oneId = item.oneId,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * image is typed Any so it can go straight to Coil's AsyncImage, which accepts both drawable
 * resource ids and URL strings. The whole column, cover and title alike, opens the detail page for
 * oneId.
 */
@Composable
fun DramaItem(
    title: String,
    image: Any,
    oneId: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .clickable { openDramaDetail(oneId, context) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // aspectRatio derives the height from the full width, so a 70dp-wide item gets a cover
        // about 100.5dp tall. The grey background shows while the image loads or if it fails to
        // load.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.6964286f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFE8E8E8)),
            contentAlignment = Alignment.Center
        ) {
            // ContentScale.Crop fills the box and trims any overflow, so covers with other
            // proportions are cut rather than letterboxed.
            AsyncImage(
                model = image,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.height(8.dp))
        // Limiting the title to one line with an ellipsis keeps every item the same height,
        // whatever the title length.
        Text(
            text = title,
            fontSize = 12.sp,
            color = colorResource(Color2.color_0xCC000000),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * oneId is placed into the query without encoding, so it must hold only URI-safe characters, as
 * the numeric ids in dramaList do.
 */
private fun openDramaDetail(oneId: String, context: Context) {
    // 构造 Deeplink URI：duohua://PlayDramaDetail?oneId=xxx
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("duohua://PlayDramaDetail?oneId=$oneId")
    }
    context.startActivity(intent)
}

/**
 * Lays out three equal tiles in one row, each bound to its own deep-link helper, with colors and
 * icons passed per tile.
 */
@Composable
fun MoreContentSection() {
    // The context is read once here and captured by the tile lambdas, whose helpers take a Context
    // rather than the nullable Activity.
    val context = LocalContext.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "更多精品内容等你发现",
                fontSize = 16.sp, fontWeight = FontWeight.Bold,
                color = colorResource(Color2.color_0xFF000000)
            )
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                MoreContentItem(
                    "排行榜",
                    colorResource(Color2.color_0xFFD1213E),
                    DrawableRes2.ic_uninstall_hotlist,
                    colorResource(Color2.color_0xFFFFF1F2)
                ) { openHotList(context) }
                MoreContentItem(
                    "主打剧",
                    colorResource(Color2.color_0xFF964400),
                    DrawableRes2.ic_uninstall_main,
                    colorResource(Color2.color_0xFFFFEFCE)
                ) { openGoldDramaTopics(context) }
                MoreContentItem(
                    "上头周刊",
                    colorResource(Color2.color_0xFF0070BB),
                    DrawableRes2.ic_uninstall_drama,
                    colorResource(Color2.color_0xFFE1F5FF)
                ) { openWeeklyTopics(context) }
            }
        }
    }
}

/**
 * Opens the hot list without the index parameter that openHotListIndexFive adds.
 */
private fun openHotList(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("duohua://HotList")
    }
    context.startActivity(intent)
}

/**
 * The page address is URL-encoded so its ':' and '/' characters travel as the single url query
 * value of the Topics route instead of splitting the outer URI.
 */
private fun openGoldDramaTopics(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("duohua://Topics?url=" + URLEncoder.encode("https://h5.app.example/h5/golddrama.html"))
    }
    context.startActivity(intent)
}

/**
 * Uses the same Topics route as openGoldDramaTopics and differs only in the encoded page address.
 */
private fun openWeeklyTopics(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("duohua://Topics?url=" + URLEncoder.encode("https://h5.app.example/h5/weekly.html"))
    }
    context.startActivity(intent)
}

/**
 * Declared on RowScope so it can use weight(1f), which gives each tile an equal share of the row
 * width left after the 12dp gaps.
 */
@Composable
fun RowScope.MoreContentItem(
    title: String,
    textColor: Color,
    iconRes: Int,
    bgColor: Color,
    onClick: () -> Unit
) {
    // The rounded shape is passed only to background, without clip, and clickable covers the
    // tile's full bounds.
    Column(
        modifier = Modifier
            .weight(1f)
            .background(bgColor, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The 12dp spacers at top and bottom act as the tile's vertical padding around the 36dp
        // icon and the label.
        Spacer(modifier = Modifier.height(12.dp))
        Image(
            modifier = Modifier.size(36.dp),
            painter = painterResource(iconRes),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = title,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(12.dp))
    }
}

/**
 * 卸载原因弹窗内容：选择原因后，确认按钮提交反馈并跳转系统应用详情设置。
 */
@Composable
fun ReasonSheetContent(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // activity is used only to read packageName for the settings URI.
    val activity = LocalActivity.current
    // remember keeps one Retrofit service instance while the sheet stays in composition, instead
    // of creating a new one on each recomposition.
    val repo = remember { RetrofitClient.retrofit.create(UninstallFeedbackApi::class.java) }
    // The MutableState object is kept as its own value because UninstallSubmitAction receives the
    // state holder itself, not a copy of the current set.
    val selectedReasonsState = remember { mutableStateOf(emptySet<String>()) }
    var selectedReasons by selectedReasonsState
    // 原因选项乱序展示
    val reasons = remember {
        // shuffled() runs inside remember, so the order stays fixed while the sheet is in
        // composition and is shuffled again the next time it enters.
        listOf("功能体验较差", "没有想看的内容", "内容质量太差", "内容推荐不准", "AI短剧太多", "手机内存不够").shuffled()
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "说说原因，我们会持续改进", fontSize = 18.sp,
            color = colorResource(Color2.color_0xFF000000),
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(16.dp))
        // chunked(2) lays the reasons out two per row. With six reasons there are rows 0, 1 and 2;
        // the spacer test gives 2<6 and 4<6 as true, then 6<6 as false, so no gap follows the last
        // row.
        reasons.chunked(2).forEachIndexed { rowIndex, rowReasons ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Toggling builds a new set with - or +, so the state sees a changed value and
                // triggers recomposition; selecting and then deselecting a reason returns the set
                // to its earlier contents.
                rowReasons.forEach { reason ->
                    ReasonChip(
                        text = reason, selected = selectedReasons.contains(reason),
                        onClick = {
                            selectedReasons =
                                if (selectedReasons.contains(reason)) selectedReasons - reason else selectedReasons + reason
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // 仅在行与行之间留间距
            if ((rowIndex + 1) * 2 < reasons.size) Spacer(Modifier.height(10.dp))
        }
        Spacer(Modifier.height(20.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .background(
                        colorResource(Color2.color_0xFFF0F0F0),
                        RoundedCornerShape(24.dp)
                    )
                    .clickable(onClick = onCancel),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "取消",
                    fontSize = 16.sp,
                    color = colorResource(Color2.color_0xFF000000)
                )
            }
            // enabled requires at least one selected reason, so this handler never runs with an
            // empty selection.
            Button(
                onClick = {
                    //  - 提交反馈原因（仅在隐私同意后）
                    //  - 跳系统应用详情
                    if (PrivacyUtil.isPrivacyAgree()) {
                        // The submission runs on a pooled worker thread, and runBlocking blocks
                        // only that worker until the suspend action finishes. So the click returns
                        // at once and the settings screen opens without waiting.
                        ThreadUtils.getCachedPool().execute {
                            runBlocking(block = UninstallSubmitAction(repo, selectedReasonsState))
                        }
                    }
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // A package URI built from this app's package name makes the settings
                        // screen open on this app's own details page.
                        data = android.net.Uri.fromParts("package", activity?.packageName, null)
                        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from
                        // the Application context returned by Utils.getApp(), not from an
                        // Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    Utils.getApp().startActivity(intent)
                    onConfirm()
                },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                enabled = selectedReasons.isNotEmpty(),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(Color2.color_0xFFFF002B),
                    disabledContainerColor = colorResource(Color2.color_0xFFFFB2BF)
                )
            ) {
                Text(text = "设置", color = Color.White, fontSize = 16.sp)
            }
        }
    }
}


/**
 * All of the chip's look comes from selected; it keeps no state of its own and reports taps
 * through onClick.
 */
@Composable
fun ReasonChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The selected background is the accent color at 5% alpha, while the unselected one is a
    // separate tinted resource.
    val bg = if (selected) colorResource(Color2.color_0xFFFF002B).copy(alpha = 0.05f) else colorResource(Color2.color_0x0D3D4B66)
    val textColor = if (selected) colorResource(Color2.color_0xFFFF002B) else colorResource(Color2.color_0x99000000)
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = 14.sp,
            color = textColor
        )
    }
}

/**
 * Returns a DramaCardItem only when both title and oneId are non-blank. For the cover it prefers
 * vertPoster and falls back to horzPoster: a blank vertPoster with a set horzPoster yields an
 * entry using horzPoster, while both null or blank returns null.
 */
private fun HotVideoItem.toDramaEntryOrNull(): DramaCardItem? {
    val title = title?.takeIf { it.isNotBlank() } ?: return null
    val oneId = oneId?.takeIf { it.isNotBlank() } ?: return null
    val cover = vertPoster?.takeIf { it.isNotBlank() }
        ?: horzPoster?.takeIf { it.isNotBlank() }
        ?: return null
    return DramaCardItem(title = title, cover = cover, oneId = oneId)
}
