package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import com.blankj.utilcode.util.LogUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

/**
 * 推荐Viewmodel
 */
class RecommendViewModel {

    /** 首次加载：收集第一页数据，追加到 videoList，并记录下一个未观看项 */
    class FirstPageVideoCollector(
        private val viewModel: RecommendViewModel
    ) : FlowCollector<List<ShortVideoVO>> {
        override suspend fun emit(value: List<ShortVideoVO>) {
            LogUtils.dTag("RecommendViewModel", "requestVideoList: , it = $value")
            // resetCache = true is passed only here, on the first page; paged loads instead add
            // the new page's oneIds to seenOneIds.
            val newList = viewModel.filterNew(value, resetCache = true).toMutableList()
            // Only category 0 gets the preference card, and only the first page gets cold-start
            // history.
            if (viewModel.category == 0) {
                viewModel.insertPreferenceCard(newList, value)
                viewModel.insertColdStartHistory(newList)
            }
            viewModel.mutableVideoList.postValue(newList)
            viewModel.videoList.addAll(newList)
            viewModel.requestCount++
            viewModel.loading(false)

            // This runs after videoList is filled, so the next unwatched item is looked up in the
            // new list.
            viewModel.recordNextUnwatchedEntity()
        }
    }

    /** 首次加载失败：重置加载态 */
    class RefreshFailureHandler(
        private val viewModel: RecommendViewModel
    ) : suspend (kotlinx.coroutines.flow.FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(
            collector: kotlinx.coroutines.flow.FlowCollector<*>,
            e: Throwable
        ) {
            viewModel.loading(false)
        }
    }

    /** 分页加载：记录新页的 oneId，移除 offset 之后与新页 oneId 相同的旧项，新页追加到列表尾，post 插入事件，递增 requestCount */
    class PagedVideoCollector(
        private val viewModel: RecommendViewModel,
        private val offset: Int
    ) : FlowCollector<List<ShortVideoVO>> {
        override suspend fun emit(value: List<ShortVideoVO>) {
            val newIds = value.mapTo(mutableSetOf()) { it.oneId }
            viewModel.seenOneIds.addAll(newIds)

            // 移除 offset 之后与新页 oneId 相同的旧项，并记录被移除的 oneId
            val replacedIds = mutableSetOf<Long?>()
            // Only items from offset onward are scanned; earlier items keep their place even if
            // the new page repeats their oneId, so duplicates before offset stay.
            val iter = viewModel.videoList.listIterator(offset)
            while (iter.hasNext()) {
                val vo = iter.next()
                // A null oneId in the new page matches every old item whose oneId is also null,
                // and removes all of them.
                if (vo.oneId in newIds) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // walking videoList.
                    iter.remove()
                    replacedIds.add(vo.oneId)
                }
            }

            val appended = value.toMutableList()
            if (viewModel.category == 0) {
                viewModel.insertPreferenceCard(appended, value)
            }
            viewModel.videoList.addAll(appended)

            // insertOffset is the offset given by the caller, not the new end of videoList; when
            // items were removed the page does not sit at that index.
            viewModel.mutableSessionInsertEvent.postValue(
                SessionInsertResult(
                    insertOffset = offset,
                    insertedVideos = appended,
                    replacedOneIds = replacedIds
                )
            )

            viewModel.requestCount++
            viewModel.loading(false)
        }
    }

    /** 分页加载失败：重置加载态 */
    class LoadFailureHandler(
        private val viewModel: RecommendViewModel
    ) : suspend (kotlinx.coroutines.flow.FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(
            collector: kotlinx.coroutines.flow.FlowCollector<*>,
            e: Throwable
        ) {
            viewModel.loading(false)
        }
    }
}
