package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

class PlayerOpenCallback(
    private val next: (Int) -> Unit,
    private val model: CommunityContentViewModel,
    private val item: HomeListV2Item,
) : (Int) -> Unit {

    fun notifyPlayerOpened(i1: Int) {
        // The forwarded index is one-based, while the player-open record uses the raw zero-based
        // index.
        next(i1 + 1)
        model.recordPlayerOpen(i1, item.item?.oneId)
    }

    override fun invoke(p1: Int) {
        notifyPlayerOpened(p1)
    }
}
