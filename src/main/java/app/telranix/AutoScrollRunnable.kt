package app.telranix

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import app.telranix.VideoDetailViewHolder
import kotlin.math.abs

class AutoScrollRunnable(
    private val owner: VideoDetailAdapter.AutoScroller,
    private val adapter: VideoDetailAdapter
) : Runnable {
    override fun run() {
        val layoutManager = owner.recyclerView?.layoutManager as? LinearLayoutManager
        owner.lastFirstPosition = layoutManager?.Y1() ?: -1

        // A negative first position means layout is not ready; it retries every 100 ms up to
        // maxRetries times, and on the last attempt tries to jump back to the current episode.
        if (owner.lastFirstPosition < 0) {
            if (owner.retryCount == owner.maxRetries) {
                // The jump happens only in play states 0 or 8, preferring the first index whose
                // episode oneId matches the current holder.
                if (adapter.getPlayState() == 0 || adapter.getPlayState() == 8) {
                    val completedIndex = layoutManager?.c2() ?: -1
                    val adapterPosition = layoutManager?.e2() ?: -1
                    if (adapter.currentHolder?.currentEpisode?.oneId ==
                        adapter.getEpisodes().getOrNull(completedIndex)?.oneId
                    ) {
                        layoutManager?.A1(completedIndex)
                    } else if (adapter.currentHolder?.currentEpisode?.oneId ==
                        adapter.getEpisodes().getOrNull(adapterPosition)?.oneId
                    ) {
                        layoutManager?.A1(adapterPosition)
                    }
                }
            }
            // The post-increment compares the old count, so exactly maxRetries delayed retries are
            // scheduled before giving up.
            if (owner.retryCount++ < owner.maxRetries) {
                owner.recyclerView?.postDelayed(this, 100)
            }
        } else {
            // A valid position resets the retry counter so the next scroll gets a fresh retry
            // budget.
            owner.retryCount = 0
            if (owner.lastFirstPosition == adapter.currentHolder?.bindingAdapterPosition) {
                if (adapter.getPlayState() == 0 || adapter.getPlayState() == 8) {
                    // The last-episode toast needs the visible item to be the final computed index
                    // and beyond index 3.
                    if (adapter.currentHolder?.isLastEpisode == true &&
                        owner.lastFirstPosition == adapter.computeNextIndex() - 1 &&
                        owner.lastFirstPosition > 3) {
                        CustomToastUtil.showTop(Utils.getApp(), "当前已到最后一集")
                    }
                }
                // 已播放到尾部且未在播放时，从头重新播放
                val pos = adapter.currentHolder?.currentPlayer?.currentPosition ?: 0L
                val duration = adapter.currentHolder?.currentPlayer?.duration ?: 0L
                val playing = adapter.currentHolder?.currentPlayer?.isPlaying ?: false
                // A stopped player within 300 ms of its end counts as finished and restarts from
                // 0; for example position 9800 with duration 10000 restarts.
                if (duration > 0 && abs(pos - duration) < 300 && !playing) {
                    adapter.currentHolder?.controllerView
                        ?.updateProgressFromPosition(0)

                    adapter.currentHolder?.currentPlayer?.seekTo(0)
                    adapter.currentHolder?.currentPlayer?.play()
                    return
                }

            } else {
                // The visible item differs from the current holder: the old holder's progress
                // updates stop and its playback is restarted with a null player before the visible
                // child becomes current.
                adapter.setItemPosition(adapter.getItemPosition() + 1)
                // 处理旧的当前holder
                adapter.currentHolder?.let {
                    it.detailView.binding.playerHolder.cancelUpdate()
                    adapter.startPlayback(it.bindingAdapterPosition, null)
                }

                layoutManager?.F(owner.lastFirstPosition)?.let { childView ->
                    var lastPosition = -1
                    adapter.currentHolder?.let {
                        lastPosition = it.bindingAdapterPosition
                    }
                    // 更新当前holder
                    adapter.bindCurrentHolder(
                        owner.recyclerView?.n0(childView) as? VideoDetailViewHolder
                    )
                    adapter.currentHolder?.let { holder ->
                        adapter.getVideoChangedCallback().invoke(lastPosition, holder.bindingAdapterPosition)
                        // A holder without a player is recreated before playback starts, and the
                        // change callback gets -1 when there was no previous holder.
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
