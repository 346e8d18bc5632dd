/*
 * Handles a long press that arrives with a ShortVideoVO and an offset. It stores the offset in
 * shared state, then passes the captured HomeListV2Item to the main view model's onLongPress.
 */
package app.homescreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel

class VideoLongPressHandler(
    private val pressPosition: MutableState<Offset>,
    private val model: MainViewModel,
    private val item: HomeListV2Item,
) : (ShortVideoVO, Offset) -> Unit {

    fun onLongPressAt(vo: ShortVideoVO, offset: Offset) {
        pressPosition.value = offset
        model.onLongPress(item)
    }

    override fun invoke(vo: ShortVideoVO, offset: Offset) {
        onLongPressAt(vo, offset)
    }
}
