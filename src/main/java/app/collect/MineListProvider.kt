package app.collect

import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.MineBrandViewModel
import shortvideo.SearchDataSource

class MineListProvider(val collectViewModel: CollectViewModel,
                                    val historyViewModel: HistoryViewModel,
                                    val mineBrandViewModel: MineBrandViewModel) : SearchDataSource {
    /**
     * offset and limit are ignored; every call returns the whole current state list.
     */
    override suspend fun getHistoryList(offset: Int, limit: Int): Any {
        return historyViewModel.getStateList()
    }
    /**
     * Same as history: paging arguments are unused, so callers get the full collect list each
     * time.
     */
    override suspend fun getCollectList(offset: Int, limit: Int): Any {
        return collectViewModel.getStateList()
    }
}
