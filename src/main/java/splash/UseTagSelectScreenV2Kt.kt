/*
 * Renders an interest picker in Jetpack Compose inside a panel with rounded top corners: the user
 * must pick one audience tag and may toggle any number of theme tags, and both lists come from
 * remote configuration. UserTagSelectScreeV2 owns all selection state. It passes each item's
 * selected flag and click lambda down to the stateless GenreTag pill and ThemeItem circle, so
 * those two only draw what they are told. Tapping skip, or submit once a tag is chosen, launches
 * SkipPopupAction or SubmitPreferenceAction in a coroutine scoped to the composition. An exposure
 * event is logged once when the screen first enters composition.
 */
package splash

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.PreferenceCardViewModel
import kotlinx.coroutines.launch
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2

/**
 * Stateless pill for one audience tag. It keeps no state of its own, so the selected look and the
 * click effect come entirely from the isSelected and onClick values the caller supplies.
 */
@Composable
private fun GenreTag(
    name: String,
    iconUrl: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Font sizes below are given in dp and converted with this density, so text ignores the system
    // font scale. With fontScale 1.3, 14.dp.toSp() yields about 10.8sp, which still renders 14dp
    // tall.
    val density = LocalDensity.current
    // The border is added through then only when selected, so unselected pills differ by border
    // and text color alone. clickable gets a null interaction source and indication, which removes
    // the ripple, so the red border is the only tap feedback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(RoundedCornerShape(100.dp))
            .background(colorResource(Color2.color_0x0D3D4B66))
            .then(
                if (isSelected)
                    Modifier.border(2.dp, colorResource(Color2.color_0xFFFF002B), RoundedCornerShape(100.dp))
                else
                    Modifier
            )
            .clickable(interactionSource = null, indication = null, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighted spacers on both ends split the leftover width equally, which centers the icon
        // and name inside the full-width pill.
        Spacer(modifier = Modifier.weight(1f))
        // The prefix check also accepts https. A network icon is decoded at 100 by 100 pixels in
        // RGB_565, which has no alpha channel and uses two bytes per pixel instead of four, and is
        // then shown at 16dp.
        if (iconUrl.startsWith("http")) {
                val request = ImageRequest.Builder(LocalContext.current)
                    .data(iconUrl)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .size(100, 100)
                .build()
            AsyncImage(
                model = request,
                contentDescription = "",
                modifier = Modifier.size(16.dp),
                contentScale = ContentScale.Crop
            )
        } else if (iconUrl.isNotEmpty()) {
            // Any other non-empty value is drawn as literal text in place of an image; an empty
            // value leaves the name alone in the pill.
            Text(
                text = iconUrl,
                fontSize = with(density) { 14.dp.toSp() }
            )
        }
        // The name color switches with isSelected to match the border, and weight 550 sits between
        // Medium (500) and SemiBold (600).
        Text(
            text = name,
            color = if (isSelected) colorResource(Color2.color_0xFFFF002B) else colorResource(
                Color2.color_0xCC000000
            ),
            fontSize = with(density) { 14.dp.toSp() },
            fontWeight = FontWeight(550)
        )
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Square circular tile for one theme. iconUrl is typed Any so it can hold either a remote address
 * String or a drawable resource Int; any other value leaves the tile without an image but still
 * draws the name.
 */
@Composable
private fun ThemeItem(
    name: String,
    iconUrl: Any,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val density = LocalDensity.current
    // aspectRatio 1 on a full-width modifier makes the tile height equal to the weighted cell
    // width, and clipping to CircleShape before the border keeps the outline circular.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.0f)
            .clip(CircleShape)
            .then(
                if (isSelected)
                    Modifier.border(2.dp, colorResource(Color2.color_0xFFFF002B), CircleShape)
                else
                    Modifier
            )
            .clickable(interactionSource = null, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Network images are requested at 200 by 200 pixels and cropped to fill the circle. The
        // faint dark background sits behind the image and shows until it loads, or if loading
        // fails.
        if (iconUrl is String && iconUrl.startsWith("http")) {
                val request = ImageRequest.Builder(LocalContext.current)
                    .data(iconUrl)
                .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(200, 200)
                .build()
            AsyncImage(
                model = request,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(Color2.color_0x14000000)),
                contentScale = ContentScale.Crop
            )
        } else if (iconUrl is Int) {
            // An Int is treated as a local drawable resource id and painted directly, with no
            // network request.
            Image(
                painter = painterResource(iconUrl),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        
        // This layer is drawn after the image, so the translucent red tints it; the name is drawn
        // last and stays above the tint.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(Color2.color_0x99FF002B))
            )
        }

        // The name is centered, then moved 11dp below the middle, with a 1px dark shadow so the
        // white text stays legible on light images.
        Text(
            text = name,
            modifier = Modifier.offset(0.dp, 11.dp),
            color = colorResource(Color2.color_0xFFFFFFFF),
            fontSize = with(density) { 18.dp.toSp() },
            fontWeight = FontWeight.SemiBold,
            style = TextStyle(
                shadow = Shadow(
                    color = colorResource(Color2.color_0x66000000),
                    offset = Offset(0f, 1f)
                )
            )
        )
    }
}

/**
 * Hosts the picker: a genre must be chosen before submitting, and themes are optional. onSkip and
 * onSubmit are handed to the action objects rather than called here.
 */
@Composable
fun UserTagSelectScreeV2(onSkip: () -> Unit, onSubmit: () -> Unit) {
    // This assignment runs on every recomposition of the screen, not only once, and marks the
    // preference popup as visible in the shared view model state.
    PreferenceCardViewModel.popupVisibility.value = true
    val context = LocalContext.current
    val density = LocalDensity.current
    // The scope is cancelled when the screen leaves composition, so skip and submit work launched
    // from it stops with the screen.
    val coroutineScope = rememberCoroutineScope()
    // Keyed on Unit, so the exposure event fires once per entry into composition and not on
    // recompositions. The page value is null when there is no last page info or it has no page
    // entry.
    LaunchedEffect(Unit) {
        OneTrackAnalytics.track(
            "function_popup_expose",
            mapOf(
                "popup_type"    to "interest_guide",
                "page"           to OneTrackAnalytics.lastPageInfo()?.get("page")
            )
        )
    }
    // The state holder is kept apart from the delegated variable because SubmitPreferenceAction
    // receives the holder itself rather than the current string.
    val selectedTagState = remember { mutableStateOf<String?>(null) }
    var selectedTag by selectedTagState
    // This is a snapshot state list, so adding or removing a theme recomposes the counter and the
    // tile borders.
    val selectedThemeList = remember { mutableStateListOf<String>() }
    // Each audience becomes a (description, iconUrl) pair, and the description doubles as the
    // selection key. Two audiences with the same description would therefore highlight together.
    // The list is read once per entry into composition, and a null config or list gives an empty
    // section.
    val allGenreTags = remember {
        RemoteConfigManager.instance.preferencesTag?.audiences?.map {
            Pair(
                it.description,
                it.iconUrl
            )
        } ?: emptyList()
    }
    // Themes use the same mapping and are laid out four per row below; an empty list leaves only
    // the heading and the counter.
    val allThemeTags = remember {
        RemoteConfigManager.instance.preferencesTag?.theme?.map {
            Pair(
                it.description,
                it.iconUrl
            )
        } ?: emptyList()
    }

    // Only the genre gates submission, so a submission with zero themes is allowed.
    val canSubmit = selectedTag != null

    // Height is the width divided by 0.63022506, so a panel 360dp wide is about 571dp tall; only
    // the top corners are rounded.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.63022506f)
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
        contentAlignment = androidx.compose.ui.Alignment.TopStart
    ) {
        // Coil accepts a drawable resource id as the model, so the background loads like any other
        // image and is cropped behind the content.
        AsyncImage(
            model = DrawableRes2.ic_newuser_tagselect_bg,
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Content scrolls inside the fixed-height panel when it is taller than the panel.
        // Navigation bar padding keeps the submit button above the system bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = androidx.compose.ui.Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "选择你的兴趣标签",
                        color = colorResource(Color2.color_0xFF000000),
                        fontSize = with(density) { 28.dp.toSp() },
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = "帮助你快速匹配到喜欢的短剧",
                        color = colorResource(Color2.color_0x66000000),
                        fontSize = with(density) { 14.dp.toSp() }
                    )
                }
                Text(
                    text = "跳过",
                    modifier = Modifier.clickable(interactionSource = null, indication = null) {
                        // The skip label has no ripple. Each tap builds a new SkipPopupAction
                        // around onSkip and invokes it inside a coroutine from the screen's scope.
                        coroutineScope.launch { SkipPopupAction(onSkip)() }
                    },
                    color = colorResource(Color2.color_0x99000000),
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.Medium
                )
            }
            Text(
                text = "你的偏好",
                modifier = Modifier
                    .padding(top = 28.dp)
                    .padding(horizontal = 24.dp),
                color = colorResource(Color2.color_0xFF000000),
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight.Medium
            )
            Column(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Genres are laid out three per row in weighted cells; seven genres give rows of
                // 3, 3 and 1.
                allGenreTags.chunked(3).forEach { rowItems ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = androidx.compose.ui.Alignment.Top
                    ) {
                        rowItems.forEach { genre ->
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = androidx.compose.ui.Alignment.TopStart
                            ) {
                                // Tapping sets the tag to this genre and replaces any other.
                                // Tapping the selected genre again leaves it selected, so the tag
                                // cannot be cleared here.
                                GenreTag(
                                    name = genre.first,
                                    iconUrl = genre.second,
                                    isSelected = selectedTag == genre.first,
                                    onClick = { selectedTag = genre.first }
                                )
                            }
                        }
                        // Pad the last row so every cell keeps the same width
                        repeat(3 - rowItems.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
            Row(
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                Text(
                    text = "喜欢的主题",
                    color = colorResource(Color2.color_0xFF000000),
                    fontSize = with(density) { 16.dp.toSp() },
                    fontWeight = FontWeight.Medium
                )
                // The count reads the live size of the theme list, so it updates on every toggle.
                Text(
                    text = "${selectedThemeList.size}/12",
                    color = colorResource(Color2.color_0x66000000),
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.Medium
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 18.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Themes are laid out four per row in weighted cells, so ten themes give rows of
                // 4, 4 and 2 tiles.
                allThemeTags.chunked(4).forEach { rowItems ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = androidx.compose.ui.Alignment.Top
                    ) {
                        rowItems.forEach { theme ->
                            val name = theme.first
                            val iconUrl = theme.second
                            // Membership is checked by description, the same key the click handler
                            // adds and removes.
                            val isSelected = selectedThemeList.contains(name)
                            Box(
                                modifier = Modifier.weight(1f),
                                contentAlignment = androidx.compose.ui.Alignment.TopStart
                            ) {
                                ThemeItem(
                                    name = name,
                                    iconUrl = iconUrl,
                                    isSelected = isSelected,
                                    onClick = {
                                        // Toggle the theme; additions are capped at the number of themes offered
                                        if (selectedThemeList.contains(theme.first)) {
                                            selectedThemeList.remove(theme.first)
                                        } else {
                                            if (selectedThemeList.size < allThemeTags.size) {
                                                selectedThemeList.add(theme.first)
                                            }
                                        }
                                    }
                                )
                            }
                        }
                        // As with genres, empty weighted spacers fill the last row so its tiles
                        // keep the width of a full row's; a row with two tiles gets two spacers.
                        repeat(4 - rowItems.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // The button is always enabled, so a tap without a genre shows a toast instead of
            // being ignored; the color at 30% alpha marks that state.
            Button(
                enabled = true,
                onClick = {
                    if (!canSubmit) {
                        CustomToastUtil.showTop(context, "请选择偏好")
                    } else {
                        coroutineScope.launch {
                            // The live theme list, onSubmit and the tag state holder go to a new
                            // SubmitPreferenceAction, which is invoked in the screen's coroutine
                            // scope.
                            SubmitPreferenceAction(selectedThemeList, onSubmit, selectedTagState)()
                        }
                    }
                },
                modifier = Modifier
                    .padding(top = 12.dp, bottom = 24.dp)
                    .width(200.dp)
                    .height(48.dp)
                    .align(androidx.compose.ui.Alignment.CenterHorizontally),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (canSubmit) colorResource(Color2.color_0xFFFF002B) else colorResource(
                        Color2.color_0xFFFF002B
                    ).copy(alpha = 0.3f)
                )
            ) {
                Text(
                    text = "提交",
                    color = colorResource(Color2.color_0xFFFFFFFF),
                    fontSize = with(density) { 16.dp.toSp() }
                )
            }
        }
    }
}
