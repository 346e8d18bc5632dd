package com.torrerex.storyline.biz_mainpage.trending.view

/**
 * 下拉刷新的回调
 */
interface IPullToRefreshListener {
    /**
     * 松手刷新时的回调
     */
    fun onPullToRefresh()
}
