/*
 * Supplies search data from the mine page's view models. History and collected items come straight
 * from the current state lists of the history and collect view models, with no paging or fetching.
 */
package app.collect

import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.MineBrandViewModel
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import shortvideo.SearchDataSource

class MineListProvider(val collectViewModel: CollectViewModel,
                                    val historyViewModel: HistoryViewModel,
                                    val mineBrandViewModel: MineBrandViewModel) : SearchDataSource {
    /**
     * page and size are ignored; every call returns the whole current state list.
     */
    override suspend fun loadHistory(page: Int, size: Int): List<ShortVideoVO> {
        // toList returns a new list, so later changes to stateList do not alter what was returned.
        return historyViewModel.stateList.toList()
    }
    /**
     * This works like loadHistory: page and size are ignored, and it returns a copy of the collect
     * list.
     */
    override suspend fun loadCollected(page: Int, size: Int): List<ShortVideoVO> {
        return collectViewModel.stateList.toList()
    }
}
