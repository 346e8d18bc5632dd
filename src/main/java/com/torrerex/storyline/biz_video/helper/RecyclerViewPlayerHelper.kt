/*
 * Drives autoplay of video inside a RecyclerView. After attachToRecyclerView stores the layout
 * manager, data source and factory, scroll-idle events call tryPlay. tryPlay takes the first
 * visible item, finds its FrameLayout tagged "StubVideoView" and starts a Player there, unless the
 * same video info is already playing at that position. In pager mode with preload, onScrolled adds
 * up drag distance, and past a threshold tryPlayNext prepares a second, paused Player on the
 * neighbouring item; tryPlay then promotes that player instead of building a new one.
 * PlayStateInfo and NextStateInfo hold the playing and preloaded targets shared by all these
 * paths, and each change is pushed to the adapter through IPlayerAdapter.setPlayer.
 */
package com.torrerex.storyline.biz_video.helper

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

import com.torrerex.storyline.biz_video.IMediaPlayerFactory
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.Player.AttachMode
import com.torrerex.storyline.biz_video.Player.CacheType
import com.torrerex.storyline.biz_video.Player.RenderType
import com.torrerex.storyline.biz_video.player.IMediaPlayer

/**
 * One instance serves one RecyclerView at a time: a second attachToRecyclerView is ignored until
 * detachToRecyclerView clears mIsAttached.
 */
class RecyclerViewPlayerHelper {

    companion object {

        private const val TAG = "RecyclerViewPlayerHelper"
    }

    /**
     * Identity of the playing item. After reset it holds an empty map and -1, which tryPlayNext
     * reads as "nothing playing".
     */
    private val mPlayStateInfo = PlayStateInfo()
    /**
     * Drag bookkeeping plus identity of the preloaded item, used only in pager-preload mode.
     */
    private val mNextStateInfo = NextStateInfo()

    /**
     * These lateinit fields are set only by attachToRecyclerView, so reading them earlier throws;
     * that is why most public methods check mIsAttached first.
     */
    private lateinit var mApplication: Application
    private lateinit var mRenderType: RenderType
    private lateinit var mCacheType: CacheType
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private lateinit var mDataSource: RecyclerViewPlayerDataSource
    private lateinit var mMediaPlayerAbsFactory: IMediaPlayerAbsFactory
    private var mPlayer: Player? = null
    /**
     * Built with playWhenReady false by tryPlayNext and handed over to mPlayer by tryPlay when the
     * page settles.
     */
    private var mPagerSecondPlayer: Player? = null
    private var mPagerSnapHelper: PagerSnapHelper? = null

    private var mIsAttached = false
    private var mIsLoop = false
    private var mIsPager = false
    /**
     * True only when pager mode is also on (see attachToRecyclerView), so every preload path needs
     * both flags.
     */
    private var mIsPagerPreload = false
    /**
     * Honoured only when preload is off, so the forward search in tryPlay never runs alongside
     * preloading.
     */
    private var mIsAutoNext = false
    private var mAttachMode: AttachMode? = null

    private val mScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!mIsPager || !mIsPagerPreload) {
                return
            }
            // Distance is summed only while the finger is down, so fling movement after release
            // does not count toward a preload.
            if (mNextStateInfo.isDragging) {
                mNextStateInfo.dy += dy
            }
            // Once the summed drag passes a full view height, the preload no longer matches the
            // neighbour. Counting restarts from zero and the stale second player is released.
            if (Math.abs(mNextStateInfo.dy) > recyclerView.measuredHeight) {
                mNextStateInfo.dragFlag = 0
                mNextStateInfo.dy = 0
                destroyNextPlayer()
            }
            // Example: from dragFlag 0, moves of 120, 100 and 90 give dy 310 > 300, so the flag
            // becomes 1 and tryPlayNext runs once. More upward movement does not retrigger it;
            // only a reversal below -300 (flag -1) does, and vice versa.
            if (mNextStateInfo.dragFlag <= 0 && mNextStateInfo.dy > 300) {
                mNextStateInfo.dragFlag = 1
                tryPlayNext()
            } else if (mNextStateInfo.dragFlag >= 0 && mNextStateInfo.dy < -300) {
                mNextStateInfo.dragFlag = -1
                tryPlayNext()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                // 拖动中
                1 -> {
                    mNextStateInfo.isDragging = true
                }
                // 停止滚动
                0 -> {
                    // The play decision and the dragging reset run in a main-loop message posted
                    // 16 ms after the idle state, not inside the callback itself.
                    mHandler.postDelayed({
                        mNextStateInfo.isDragging = false
                        tryPlay()
                    }, 16)
                }
            }
        }
    }

    /**
     * Fires when the adapter binds the playing position into a different item view. Clearing both
     * states makes checkEquals fail, so tryPlay(position) destroys the old player and builds one
     * in the new view.
     */
    private val mOnNotifyDataSetChangedListener = object : OnNotifyDataSetChangedListener {

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (mPlayStateInfo.currentPosition == position && mPlayStateInfo.itemView != viewHolder.itemView) {
                mPlayStateInfo.reset()
                mNextStateInfo.reset()
                mTryPlayCount = 0
                tryPlay(position)
            }
        }
    }

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Keeps calling tryPlay every 200 ms while no video has been picked, up to five reposts.
     * mTryAgainCount is set back to 0 whenever tryPlay starts a video.
     */
    private val mTryPlayRunnable = object :Runnable {

        override fun run() {
            tryPlay()
            if (mPlayStateInfo.currentVideoInfo.isEmpty() && mTryAgainCount++ < 5) {
                mHandler.postDelayed(this, 200)
            }
        }
    }
    private var mTryPlayCount = 0
    private var mTryAgainCount = 0

    /**
     * Reads mPlayStateInfo.currentPosition, so callers must set or keep that position before
     * calling. destroyCurrentPlayer calls it before reset, so the adapter gets the old position
     * with a null player.
     */
    private fun bindAdapterPlayer(player: Player?, itemView: View?) {
        Log.d(TAG, "bindAdapterPlayer: , mPlayer = $player")
        val adapter = mRecyclerView.adapter as? IPlayerAdapter
        adapter?.setPlayer(mPlayStateInfo.currentPosition, player, itemView)
    }

    /**
     * Every player takes the render, cache, attach-mode and loop settings captured at attach time.
     * An error on either player tears down both and clears their state, so the next tryPlay starts
     * from scratch.
     */
    private fun createMediaPlayer(
        mediaPlayerFactory: IMediaPlayerFactory,
        videoRoot: FrameLayout,
        playWhenStart: Boolean,
    ): Player {
        return Player.Builder(mApplication)
            .setRenderType(mRenderType)
            .setCacheType(mCacheType)
            .setMediaPlayerFactory(mediaPlayerFactory)
            .setAttachMode(mAttachMode)
            .setPlayerParent(videoRoot)
            .setLoopWhenComplete(mIsLoop)
            .setPlayWhenReady(playWhenStart)
            .build()
            .apply {
                setOnErrorListener(object : IMediaPlayer.OnErrorListener {
                    override fun onError(mp: IMediaPlayer?, what: Int, extra: String): Boolean {
                        destroyCurrentPlayer()
                        destroyNextPlayer()
                        return false
                    }
                })
            }
    }

    /**
     * Unbinding comes before reset because bindAdapterPlayer needs the position being cleared.
     */
    private fun destroyCurrentPlayer() {
        Log.d(TAG, "destroyCurrentPlayer: , mPlayer = $mPlayer")
        bindAdapterPlayer(null, null)
        mPlayStateInfo.reset()
        mPlayer?.release()
        mPlayer = null
    }

    /**
     * Does nothing outside pager-preload mode, where mPagerSecondPlayer is never created.
     */
    private fun destroyNextPlayer() {
        if (mIsPager && mIsPagerPreload) {
            mNextStateInfo.reset()
            mPagerSecondPlayer?.release()
            mPagerSecondPlayer = null
        }
    }

    /**
     * Starts a smooth scroll toward position using
     * RecyclerViewPlayerHelperSmoothScrollToTopScrollerClosure; any exception from
     * startSmoothScroll is caught and ignored.
     */
    private fun smoothScrollToTop(
        layoutManager: LinearLayoutManager,
        context: Context,
        position: Int,
    ) {
        val smoothScroller: RecyclerView.SmoothScroller = RecyclerViewPlayerHelperSmoothScrollToTopScrollerClosure(context).apply {
            setTargetPosition(position)
        }
        try {
            layoutManager.startSmoothScroll(smoothScroller)
        } catch (e: Exception) {

        }
    }

    private fun tryPlay() {
        // The RecyclerView may have been given a new layout manager since attach, so the field is
        // refreshed on each call.
        mRecyclerView.layoutManager?.let {
            mLayoutManager = it
        }
        var position = when (mLayoutManager) {
            is LinearLayoutManager -> {
                (mLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                (mLayoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null).getOrNull(0) ?: -1
            }
            else -> {
                -1
            }
        }
        if (position < 0) {
            return
        }
        // If the first visible item has no laid-out view yet, nothing changes and the current
        // player keeps running.
        var itemView = mLayoutManager.findViewByPosition(position) ?: return
        var videoRoot = itemView.findViewWithTag<FrameLayout>("StubVideoView")
        if (videoRoot == null) {
            if (mIsAutoNext) {
                // 当前项没有视频容器时，向后查找第一个带视频容器的项
                while (videoRoot == null && position + 1 < mLayoutManager.itemCount) {
                    // Example: first visible item 3 has no container and item 4 has one, so item 4
                    // is played. If a later view is not laid out, the method returns and leaves
                    // the current player untouched.
                    position++
                    itemView = mLayoutManager.findViewByPosition(position) ?: return
                    videoRoot = itemView.findViewWithTag("StubVideoView")
                }
            }
            // No container was found at all, so the visible page has no video and playback stops.
            if (videoRoot == null) {
                destroyCurrentPlayer()
                return
            }
        }
        val videoInfo = mDataSource.getVideoInfo(position)
        // An item whose info has no "Factory" entry is skipped and the current player is left as
        // is.
        val factory = videoInfo["Factory"] ?: return
        val mediaPlayerFactory = mMediaPlayerAbsFactory.getIMediaPlayerFactory(factory)
        // Same info at the same position means the page came back to the playing item; only the
        // now-useless preload is dropped.
        if (mPlayStateInfo.checkEquals(videoInfo, position)) {
            destroyNextPlayer()
            return
        }
        destroyCurrentPlayer()
        mTryAgainCount = 0
        mPlayStateInfo.currentVideoInfo = videoInfo
        mPlayStateInfo.currentPosition = position
        mPlayStateInfo.itemView = itemView
        // A preloaded player was prepared paused, so it is switched to playing with play() rather
        // than start().
        mPagerSecondPlayer?.let {
            mPlayer = it
            mPagerSecondPlayer = null
            it.play()
        } ?: run {
            if (videoRoot.childCount > 0) {
                videoRoot.removeAllViews()
            }
            mPlayer = createMediaPlayer(mediaPlayerFactory, videoRoot, true).apply {
                setOnPreparedListener(PreparedLogListener())
            }
            mPlayer?.setDataSource(videoInfo)
            mPlayer?.start()
        }
        Log.d(TAG, "tryPlay: 222, mPlayer = $mPlayer, position = $position, mPagerSecondPlayer = $mPagerSecondPlayer, itemView = $itemView")
        bindAdapterPlayer(mPlayer, itemView)
        // Drag counting starts over for the newly settled page.
        mNextStateInfo.reset()
    }

    private fun tryPlayNext() {
        // Preloading needs a playing item to measure from; isResetState blocks it after destroy or
        // refresh.
        if (!mIsPager || !mIsPagerPreload || mPlayStateInfo.isResetState()) {
            return
        }
        val position = when (mLayoutManager) {
            is LinearLayoutManager -> {
                (mLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                (mLayoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null).getOrNull(0) ?: -1
            }
            else -> {
                -1
            }
        }
        if (position < 0) {
            return
        }
        // Example: with item 5 playing, first visible 5 while dragging up preloads 6. First
        // visible 4 while dragging down preloads 4, the item sliding in from above.
        val nextPosition = if (position == mPlayStateInfo.currentPosition) position + 1 else position
        val itemView = mLayoutManager.findViewByPosition(nextPosition) ?: return
        val videoRoot = itemView.findViewWithTag<FrameLayout>("StubVideoView") ?: return
        val videoInfo = mDataSource.getVideoInfo(nextPosition)
        val factory = videoInfo["Factory"] ?: return
        val mediaPlayerFactory = mMediaPlayerAbsFactory.getIMediaPlayerFactory(factory)
        // The same target is already preloaded, so the existing second player is kept.
        if (mNextStateInfo.checkEquals(videoInfo, nextPosition)) {
            return
        }
        // The previous preload is released before replacement, so at most one second player
        // exists.
        mPagerSecondPlayer?.release()
        mPagerSecondPlayer = null
        mNextStateInfo.nextVideoInfo = videoInfo
        mNextStateInfo.nextPosition = nextPosition
        if (videoRoot.childCount > 0) {
            videoRoot.removeAllViews()
        }
        mPagerSecondPlayer = createMediaPlayer(mediaPlayerFactory, videoRoot, false)
        mPagerSecondPlayer?.setDataSource(videoInfo)
        mPagerSecondPlayer?.start()
    }

    /**
     * Copies the params into fields, installs the snap helper and scroll listener, and registers
     * for adapter rebinds.
     */
    fun attachToRecyclerView(
        recyclerView: RecyclerView,
        dataSource: RecyclerViewPlayerDataSource,
        mediaPlayerAbsFactory: IMediaPlayerAbsFactory,
        params: BuilderParams
    ) {
        if (mIsAttached) {
            return
        }
        mApplication = Player.application
        mRenderType = params.renderType
        mCacheType = params.cacheType
        mMediaPlayerAbsFactory = mediaPlayerAbsFactory
        mAttachMode = params.attachMode
        mRecyclerView = recyclerView
        mDataSource = dataSource
        mIsLoop = params.isLoop
        mIsPager = params.isPager
        // Example: isPager true with isPagerPreLoad true gives preload on and auto-next off.
        // isPager false with isAutoNext true gives auto-next on.
        mIsPagerPreload = params.isPager && params.isPagerPreLoad
        mIsAutoNext = !params.isPagerPreLoad && params.isAutoNext
        // Without a layout manager, the method returns before mIsAttached is set, so every guarded
        // call stays a no-op and attach can be tried again.
        mRecyclerView.layoutManager?.let {
            mLayoutManager = it
        } ?: return
        if (params.isPager) {
            // A supplied PagerSnapHelper is used if given; otherwise a new one snaps one item per
            // page.
            val snapHelper = params.pagerSnapHelper ?: PagerSnapHelper()
            snapHelper.attachToRecyclerView(mRecyclerView)
            mPagerSnapHelper = snapHelper
        }
        mRecyclerView.addOnScrollListener(mScrollListener)
        val adapter = mRecyclerView.adapter as? IPlayerAdapter
        adapter?.setOnNotifyDataSetChangedListener(mOnNotifyDataSetChangedListener)
        mIsAttached = true
    }

    /**
     * 触发销毁会导致当次播放停止
     */
    fun destroy() {
        if (!mIsAttached) {
            return
        }
        destroyCurrentPlayer()
        destroyNextPlayer()
    }

    /**
     * Pending handler work (retry runnables, delayed tryPlay calls) is removed so nothing plays
     * after detach.
     */
    fun detachToRecyclerView() {
        if (!mIsAttached) {
            return
        }
        destroy()
        mHandler.removeCallbacksAndMessages(null)
        if (mIsAttached) {
            mRecyclerView.removeOnScrollListener(mScrollListener)
            mPagerSnapHelper?.attachToRecyclerView(null)
            mPagerSnapHelper = null
        }
        mIsAttached = false
    }

    fun getPlayer(): Player? {
        if (!mIsAttached) {
            return null
        }
        return mPlayer
    }

    fun isPlaying(): Boolean {
        Log.d(TAG, "isPlaying: mIsAttached = $mIsAttached, mPlayer = $mPlayer")
        if (!mIsAttached) {
            return false
        }
        return mPlayer?.isPlaying == true
    }

    fun pause() {
        if (!mIsAttached) {
            return
        }
        mPlayer?.pause()
    }

    fun play() {
        if (!mIsAttached) {
            return
        }
        // With no player yet, play() asks mTryPlayRunnable to find and start one instead of
        // resuming.
        if (mPlayer == null) {
            mHandler.post(mTryPlayRunnable)
            return
        }
        mPlayer?.play()
    }

    fun refresh() {
        Log.d(TAG, "refresh: , mIsAttached = $mIsAttached")
        if (!mIsAttached) {
            return
        }
        // Clearing both states makes checkEquals fail, so tryPlay rebuilds the player even for the
        // same visible item.
        mPlayStateInfo.reset()
        mNextStateInfo.reset()
        tryPlay()
    }

    fun refresh(position: Int) {
        Log.d(TAG, "refresh: , mIsAttached = $mIsAttached")
        if (!mIsAttached) {
            return
        }
        mPlayStateInfo.reset()
        mNextStateInfo.reset()
        // scrollToPosition does not lay out at once, so the target view may be missing at first;
        // tryPlay(position) then retries every 100 ms.
        mRecyclerView.scrollToPosition(position)
        mTryPlayCount = 0
        tryPlay(position)
    }

    /**
     * Works like tryPlay() but targets a given position, with no auto-next search and no
     * PreparedLogListener on the new player.
     */
    private fun tryPlay(position: Int) {
        if (position < 0) {
            return
        }
        // mTryPlayCount is not reset here; it is cleared by refresh(position) and on a rebind in
        // onBindViewHolder, so each of those starts its own ten retries.
        val itemView = mLayoutManager.findViewByPosition(position) ?: let {
            // Example: mTryPlayCount 0 through 9 each schedule another attempt, so at most ten
            // retries run before giving up silently.
            if (mTryPlayCount++ < 10) {
                mHandler.postDelayed({ tryPlay(position) }, 100)
            }
            return
        }
        // The target item has no video container, so any current playback is stopped.
        val videoRoot = itemView.findViewWithTag<FrameLayout>("StubVideoView") ?: let {
            destroyCurrentPlayer()
            return
        }
        val videoInfo = mDataSource.getVideoInfo(position)
        val factory = videoInfo["Factory"] ?: return
        val mediaPlayerFactory = mMediaPlayerAbsFactory.getIMediaPlayerFactory(factory)
        if (mPlayStateInfo.checkEquals(videoInfo, position)) {
            destroyNextPlayer()
            return
        }
        destroyCurrentPlayer()
        mTryAgainCount = 0
        mPlayStateInfo.currentVideoInfo = videoInfo
        mPlayStateInfo.currentPosition = position
        mPlayStateInfo.itemView = itemView
        mPagerSecondPlayer?.let {
            mPlayer = it
            mPagerSecondPlayer = null
            it.play()
        } ?: run {
            if (videoRoot.childCount > 0) {
                videoRoot.removeAllViews()
            }
            mPlayer = createMediaPlayer(mediaPlayerFactory, videoRoot, true)
            mPlayer?.setDataSource(videoInfo)
            mPlayer?.start()
        }
        bindAdapterPlayer(mPlayer, itemView)
        mNextStateInfo.reset()
    }

    @Deprecated(message = "不能使用，当前版本会有播放OOM问题")
    fun setIsLoop(isLoop: Boolean) {
        Log.d(TAG, "setIsLoop:  isLoop = $isLoop")
        mIsLoop = isLoop
    }

    /**
     * Applies only to players created after the call; existing players keep their mode.
     */
    fun setAttachMode(attachMode: AttachMode) {
        mAttachMode = attachMode
    }

    /**
     * Only Builder can create this, through create(). Defaults are texture rendering, no cache and
     * every flag off.
     */
    class BuilderParams private constructor() {

        internal var renderType: RenderType = RenderType.TEXTURE
        internal var cacheType: CacheType = CacheType.NONE
        internal var isLoop: Boolean = false
        internal var isPager: Boolean = false
        internal var isPagerPreLoad: Boolean = false
        internal var isAutoNext: Boolean = false
        internal var pagerSnapHelper: PagerSnapHelper? = null
        internal var attachMode: AttachMode? = null

        companion object {

            internal fun create(): BuilderParams = BuilderParams()
        }
    }

    class Builder {

        /**
         * build() returns this same object, so setter calls made after build() still change the
         * returned params.
         */
        private val mBuilderParams: BuilderParams = BuilderParams.create()

        fun build(): BuilderParams = mBuilderParams

        fun setRenderType(renderType: RenderType): Builder {
            mBuilderParams.renderType = renderType
            return this
        }

        fun setCacheType(cacheType: CacheType): Builder {
            mBuilderParams.cacheType = cacheType
            return this
        }

        @Deprecated(message = "不能使用，当前版本会有播放OOM问题")
        fun setIsLoop(isLoop: Boolean): Builder {
            mBuilderParams.isLoop = isLoop
            return this
        }

        fun setIsPager(isPager: Boolean): Builder {
            mBuilderParams.isPager = isPager
            return this
        }

        fun setIsPagerPreLoad(isPagerPreLoad: Boolean): Builder {
            mBuilderParams.isPagerPreLoad = isPagerPreLoad
            return this
        }

        fun setIsAutoNext(isAutoNext: Boolean): Builder {
            mBuilderParams.isAutoNext = isAutoNext
            return this
        }

        fun setPagerSnapHelper(snapHelper: PagerSnapHelper?): Builder {
            mBuilderParams.pagerSnapHelper = snapHelper
            return this
        }

        fun setAttachMode(attachMode: AttachMode?): Builder {
            mBuilderParams.attachMode = attachMode
            return this
        }
    }

    /**
     * checkEquals compares the maps by content, so an equal but newly built info map for the same
     * position counts as already playing.
     */
    data class PlayStateInfo(
        var currentVideoInfo: Map<String, Any> = emptyMap(),
        var currentPosition: Int = -1,
        var itemView: View? = null
    ) {

        fun checkEquals(videoInfo: Map<String, Any>, position: Int): Boolean {
            return videoInfo == currentVideoInfo && position == currentPosition
        }

        /**
         * True only in the reset state: an empty map together with position -1.
         */
        fun isResetState(): Boolean {
            return currentVideoInfo.isEmpty() && currentPosition == -1
        }

        fun reset() {
            currentVideoInfo = emptyMap()
            currentPosition = -1
            itemView = null
        }
    }

    /**
     * dy and dragFlag drive the preload threshold in onScrolled. nextVideoInfo and nextPosition
     * stop tryPlayNext from rebuilding an identical preload.
     */
    data class NextStateInfo(
        var dy: Int = 0,
        var dragFlag: Int = 0, //0：初始状态，-1：向下拖，1：向上拖
        var isDragging: Boolean = false,
        var nextVideoInfo: Map<String, Any> = emptyMap(),
        var nextPosition: Int = -1
    ) {

        fun checkEquals(videoInfo: Map<String, Any>, position: Int): Boolean {
            return videoInfo == nextVideoInfo && position == nextPosition
        }

        fun reset() {
            dy = 0
            dragFlag = 0
            isDragging = false
            nextVideoInfo = emptyMap()
            nextPosition = -1
        }
    }
}
