/*
 * Declares a single no-argument callback, loadMoreData, returning nothing.
 */
package com.torrerex.storyline.biz_mainpage.trending

/**
 * 评论列表加载更多数据接口
 */
interface ILoadMoreData {
    fun loadMoreData()
}
