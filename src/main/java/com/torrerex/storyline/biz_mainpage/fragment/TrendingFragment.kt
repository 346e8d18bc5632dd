/*
 * Runs a vertically paged short-video feed: RecommendViewModel's video-list LiveData fills an
 * ImmersivePageAdapter, and each delivery is handled as the first load, an appended page, a
 * pull-to-refresh replacement or a session insert next to the current card. Lifecycle callbacks,
 * onHostVisibilityChanged and connectivity callbacks start and stop the current holder's player
 * and page tracking, gated by shared flags such as isPaused, isHostHidden, isRefreshing and
 * isLoadingMore. A horizontal drag slides a FakeDetailView over the activity content and opens
 * PlayDetailTranslucentActivity once it snaps fully open. On the next resume, onResume applies the
 * episode, pay state and player handed back under DataUtils keys built from the current oneId. The
 * fragment also shows a one-time swipe guide overlay and a Compose widget prompt.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import app.binding.TrendingFragmentBinding
import app.analytics.PageVisibilityHost
import app.analytics.PagerHost
import connectivity.ConnectivityTracker
import app.collect.CollectAndHistoryManager
import app.config.RemoteConfigManager
import app.telranix.ImmersivePageAdapter
import app.telranix.LoadMoreListener
import feed.PlayRecordCallback
import app.res.DrawableRes2
import app.res.Strings
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import app.comment.PictureInPictureHelper
import app.autooff.SleepTimer
import id.MiuiWidgetHelper
import app.bottomnav.BottomNavCallback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.NetworkConnectivityObserver
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.EventCollect
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.base_data.main.entity.EventFollowBrand
import com.torrerex.storyline.base_data.main.entity.EventOfflineDrama
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity
import com.torrerex.storyline.biz_mainpage.pay.PayViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailTranslucentActivity
import com.torrerex.storyline.biz_mainpage.trending.view.LottieSwipeRefreshLayout
import com.torrerex.storyline.biz_mainpage.trending.viewmodel.RecommendViewModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.QueuePlayerCache
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.attach.VideoDisplayMode
import com.torrerex.storyline.widget.FakeDetailView

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope
import widget.dialog.WidgetDialog

/**
 * Also a NetworkUtils network-status listener: registered in onCreate and removed in onDestroy, it
 * feeds onConnected and onDisconnected.
 */
class TrendingFragment : Fragment(), NetworkUtils.OnNetworkStatusChangedListener, PageVisibilityHost {

    companion object {
        /**
         * Lives in the companion, so every instance shares one value: trackPageEntry sets it to
         * true and onHostVisibilityChanged(true) sets it to false.
         */
        private var sPlaybackActive = false

        fun isPlaybackActive(): Boolean = sPlaybackActive

        /**
         * The category picks the tracking name in getPageName (1 gives rec_real, 2 gives
         * rec_comic, anything else gives recommend), and only category 0 can show the swipe guide.
         * With inPager true the page hides search, offsets the refresh indicator, defers loading
         * until resume and hands horizontal gestures to the parent.
         */
        fun newInstance(category: Int, inPager: Boolean): TrendingFragment {
            val f = TrendingFragment()
            f.arguments = Bundle().apply {
                putInt("arg_category", category)
                putBoolean("arg_in_pager", inPager)
            }
            return f
        }
    }

    /**
     * Last positive width seen. getViewWidth and createDetailView fall back to it when no view has
     * been measured yet.
     */
    private var cachedWidth: Int = 0
    /**
     * True while the detail panel is partly dragged in and the current player is paused for it.
     * onPause reads it to decide whether the player is handed to the detail page.
     */
    private var isLeftSwiped: Boolean = false
    /**
     * True during the 200 ms snap animation. It blocks new swipes and keeps layout callbacks from
     * repositioning the panel mid-animation.
     */
    private var isAnimating: Boolean = false
    private var isDialogShowing: Boolean = false
    /**
     * Set by onPause and cleared by onResume. The connectivity observer ignores events while it is
     * set, and the swipe guide waits for it to clear.
     */
    private var isPaused: Boolean = false
    /**
     * Written only through setPanelShowing; onResume suppresses autoplay while it is true.
     */
    private var isPanelShowing: Boolean = false
    private var category: Int = 0
    private var isInPager: Boolean = false
    private var guideContainer: ViewGroup? = null
    private var trackJob: Job? = null
    /**
     * pauseTimeTracking adds the time since this mark to totalStayMillis and then zeroes the mark,
     * so a repeated call adds nothing.
     */
    private var resumeTimeMillis: Long = 0L
    private var totalStayMillis: Long = 0L
    private var swipeGuideJob: Job? = null
    /**
     * Keeps at most one delayed guide job pending per fragment instance.
     */
    private var isSwipeGuideScheduled: Boolean = false
    /**
     * Once true, neither showSwipeGuideIfNeeded nor dismissSwipeGuide does anything further for
     * this instance.
     */
    private var isSwipeGuideDismissed: Boolean = false
    private var swipeGuideView: LottieAnimationView? = null
    private var swipeGuideContainer: ViewGroup? = null
    /**
     * Set by the first requestData after view creation. onDestroyView clears it because the
     * observers it guards are bound to the view lifecycle.
     */
    private var isDataRequested: Boolean = false
    /**
     * While true, the layout manager refuses vertical scrolling, setPlaying is ignored and the
     * swipe guide keeps waiting.
     */
    private var isHostHidden: Boolean = false

    private lateinit var binding: TrendingFragmentBinding

    private var feedContainer: FrameLayout? = null

    /**
     * The first qualifying onResume only sets this flag. Later resumes run the full restore path.
     */
    private var hasResumedOnce: Boolean = false
    /**
     * Set by trackPageEntry so the resume or unhide that follows does not track the page a second
     * time; onPause and hiding clear it.
     */
    private var skipNextResume: Boolean = false
    /**
     * Set when onResume reloads the player from a detail-page handoff, which skips the generic
     * autoplay block in the same resume.
     */
    private var isDetailPlayed: Boolean = false
    /**
     * Blocks duplicate load-more requests until the appended page arrives or a refresh completes.
     */
    private var isLoadingMore: Boolean = false
    private var adapter: ImmersivePageAdapter? = null
    private var isWifiConnected: Boolean = false
    /**
     * Chooses in onVideoListChanged whether a delivered list is appended or replaces the whole
     * feed.
     */
    private var isRefreshing: Boolean = false
    /**
     * The panel and its mask are added to the activity's content FrameLayout, not to this
     * fragment's view, so onDestroyView has to remove them explicitly.
     */
    private var detailView: FakeDetailView? = null
    private var detailMask: View? = null

    /**
     * The adapter calls this near the end of the list, and removeOfflineDrama calls it when the
     * list empties. The flag check drops calls while a page is still in flight.
     */
    private val loadMoreListener: LoadMoreListener = object : LoadMoreListener {
        override fun onLoadMore() {
            Log.d("TrendingFragment", "loadMoreData: ")
            if (isLoadingMore) return
            isLoadingMore = true
            recommendViewModel.requestVideoList()
        }
    }

    val recommendViewModel: RecommendViewModel by viewModels()
    val payViewModel: PayViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Posted 5000 ms after a refresh starts. Every data delivery that ends a refresh removes it,
     * so it only fires when no list arrived in time.
     */
    private val refreshTimeoutTask = Runnable { showRefreshFailed() }

    /**
     * The same listener serves both the pull gesture and the programmatic refresh in
     * startRefreshing.
     */
    private val refreshListener = LottieSwipeRefreshLayout.OnRefreshListener { onRefreshTriggered() }

    /**
     * Gates the horizontal swipe. onPause clears it when the player goes to the detail page, and a
     * later full resume sets it again after 800 ms.
     */
    private var isAutoPlayEnabled: Boolean = true

    /**
     * Reacts only to logout (null user). The adapter update is posted to the view so it runs on
     * the main thread, and it is skipped if the fragment has been detached meanwhile. The listener
     * is registered in onCreate and removed in onDestroy.
     */
    private val loginStateListener: AccountManager.OnLoginStateChanged = object : AccountManager.OnLoginStateChanged {
        override fun onChanged(userInfo: UserInfo?) {
            if (userInfo == null) {
                view?.post {
                    if (!isDetached) {
                        adapter?.onLogout()
                    }
                }
            }
        }
    }

    /**
     * The adapter reports playback records through this callback. onSavePlayPosition is also
     * called directly before a player is released on disconnect or configuration change, so the
     * position is stored first.
     */
    private val playRecordCallback: PlayRecordCallback = object : PlayRecordCallback {
        override fun onDeleteCollect(oneId: String?, episodeId: String) {
            Log.d("TrendingFragment", "onDeleteCollect: , oneId = $oneId, episodeId = $episodeId")
            if (oneId != null) {
                lifecycleScope.launch {
                    CollectAndHistoryManager.removeCollect(oneId)
                }
            }
        }

        override fun onEpisodeProgress(oneId: String, episodeId: String, number: Int, position: Int) {
            CollectAndHistoryManager.savePlayHistory(oneId, number, position)
        }

        override fun onSavePlayPosition(oneId: String, number: Int, position: Int) {
            CollectAndHistoryManager.savePlayHistory(oneId, number, position)
        }
    }

    /**
     * The first call after view creation registers both observers on viewLifecycleOwner and
     * requests data only if the ViewModel holds nothing yet. A list that survived a view
     * recreation or came from a prefetch is delivered to the new observer by LiveData and builds a
     * new adapter. Every later call simply asks for another page.
     */
    fun requestData() {
        if (isDataRequested) {
            recommendViewModel.requestVideoList()
            return
        }
        isDataRequested = true
        val existing = recommendViewModel.videoListLiveData.value
        if (existing.isNullOrEmpty()) {
            recommendViewModel.requestVideoList()
        }
        recommendViewModel.videoListLiveData.observe(viewLifecycleOwner) { list ->
            onVideoListChanged(list)
        }
        recommendViewModel.sessionInsertEvent.observe(viewLifecycleOwner) { result ->
            onSessionInsert(result)
        }
    }

    /**
     * One handler serves three cases: no adapter builds the feed, an adapter without a refresh in
     * progress appends the list as a new page, and a refresh in progress replaces everything.
     */
    private fun onVideoListChanged(list: List<ShortVideoVO>) {
        Log.d(
            "TrendingFragment",
            "onCreate: , size = ${list.size}, mIsLoadMore = $isLoadingMore, mRefreshData = $isRefreshing, mAdapter = $adapter"
        )
        val currentAdapter = adapter
        if (currentAdapter == null) {
            // The adapter receives a copy, so later in-place edits of adapter.dataList do not
            // change the ViewModel's list.
            val newAdapter = ImmersivePageAdapter(list.toMutableList())
            adapter = newAdapter
            binding.pullToRefresh.setRefreshing(false)
            ThreadUtils.getMainHandler().removeCallbacks(refreshTimeoutTask)
            isRefreshing = false
            newAdapter.setCategory(category)
            adapter?.loadMoreCallback = loadMoreListener
            adapter?.setOnLastViewExposeListener { position ->
                LogUtils.d("TrendingFragment", "onLastViewExpose $position")
                recommendViewModel.onLastViewExposed(position)
            }
            adapter?.setPlayRecordCallback(playRecordCallback)
            adapter?.setFeedContainer(feedContainer)
            adapter?.payViewModel = payViewModel
            // Requires the hosting activity to implement BottomNavCallback; any other context
            // fails this cast with a ClassCastException.
            adapter?.setBottomNavCallback(requireContext() as BottomNavCallback)
            // Only when the remote sessionInsert flag is on does the adapter's trigger ask for
            // four videos after the given position. They come back through sessionInsertEvent.
            adapter?.setOnInsertTrigger { position ->
                if (RemoteConfigManager.sessionInsert) {
                    recommendViewModel.fetchAndInsertAfter(position, 4)
                }
            }
            adapter?.setOnFirstFrameListener { showSwipeGuideIfNeeded() }
            // The message is always passed back to the adapter. Only on success is the item marked
            // disliked in the ViewModel and removed from the feed.
            adapter?.setOnFeedbackListener { oneId, feedbackList, position, onResult ->
                recommendViewModel.batchFeedback(oneId, feedbackList) { success, message ->
                    onResult(message)
                    if (success) {
                        recommendViewModel.markDisliked(oneId, position)
                        adapter?.removeItem(position)
                    }
                }
            }
            // In pager mode this tells the parent when the feed is being dragged so the two
            // scrolls do not fight.
            adapter?.setOnDraggingChanged { dragging ->
                if (isInPager) {
                    (parentFragment as? PagerHost)?.onChildDraggingChanged(dragging)
                }
            }
            adapter?.setOnPlayPauseClicked { tryTriggerWidgetGuide() }
            // Checking isHostHidden here stops the user from paging the feed while the host is
            // hidden.
            binding.videoRecyclerView.setLayoutManager(object : LinearLayoutManager(requireContext()) {
                override fun canScrollVertically(): Boolean = !isHostHidden && super.canScrollVertically()
            })
            binding.videoRecyclerView.setAdapter(adapter)
            // Any scroll that leaves the idle state dismisses the swipe guide, and that dismissal
            // is persisted.
            binding.videoRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) dismissSwipeGuide()
                }
            })
            TrackPlay.updateSource("active_trigger")
        } else if (!isRefreshing) {
            val dataList = currentAdapter.dataList
            dataList.addAll(list.toMutableList())
            binding.videoRecyclerView.post {
                runCatching {
                    adapter?.notifyItemRangeInserted(dataList.size - list.size, list.size)
                }
            }
            isLoadingMore = false
        } else {
            binding.pullToRefresh.setRefreshing(false)
            ThreadUtils.getMainHandler().removeCallbacks(refreshTimeoutTask)
            adapter?.setCurrentPosition(0, null)
            adapter?.currentHolder?.stopPlayback()
            adapter?.setLastHolder(null)
            adapter?.dataList?.clear()
            adapter?.dataList?.addAll(list)
            adapter?.notifyDataSetChanged()
            binding.videoRecyclerView.post {
                binding.videoRecyclerView.scrollToPosition(0)
                adapter?.resetPlayback()
            }
            isRefreshing = false
            isLoadingMore = false
        }
    }

    /**
     * Handles a one-shot event and clears it in the ViewModel so it is processed only once. The
     * anchor is moved to the card actually on screen, and new videos go right after it. Duplicates
     * listed in removedOneIds are first dropped from the cards after the anchor.
     */
    private fun onSessionInsert(result: RecommendViewModel.SessionInsertResult?) {
        if (result == null) return
        recommendViewModel.clearSessionInsert()
        var anchor = result.insertIndex
        val videos = result.videos
        val removedOneIds = result.removedOneIds
        val dataList = adapter?.dataList ?: return
        adapter?.currentHolder?.let { anchor = it.bindingAdapterPosition }
        val removedPositions = ArrayList<Int>()
        // Insertion and the duplicate scan start one past the anchor, so the playing card itself
        // is never removed or displaced.
        anchor++
        for (i in anchor until dataList.size) {
            if (removedOneIds.contains(dataList[i].oneId)) {
                removedPositions.add(i)
            }
        }
        // Removing from the highest index down keeps the lower recorded indices valid. Example:
        // anchor 3 becomes 4, size 10, duplicates at 5 and 7; remove 7, then 5, leaving size 8,
        // and the videos go in at 4.
        for (position in removedPositions.asReversed()) {
            dataList.removeAt(position)
        }
        // Clamped so an anchor past the shrunken list still inserts at its end.
        val insertAt = anchor.coerceAtMost(dataList.size)
        dataList.addAll(insertAt, videos)
        binding.videoRecyclerView.post {
            runCatching {
                // Notifications replay the same reversed removals and then the insert, so each
                // position matches the adapter's state at that step.
                for (position in removedPositions.asReversed()) {
                    adapter?.notifyItemRemoved(position)
                }
                adapter?.notifyItemRangeInserted(insertAt, videos.size)
            }
        }
    }

    /**
     * Applies a completed payment only if the card on screen still shows the same oneId. It then
     * hides pay tips, sets payStatus to 3 (the value onResume uses for a paid handoff) and
     * refreshes the holder.
     */
    private fun onPayOneIdChanged(oneId: String?) {
        if (oneId.isNullOrEmpty()) return
        val k = adapter?.currentHolder?.bindingAdapterPosition ?: return
        val vl = adapter?.dataList ?: return
        if (k >= 0 && k < vl.size && vl[k].oneId == oneId) {
            vl[k].showPayTips = false
            vl[k].payStatus = 3
            adapter?.currentHolder?.refreshPayState()
        }
    }

    /**
     * Opens search with the main ViewModel's current search text and cancels any running
     * SleepTimer.
     */
    private fun onSearchClicked(view: View) {
        lifecycleScope.launch { trackSearchClick() }
        SearchRecommendActivity.start(requireContext(), mainViewModel.searchTextState.value as String?)
        SleepTimer.cancelTimer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments come from newInstance; without arguments the page acts as standalone category
        // 0.
        category = arguments?.getInt("arg_category", 0) ?: 0
        isInPager = arguments?.getBoolean("arg_in_pager", false) ?: false

        recommendViewModel.bindCategory(category)

        if (isInPager) {
            binding.ivSearch.visibility = View.GONE
            // 124 dp converted to pixels for the refresh indicator below the parent's header; at
            // density 2.75 this gives 341 px.
            val topPadding = (124 * resources.displayMetrics.density).roundToInt()
            binding.pullToRefresh.setIndicatorOffset(false, topPadding)
        }

        setupSwipeGestures()
        // A fragment created hidden does not keep the screen on; onHostVisibilityChanged switches
        // it later.
        if (!isHidden) setKeepScreenOn(true)

        // A standalone page tracks entry and loads at once. A pager page only prefetches after 1.5
        // s and registers observers on its first resume, which keeps off-screen pages from
        // tracking.
        if (NetworkUtils.isConnected()) {
            if (!isInPager) {
                trackPageEntry()
                requestData()
            } else {
                schedulePrefetchFeed()
            }
        } else {
            showErrorView()
        }

        binding.pullToRefresh.setOnRefreshListener(refreshListener)
        // Places the search icon 8 dp below the status bar.
        binding.ivSearch.layoutParams = (binding.ivSearch.layoutParams as ViewGroup.MarginLayoutParams).apply {
            val margin = (binding.ivSearch.resources.displayMetrics.density * 8f).toInt()
            topMargin = BarUtils.getStatusBarHeight() + margin
        }
        binding.ivSearch.setOnClickListener { onSearchClicked(it) }
        // Keyed by getTrackTag, so every pager page holds its own registration, and onDestroy
        // clears it with the same key. Events are ignored unless this page is on main tab 1, not
        // paused and not hidden, and, in pager mode, resumed.
        NetworkConnectivityReceiver.observer(getTrackTag(), object : NetworkConnectivityObserver {
            override fun onConnectivityChange(context: Context?, intent: Intent?) {
                if (isInPager && !isResumed) return
                if (mainViewModel.currentMainTab != 1 || isPaused || isHostHidden) return
                val isNetworkConnected = NetworkUtils.isConnected()
                if (isNetworkConnected) {
                    binding.errorLayout.visibility = View.GONE
                    if (adapter == null) {
                        requestData()
                        return
                    }
                    // An already playing player is left alone after reconnecting; otherwise the
                    // current card's player is reloaded.
                    if (adapter?.currentHolder?.getPlayer()?.isPlaying == true) return
                    adapter?.currentHolder?.reloadPlayer()
                } else {
                    // Stores the position before releasing the player, but only when it is above 0
                    // and the item has a non-empty oneId.
                    adapter?.currentHolder?.let { holder ->
                        val position = holder.getPlayer()?.currentPosition ?: 0L
                        val episodeId = holder.shortVideoVO?.oneId ?: ""
                        val number = holder.shortVideoVO?.recommendEpisodeNumber ?: 1
                        if (position > 0L && episodeId.isNotEmpty()) {
                            playRecordCallback.onSavePlayPosition(episodeId, number, position.toInt())
                        }
                        holder.releasePlayer()
                    }
                    binding.errorLayout.visibility = View.VISIBLE
                    // The retry handler is bound again on every disconnect. It does nothing until
                    // the network is back, then either loads the feed or reloads the player.
                    binding.errorView.binding.btnRetry.setOnClickListener {
                        if (NetworkUtils.isConnected()) {
                            binding.errorLayout.visibility = View.GONE
                            if (adapter == null) {
                                requestData()
                                return@setOnClickListener
                            }
                            adapter?.currentHolder?.reloadPlayer()
                        }
                    }
                }
            }
        })
        // The message names the page: a lambda that captures nothing is one shared observer, which
        // the activity's LiveData refuses for the second page of the pager.
        mainViewModel.appReturningEvent.observe(viewLifecycleOwner) { b: Boolean? ->
            Log.d("TrendingFragment", "callback $b, category = $category")
        }
        // Forwards each paid oneId to onPayOneIdChanged, which only touches the card on screen.
        payViewModel.payOneId.observe(viewLifecycleOwner) { oneId: String? ->
            onPayOneIdChanged(oneId)
        }
    }

    /**
     * Only standalone pages react here. Pager pages depend on onHostVisibilityChanged being called
     * directly.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isInPager) onHostVisibilityChanged(hidden)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TrendingFragmentBinding.inflate(inflater, parent, false)
        return binding.root
    }

    /**
     * endReached is reset on every resume, but all other work happens only when main tab 1 is
     * current. The first qualifying resume after creation only sets hasResumedOnce; later ones
     * restore state from the detail page, resume playback and resync speed, collection, PiP and
     * the sleep timer.
     */
    override fun onResume() {
        super.onResume()
        var skipAutoPlay = false
        isPaused = false
        adapter?.endReached = false
        if (mainViewModel.currentMainTab != 1) return
        // Skips tracking when trackPageEntry has already run since the last pause.
        if (skipNextResume) skipNextResume = false else trackPageEntry()
        updateDetailOverlay()
        // A pager page loads its feed on its first resume instead of in onViewCreated.
        if (isInPager && adapter == null) {
            if (NetworkUtils.isConnected()) {
                binding.errorLayout.visibility = View.GONE
                requestData()
            } else showErrorView()
        }
        if (!hasResumedOnce) {
            hasResumedOnce = true
        } else {
            adapter?.currentHolder?.onPageResume()
            // The current oneId keys every handoff entry the detail page may leave:
            // play_detail_entity, play_detail_payed, play_detail_unlock and play_detail_player
            // (which also carries playOrder). Entries that are used are removed so the next resume
            // does not apply them again.
            val oneId = adapter?.currentHolder?.shortVideoVO?.oneId ?: ""

            isDetailPlayed = false
            val shortVideoEpisodeVOEntity =
                DataUtils.getInstance().getData("play_detail_entity$oneId") as? ShortVideoEpisodeVOEntity
            if (shortVideoEpisodeVOEntity != null) {
                DataUtils.getInstance().removeData("play_detail_entity$oneId")
                val k = adapter?.currentHolder?.bindingAdapterPosition
                val vl = adapter?.dataList
                // The handoff is applied only while the card on screen still shows the same drama
                // as the returned entity.
                if (k != null && vl != null && k >= 0 && k < vl.size &&
                    vl[k].oneId == shortVideoEpisodeVOEntity.oneId
                ) {
                    val hasPaid = DataUtils.getInstance()
                        .getData("play_detail_payed${vl[k].oneId}") as? Boolean ?: false
                    val freeUnlock = DataUtils.getInstance()
                        .getData("play_detail_unlock${vl[k].oneId}") as? Boolean ?: false
                    vl[k].run {
                        recommendEpisodeNumber = shortVideoEpisodeVOEntity.playOrder
                        recommendEpisodeTitle = shortVideoEpisodeVOEntity.title
                        videoClarityList = shortVideoEpisodeVOEntity.videoClarityList
                        recommendEpisodeId = shortVideoEpisodeVOEntity.episodeOneId
                        recommendEpisodePlayLength = shortVideoEpisodeVOEntity.playLength
                        recommendEpisodeShareH5Url = shortVideoEpisodeVOEntity.h5ShareUrl
                        recommendEpisodeShareText = shortVideoEpisodeVOEntity.h5ShareText
                        commentCount = shortVideoEpisodeVOEntity.commentCount
                        showPayTips = shortVideoEpisodeVOEntity.showPayTip
                        aigc = shortVideoEpisodeVOEntity.aigc
                        // A paid flag wins over a free unlock; with neither flag, payStatus keeps
                        // its current value.
                        if (hasPaid) {
                            payStatus = 3
                        } else if (freeUnlock) {
                            payStatus = 6
                        }
                        hotComment = shortVideoEpisodeVOEntity.hotComment
                    }
                    updateComment(
                        EventComment(
                            shortVideoEpisodeVOEntity.oneId ?: "",
                            shortVideoEpisodeVOEntity.episodeOneId,
                            shortVideoEpisodeVOEntity.commentCount
                        )
                    )
                    adapter?.currentHolder?.getControllerView()?.binding?.descriptionView
                        ?.setDescriptionText("第${shortVideoEpisodeVOEntity.playOrder}集 | ${vl[k].description}")
                    // The stored play record feeds the progress hint shown on the card.
                    val play = runBlocking { fetchByOneId(oneId) }
                    if (play != null) {
                        val hint = "已追至第 ${play.number}/${vl[k].episodeCount} 集"
                        vl[k].episodeContentHint = hint
                        adapter?.currentHolder?.getControllerView()?.binding?.allVideoText?.text = hint
                        // The cold-start tag is dropped once the followed episode differs from the
                        // episode that was inserted.
                        if (vl[k].isColdStartInsert) {
                            val inserted = vl[k].coldStartInsertEpisode
                            if (null != inserted && play.number != inserted) {
                                vl[k].isColdStartInsert = false
                                adapter?.currentHolder?.getControllerView()?.hideColdStartTag()
                            }
                        }
                    }
                    adapter?.currentHolder?.getControllerView()?.refreshEpisodeInfo()
                    // Pay tips take priority over the rank badge. Rank codes 1 to 5 pick their own
                    // icon, and any other code uses the hot icon.
                    if (vl[k].showPayTips) {
                        adapter?.currentHolder?.getControllerView()?.binding?.payBinding?.root?.visibility =
                            View.VISIBLE
                        adapter?.currentHolder?.getControllerView()?.binding?.rankLayout?.visibility =
                            View.GONE
                    } else if (vl[k].shortPlayRankInfo != null) {
                        adapter?.currentHolder?.getControllerView()?.binding?.payBinding?.root?.visibility =
                            View.GONE
                        adapter?.currentHolder?.getControllerView()?.binding?.rankLayout?.visibility =
                            View.VISIBLE
                        adapter?.currentHolder?.getControllerView()?.binding?.rankImage?.setImageResource(
                            when (vl[k].shortPlayRankInfo?.rankTypeCode) {
                                1 -> {
                                    DrawableRes2.ic_ranking_logo_hot
                                }

                                2 -> {
                                    DrawableRes2.ic_ranking_logo_soaring
                                }

                                3 -> {
                                    DrawableRes2.ic_ranking_logo_new
                                }

                                4 -> {
                                    DrawableRes2.ic_ranking_logo_great
                                }

                                5 -> {
                                    DrawableRes2.ic_ranking_logo_excellent
                                }

                                else -> {
                                    DrawableRes2.ic_ranking_logo_hot
                                }
                            }
                        )
                        adapter?.currentHolder?.getControllerView()?.binding?.rankText?.text =
                            "${vl[k].shortPlayRankInfo?.rankType} No.${vl[k].shortPlayRankInfo?.currentRank}"
                    } else {
                        adapter?.currentHolder?.getControllerView()?.binding?.rankLayout?.visibility =
                            View.GONE
                        adapter?.currentHolder?.getControllerView()?.binding?.payBinding?.root?.visibility =
                            View.GONE
                    }
                    adapter?.currentHolder?.bindVideo(vl[k])
                    TrackPlay.updateSource("active_trigger")
                    TrackPlay.reStartPlay(true)
                    adapter?.setCurrentPlayer(null)
                    // A player kept by the detail page is reused when present. Its key is removed
                    // either way, and setReusePlayer records which case applies before reloading.
                    val player = DataUtils.getInstance()
                        .getData("play_detail_player${oneId}${shortVideoEpisodeVOEntity.playOrder}") as? Player
                    DataUtils.getInstance()
                        .removeData("play_detail_player${oneId}${shortVideoEpisodeVOEntity.playOrder}")
                    adapter?.currentHolder?.setReusePlayer(null != player)
                    adapter?.currentHolder?.reloadPlayer(player = player)
                    isDetailPlayed = true

                    // Every bound card is refreshed after its container's next layout pass so it
                    // reflects the changed data.
                    adapter?.boundHolders?.forEach { card ->
                        card.videoContainer.post { card.refreshView() }
                    }

                    val nowIdx = adapter?.currentHolder?.bindingAdapterPosition ?: -1
                    // An item that allows inserts asks for two more videos after the current
                    // position. The insert trigger in onVideoListChanged asks for four.
                    if (nowIdx >= 0 && nowIdx < vl.size && vl[nowIdx].allowInsert == true) {
                        recommendViewModel.fetchAndInsertAfter(nowIdx, 2)
                    }
                    // Reloads the player of the card just below the current one with false, the
                    // same flag value onResume passes when autoplay is suppressed.
                    adapter?.boundHolders
                        ?.firstOrNull { it.bindingAdapterPosition == (adapter?.currentHolder?.bindingAdapterPosition ?: 0) + 1 }
                        ?.reloadPlayer(false)
                }
            }

            // Generic resume path when no detail handoff ran. Autoplay is suppressed while the
            // loading sheet, PiP mode, a dialog or a panel is showing, and a player that is
            // already playing is not reloaded.
            if (!isDetailPlayed && !isHostHidden) {
                if (adapter?.loadingView?.isSheetShowing() == true) {
                    skipAutoPlay = true
                } else {
                    val currentActivity = activity
                    if (currentActivity != null && PictureInPictureHelper.forActivity(currentActivity).isInPipMode() ||
                        isDialogShowing || isPanelShowing
                    ) {
                        skipAutoPlay = true
                    }
                }
                TrackPlay.updateSource("active_trigger")
                TrackPlay.reStartPlay(!skipAutoPlay)
                adapter?.setCurrentPlayer(null)
                if (adapter?.currentHolder?.getPlayer()?.isPlaying != true) {
                    adapter?.currentHolder?.reloadPlayer(!skipAutoPlay)
                }
            }

            // Reapplies the saved speed only when it differs by more than 0.1: current 1.0 and
            // saved 1.5 switch to 1.5, while 1.0 and 1.05 stay unchanged.
            val currentSpeed = adapter?.currentHolder?.getPlayer()?.playSpeed ?: 1f
            val savedSpeed = DataUtils.getInstance().getData("play_speed") as? Float ?: 1f
            if (Math.abs(currentSpeed - savedSpeed) > 0.1f) {
                adapter?.currentHolder?.getPlayer()?.playSpeed = savedSpeed
            }
            syncCollectState()

            activity?.let { a ->
                if (PictureInPictureHelper.forActivity(a).canEnterPip()) {
                    activity?.let { PictureInPictureHelper.forActivity(it).resumePip() }
                }
            }
            // Points the running timer's callback at this fragment's current holder so playback
            // pauses when time is up.
            if (SleepTimer.isTiming()) {
                SleepTimer.setOnTimeUpCallback {
                    adapter?.currentHolder?.pausePlayback()
                }
            }

            // Re-enables the horizontal swipe 800 ms after a full resume, since onPause may have
            // disabled it for the player handoff.
            lifecycleScope.launch {
                delay(800L)
                isAutoPlayEnabled = true
            }
        }

        computeStickyOffset()
    }

    /**
     * A pending currentTabSkipOnce consumes this call. Otherwise it marks playback active,
     * suppresses tracking on the next resume and launches page tracking under getPageName.
     */
    private fun trackPageEntry() {
        if (mainViewModel.currentTabSkipOnce) {
            mainViewModel.currentTabSkipOnce = false
            return
        }
        sPlaybackActive = true
        skipNextResume = true
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage(getPageName())
        }
    }

    /**
     * Adds the time since resumeTimeMillis to totalStayMillis, e.g. a mark of 10000 and a clock of
     * 14500 add 4500 ms. It also cancels any tracking job, and calling it twice adds nothing more.
     */
    fun pauseTimeTracking() {
        if (resumeTimeMillis > 0L) {
            totalStayMillis += System.currentTimeMillis() - resumeTimeMillis
            resumeTimeMillis = 0L
        }
        trackJob?.cancel()
        trackJob = null
    }

    override fun onPause() {
        super.onPause()
        pauseTimeTracking()
        skipNextResume = false
        isPaused = true
        // Everything past the tab check runs only when main tab 1 is current.
        adapter?.endReached = true
        if (mainViewModel.currentMainTab != 1) return
        val currentPos: Long = adapter?.currentHolder?.getPlayer()?.currentPosition ?: 0L
        val duration: Long = adapter?.currentHolder?.getPlayer()?.duration ?: 0L
        // A position within 100 ms of the duration counts as finished, e.g. 59950 of 60000 reports
        // completion with the autoplay reason.
        val isPlayCompleted = Math.abs(currentPos - duration) < 100L
        adapter?.let {
            it.stopPlayTracking(
                it.currentHolder?.getPlayer(),
                isPlayCompleted,
                if (isPlayCompleted) "autoplay" else "active_trigger"
            )
        }

        // When openPlayDetail has stored play_recommend_entity for this oneId and the player is
        // playing or a left swipe is in progress, the player leaves QueuePlayerCache and is stored
        // under play_recommend_player with oneId and episode number for the detail page, and
        // swiping stays off until resume. In every other case it is paused and released.
        val oneId = getFeedAdapter()?.currentHolder?.shortVideoVO?.oneId ?: ""
        val recommendData = DataUtils.getInstance().getData("play_recommend_entity$oneId")
        val currentPlayer = getFeedAdapter()?.currentHolder?.getPlayer()
        if (recommendData != null && (currentPlayer != null && currentPlayer.isPlaying || isLeftSwiped)) {
            LogUtils.d("QuickPlay 启播带播放器")
            val playKey = getFeedAdapter()?.currentHolder?.getPlayKey()
            val episodeNumber = getFeedAdapter()?.currentHolder?.shortVideoVO?.recommendEpisodeNumber
            QueuePlayerCache.onlyRemovePlayer(playKey ?: "")
            DataUtils.getInstance().addData("play_recommend_player$oneId$episodeNumber", currentPlayer)
            isAutoPlayEnabled = false
        } else {
            LogUtils.d("QuickPlay None")
            adapter?.currentHolder?.getPlayer()?.pause()
            adapter?.currentHolder?.releasePlayer()
        }

        adapter?.currentHolder?.shortVideoVO?.let { ve ->
            lifecycleScope.launch {
                trackPlaybackExit(ve)
            }
        }
        // PiP is paused only when the helper reports that it can enter PiP.
        activity?.let { a ->
            if (PictureInPictureHelper.forActivity(a).canEnterPip()) PictureInPictureHelper.forActivity(a).pausePip()
        }
    }

    /**
     * Removes the overlays added to the activity content, cancels the guide and clears
     * isDataRequested and the adapter. The next view then registers fresh observers and builds a
     * new adapter from whatever list LiveData redelivers.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pauseTimeTracking()
        setKeepScreenOn(false)
        adapter?.loadingView?.dismissSheetQuietly()
        activity?.let { a ->
            PictureInPictureHelper.forActivity(a).release()
        }
        val rootContainer = (activity?.window?.decorView as? FrameLayout)?.findViewById<FrameLayout>(android.R.id.content)
        detailMask?.let { rootContainer?.removeView(it) }
        detailMask = null
        detailView?.let { rootContainer?.removeView(it) }
        detailView = null
        guideContainer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        guideContainer = null
        swipeGuideJob?.cancel()
        swipeGuideView?.cancelAnimation()
        swipeGuideContainer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        swipeGuideView = null
        swipeGuideContainer = null
        isDataRequested = false
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registrations made in onCreate are undone here, and each has a matching registration
        // there.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        AccountManager.unRegisterLoginStateChanged(loginStateListener)
        NetworkConnectivityReceiver.observer(getTrackTag(), null)
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    /**
     * Registers for EventBus events and login changes, then records the current Wi-Fi state so
     * onConnected can detect a switch onto Wi-Fi.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        AccountManager.registerLoginStateChanged(loginStateListener)
        ConnectivityTracker.track(context)
        isWifiConnected = NetworkUtils.isWifiConnected()
        NetworkUtils.registerNetworkStatusChangedListener(this)
    }

    override fun refreshFeed() {
        // Does nothing before onCreateView has inflated the binding. The start is posted so it
        // runs after pending layout work.
        if (isDetached) return
        if (!::binding.isInitialized) return
        binding.videoRecyclerView.post { startRefreshing() }
    }

    // region Refresh

    private fun startRefreshing() {
        binding.pullToRefresh.setRefreshing(true)
        refreshListener.onRefresh()
    }

    /**
     * Setting isRefreshing makes the next list delivery replace the feed instead of appending to
     * it.
     */
    private fun onRefreshTriggered() {
        // Fall back to the failure toast if no data arrives in time
        ThreadUtils.runOnUiThreadDelayed(refreshTimeoutTask, 5000L)
        Log.d("TrendingFragment", "RefreshData: ")
        isRefreshing = true
        recommendViewModel.refresh()
    }

    /**
     * Acts only if the indicator is still spinning, so a timeout after the data has arrived shows
     * no toast.
     */
    private fun showRefreshFailed() {
        if (binding.pullToRefresh.isRefreshing()) {
            binding.pullToRefresh.setRefreshing(false)
            CustomToastUtil.showTop(Utils.getApp(), Strings.refresh_failed, 0)
        }
    }

    // endregion

    // region Swipe guide

    fun showSwipeGuideIfNeeded() {
        // Runs on every first-frame callback but schedules at most once: the remote flag must be
        // on, the category must be 0, the persisted flag must be unset and no job may be pending
        // or dismissed.
        if (RemoteConfigManager.isNewUserRecommendPageBubbleGuideEnabled && category == 0 &&
            !SettingUtils.getBoolean("has_shown_recommend_swipe_guide", false) &&
            !isSwipeGuideScheduled && !isSwipeGuideDismissed
        ) {
            isSwipeGuideScheduled = true
            // Waits for the remote delay, or 3000 ms when that is not positive, then polls every
            // 100 ms until the page is visible again. The job runs in the view's lifecycle scope,
            // so destroying the view cancels it.
            swipeGuideJob = viewLifecycleOwner.lifecycleScope.launch {
                delay(RemoteConfigManager.newUserBubbleGuideDelay.takeIf { it > 0L } ?: 3000L)
                // Wait until the page is in the foreground again
                while (isAdded && (isPaused || isHostHidden)) {
                    delay(100L)
                }
                if (isAdded && !isPaused && !isHostHidden) {
                    // Checked again because the guide may have been dismissed or shown elsewhere
                    // during the wait.
                    if (!SettingUtils.getBoolean("has_shown_recommend_swipe_guide", false) && !isSwipeGuideDismissed) {
                        showSwipeGuide()
                        SettingUtils.put("has_shown_recommend_swipe_guide", true)
                    }
                }
            }
        }
    }

    /**
     * Covers binding.root with a clickable, focusable overlay so touches do not reach the feed
     * underneath. The Lottie animation has a repeat count of 1, so it plays twice before its end
     * listener removes the overlay.
     */
    fun showSwipeGuide() {
        val context = context ?: return
        val root: ViewGroup = binding.root
        val container = FrameLayout(context)
        container.setBackgroundColor(1291845632)
        container.isClickable = true
        container.isFocusable = true
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        val animationView = LottieAnimationView(context)
        animationView.setAnimation("up_swip_anim.json")
        animationView.setRepeatCount(1)
        content.addView(
            animationView,
            LinearLayout.LayoutParams(ConvertUtils.dp2px(200f), ConvertUtils.dp2px(200f))
        )
        val tip = TextView(context)
        tip.text = "上滑看下一部短剧"
        tip.setTextColor(Color.WHITE)
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        tip.includeFontPadding = false
        content.addView(tip, LinearLayout.LayoutParams(-2, -2))
        container.addView(content, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
        var downY = 0f
        // Every touch is consumed. On release, an upward swipe of at least 24 dp or a tap moving
        // under 8 dp dismisses the guide: at density 3, down at 800 and up at 720 is 80 px, at
        // least 72, so it dismisses.
        container.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> downY = event.y
                MotionEvent.ACTION_UP -> {
                    if (downY - event.y >= ConvertUtils.dp2px(24f) ||
                        Math.abs(event.y - downY) < ConvertUtils.dp2px(8f)
                    ) {
                        dismissSwipeGuide()
                    }
                }
            }
            true
        }
        root.addView(container, -1, -1)
        lifecycleScope.launch { trackGuideExpose() }
        swipeGuideContainer = container
        swipeGuideView = animationView
        animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Removes the overlay only if it is still the current one, so a dismissal that
                // already cleared it is not repeated.
                if (swipeGuideContainer === container) {
                    (container.parent as? ViewGroup)?.removeView(container)
                    swipeGuideView = null
                    swipeGuideContainer = null
                }
            }
        })
        animationView.playAnimation()
    }

    /**
     * The first call persists the shown flag and cancels a pending job even before the overlay
     * exists; later calls return immediately.
     */
    fun dismissSwipeGuide() {
        if (isSwipeGuideDismissed) return
        isSwipeGuideDismissed = true
        swipeGuideJob?.cancel()
        swipeGuideJob = null
        SettingUtils.put("has_shown_recommend_swipe_guide", true)
        val container = swipeGuideContainer ?: return
        swipeGuideView?.cancelAnimation()
        (container.parent as? ViewGroup)?.removeView(container)
        swipeGuideView = null
        swipeGuideContainer = null
    }

    // endregion

    fun schedulePrefetchFeed() {
        // After 1.5 s, requests the first page only if requestData has not run yet. The result
        // waits in the ViewModel's LiveData, so a later requestData finds a non-empty list and
        // only observes it.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1500L)
            if (!isDataRequested && NetworkUtils.isConnected()) {
                Log.d("TrendingFragment", "schedulePrefetchFeed: prefetch category = $category")
                recommendViewModel.requestVideoList()
            }
        }
    }

    /**
     * The retry button does nothing while offline; once online it hides the error and calls
     * requestData.
     */
    fun showErrorView() {
        binding.errorLayout.visibility = View.VISIBLE
        binding.errorView.binding.btnRetry.setOnClickListener {
            if (NetworkUtils.isConnected()) {
                binding.errorLayout.visibility = View.GONE
                requestData()
            }
        }
    }

    override fun setFeedContainer(container: FrameLayout) {
        feedContainer = container
    }

    fun showWidgetDialog() {
        val activity = activity ?: return
        lifecycleScope.launch {
            showWidgetDialogInTrending(activity)
        }
    }

    /**
     * Ignored while the fragment is detached or its host is hidden; pausing goes through the
     * holder rather than the bare player.
     */
    override fun setPlaying(play: Boolean) {
        if (isDetached || isHostHidden) return
        if (play) {
            adapter?.currentHolder?.getPlayer()?.play()
        } else {
            adapter?.currentHolder?.pausePlayback()
        }
    }

    // region Detail view

    fun captureVideoFrame(context: Context) {
        // Clears the panel's video area, then copies the TextureView into an RGB_565 bitmap of the
        // same size. A failed copy gives null and leaves the area empty.
        val videoRoot = detailView?.videoRoot ?: return
        videoRoot.removeAllViews()
        val holder = adapter?.currentHolder ?: return
        val textureView = holder.getVideoView() as? TextureView ?: return
        val bitmap = runCatching {
            textureView.getBitmap(
                Bitmap.createBitmap(
                    resources.displayMetrics,
                    textureView.width,
                    textureView.height,
                    Bitmap.Config.RGB_565
                )
            )
        }.getOrNull()
        if (bitmap != null) {
            // Posted so videoRoot has its measured size; DefaultAttachMode then fits the video
            // dimensions into it using the saved display mode. The still is added centred, and
            // only if both computed sizes are positive.
            videoRoot.post {
                val size = IntArray(2)
                DefaultAttachMode(
                    VideoDisplayMode.fromKey(
                        SettingUtils.getString("video_display_mode", RemoteConfigManager.videoSizeType)
                    )
                ).getSize(
                    size,
                    videoRoot.width,
                    videoRoot.height,
                    holder.videoSize.first,
                    holder.videoSize.second
                )
                if (size[0] > 0 && size[1] > 0) {
                    val imageView = ImageView(context)
                    imageView.setImageBitmap(bitmap)
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    videoRoot.addView(imageView, FrameLayout.LayoutParams(size[0], size[1]).apply {
                        gravity = Gravity.CENTER
                    })
                }
            }
        }
    }

    /**
     * Builds a single-episode VideoDetailResult from the current card and stores it under
     * play_recommend_entity plus oneId. onPause reads that entry to decide whether the player goes
     * to the detail page.
     */
    fun openPlayDetail(context: Context) {
        val vo = adapter?.currentHolder?.shortVideoVO ?: return
        val episodeList = listOf(
            ShortVideoEpisodeVOEntity(
                vo.recommendEpisodeId ?: "",
                vo.id?.toInt() ?: 0,
                vo.title ?: "",
                vo.recommendEpisodeNumber ?: 1,
                vo.videoClarityList ?: emptyList(),
                vo.video264ClarityList ?: emptyList(),
                vo.width,
                vo.height,
                vo.description,
                vo.recommendEpisodePlayLength ?: 0,
                vo.collectionCount ?: 0,
                vo.commentCount ?: 0,
                vo.shareCount ?: 0,
                vo.supportCount ?: 0,
                vo.recommendEpisodeShareH5Url ?: "",
                vo.recommendEpisodeShareText,
                vo.shortPlayTag,
                vo.licenseRecord,
                vo.collect,
                vo.playText,
                vo.oneId,
                vo.vertPoster,
                vo.episodeCount,
                vo.playLength ?: 0,
                vo.cpName,
                vo.publishDate,
                vo.createTime,
                vo.manualRating,
                vo.vertPosterBgColor,
                payStatus = 0,
                showPayTip = vo.showPayTips,
                shortPlayType = vo.shortPlayType,
                aigc = vo.aigc,
                cpId = vo.cpId,
                cpLogo = vo.cpLogo,
                followed = vo.followed
            )
        )
        val result = VideoDetailResult(
            episodeList,
            vo.collect ?: false,
            vo.playText ?: "",
            vo.recommendEpisodeId,
            vo.oneId ?: "",
            vo.title ?: "",
            vo.shortPlayTag,
            vo.actors,
            vo.description,
            vo.vertPoster ?: "",
            vo.episodeCount ?: 0,
            vo.vertPosterBgColor,
            vo.actorItems,
            vo.traceKv,
            vo.recRecallKey,
            vo.payStatus ?: 0,
            false,
            vo.aigc,
            vo.cpId,
            vo.cpLogo,
            vo.followed,
            seriesDramaId = vo.seriesDramaId
        )
        DataUtils.getInstance().addData("play_recommend_entity${vo.oneId}", result)
        val history = runBlocking { fetchVideoDetail(vo) }
        // With the debug setting on, the trace values are also stored, with traceKv defaulting to
        // "{}".
        if (SettingUtils.getBoolean("debug_params", false)) {
            DataUtils.getInstance().addData("debuginfo-traceKv-${vo.oneId}", vo.traceKv ?: "{}")
            DataUtils.getInstance().addData("debuginfo-recRecallKey-${vo.oneId}", vo.recRecallKey)
        }
        // The activity receives a 1-based position, so card 0 is sent as 1. The episode comes from
        // the stored history, then recommendEpisodeNumber, then 1.
        val position = (adapter?.currentHolder?.bindingAdapterPosition ?: 0) + 1
        val episode = history?.number ?: (vo.recommendEpisodeNumber ?: 1)
        PlayDetailTranslucentActivity.launchWithOptions(
            context,
            vo.oneId,
            position,
            episode,
            traceId = vo.traceId,
            traceKv = vo.traceKv ?: "",
            offlineDramaSource = "offline_drama_recommend"
        )
    }

    fun computeStickyOffset() {}

    /**
     * Posted so the panel is laid out before its width is read.
     */
    fun updateDetailOverlay() {
        val view = detailView ?: return
        view.post { updateDetailPosition(view) }
    }

    /**
     * The identity check drops a stale post after the panel was replaced or cleared. Unless a drag
     * or animation holds it, the panel is parked off-screen at full width and the mask is hidden.
     */
    private fun updateDetailPosition(view: FakeDetailView) {
        if (detailView !== view) return
        val w = getViewWidth(view)
        if (!isLeftSwiped && !isAnimating) {
            view.translationX = w.toFloat()
            detailMask?.alpha = 0f
        }
    }

    /**
     * Tries the view, its parent, this fragment's root, cachedWidth and finally the screen width,
     * and caches the result. Example: view 0 and parent 1080 give 1080.
     */
    fun getViewWidth(view: View): Int {
        val width = view.width.takeIf { it > 0 }
            ?: (view.parent as? View)?.width?.takeIf { it > 0 }
            ?: binding.root.width.takeIf { it > 0 }
            ?: cachedWidth.takeIf { it > 0 }
            ?: resources.displayMetrics.widthPixels
        cachedWidth = width
        return width
    }

    /**
     * Returns the existing panel if there is one. Otherwise it adds a black mask and then the
     * panel, both MATCH_PARENT, to the dialog activity's content, so the panel sits above the
     * mask. It returns null when that content FrameLayout is not found.
     */
    fun createDetailView(dialogActivity: Activity): FakeDetailView? {
        if (detailView != null) return detailView
        val decorView = dialogActivity.window.decorView as? FrameLayout ?: return null
        val rootContainer = decorView.findViewById<FrameLayout>(android.R.id.content) ?: return null
        // alpha is set twice and ends at 0, so the mask is invisible until a drag raises it.
        val mask = View(dialogActivity).apply {
            alpha = 0.5f
            setBackgroundColor(Color.BLACK)
            alpha = 0f
        }
        val view = FakeDetailView(dialogActivity).apply {
            // Pads the panel's bottom by the system bottom inset and consumes the insets so they
            // do not pass on.
            setOnApplyWindowInsetsListener { _, insets ->
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    insets.systemWindowInsetBottom
                )
                insets.consumeSystemWindowInsets()
            }
            val w = rootContainer.width.takeIf { it > 0 }
                ?: this@TrendingFragment.binding.root.width.takeIf { it > 0 }
                ?: cachedWidth
            cachedWidth = w
            translationX = w.toFloat()
            isClickable = false
            isFocusable = false
            // When the panel's width changes and no drag or animation holds it, the new width is
            // cached and the panel is parked off-screen again.
            addOnLayoutChangeListener { viewObj, left, _, right, _, oldLeft, _, oldRight, _ ->
                val width = right - left
                if (width > 0 && width != oldRight - oldLeft) {
                    cachedWidth = width
                    if (!isLeftSwiped && !isAnimating) {
                        viewObj.translationX = width.toFloat()
                        detailMask?.alpha = 0f
                    }
                }
            }
            val params = FrameLayout.LayoutParams(-1, -1)
            rootContainer.addView(mask, params)
            rootContainer.addView(this, FrameLayout.LayoutParams(params))
            requestApplyInsets()
        }
        detailMask = mask
        detailView = view
        return view
    }

    // endregion

    // region Touch forwarding

    override fun dispatchSeekTouch(event: MotionEvent) {
        // Raw touch events go straight to the current card's seek bar.
        adapter?.currentHolder?.getControllerView()?.binding?.seekBar?.onTouchEvent(event)
    }

    // endregion

    override fun setPanelShowing(showing: Boolean) {
        // Stores panel visibility for the autoplay check in onResume, except after detach.
        if (isDetached) return
        isPanelShowing = showing
    }

    /**
     * The widget prompt appears only when the play/pause trigger is enabled, the widget is
     * supported and has not been added yet. The trigger is marked before the dialog is launched.
     */
    fun tryTriggerWidgetGuide() {
        val activity = activity ?: return
        if (!MiuiWidgetHelper.isPlayPauseTriggerEnabled()) return
        if (!MiuiWidgetHelper.isMiuiWidgetSupported(activity)) {
            Log.d("WidgetDialog", "playPause blocked: !isMiuiWidgetSupported")
            return
        }
        if (MiuiWidgetHelper.isWidgetAdded(activity)) {
            Log.d("WidgetDialog", "playPause blocked: isWidgetAdded")
            return
        }
        Log.d("WidgetDialog", "trigger: playPause in TrendingFragment")
        MiuiWidgetHelper.markTriggered()
        showWidgetDialog()
    }

    fun getFeedAdapter(): ImmersivePageAdapter? = adapter

    /**
     * Reads the stored collection state for the current oneId. A null value leaves the matching UI
     * unchanged, and a non-null one updates both the holder and the controller button.
     */
    fun syncCollectState() {
        val oneId = adapter?.currentHolder?.shortVideoVO?.oneId ?: ""
        val (isCollect, collectCount) = CollectAndHistoryManager.getCollectInfo(oneId)
        Log.d("TrendingFragment", "onHiddenChanged:  oneId = $oneId, isCollect = $isCollect, collectCount = $collectCount")
        if (isCollect != null) {
            adapter?.currentHolder?.setCollected(isCollect)
            adapter?.currentHolder?.getControllerView()?.binding?.collectButton?.setCollected(isCollect)
        }
        if (collectCount != null) {
            adapter?.currentHolder?.setCollectCount(collectCount)
            adapter?.currentHolder?.getControllerView()?.binding?.collectButton?.setCollectCount(collectCount)
        }
    }

    /**
     * Switches to the 1080P URL only without data saver or a user-chosen clarity, while visible
     * and, in pager mode, resumed. The player is touched only if its current URI differs.
     */
    private fun switchToHdIfNeeded() {
        if (!ClarityHelper.isDataSaver() && !ClarityHelper.hasSavedClarity() && isVisible && (!isInPager || isResumed)) {
            val holder = adapter?.currentHolder ?: return
            val clarityList = holder.shortVideoVO?.videoClarityList ?: return
            val url = ClarityHelper.pickVideoUrl(clarityList, "1080P")
            if (url.isNotEmpty()) {
                if (holder.getPlayer()?.uri?.toString() != url) {
                    holder.getPlayer()?.setResolution(url)
                    holder.getPlayer()?.play()
                }
            }
        }
    }

    fun getPageName(): String = when (category) {
        1 -> "rec_real"
        2 -> "rec_comic"
        else -> "recommend"
    }

    // region Swipe gestures

    fun setupSwipeGestures() {
        // In pager mode this page never swipes itself: direction arbitration is on and horizontal
        // gestures go to the parent PagerHost.
        if (isInPager) {
            binding.swiper.onSwipeable = { false }
            binding.swiper.directionArbitrationEnabled = true
            binding.swiper.onHorizontalGestureDetected = {
                (parentFragment as? PagerHost)?.onHorizontalGestureDetected()
            }
            return
        }
        cachedWidth = binding.root.width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        // A swipe may start only with a player and video view present, no running animation and
        // autoplay enabled.
        binding.swiper.onSwipeable = {
            val player = adapter?.currentHolder?.getPlayer()
            player != null && adapter?.currentHolder?.getVideoView() != null && !isAnimating && isAutoPlayEnabled
        }
        // Fills the panel from the card on screen when a drag starts. The speed label needs an
        // exact match with a listed value, and any other speed shows 1.1x.
        binding.swiper.onSwipeStart = swipeStart@{
            val currentActivity = activity ?: return@swipeStart
            val detail = createDetailView(currentActivity) ?: return@swipeStart
            val vo = adapter?.currentHolder?.shortVideoVO ?: return@swipeStart
            detail.setTitle(vo.title ?: "")
            detail.setDescription(vo.description ?: "")
            detail.setShareCount(vo.shareCount ?: 0)
            detail.setCommentCount(vo.commentCount ?: 0)
            detail.setCollectCount(vo.collectionCount ?: 0)
            detail.setCollectStatus(vo.collect == true)
            detail.setEpisodeCount(vo.episodeCount ?: 0)
            detail.setCommentHint(RemoteConfigManager.commentPrompt)
            detail.setEpisodeText("第${vo.recommendEpisodeNumber ?: 1}集")
            detail.setAigc(vo.aigc ?: 0)
            detail.setProgress(
                adapter?.currentHolder?.getControllerView()?.binding?.seekBar?.progress ?: 0
            )
            val speedText = when (PlaySpeedManager.getSpeed()) {
                0.75f -> "0.75x"
                1.0f -> "1.0x"
                1.1f -> "1.1x"
                1.25f -> "1.25x"
                1.5f -> "1.5x"
                2.0f -> "2.0x"
                3.0f -> "3.0x"
                else -> "1.1x"
            }
            detail.setSpeedText(speedText)
        }
        binding.swiper.onSwipeEnd = swipeEnd@{
            val currentActivity = activity ?: return@swipeEnd
            val detail = detailView ?: return@swipeEnd
            val mask = detailMask ?: return@swipeEnd
            if (!isAnimating) {
                val width = getViewWidth(detail)
                // Snap open when dragged far enough, otherwise slide back out
                val target = if (detail.translationX < width - 50) 0f else width.toFloat()
                val animator = ObjectAnimator.ofFloat(detail, "translationX", detail.translationX, target)
                animator.duration = 200L
                animator.addUpdateListener {
                    // Mask alpha follows the panel: 1 when fully open, 0 at the right edge.
                    mask.alpha = 1f - (it.animatedValue as Float) / width
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        isAnimating = false
                        // A fully open panel launches the detail page, then goes straight back
                        // off-screen and clears isLeftSwiped. If it closed instead, a paused
                        // player resumes.
                        if (detail.translationX == 0f) {
                            openPlayDetail(currentActivity)
                            detail.translationX = getViewWidth(detail).toFloat()
                            mask.alpha = 0f
                            isLeftSwiped = false
                        } else if (isLeftSwiped) {
                            isLeftSwiped = false
                            adapter?.currentHolder?.getPlayer()?.play()
                        }
                    }
                })
                animator.start()
                isAnimating = true
            }
        }
        binding.swiper.onSwipeProgress = swipeProgress@{ delta ->
            val currentActivity = activity ?: return@swipeProgress
            val mask = detailMask ?: return@swipeProgress
            val detail = detailView ?: return@swipeProgress
            val width = getViewWidth(detail).toFloat()
            // Clamped to the 0 to width range. Example: width 1080, translation 1080 and delta -60
            // give 1020, with mask alpha about 0.056.
            val translation = (detail.translationX + delta).coerceIn(0f, width)
            detail.translationX = translation
            mask.alpha = 1f - translation / width
            // The first movement off the right edge pauses the player and captures a still frame.
            // The very first left swipe ever also pauses time tracking and persists its flag.
            // Returning within 1 px of the edge resumes play.
            if (detail.translationX < width && !isLeftSwiped) {
                isLeftSwiped = true
                adapter?.currentHolder?.getPlayer()?.pause()
                captureVideoFrame(currentActivity)
                if (!SettingUtils.getBoolean("has_shown_left_swipe_guide", false)) {
                    pauseTimeTracking()
                    SettingUtils.put("has_shown_left_swipe_guide", true)
                }
            } else if (detail.translationX >= width - 1f && isLeftSwiped) {
                isLeftSwiped = false
                adapter?.currentHolder?.getPlayer()?.play()
            }
        }
    }

    // endregion

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Saves the position, releases every bound player and empties its container, then reloads
        // the current card with its earlier playing state.
        super.onConfigurationChanged(newConfig)
        // Configuration changes are handled only while the fragment is resumed.
        if (!isResumed) return
        updateDetailOverlay()
        PictureInPictureHelper.forActivity(requireContext()).onConfigChanged()
        adapter?.currentHolder?.let { holder ->
            val position = holder.getPlayer()?.currentPosition ?: 0L
            val oneId = holder.shortVideoVO?.oneId ?: ""
            val number = holder.shortVideoVO?.recommendEpisodeNumber ?: 1
            if (position > 0L && oneId.isNotEmpty()) {
                playRecordCallback.onSavePlayPosition(oneId, number, position.toInt())
            }
        }
        val wasPlaying = adapter?.currentHolder?.getPlayer()?.isPlaying == true
        adapter?.boundHolders?.forEach { holder ->
            holder.releasePlayer()
            holder.videoContainer.removeAllViews()
        }
        adapter?.currentHolder?.reloadPlayer(wasPlaying)
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        // Ignored while not visible or, in pager mode, not resumed. HD is tried only on a
        // transition onto Wi-Fi, not on every connect while already on Wi-Fi.
        if (isVisible && (!isInPager || isResumed)) {
            ConnectivityTracker.track(context)
            val wifiConnected = NetworkUtils.isWifiConnected()
            if (!isWifiConnected && wifiConnected) {
                switchToHdIfNeeded()
            }
            isWifiConnected = wifiConnected
        }
    }

    override fun onDisconnected() {
        // Clearing this lets the next Wi-Fi connection count as a transition.
        isWifiConnected = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowBrandEvent(event: EventFollowBrand) {
        if (isDetached) return
        val currentAdapter = adapter ?: return
        currentAdapter.updateFollowState(event.cpId, event.follow)
        val list = currentAdapter.dataList
        val k = currentAdapter.currentHolder?.bindingAdapterPosition ?: return
        if (k >= 0 && k < list.size) {
            val oneId = list[k].oneId
            lifecycleScope.launch(Dispatchers.IO, block = SyncFollowStateCoroutine(oneId, event))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeOfflineDrama(event: EventOfflineDrama) {
        if (event.source == EventOfflineDrama.Source.RECOMMEND && !isDetached) {
            val list = adapter?.dataList
            if (list != null && list.removeAll { it.oneId == event.oneId }) {
                adapter?.notifyDataSetChanged()
                if (list.isEmpty()) {
                    loadMoreListener.onLoadMore()
                }
            }
        }
    }

    /**
     * The flag is set on the activity window, so it applies to the whole window while it stays
     * set.
     */
    fun setKeepScreenOn(keepOn: Boolean) {
        val window = activity?.window ?: return
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateCollect(event: EventCollect) {
        if (isDetached) return
        val deleteIds = event.deleteIds
        if (deleteIds.isNotEmpty()) {
            val list = adapter?.dataList ?: return
            for (vo in list) {
                if (deleteIds.contains(vo.oneId)) {
                    vo.collect = false
                }
            }
            adapter?.notifyCollectChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateComment(event: EventComment) {
        if (isDetached) return
        val vo = adapter?.currentHolder?.shortVideoVO ?: return
        if (vo.oneId == event.oneId && vo.recommendEpisodeId == event.episodeId) {
            vo.commentCount = event.commentCount
            adapter?.currentHolder?.getControllerView()?.binding?.commentButton
                ?.setCommentCount(event.commentCount)
            lifecycleScope.launch(Dispatchers.IO) { updateCommentCount(event) }
        }
    }

    // region Host visibility

    fun onHostVisibilityChanged(hidden: Boolean) {
        // Does nothing before the binding exists. Hiding stops tracking, playback, PiP and the
        // sleep timer. Showing tracks entry, loads the feed if online with no adapter, or else
        // reloads the current player, and shows the error layout to match connectivity.
        if (!::binding.isInitialized) return
        Log.d("TrendingFragment", "onHostVisibilityChanged: Category = $category, hidden = $hidden")
        isHostHidden = hidden
        setKeepScreenOn(!hidden)
        adapter?.setHostHidden(hidden)
        if (hidden) {
            pauseTimeTracking()
            skipNextResume = false
            sPlaybackActive = false
            adapter?.currentHolder?.shortVideoVO?.let { entity ->
                lifecycleScope.launch(block = TrackPlaybackExitCoroutine(entity))
            }
            adapter?.let { it.stopPlayTracking(it.currentHolder?.getPlayer(), false) }
            adapter?.currentHolder?.getPlayer()?.pause()
            adapter?.currentHolder?.stopPlayback()
            activity?.let { a -> PictureInPictureHelper.forActivity(a).release() }
            SleepTimer.cancelTimer()
            return
        }
        if (skipNextResume) skipNextResume = false else trackPageEntry()
        updateDetailOverlay()
        if (NetworkUtils.isConnected() && adapter == null) {
            requestData()
        } else {
            TrackPlay.updateSource("active_trigger")
            TrackPlay.reStartPlay(true)
            adapter?.setCurrentPlayer(null)
            adapter?.currentHolder?.reloadPlayer()
            syncCollectState()
        }
        ConnectivityTracker.track(context)
        if (NetworkUtils.isConnected()) {
            if (binding.errorLayout.visibility == View.VISIBLE) binding.errorLayout.visibility = View.GONE
        } else {
            if (binding.errorLayout.visibility != View.VISIBLE) binding.errorLayout.visibility = View.VISIBLE
        }
        computeStickyOffset()
    }

    // endregion

    fun getTrackTag(): String = if (isInPager) "TrendingFragment-$category" else "TrendingFragment"

    @Composable
    private fun WidgetDialogContent(
        showDialog: MutableState<Boolean>,
        addedWidgetsIds: List<String>,
        isOpenImportPermission: Boolean,
        activity: FragmentActivity,
    ) {
        // Composes the dialog only while showDialog is true; onShown and onDismissRequest launch
        // tracking in a coroutine scope remembered by this composition.
        if (showDialog.value) {
            val coroutineScope = rememberCoroutineScope()
            WidgetDialog(
                dialogState = showDialog,
                items = MiuiWidgetHelper.posters,
                onAddClick = {
                    onWidgetConfirm(coroutineScope, activity, addedWidgetsIds, isOpenImportPermission)
                },
                onShown = {
                    onWidgetDismiss(coroutineScope)
                },
                onDismissRequest = {
                    onWidgetClose(coroutineScope)
                },
            )
        }
    }

    /**
     * Launches click tracking and passes the loaded widget state to MiuiWidgetHelper.confirm.
     */
    private fun onWidgetConfirm(
        coroutineScope: CoroutineScope,
        activity: FragmentActivity,
        addedWidgetsIds: List<String>,
        isOpenImportPermission: Boolean
    ) {
        coroutineScope.launch { popupClick() }
        MiuiWidgetHelper.confirm(
            activity = activity,
            addedWidgetsIds = addedWidgetsIds,
            openImportPermission = isOpenImportPermission
        )
    }

    private fun onWidgetDismiss(coroutineScope: CoroutineScope, ) {
        coroutineScope.launch { popupExpose() }
    }

    /**
     * Tracks a close click tagged with the page from OneTrackAnalytics.lastPageInfo.
     */
    private fun onWidgetClose(coroutineScope: CoroutineScope, ) {
        coroutineScope.launch {
            OneTrackAnalytics.track("function_popup_click", mutableMapOf(
                "popup_type" to "recommended_desktop",
                "click_position" to "close",
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page")
            ))
        }
    }

    /**
     * 小组件弹窗
     */
    suspend fun showWidgetDialogInTrending(activity: FragmentActivity) {
        // Loads the widget state first, then adds a full-screen ComposeView to the activity's
        // content. The !! fails if that content view is not found.
        val (addedWidgetsIds, isOpenImportPermission) = MiuiWidgetHelper.loadState()

        val showDialog = mutableStateOf(true)

        ComposeView(activity).also {
            it.setContent {
                WidgetDialogContent(
                    showDialog = showDialog,
                    addedWidgetsIds = addedWidgetsIds,
                    isOpenImportPermission = isOpenImportPermission,
                    activity = activity
                )
            }

            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
                .addView(it, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }
}
