/*
 * Long-press callback that first saves where the press landed in shared state, then tells the main
 * view model which list item was pressed.
 */
package app.homescreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel

class ItemLongPressHandler(
    private val pressPosition: MutableState<Offset>,
    private val model: MainViewModel,
) : (HomeListV2Item, Offset) -> Unit {

    fun onItemLongPress(item: HomeListV2Item, offset: Offset) {
        // This is set before onLongPress, so the new position is already in place when that call
        // runs.
        pressPosition.value = offset
        model.onLongPress(item)
    }

    override fun invoke(item: HomeListV2Item, offset: Offset) {
        onItemLongPress(item, offset)
    }
}
