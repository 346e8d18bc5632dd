package app.telranix

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.collect.CollectAndHistoryManager
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_mainpage.trending.view.ImmersiveVideoCard
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.ktx.awaitPlaying
import trending.view.DisplayModeSetting

/**
 * 沉浸式页面 Adapter：滚动监听、自动播放切换与埋点上报。
 *
 * 关键设计点：
 * - 当前页 holder 引用 currentHolder 便于直接调度（seek、player、ctrlView）。
 * - TrendingScrollListener 负责滚动状态与自动播放切换逻辑。
 *
 * 说明：
 * 1) 滚动停止后通过 Runnable（checkPlayTask）检测可见项并切换播放。
 * 2) 当前项接近列表尾部时触发加载更多回调，补齐下一批内容。
 */
class ImmersivePageAdapter {
	/** 上报播放卡顿埋点 */
	private suspend fun lagTrackCoroutine(duration: Long) = OneTrackAnalytics.lastPageInfo().let { pageInfo ->
		val itemVo = currentHolder?.shortVideo
		mutableMapOf<String, Any?>().also { map ->
			map["duration"] = duration
			// Track params are added after duration, so a same-named key here replaces it, and the
			// keys set below replace these.
			itemVo?.toTrackParams()?.let { param->
				map.putAll(param)
			}
			map["resolution"] = ClarityHelper.findClarityName(currentHolder?.shortVideo?.videoClarityList, currentHolder?.currentPlayer?.uri.toString())
			map["page"] = pageInfo?.get("page")
			map["play_speed"] = PlaySpeedManager.getSpeed()
			map["HD_play"] = SettingUtils.Setting.isHdrMode()
			map["is_in_pip_mode"] = PipService.isInPipMode()
			map["is_full_screen"] = false
			// Sent as an empty string when there is no recommended episode.
			map["item_chapter"] = currentHolder?.shortVideo?.recommendEpisodeNumber ?: ""
		}.run {
			OneTrackAnalytics.track("content_item_video_lag", this)
		}
	}

	/** 当前页 holder 的播放器引用 */
	var currentPlayer: Player? = null

	/**
	 * 等待播放器开始播放后，启动计时、上报与播放回调。
	 */
	private suspend fun playStartCoroutine(player: Player) {
		if (player.awaitPlaying()) {
			// 弹层显示时暂停当前卡片
			if (isSheetShowing) {
				currentHolder?.pauseForSheet()
			} else {
				onReadyListener?.invoke()
				playStopwatch.start()
				// 埋点相关打点
				TrackPlay.startPlay(displayMode = DisplayModeSetting.getSavedMode().key)
			}
			// Cleared in both branches once playback has started; nothing here runs if
			// awaitPlaying returns false.
			currentPlayer = null
			// 释放前一个 renderer
			currentHolder?.releaseOldRenders()
		}
	}

	/**
	 * 请求指定剧集的数据。
	 */
	private suspend fun fetchEpisodeCoroutine(videoSeriesId: String, episodeIndex: Int) =
		episodeRepository.fetchEpisode(videoSeriesId, episodeIndex, IdUtils.getDeviceId())

	/**
	 * 读取播放历史中该集的播放进度。
	 */
	private suspend fun getResumePositionCoroutine(videoSeriesId: String, episodeIndex: Int): Long {
		// Falls back to 0L when there is no record or no saved position for this episode.
		return CollectAndHistoryManager.deleteHistory(videoSeriesId)?.positionMap?.get(episodeIndex) ?: 0L
	}

	/**
	 * 曝光回调：当条目进入可视状态时触发。
	 */
	private suspend fun exposeTrackCoroutine(itemVo: ShortVideoVO, pageInfo: Map<String, Any?>?, pos: Int) {
		val params = itemVo.toTrackParams()
		CollectAndHistoryManager.setParams(params)
		// item_position is one-based: adapter position 0 is reported as 1.
		OneTrackAnalytics.track(
			"content_item_expose", mutableMapOf<String, Any?>(
			"page" to pageInfo?.get("page"), "from_page" to pageInfo?.get("from_page"),
			"main_tab" to pageInfo?.get("page"), "item_position" to pos + 1, "item_chapter" to itemVo.recommendEpisodeNumber
		).apply {
			// Track params go in last, so they overwrite fixed keys with the same name; null
			// params add nothing.
			putAll(params ?: mapOf<String, Any>())
		})
		itemVo.exposed = true
	}

	/**
	 * RecyclerView 滚动监听：
	 * - 停止滚动后通过 Runnable 检测可见项；
	 * - 惯性滚动时计算可见区间并准备 Holder 的播放器；
	 * - 依据“当前项位置 vs 列表尾部 3 项”判断是否需要拉取更多。
	 */
	inner class TrendingScrollListener : RecyclerView.OnScrollListener() {
		/** 自动播放检测 Runnable：单实例复用，避免频繁创建 */
		val checkPlayTask = AutoPlayRunnable()
		/** RecyclerView 引用：在 onScrollStateChanged 捕获，供 Runnable 使用 */
		private var recyclerView: RecyclerView? = null
		/** 最近一次确定的可见起始索引 */
		private var visiblePosition = -1

		override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
			when (newState) {
				RecyclerView.SCROLL_STATE_DRAGGING -> {
					TrackPlay.updateSource("active_trigger")
				}

				RecyclerView.SCROLL_STATE_SETTLING -> {
					(recyclerView.layoutManager as? LinearLayoutManager)?.let { layout ->
						val first = layout.c2()
						val last = layout.e2()
						for (i in first..last) {
							layout.F(i)?.let { (recyclerView.n0(it) as? ImmersiveVideoCard)?.preparePlayer() }
						}
						onItemSelectedListener?.invoke(last)
					}
				}

				RecyclerView.SCROLL_STATE_IDLE -> {
					// 停止后触发一轮可见项判断
					this.recyclerView = recyclerView
					recyclerView.post(checkPlayTask)
				}
			}
			// 加载更多：当前项接近列表尾部 3 条时触发
			if ((currentHolder?.bindingAdapterPosition ?: 0) >= items.size - 3) {
				loadMoreCallback?.onLoadMore()
			}
		}

		/**
		 * 检查可播放项：
		 * - 结合 LayoutManager 找出可见首项；
		 * - 若当前已是可见项且已播放结束，则回到开头重新播放；若换页则绑定当前 holder。
		 */
		inner class AutoPlayRunnable : Runnable {
			override fun run() {
				// 先从 layout 获取可见起始索引，若未测量完成延后再试
				val manager = recyclerView?.layoutManager as? LinearLayoutManager
				visiblePosition = manager?.Y1() ?: -1
				// A negative index re-posts this task for a later frame instead of switching
				// holders.
				if (visiblePosition < 0) {
					// 等待下一轮布局
					recyclerView?.post(this)
				} else {
					if (currentHolder != null && visiblePosition == currentHolder!!.bindingAdapterPosition) {
						// 刚好停留在当前项，播放已结束时从头重播
						val currentPos = currentHolder?.currentPlayer?.currentPosition ?: 0L
						val duration = currentHolder?.currentPlayer?.duration ?: 0L
						val isPlaying = currentHolder?.currentPlayer?.isPlaying ?: false
						// Restart only when duration is known, playback is stopped, and position
						// is within 300 ms of the end; e.g. duration 60000 and position 59800
						// differ by 200, so the item replays from 0.
						if (duration > 0 && Math.abs(currentPos - duration) < 300 && !isPlaying) {
							currentHolder?.getControllerView()?.updateProgress(0)
							//seek回到0
							currentHolder?.currentPlayer?.seekTo(0)
							currentHolder?.currentPlayer?.play()
						}
					} else {
						// 需要切换 holder
						currentHolder?.let { holder ->
							holder.getControllerView()?.binding?.progressView?.reset()
							// The previous holder is detached with a null player before the new
							// one is looked up.
							attachPlayer(holder.bindingAdapterPosition, null)
						}
						boundHolders.forEach { holder ->
							holder.setAllowAutoPlay(true)
						}
						manager?.F(visiblePosition)?.let {
							// If the holder is not an ImmersiveVideoCard, currentHolder becomes
							// null and nothing is attached.
							currentHolder = recyclerView?.n0(it) as? ImmersiveVideoCard?
							currentHolder?.also { holder ->
								if (holder.currentPlayer == null) {
									// 创建播放器
									holder.createPlayer()
								}
								attachPlayer(holder.bindingAdapterPosition, holder.currentPlayer)
							}
						}
					}
				}
			}
		}
	}

}
