/*
 * Renders a home-screen card that asks the user to pick interest tags and confirm them. The
 * composable takes a rotating title from nextPreferenceTitle, which reads and advances an index
 * persisted in MMKV. It logs an exposure event once per user id and keeps tag choices in a state
 * map that toggleSelection mutates, so the grid recomposes on each tap. The confirm button passes
 * that map to submitSelection, which launches two coroutine blocks on the caller's scope and then
 * calls onSubmitted.
 */
package app.homescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.res.Color2
import app.res.DrawableRes2

/**
 * Title pool for nextPreferenceTitle; its size is the modulus there, so adding or removing entries
 * changes which title a stored index maps to.
 */
val quickPreferenceTitles = listOf(
    "还没刷到想刷的🤪?",
    "好像没摸准你的口味😂",
    "还没完全摸透你的喜好😮‍💨",
    "这波推荐没打到你的点🤨？",
    "悄悄问你一句😳\n",
    "更多精彩主题内容\n等你来发现🧐~"
)

@Composable
fun QuickPreferenceCard(
    modifier: Modifier = Modifier,
    userId: Int,
    scope: CoroutineScope,
    onSubmitted: () -> Unit
) {
    val density = LocalDensity.current
    // Remembered so the persisted index advances once when the card enters composition, not on
    // every recomposition.
    val title = remember { nextPreferenceTitle() }
    val tags = remember { listOf("悬疑", "甜宠", "修仙", "萌宝", "神豪", "穿越") }
    // The first tag starts selected so the at-least-one rule in toggleSelection holds from the
    // start; being a state map, reads of selected[tag] in the grid recompose when it changes.
    val selected = remember {
        mutableStateMapOf<String, Boolean>().apply {
            tags.forEachIndexed { index, tag ->
                put(tag, index == 0)
            }
        }
    }

    // Keyed on userId, so it reruns for a new user; the user-prefixed key limits the exposure
    // event to one per user for as long as exposedItems keeps its entries.
    LaunchedEffect(userId) {
        val exposeKey = "${userId}quick_preference"
        if (!exposedItems.contains(exposeKey)) {
            exposedItems.add(exposeKey)
            // Sends the remembered title as content, so the event records which rotating title was
            // shown.
            OneTrackAnalytics.track(
                "function_popup_expose",
                mutableMapOf(
                    "page" to "",
                    "popup_type" to "interest_card_little",
                    "content" to title
                )
            )
        }
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, Color.White, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize lets the image fill the Box without taking part in measuring its size,
        // which the Column sets.
        Image(
            painter = painterResource(DrawableRes2.image_quick_preference_bg),
            contentDescription = "",
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 10.dp, end = 10.dp, top = 16.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Converting dp to sp divides by the font scale, so the title keeps a fixed size
            // whatever the system font setting; minLines and maxLines of 2 keep the card height
            // the same for short and long titles.
            Text(
                text = title,
                color = colorResource(Color2.color_0xFF800015).copy(alpha = 0.8f),
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                minLines = 2
            )

            Spacer(modifier = Modifier.height(16.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // chunked(2) turns the six tags into three rows of two, and weight(1f) splits each
                // row evenly; an odd tag count would leave a last tag alone filling its whole row.
                tags.chunked(2).forEach { line ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        line.forEach { tag ->
                            val isSelected = selected[tag] == true
                            // The border is added only for a selected tag; the clickable has no
                            // indication, so taps show no ripple.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(34.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(colorResource(Color2.color_0x14FF002B))
                                    .then(if (isSelected) Modifier.border(1.dp, colorResource(Color2.color_0xFFFF002B), RoundedCornerShape(6.dp)) else Modifier)
                                    .clickable(interactionSource = null, indication = null) { toggleSelection(selected, tag) },
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = tag,
                                    color = if (isSelected) colorResource(Color2.color_0xFFFF002B) else colorResource(Color2.color_0xFF800015),
                                    fontSize = with(density) { 13.dp.toSp() },
                                    fontWeight = if (isSelected) FontWeight(600) else FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(22.dp))
            // Confirm button with a horizontal gradient background; like the tags, it has no press
            // indication.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(34.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color(0xFFFF002B),
                                Color(0xFFFF585A)
                            )
                        )
                    )
                    .clickable(interactionSource = null, indication = null) { submitSelection(selected, scope, onSubmitted) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "确认",
                    color = Color.White,
                    fontSize = with(density) { 13.dp.toSp() },
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

// Keeps at least one tag selected.
private fun toggleSelection(selected: MutableMap<String, Boolean>, tag: String) {
    // Example: with only the first tag selected, tapping it gives current true and count 1, so it
    // stays selected; tapping a second tag first raises the count to 2, after which the first can
    // be cleared.
    val current = selected[tag] == true
    val selectedCount = selected.values.count { it }
    if (current && selectedCount <= 1) return
    selected[tag] = !current
}

private fun submitSelection(
    selected: Map<String, Boolean>,
    scope: CoroutineScope,
    onSubmitted: () -> Unit
) {
    val selectedTags = selected.filterValues { it }.keys.toList()
    // toggleSelection keeps one tag selected, so this normally passes; if it failed, nothing would
    // be launched and onSubmitted would not run.
    if (selectedTags.isNotEmpty()) {
        // Page info is read at tap time, before launching, so the first block receives the page
        // state of that moment.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        scope.launch(block = InterestCardSubmitTracker(pageInfo))
        scope.launch(block = UploadInterestsLambda(selectedTags))
        // Runs right after launching, without waiting for either coroutine to finish.
        onSubmitted()
    }
}

// Cycles through the titles, storing the next index for the following call.
fun nextPreferenceTitle(): String {
    val key = "quick_preference_title_index"
    val mmkv = MMKV.defaultMMKV()
    // A missing key yields 0, so the first call shows the first title.
    val index = mmkv.decodeInt(key, 0)
    // The modulo keeps a stored index in range even if the list has shrunk; with six titles and a
    // stored 5, this returns the last title.
    val title = quickPreferenceTitles[index % quickPreferenceTitles.size]
    // Stores the wrapped next index, so after index 5 the next call starts again at 0.
    mmkv.encode(key, (index + 1) % quickPreferenceTitles.size)
    return title
}
