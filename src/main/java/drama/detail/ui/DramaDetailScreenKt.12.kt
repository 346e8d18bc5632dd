package drama.detail.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import common.FloatProvider

/**
 * The background colour matches the dark detail page, so the white title text is visible in the
 * preview.
 */
@Preview(backgroundColor = 0xFF2B1D1A, showBackground = true)
@Composable
private fun SeriesWorksSectionPreview() {
    val items = listOf(
        SeriesWorkItem(
            "1",
            "\u76f2\u773c\u5fa1\u517d\u5e08\u6211\u7684\u7075\u5ba0\u5168\u662f\u4e0a\u53e4\u795e\u4f01",
            null,
            "\u7b2c\u4e00\u5b63",
            true,
        ),
        SeriesWorkItem(
            "2",
            "\u76f2\u773c\u5fa1\u517d\u5e08\u6211\u7684\u7075\u5ba0\u5168\u662f\u4e0a\u53e4\u795e",
            null,
            "\u7b2c\u4e8c\u5b63",
            false,
        ),
        SeriesWorkItem(
            "3",
            "\u76f2\u773c\u5fa1\u517d\u5e08\u6211\u7684\u7075\u5ba0\u5168\u662f\u4e0a\u53e4\u795e",
            null,
            "\u7b2c\u4e09\u5b63",
            false,
        ),
    )
    Column {
        SeriesWorksSection(items)
    }
}

@Composable
fun SeriesWorksSection(
    items: List<SeriesWorkItem>,
    modifier: Modifier = Modifier,
    onItemClick: (SeriesWorkItem) -> Unit = {},
) {
    // With no items the whole section, title included, is left out instead of showing a bare
    // heading.
    if (items.isEmpty()) return

    // Sizes are given in dp and converted to sp so they ignore the font scale setting
    val density = LocalDensity.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "系列作品",
            color = Color.White,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = with(density) { 21.dp.toSp() },
        )

        // The 14dp gap separates the heading from the row, and 11dp separates the cards from each
        // other.
        Spacer(modifier = Modifier.height(14.dp))

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            // Each card's click reports the item at its own index, so the callback gets the tapped
            // work rather than a shared reference.
            items(items.size) { index ->
                SeriesWorkCard(
                    item = items[index],
                    onClick = { onItemClick(items[index]) },
                )
            }
        }
    }
}

@Composable
private fun TopBar(
    model: DramaDetailActViewModel,
    onBack: () -> Unit,
    onMore: () -> Unit,
    alpha: Float = 1f,
) {
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack, modifier = Modifier.size(40.dp), content = AnalyticsHelper.backIcon())

        // With no detail loaded the title is empty, and the more button below stays hidden until
        // the detail is available.
        val state = model.stateVideoDetail
        val title = state?.title ?: ""
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White.copy(alpha = alpha),
            fontSize = with(density) { 18.dp.toSp() },
            textAlign = TextAlign.Start,
            lineHeight = with(density) { 24.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        if (model.stateVideoDetail != null) {
            IconButton(onClick = onMore, modifier = Modifier.size(40.dp), content = AnalyticsHelper.moreIcon())
        }
    }
}

fun setIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun getIntState(state: MutableState<Int>): Int {
    // The value is read through Number before converting, so the result is always a plain Int.
    return (state.getValue() as Number).toInt()
}

fun setBooleanState2(state: MutableState<Boolean>, value: Boolean) {
    // The given value is stored unchanged; true stays true and false stays false.
    state.setValue(if (value) true else false)
}

public fun getFraction(b_: FloatProvider): Float {
    return b_.value()
}
