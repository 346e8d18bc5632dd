/*
 * Click handler that passes the index plus one to the wrapped callback, then records a player open
 * with the unshifted index and the item's oneId.
 */
package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

internal class WatchedItemClickHandler(
    private val callback: Function1<Int, Unit>,
    private val model: CommunityContentViewModel,
    private val listItem: HomeListV2Item
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // For example, index 4 reaches the callback as 5 but is recorded below as 4.
        callback.invoke(index + 1)
        model.recordPlayerOpen(index, listItem.item?.oneId)
    }
}
