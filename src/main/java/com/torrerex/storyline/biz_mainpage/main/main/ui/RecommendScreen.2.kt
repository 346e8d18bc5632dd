package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_mainpage.main.main.overScrollVertical
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.NewEpsViewModel

// Shows a centred spinner while the list is empty and still loading, otherwise the recommendation list.
@Composable
fun NewScreen(
    newEpsViewModel: NewEpsViewModel,
    topPaddingDp: Dp
) {
    // Read here because the LazyColumn builder lambda is not composable and cannot read
    // composition locals.
    val density = LocalDensity.current
    // Both conditions must hold: an empty list that has finished loading falls through to an empty
    // list, and a reload with items keeps them on screen.
    if (newEpsViewModel.stateList.isEmpty() && newEpsViewModel.stateLoading) {
        Box(modifier = Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
        // Returning here keeps the list from composing under the spinner.
        return
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .overScrollVertical()
    ) {
        buildNewScreenList(newEpsViewModel, topPaddingDp, density, this)
    }
}
