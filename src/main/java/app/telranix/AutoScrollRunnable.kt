/*
 * Picks the item to play once the episode list stops scrolling. It stores the first fully visible
 * position in the shared listener state. While no item is fully visible it re-posts itself every
 * 100 ms, and at the retry limit it may snap back to the playing item. Otherwise it restarts a
 * finished current item, or moves the current holder and playback to the new item.
 */
package app.telranix

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.trending.view.DetailViewHolder
import kotlin.math.abs

class AutoScrollRunnable(
    private val owner: ScrollExposureListener,
    private val adapter: VideoDetailAdapter
) : Runnable {
    override fun run() {
        val layoutManager = owner.recyclerView?.layoutManager as? LinearLayoutManager
        // -1 when there is no layout manager or no item is fully visible, which sends this run
        // into the retry branch.
        owner.lastPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1

        if (owner.lastPosition < 0) {
            // Snaps back only when the count equals the limit exactly; the first visible position
            // is tried before the last, so it wins if both match the playing episode.
            if (owner.exposeCount == owner.maxCount) {
                if (adapter.preventAutoNext == 0 || adapter.preventAutoNext == 8) {
                    val completedIndex = layoutManager?.findFirstVisibleItemPosition() ?: -1
                    val adapterPosition = layoutManager?.findLastVisibleItemPosition() ?: -1
                    if (adapter.currentHolder?.currentEpisode?.oneId ==
                        adapter.data.getOrNull(completedIndex)?.oneId
                    ) {
                        layoutManager?.scrollToPosition(completedIndex)
                    } else if (adapter.currentHolder?.currentEpisode?.oneId ==
                        adapter.data.getOrNull(adapterPosition)?.oneId
                    ) {
                        layoutManager?.scrollToPosition(adapterPosition)
                    }
                }
            }
            // Post-increment tests the old count: with maxCount 3 and a start of 0, runs at counts
            // 0 to 2 re-post, the run at 3 tries the snap and stops, leaving the count at 4.
            if (owner.exposeCount++ < owner.maxCount) {
                owner.recyclerView?.postDelayed(this, 100)
            }
        } else {
            owner.exposeCount = 0
            // With no current holder this compares with null and fails, so the switch branch runs.
            if (owner.lastPosition == adapter.currentHolder?.bindingAdapterPosition) {
                if (adapter.preventAutoNext == 0 || adapter.preventAutoNext == 8) {
                    // The toast needs the last-episode flag, the position just before
                    // computeNextIndex(), and an index above 3.
                    if (adapter.currentHolder?.isLastEpisode == true &&
                        owner.lastPosition == adapter.computeNextIndex() - 1 &&
                        owner.lastPosition > 3) {
                        CustomToastUtil.showTop(Utils.getApp(), "当前已到最后一集")
                    }
                }
                // 已播放到尾部且未在播放时，从头重新播放
                val pos = adapter.currentHolder?.currentPlayer?.currentPosition ?: 0L
                val duration = adapter.currentHolder?.currentPlayer?.duration ?: 0L
                val playing = adapter.currentHolder?.currentPlayer?.isPlaying ?: false
                // Counts as finished when within 300 of a positive duration while stopped, so
                // 59800 of 60000 qualifies.
                if (duration > 0 && abs(pos - duration) < 300 && !playing) {
                    adapter.currentHolder?.controllerView
                        ?.updateProgressFromPosition(0)

                    adapter.currentHolder?.currentPlayer?.seekTo(0)
                    adapter.currentHolder?.currentPlayer?.play()
                    return
                }

            } else {
                adapter.itemPosition += 1
                // 处理旧的当前holder
                adapter.currentHolder?.let {
                    it.cancelUpdate()
                    adapter.startPlayback(it.bindingAdapterPosition, null)
                }

                // If this view is not laid out, the old holder has already had startPlayback with
                // null and no new holder is bound in this run.
                layoutManager?.findViewByPosition(owner.lastPosition)?.let { childView ->
                    var lastPosition = -1
                    // Stays -1 without a previous holder, and onVideoChanged then receives -1.
                    adapter.currentHolder?.let {
                        lastPosition = it.bindingAdapterPosition
                    }
                    // 更新当前holder
                    adapter.bindCurrentHolder(
                        owner.recyclerView?.getChildViewHolder(childView) as? DetailViewHolder
                    )
                    adapter.currentHolder?.let { holder ->
                        adapter.onVideoChanged.invoke(lastPosition, holder.bindingAdapterPosition)
                        if (holder.currentPlayer == null) {
                            holder.reCreate()
                        }
                        adapter.startPlayback(holder.bindingAdapterPosition, holder.currentPlayer)
                    }
                }
            }
        }
    }
}
