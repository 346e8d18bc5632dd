package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FeatureViewModel

/**
 * Alpha 0x66 is 102/255, so this is black at 40% opacity.
 */
private val semiTransparentBlack = Color(0x66000000)

// Lazy-list builder for the feature screen: adds the top spacer, the list items and the
// end-of-list or loading footer.
private fun featureLazyColumnContent(
    featureViewModel: FeatureViewModel,
    topPaddingDp: Dp,
    density: Density,
    lazyListScope: LazyListScope,
) {
    lazyListScope.item {
        Spacer(Modifier.height(topPaddingDp))
    }
    lazyListScope.items(featureViewModel.stateList.size) { index ->
        // Load the next page when nearing the end of the list
        if (!featureViewModel.stateDone && index >= featureViewModel.stateList.size - 3) {
            // The window is the last three rows, so with 20 items composing index 17, 18 or 19
            // calls loadList. It runs during composition, so each recomposition of those rows
            // calls it again while stateDone is false.
            featureViewModel.loadList()
        }
        val itemData = featureViewModel.stateList[index]
        // With 8dp above and below, consecutive items sit 16dp apart.
        Spacer(Modifier.height(8.dp))
        when (itemData) {
            is HomeListItem.ThreeColumnItem -> ThreeColumnItem(itemData)
            is HomeListItem.TwoColumnItem -> TwoColumnItem(itemData)
        }
        Spacer(Modifier.height(8.dp))
    }
    // The end-of-list footer wins over the spinner: the loading indicator appears only while more
    // pages remain.
    if (featureViewModel.stateDone) {
        lazyListScope.item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(137.dp)
            ) {
                Text(
                    text = "内容到底了～",
                    modifier = Modifier.align(Alignment.Center),
                    color = semiTransparentBlack,
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() },
                )
            }
        }
    } else if (featureViewModel.stateLoading) {
        lazyListScope.item {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}
