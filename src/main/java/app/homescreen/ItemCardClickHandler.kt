/*
 * Click handler that passes the index plus one to the wrapped callback, then records a player open
 * on the view model with the unshifted index and the item's oneId.
 */
package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

internal class ItemCardClickHandler(
    private val callback: Function1<Int, Unit>,
    private val model: CommunityContentViewModel,
    private val listItem: HomeListV2Item
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // For example, index 0 reaches the callback as 1 but is recorded below as 0.
        callback.invoke(index + 1)
        // oneId becomes null when the list item has no inner item.
        model.recordPlayerOpen(index, listItem.item?.oneId)
    }
}
