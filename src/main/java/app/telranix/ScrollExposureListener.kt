/*
 * Reacts to scroll state changes. On idle it stores the RecyclerView, resets exposeCount and posts
 * AutoScrollRunnable. On dragging it marks the play source as user-triggered and clears pending
 * auto play. On settling it prepares players for visible holders.
 */
package app.telranix

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.storyline.biz_mainpage.trending.view.DetailViewHolder
import com.torrerex.storyline.biz_mainpage.trending.view.PlayerCardHolder

class ScrollExposureListener(private val adapter: VideoDetailAdapter) : RecyclerView.OnScrollListener() {

    // 以下状态由 AutoScrollRunnable 读写
    var recyclerView: RecyclerView? = null

    var exposeCount = 0
    var lastPosition = -1
    val maxCount = 10
    /**
     * One runnable instance is reused for every idle post.
     */
    private val exposeTask = AutoScrollRunnable(this, adapter)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                this.recyclerView = recyclerView
                // Reset before the task is posted, so the task starts from zero each time a scroll
                // stops.
                exposeCount = 0
                recyclerView.post(exposeTask)
            }

            RecyclerView.SCROLL_STATE_DRAGGING -> {
                TrackPlay.updateSource("active_trigger")
                // 用户主动滑动，取消预设自动播放标记
                adapter.pendingAutoPlay = false
            }

            RecyclerView.SCROLL_STATE_SETTLING -> {
                // 遍历可见项，触发预加载（在滑动稳定前提前加载）
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                // With no visible items both positions are -1, so the loop runs once at -1, finds
                // no view and continues.
                for (i in first..last) {
                    val view = layoutManager.findViewByPosition(i) ?: continue
                    val holder: PlayerCardHolder = recyclerView.getChildViewHolder(view) as? DetailViewHolder ?: continue
                    holder.preparePlayer()
                }
            }
        }
    }

}
