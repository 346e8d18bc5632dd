/*
 * Keeps PipManager in step with the adapter's current video container: an empty container reports
 * dismissal, otherwise the current player and last child view are attached and readiness is
 * signalled.
 */
package com.torrerex.storyline.biz_mainpage.trending.pip

import android.widget.FrameLayout
import app.telranix.VideoDetailAdapter

/**
 * 画中画视图刷新工具扩展函数
 */

/**
 * 延迟刷新画中画视图
 */
fun VideoDetailAdapter.postRefresh() {
    if (PipService.isRunning()) {
        currentHolder?.videoContainer?.let { container ->
            container.post {
                refreshPipView(container, this)
            }
        }
    }
}

/**
 * 刷新画中画视图
 */
fun refreshPipView(container: FrameLayout, adapter: VideoDetailAdapter) {
    if (container.childCount == 0) {
        PipManager.notifyDismissed()
    } else {
        val view = adapter.currentHolder?.getLastChildView()
        PipManager.attachPlayer(
            adapter.currentHolder?.currentPlayer,
            view
        )
        PipManager.notifyReady()
    }
}
