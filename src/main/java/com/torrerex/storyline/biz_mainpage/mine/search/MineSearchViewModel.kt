/*
 * Filters the data source's history or collected videos by title, off the main thread on the IO
 * dispatcher.
 */
package com.torrerex.storyline.biz_mainpage.mine.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import shortvideo.SearchDataSource
import shortvideo.VideoFeedRepository

class MineSearchViewModel(
  private val dataSource: SearchDataSource = VideoFeedRepository(),
) : androidx.lifecycle.ViewModel() {

  suspend fun searchCollect(param:String) = withContext(Dispatchers.IO) {
    // Page 1 of size Int.MAX_VALUE asks for every item; keeps the first per oneId and drops
    // untitled ones; the contains match is case-sensitive.
    dataSource.loadCollected(1, Int.MAX_VALUE).distinctBy { it.oneId }.filter { it.title.isNullOrEmpty().not() }.filter { it.title!!.contains(param) }
  }

  suspend fun searchHistory(param:String) = withContext(Dispatchers.IO) {
    dataSource.loadHistory(1, Int.MAX_VALUE).distinctBy { it.oneId }.filter { it.title.isNullOrEmpty().not() }.filter { it.title!!.contains(param) }
  }

}
