/*
 * Long-press handler that first stores the press offset in shared state, then hands the pressed
 * item to the view model's onLongPress.
 */
package app.homescreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel

internal class PreferenceItemClickHandler(
    private val state: MutableState<Offset>,
    private val model: MainViewModel
) : Function2<HomeListV2Item, Offset, Unit> {
    override fun invoke(pressedItem: HomeListV2Item, offset: Offset) {
        // The offset is written before the long press is handled, so readers of this state already
        // hold the new position.
        state.value = offset
        model.onLongPress(pressedItem)
    }
}
