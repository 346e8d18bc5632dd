/*
 * Feeds a vertical RecyclerView of short videos to ImmersiveVideoCard holders and attaches the
 * single player held by RecyclerViewPlayerHelper to whichever card setPlayer makes current.
 * setPlayer registers the player listeners, moves one shared PlaySettingLayout into the root
 * container, restores the stored speed, clarity and clear-screen choices from DataUtils, and seeks
 * to the position CollectAndHistoryManager returns. Player callbacks then act on that card:
 * prepared, playing, error and completion, where completion saves history, sends a play-over event
 * and scrolls on. A scroll settling to idle runs the same completion bookkeeping and asks for more
 * data at the last item. onAttachedToRecyclerView must run before setPlayer, playNext or the info
 * and completion callbacks, since they read the lateinit mRecyclerView.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torrerex.dependencies.Constant
import com.torrerex.dependencies.page.DataUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.VideoUrls
import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.biz_mainpage.trending.view.ImmersiveVideoCard
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.helper.IPlayerAdapter
import com.torrerex.storyline.biz_video.helper.OnNotifyDataSetChangedListener
import com.torrerex.storyline.biz_video.helper.RecyclerViewPlayerHelper
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.google.gson.Gson

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * mData is a read-only List; addData and replaceData assign a new list rather than changing the
 * old one. viewModel is used only for its viewModelScope in the login callback.
 */
class ImmersivePageAdapter(var mData: List<ShortVideoVO>, val viewModel: ViewModel) : RecyclerView.Adapter<ImmersiveVideoCard>(), IPlayerAdapter {

    /**
     * Gates only the scroll in playNext: while false, completion still records history but the
     * list does not advance. Nothing in this class assigns it, so it stays false until a caller
     * sets it.
     */
    var isAlive = false

    companion object {
        const val TAG = "ImmersivePageAdapter"
    }

    /**
     * Every player call goes through mHelper?.player, so all of them do nothing while the helper
     * or its player is null. The helper is also handed to each card at creation and again at bind.
     */
    var mHelper: RecyclerViewPlayerHelper? = null

    /**
     * Host for the shared settings panel: each bind hides and empties it before passing it to the
     * card, and setPlayer adds the panel back.
     */
    private var mRootContainer: FrameLayout? = null
    /**
     * The clarity buttons take its normal, high or superQuality URL.
     */
    var mVideoUrls: VideoUrls? = null
    var onLoadDataListener: ILoadMoreData? = null
    var onSaveDataListenerInAdapter: ISaveDataStateListener? = null
    /**
     * Card the player is attached to, assigned only in setPlayer; player callbacks and the styling
     * helpers act on it and do nothing while it is null.
     */
    var curHolder: ImmersiveVideoCard? = null

    interface IOnCheckLoginListener {
        fun loginSafely()
    }

    /**
     * Given to the current card in setPlayer; launches the ImmersiveCardLogin block in
     * viewModelScope, so the work is cancelled when the ViewModel is cleared rather than when the
     * card is recycled.
     */
    private val mOnCheckLoginListener = object : IOnCheckLoginListener {
        override fun loginSafely() {
            viewModel.viewModelScope.launch(
                block = ImmersiveCardLogin(this@ImmersivePageAdapter)
            )
        }
    }

    /**
     * Reads curHolder when the callback fires, so it reaches whichever card setPlayer attached
     * last.
     */
    private val mOnPreparedListener =
        IMediaPlayer.OnPreparedListener {
            curHolder?.onPrepared()
        }


    /**
     * Cards get the helper at creation; onBindViewHolder assigns it again, so cards created before
     * mHelper was set still receive it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImmersiveVideoCard {
        var itemView = LayoutInflater.from(parent.context)
            .inflate(com.torrerex.storyline.biz_mainpage.R.layout.item_video, parent, false)
        val holder = ImmersiveVideoCard(itemView, mHelper)
        Log.d(TAG, "onCreateViewHolder: zaqLog, holder = $holder")
        return holder
    }


    /**
     * Builds a new list and notifies the range that starts at the old size. Example: 10 items plus
     * 5 gives 15, so positions 10 to 14 are reported as inserted; an empty list reports a
     * zero-length range.
     */
    fun addData(list: List<ShortVideoVO>) {
        mData = mData + list
        notifyItemRangeInserted(mData.size - list.size, list.size)
        Log.d(TAG, "addData: zaqLog2, mData.size = ${mData.size}")
    }

    /**
     * Redraws every item; mVideoUrls and curHolder keep their values until the next bind or
     * setPlayer call.
     */
    fun replaceData(list: List<ShortVideoVO>) {
        mData = list
        notifyDataSetChanged()
    }



    /**
     * Emptying the shared container detaches the settings panel added there earlier; setPlayer
     * adds it back for the current card.
     */
    public override fun onBindViewHolder(holder: ImmersiveVideoCard, position: Int) {

        Log.d(TAG, "onBindViewHolder: zaqLog, position = $position, holder = $holder")
        mRootContainer?.visibility = View.GONE
        mRootContainer?.removeAllViews()
        holder.mHelper = mHelper
        mRootContainer?.let { holder.setRootContainer(it) }
        holder.onSaveDataListenerInCard = onSaveDataListenerInAdapter
        holder.initViewValues(mData[position])

        // mVideoUrls always reflects the most recently bound position. With prefetching this can
        // be a neighbour rather than the playing item, so the clarity buttons read it again from
        // the current card.
        mVideoUrls = parseVideoUrls(mData[position].recommendEpisodePlayUrl)
    }

    /**
     * A malformed string is caught and gives null; Gson also returns null for a null or empty
     * input, so callers treat null as having no alternative streams.
     */
    fun parseVideoUrls(jsonString: String?): VideoUrls? {
        // 解析JSON字符串
        return try {
            val gson = Gson()
            val videoUrls: VideoUrls? = gson.fromJson(jsonString, VideoUrls::class.java)
            videoUrls
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }



    public override fun getItemCount(): Int {
        return mData.size
    }


    /**
     * Bookkeeping runs before the scroll, so history and the play-over event use the item still
     * fully visible rather than the next one.
     */
    private val mOnCompletionListener: IMediaPlayer.OnCompletionListener = object : IMediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: IMediaPlayer?) {
            Log.d(TAG, "onCompletion: zaqLog")
            handlePlayComplete(mp)
            playNext()
        }
    }

    /**
     * Shows the current card's error view and returns true whatever the error codes are.
     */
    private val mOnErrorListener = IMediaPlayer.OnErrorListener { mp, what, extra ->
        Log.d(TAG, "onError: what = $what, extra = $extra")
        curHolder?.showErrorView()
        return@OnErrorListener true
    }

    /**
     * Acts only on INFO_IS_PLAYING_CHANGED with extra equal to true; a pause (false) or any other
     * code falls straight through to return true.
     */
    private val mOnInfoListener = IMediaPlayer.OnInfoListener { mp, what, extra ->
        // 120: playing state changed
        if (what == Constant.INFO_IS_PLAYING_CHANGED) {
            Log.d(TAG, "onInfo: INFO_IS_PLAYING_CHANGED isPlaying = $extra")
            if (extra is Boolean && extra) {
                // 播放中
                curHolder?.hideErrorView()
                // The reported item comes from the first completely visible position, not from
                // curHolder; mid-scroll no item is fully visible, the index is -1, and no start
                // event is sent.
                curHolder?.controllerView?.hidePauseBtn()
                var positon = -1
                val layoutManager = mRecyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    positon = layoutManager.findFirstCompletelyVisibleItemPosition()
                }
                if (positon >= 0 && positon < mData.size) {
                    Log.d(
                        TAG,
                        "onInfo: zaqLog, title = ${mData[positon].title}, id = ${mData[positon].oneId}"
                    )

                    val extMap = mapOf(
                        "item_title" to mData[positon].title,
                        "item_docId" to mData[positon].oneId
                    )
                    // Start time that handlePlayComplete turns into a watch duration before
                    // resetting it to -1.
                    mPlayStartTimestamp = System.currentTimeMillis()
                    // runBlocking holds the calling thread until the ImmersiveVideoPlayTrack block
                    // finishes, before this callback returns.
                    runBlocking(block = ImmersiveVideoPlayTrack(extMap))
                }

                // Reapplies the stored speed each time playback starts, so a new video keeps the
                // chosen rate; when the key is missing or not a Float (choosing 1x removes it) the
                // speed is left alone.
                var data = DataUtils.getInstance().getData("play_speed")
                if (data is Float) {
                    mHelper?.player?.setPlayRatio(data)
                }
            }
        }

        return@OnInfoListener true
    }

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        // Only the change to idle does any work; the dragging and settling branches are empty.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            Log.d(TAG, "onScrollStateChanged: zaqLog, newState = $newState")
            // The cast accepts null but throws for any other manager type; only a missing manager
            // returns early.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            layoutManager ?: return
            val totalItemCount = layoutManager.itemCount
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    Log.d(TAG, "onScrollStateChanged: SCROLL_STATE_IDLE player = ${mHelper?.player}, totalItemCount = $totalItemCount, lastVisibleItemPosition = $lastVisibleItemPosition")
                    // Treats settling as leaving the current video: history and the play-over
                    // event are recorded, and the player-identity check in handlePlayComplete
                    // stops a repeat after the completion callback.
                    handlePlayComplete(mHelper?.player)
                    // 加载更多
                    if (totalItemCount == lastVisibleItemPosition + 1) {
                        // Runs when the last visible index is the final item: with 20 items,
                        // position 19 gives 19 + 1 == 20.
                        onLoadDataListener?.loadMoreData()
                    }
                }
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    //拖动
                }
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    // 滚动
                }
            }
        }
    }

    /**
     * One handler for every panel button, dispatched by comparing the clicked view's id with each
     * binding view's id; the panel is hidden after any click, matched or not.
     */
    val mOnClickListener = View.OnClickListener {
        mVideoUrls = parseVideoUrls(curHolder?.shortVideoVO?.recommendEpisodePlayUrl)
        when(it?.id) {
            // Each speed branch sets the player rate, shows a toast, clears the row so only the
            // tapped option is bold, and stores the rate for onInfo and initSettingLayoutValue to
            // reapply.
            mPlaySettingLayout?.binding?.tvRatio075?.id -> {
                mHelper?.player?.setPlayRatio(0.75f)
                Toast.makeText(curHolder?.itemView?.context, "已切换到0.75倍速", Toast.LENGTH_SHORT).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio075?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 0.75f)
            }
            mPlaySettingLayout?.binding?.tvRatio1?.id -> {
                mHelper?.player?.setPlayRatio(1f)
                Toast.makeText(curHolder?.itemView?.context, "已切换到1倍速", Toast.LENGTH_SHORT).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio1?.let { setSelectStyle(it) }
                // 1x is stored as absence: with the key removed, onInfo skips setPlayRatio and
                // initSettingLayoutValue selects the 1x button through its else branch.
                DataUtils.getInstance().removeData("play_speed")
            }
            mPlaySettingLayout?.binding?.tvRatio15?.id -> {
                mHelper?.player?.setPlayRatio(1.5f)
                Toast.makeText(curHolder?.itemView?.context, "已切换到1.5倍速", Toast.LENGTH_SHORT).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio15?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 1.5f)
            }
            mPlaySettingLayout?.binding?.tvRatio2?.id -> {
                mHelper?.player?.setPlayRatio(2f)
                Toast.makeText(curHolder?.itemView?.context, "已切换到2倍速", Toast.LENGTH_SHORT).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio2?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 2f)
            }
            mPlaySettingLayout?.binding?.tvRatio3?.id -> {
                mHelper?.player?.setPlayRatio(3f)
                Toast.makeText(curHolder?.itemView?.context, "已切换到3倍速", Toast.LENGTH_SHORT).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio3?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 3f)
            }
            mPlaySettingLayout?.binding?.tvClarity480?.id -> {
                // If the card has no parsed URLs or this field is null, the player keeps its
                // current stream, yet the button is still styled and the choice still stored.
                mVideoUrls?.normal?.let { url -> mHelper?.player?.setResolution(url) }
                Toast.makeText(curHolder?.itemView?.context, "已切换到清晰度480P", Toast.LENGTH_SHORT).show()
                resetPlayClarityDisPlay()
                mPlaySettingLayout?.binding?.tvClarity480?.let { setSelectStyle(it) }
                // initSettingLayoutValue matches this string to restore the highlighted clarity.
                DataUtils.getInstance().addData("play_clarity", "play_clarity_480")
            }
            mPlaySettingLayout?.binding?.tvClarity720?.id -> {
                mVideoUrls?.high?.let { url -> mHelper?.player?.setResolution(url) }
                Toast.makeText(curHolder?.itemView?.context, "已切换到清晰度720P", Toast.LENGTH_SHORT).show()
                resetPlayClarityDisPlay()
                mPlaySettingLayout?.binding?.tvClarity720?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_clarity", "play_clarity_720")
            }
            mPlaySettingLayout?.binding?.tvClarity1080?.id -> {
                mVideoUrls?.superQuality?.let { url -> mHelper?.player?.setResolution(url) }
                Toast.makeText(curHolder?.itemView?.context, "已切换到清晰度1080P", Toast.LENGTH_SHORT).show()
                resetPlayClarityDisPlay()
                mPlaySettingLayout?.binding?.tvClarity1080?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_clarity", "play_clarity_1080")
            }
            mPlaySettingLayout?.binding?.layoutClearSetting?.id -> {
                // The !! throws if the panel is null, but this branch can match only when the
                // panel's binding exists.
                mPlaySettingLayout?.isClearScreenMode = mPlaySettingLayout?.isClearScreenMode?.not()!!
                if (mPlaySettingLayout?.isClearScreenMode == true) {
                    // 界面配置
                    curHolder?.setClearStyle()
                    // 清屏模式:
                    curHolder?.switchClearScreenMode(true)
                } else {
                    // 界面配置
                    curHolder?.setUnClearStyle()
                    // 普通模式:
                    curHolder?.switchClearScreenMode(false)
                }
            }
        }
        mPlaySettingLayout?.visibility = View.GONE
    }


    /**
     * Clears all three clarity buttons; callers then bold the chosen one so a single option stays
     * highlighted.
     */
    fun resetPlayClarityDisPlay() {
        mPlaySettingLayout?.binding?.tvClarity480?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvClarity720?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvClarity1080?.let { resetSelectStyle(it) }
    }

    /**
     * Same for the five speed buttons, cleared before the chosen one is bolded.
     */
    fun resetPlayRatioDisplay() {
        mPlaySettingLayout?.binding?.tvRatio075?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio1?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio15?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio2?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio3?.let { resetSelectStyle(it) }
    }

    /**
     * Unselected look: no background, c_black_60 text, normal weight. Skipped while curHolder is
     * null, because the colour is read through its item view's resources.
     */
    fun resetSelectStyle(view: TextView) {
        curHolder?.let {
            view.apply {
                background = null
                setTextColor(it.itemView.context.resources.getColor(com.torrerex.storyline.base_dependencies.R.color.c_black_60))
                setTypeface(null, Typeface.NORMAL)
            }
        }
    }

    /**
     * Selected look: rounded background drawable, c_black text, bold; also skipped while curHolder
     * is null.
     */
    fun setSelectStyle(view: TextView) {
        curHolder?.let {
            view.apply {
                background = it.itemView.context.resources.getDrawable(com.torrerex.storyline.base_resource.R.drawable.bg_rounded_corner_24_play_setting_ratio)
                setTextColor(it.itemView.context.resources.getColor(com.torrerex.storyline.base_dependencies.R.color.c_black))
                setTypeface(null, Typeface.BOLD)
            }
        }
    }
    /**
     * -1 means no start was recorded since the last completion, in which case the play-over event
     * reports a duration of -1.
     */
    private var mPlayStartTimestamp = -1L
    private var mPlayDuration = -1L
    private var mCurrentPos = -1

    /**
     * Returns early when given the same player as the previous call (compared with ==), so the
     * completion callback and a following scroll-idle report only once. Otherwise it saves history
     * for curHolder with the player's current position, then sends the play-over event for the
     * first completely visible item with the watch time.
     */
    fun handlePlayComplete(mp: IMediaPlayer?) {
        if (mLastPlayer == mp) {
            Log.d(TAG, "handlePlayComplete: dup complete")
            return
        }
        mLastPlayer = mp
        // Truncated to Int for the history entry; 0 when the player is null.
        val curTotalDur = mp?.currentPosition
        curHolder?.let {
            val current = it.shortVideoVO
            current ?: return@let
            // A null shortVideoVO skips saving; missing id or episode fall back to a blank id and
            // episode 0.
            it.onSaveDataListenerInCard?.onAddHistory(
                it.shortVideoVO?.oneId ?: "",
                it.shortVideoVO?.recommendEpisodeNumber ?: 0,
                curTotalDur?.toInt() ?: 0,
                current)
        }

        var positon = -1
        val layoutManager = mRecyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            positon = layoutManager.findFirstCompletelyVisibleItemPosition()
        }

        if (mPlayStartTimestamp != -1L) {
            // Example: a start at 10,000 ms and a finish at 25,500 ms give a duration of 15,500
            // ms.
            mPlayDuration = System.currentTimeMillis() - mPlayStartTimestamp
        }
        Log.d(TAG, "handlePlayComplete: zaqLog, mPlayDuration = $mPlayDuration, currentPosition = $curTotalDur, mp = $mp")
        if (positon >= 0 && positon < mData.size) {
            val extMap = mapOf<String, Any>(
                Pair("item_title", mData[positon].title),
                Pair("item_docId", mData[positon].oneId),
                Pair("duration", mPlayDuration)
            )
            runBlocking(block = ImmersiveVideoOverTrack(extMap))
        }
        // Reset so the next video's event does not reuse this start time.
        mPlayStartTimestamp = -1L
        mPlayDuration = -1L

    }

    public fun setRootContainer(container: FrameLayout) {
        Log.d(TAG, "setRootContainer: container = $container")
        mRootContainer = container
    }

    /**
     * Player last passed to handlePlayComplete; only that method reads and writes it.
     */
    private var mLastPlayer : IMediaPlayer? = null
    /**
     * Scrolls to the item after the first visible one, wrapping to 0: with 8 items and first
     * visible 7, (7 + 1) % 8 = 0 goes back to the top.
     */
    fun playNext() {
        Log.d(TAG, "playNext: zaqLog, isAlive = $isAlive" + " mRecyclerView = ${mRecyclerView}")
        val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager
        val curPos = layoutManager.findFirstVisibleItemPosition()
        val nextPos = (curPos+1) % itemCount
        if (isAlive) {
            mRecyclerView.smoothScrollToPosition(nextPos)
        }
    }

    /**
     * Restarts the current video by seeking the shared player to 0.
     */
    fun playLoop() {
        Log.d(TAG, "playLoop: zaqLog, mRecyclerView = ${mRecyclerView}")
        mHelper?.player?.seekTo(0)
    }

    /**
     * Gives other code the same completion listener, so its bookkeeping and auto-advance stay in
     * one place.
     */
    fun getOnCompletionListener(): IMediaPlayer.OnCompletionListener {
        return mOnCompletionListener
    }


    /**
     * Registers all four listeners on the helper's current player; setPlayer calls this every
     * time, so a new player instance gets them too.
     */
    fun initPlayerListener() {
        Log.d(TAG, "initPlayerListener: zaqLog, mHelper = $mHelper, player = ${mHelper?.player}")
        mHelper?.player?.setOnPreparedListener(mOnPreparedListener)
        mHelper?.player?.setOnCompletionListener(mOnCompletionListener)
        mHelper?.player?.setOnInfoListener(mOnInfoListener)
        mHelper?.player?.setOnErrorListener(mOnErrorListener)
    }

    /**
     * One settings panel shared by all cards, created on first use in setPlayer and moved between
     * containers.
     */
    private var mPlaySettingLayout : PlaySettingLayout? = null
    /**
     * IPlayerAdapter hook run when the player is attached to a card. Order: listeners, then
     * curHolder, then the panel moved into the root container, then the panel restyled from stored
     * values, and last the seek to the saved history position.
     */
    override fun setPlayer(position: Int, player: Player?, itemView: View?) {
        initPlayerListener()
        if (itemView != null) {
            // getChildViewHolder requires itemView to be a direct child of mRecyclerView; the
            // nullable cast allows a null holder.
            val childViewHolder = mRecyclerView.getChildViewHolder(itemView)
            Log.d(TAG, "setPlayer: zaqLog, childViewHolder = $childViewHolder")
            curHolder = childViewHolder as ImmersiveVideoCard?
            curHolder?.onCheckLoginListener = mOnCheckLoginListener
            if (mPlaySettingLayout == null) {
                mPlaySettingLayout = PlaySettingLayout(itemView.context)
            }
            curHolder?.playSettingLayout = mPlaySettingLayout
            // Resets the seek bar to 0 before the history seek at the end of this method.
            curHolder?.controlView?.updateSeekBar(0)

            // The panel spans the container's width at its own height, pinned to the bottom.
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM
            }
            // 重新添加前先从原父布局移除
            if (mPlaySettingLayout?.parent != null) {
                (mPlaySettingLayout?.parent as ViewGroup).removeView(mPlaySettingLayout)
            }
            // The removal above is required because addView throws IllegalStateException for a
            // child that still has a parent; with mRootContainer null the panel ends up detached.
            mPlaySettingLayout?.visibility = View.GONE
            mRootContainer?.addView(mPlaySettingLayout, layoutParams)
        }

        // Runs even when itemView is null, restyling whatever card curHolder still points at.
        initSettingLayoutValue()


        // runBlocking waits for the history lookup before seeking; pair is null when there is no
        // current card or id.
        val pair = runBlocking {
            curHolder?.shortVideoVO?.oneId?.let {
                CollectAndHistoryManager.getHistory(it)
            }
        }
        Log.d(TAG, "setPlayer: zaqLog, num = ${pair?.first}, pos = ${pair?.second}, player = $player")

        // Without a history record the player seeks to 0.
        mHelper?.player?.seekTo(pair?.second ?: 0)
    }

    /**
     * Attaches the shared click handler to all nine panel controls, clears the highlights, then
     * marks the stored speed, clarity and clear-screen choices.
     */
    fun initSettingLayoutValue() {
        mPlaySettingLayout?.binding?.tvRatio075?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio1?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio15?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio2?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio3?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvClarity480?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvClarity720?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvClarity1080?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.layoutClearSetting?.setOnClickListener(mOnClickListener)


        resetPlayRatioDisplay()
        resetPlayClarityDisPlay()

        // 1x is never stored, so a missing key takes the else branch; a stored Float other than
        // the four listed leaves no speed button selected.
        val playSpeed = DataUtils.getInstance().getData("play_speed")
        if (playSpeed is Float) {
            when (playSpeed) {
                0.75f -> curHolder?.playSettingLayout?.binding?.tvRatio075?.let { setSelectStyle(it) }
                1.5f -> curHolder?.playSettingLayout?.binding?.tvRatio15?.let { setSelectStyle(it) }
                2f -> curHolder?.playSettingLayout?.binding?.tvRatio2?.let { setSelectStyle(it) }
                3f -> curHolder?.playSettingLayout?.binding?.tvRatio3?.let { setSelectStyle(it) }
            }
        } else {
            curHolder?.playSettingLayout?.binding?.tvRatio1?.let { setSelectStyle(it) }
        }


        // A missing or non-String value selects 1080; an unrecognised string selects none.
        val playClarity = DataUtils.getInstance().getData("play_clarity")
        if (playClarity is String) {
            when (playClarity) {
                "play_clarity_480" -> {
                    curHolder?.playSettingLayout?.binding?.tvClarity480?.let {
                        setSelectStyle(it)
                    }
                }
                "play_clarity_720" -> {
                    curHolder?.playSettingLayout?.binding?.tvClarity720?.let {
                        setSelectStyle(it)
                    }
                }
                "play_clarity_1080" -> {
                    curHolder?.playSettingLayout?.binding?.tvClarity1080?.let {
                        setSelectStyle(it)
                    }
                }
            }
        } else {
            curHolder?.playSettingLayout?.binding?.tvClarity1080?.let{
                setSelectStyle(it)
            }
        }

        // Applied only when a Boolean is stored under this key; otherwise the card's current mode
        // is left unchanged.
        val isPlayClearMode = DataUtils.getInstance().getData("play_is_clear_mode")
        if (isPlayClearMode is Boolean) {
            curHolder?.switchClearScreenMode(isPlayClearMode)
            if (isPlayClearMode) {
                curHolder?.setClearStyle()
            } else {
                curHolder?.setUnClearStyle()
            }
        }
    }


    /**
     * Keeps the listener passed in through IPlayerAdapter.
     */
    override fun setOnNotifyDataSetChangedListener(onNotifyDataSetChangedListener: OnNotifyDataSetChangedListener) {
        mOnNotifyDataSetChangedListener = onNotifyDataSetChangedListener
    }

    /**
     * Assigned in onAttachedToRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRecyclerView: RecyclerView

    /**
     * Captures the list and attaches the scroll listener that drives load-more and scroll-idle
     * bookkeeping.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Log.d(TAG, "onAttachedToRecyclerView: zaqLog, recyclerView = $recyclerView")
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
        mRecyclerView.addOnScrollListener(mScrollListener)
    }

    private var mOnNotifyDataSetChangedListener: OnNotifyDataSetChangedListener? = null

}
