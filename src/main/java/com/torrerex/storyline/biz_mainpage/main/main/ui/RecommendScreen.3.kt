package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.NewEpsViewModel

private val Color_0x66000000 = Color(0x66000000)

// List content of the new-episodes screen: top spacer, the episode rows and a footer.
private fun newScreenItems(
    newEpsViewModel: NewEpsViewModel,
    topPaddingDp:Dp,
    density:Density,
    lazyColumn: LazyListScope
): Unit = lazyColumn.run{
    item {
        Spacer(Modifier.height(topPaddingDp))
    }
    items(newEpsViewModel.stateList.size) {
        // Fetches the next page once a row among the last three is composed; with 10 rows, indexes
        // 7 to 9 call loadList. A list under three rows calls it from every row, and it is called
        // again each time such a row recomposes.
        if (!newEpsViewModel.stateDone && it >= newEpsViewModel.stateList.size - 3) {
            //最后三条触发下一页
            newEpsViewModel.loadList()
        }
        val item: HomeListItem = newEpsViewModel.stateList[it]
        Spacer(Modifier.height(8.dp))
        when (item) {
            is HomeListItem.ThreeColumnItem -> ThreeColumnItem(item)
            is HomeListItem.TwoColumnItem -> TwoColumnItem(item)
        }
        // With 8dp above and below, adjacent rows end up 16dp apart.
        Spacer(Modifier.height(8.dp))
    }
    when{
        // The end text takes precedence over the loading placeholder; when neither flag is set, no
        // footer is added.
        newEpsViewModel.stateDone -> item {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(137.dp)){
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = "内容到底了～",
                    color = Color_0x66000000,
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }
        }
        newEpsViewModel.stateLoading -> item {
            loadingPlaceholder()
        }
    }
}

@Composable
private fun ThreeColumnItem(item: HomeListItem.ThreeColumnItem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top,
    ) {
        item.data.forEach {
            // Equal weights split the width left after the 9dp gaps evenly between the cards.
            ItemCard(it, Modifier.weight(1f))
        }
    }
}
