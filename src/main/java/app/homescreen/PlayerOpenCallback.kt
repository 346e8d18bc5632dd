/*
 * On each index, this calls next with index plus one, then records the open using the unshifted
 * index and the captured item's oneId.
 */
package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

class PlayerOpenCallback(
    private val next: (Int) -> Unit,
    private val model: CommunityContentViewModel,
    private val item: HomeListV2Item,
) : (Int) -> Unit {

    fun notifyPlayerOpened(index: Int) {
        next(index + 1)
        // Passes null if item.item is null.
        model.recordPlayerOpen(index, item.item?.oneId)
    }

    override fun invoke(index: Int) {
        notifyPlayerOpened(index)
    }
}
