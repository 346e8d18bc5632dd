package comment.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import app.device.AppHelper
import app.storyline.EmojiRepository

@Composable
private fun ImageGridContent(
    list: List<ExpressionEntity>,
    select: MutableState<Boolean>?,
    showDelete: Boolean,
    deleteItem: SnapshotStateList<String>? = null,
    isMediaSelect: Boolean = false,
    isMediaSelectText: Boolean = false,
    toggleDelete: (Boolean) -> Unit = { },
    backgroundColor: Color
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // -1 means no item is pressed; any other value shows the tap-to-clear overlay below.
    val itemId = remember { mutableLongStateOf(-1) }
    val selectIndex = remember { mutableIntStateOf(0) }
    val addedExpression = remember { mutableStateListOf<String>() }
    val progressMap = remember { mutableStateMapOf<String, MutableState<Float>>() }
    // Remembered so one loader is shared by all grid items and is not rebuilt on recomposition.
    val painterRef = remember { coil.ImageLoader.Builder(context).build() }
    val itemSpacing = 16.dp
    val itemSize = 72.dp
    // Square screens fit 6 columns of 72dp items; others use 4.
    val gridCount = if (AppHelper.isSquareScreen()) 6 else 4
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = backgroundColor)
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Square screens cap the grid at 330dp, others at 400dp; longer lists scroll inside
            // the grid.
            val fillContentMaxSize = Modifier.fillMaxSize().then(
                Modifier.heightIn(
                    max = if (AppHelper.isSquareScreen()) 330.dp else 400.dp
                )
            )

            LazyVerticalGrid(
                columns = GridCells.Fixed(gridCount),
                modifier = fillContentMaxSize.then(
                    Modifier.padding(
                        horizontal = 16.dp,
                        vertical = 1.dp
                    )
                ),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                verticalArrangement = Arrangement.spacedBy(itemSpacing),
                contentPadding = PaddingValues(vertical = 10.dp)
            ) {
                itemsIndexed(items = list) { index, item ->
                    EmojiGridItem(
                        index,
                        item,
                        itemSize,
                        isMediaSelect,
                        deleteItem,
                        isMediaSelectText,
                        toggleDelete,
                        painterRef,
                        selectIndex,
                        itemId,
                        scope,
                        context,
                        select,
                        list
                    )
                }
            }
        }
        // Full-size overlay that clears the pressed item on tap
        if (getLongState(itemId) != -1L) {
            // Null indication means tapping the overlay shows no ripple.
            Box(modifier = Modifier.fillMaxSize().clickable(interactionSource = null, indication = null) { resetLongState(itemId) })
        }
    }
    // The picker is shown only while select exists and is true.
    if (select != null && select.value) {
        SelectPhotos(select, addedExpression, progressMap, 480, getIntState(selectIndex), false)
    }
    val shouldUpload = addedExpression.isNotEmpty() && progressMap.isEmpty()
    // Keyed on the boolean, so this runs when both conditions first hold: something was added and
    // no progress entries remain. Clearing the list below turns the key false again, so the next
    // batch can set it true.
    LaunchedEffect(shouldUpload) {
        if (shouldUpload) {
           // toList passes a copy, so the clear that follows does not empty what was handed to the
           // upload. When offline, the batch is still cleared and is not retried.
           if (!NetworkUtils.isConnected()) CustomToastUtil.showTop(context, "网络异常，请稍后再试") else EmojiRepository.uploadExpressionList(addedExpression.toList())
            addedExpression.clear()
        }
    }
}
