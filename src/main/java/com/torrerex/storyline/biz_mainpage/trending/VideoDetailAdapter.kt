/*
 * Shows a vertically paged list of episodes in which one shared player, owned by a
 * RecyclerViewPlayerHelper, moves from card to card. Rows are bound from mData into
 * VideoDetailCard holders. When the helper places the player on a row it calls setPlayer, which
 * records that card as curHolder, moves the single settings panel and error overlay into its
 * control view, re-registers the player listeners, restores saved speed, clarity and clear-mode
 * styles, and seeks to the saved history position. Player start and finish events feed history
 * saving and the two tracking blocks. onAttachedToRecyclerView must run before setPlayer or any
 * completion, since those read the lateinit mRecyclerView.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrerex.dependencies.Constant
import com.torrerex.dependencies.page.DataUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoUrls
import com.torrerex.storyline.biz_mainpage.R
import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.biz_mainpage.trending.view.ErrorLayout
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout
import com.torrerex.storyline.biz_mainpage.trending.view.VideoDetailCard
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.helper.IPlayerAdapter
import com.torrerex.storyline.biz_video.helper.OnNotifyDataSetChangedListener
import com.torrerex.storyline.biz_video.helper.RecyclerViewPlayerHelper
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.google.gson.Gson
import kotlin.collections.buildMap
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * mData is replaced rather than mutated when rows are appended, and viewModel only supplies the
 * coroutine scope for the login check.
 */
class VideoDetailAdapter(var mData: List<ShortVideoEpisodeVOEntity>, var viewModel: ViewModel) : RecyclerView.Adapter<VideoDetailCard>(), IPlayerAdapter {
    /**
     * These three values are passed to every card at bind time, and oneId also keys the history
     * lookup in setPlayer. They stay empty until addExtraData is called.
     */
    var oneId: String = ""
    var title: String = ""
    var vertPoster: String = ""

    /**
     * This flag is copied into each holder only when it is bound, so changing it leaves cards that
     * are already bound unchanged.
     */
    var isCollect = false

    /**
     * This is parsed from an episode's playSetting JSON and is null when parsing fails, in which
     * case the clarity buttons change no resolution.
     */
    var mVideoUrls: VideoUrls? = null
    /**
     * The helper owns the shared player. While it is null, every player call in this adapter is
     * skipped through the safe calls.
     */
    var mHelper: RecyclerViewPlayerHelper? = null

    /**
     * This is the card the shared player is attached to. Only setPlayer assigns it, and the
     * settings styling, history saving and login hook all act on it.
     */
    var curHolder: VideoDetailCard? = null
    /**
     * One instance is created lazily and moved into whichever card currently holds the player.
     */
    private var mErrorLayout: ErrorLayout? = null
    // 添加成员变量来保存 PlaySettingLayout 的引用
    private var mPlaySettingLayout: PlaySettingLayout? = null
    /**
     * Stored by setOnNotifyDataSetChangedListener.
     */
    private var mOnNotifyDataSetChangedListener: OnNotifyDataSetChangedListener? = null
    
    /**
     * Assigned in onAttachedToRecyclerView. Any read before that attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRecyclerView: RecyclerView

    /**
     * 追加数据
     */
    fun addData(list: List<ShortVideoEpisodeVOEntity>) {
        // plus builds a new list, so the list passed in by the caller is not changed.
        mData = mData.plus(list)
        // The appended rows are signalled as inserted, starting at the old size. With
        // 10 old rows and 5 new ones this covers positions 10 to 14.
        notifyItemRangeInserted(mData.size - list.size, list.size)
        Log.d(TAG, "addData: mData.size = ${mData.size}")
    }

    /**
     * Called by the scroll listener when the list comes to rest with its final row visible.
     */
    var onLoadDataListener: ILoadMoreData? = null
    /**
     * Handed to each card at bind time, and used through the current card to save history when a
     * playback ends.
     */
    var onSaveDataListenerInAdapter: ISaveDataStateListener? = null

    /**
     * 添加额外数据
     */
    fun addExtraData(oneId: String, title: String, vertPoster: String) {
        // No notify call follows, so cards that are already bound keep the old values until they
        // are rebound.
        this.oneId = oneId
        this.title = title
        this.vertPoster = vertPoster
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoDetailCard {
        // The holder receives mHelper here and again at bind time, so a helper set after holders
        // were created still reaches them.
        val holder = VideoDetailCard(
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false),
            mHelper
        )

        Log.d(TAG, "onCreateViewHolder: zaqLog, holder = $holder")
        return holder
    }

    override fun onBindViewHolder(holder: VideoDetailCard, position: Int) {
        // These reassignments matter because holders are reused for other positions.
        holder.mHelper = mHelper
        holder.isCollect = isCollect
        holder.initViewValues(mData[position], oneId, title, vertPoster)
        // This is overwritten by every bind, so it holds the URLs of the most recently bound row,
        // which may be a prefetched neighbour rather than the card on screen. The clarity buttons
        // therefore read it again from the current card.
        mVideoUrls = parseVideoUrls(mData[position].playSetting)
        holder.onSaveDataListenerInCard = onSaveDataListenerInAdapter
        Log.d(TAG, "onBindViewHolder: zaqLog, position = $position, holder = $holder")
    }

    /**
     * A value of -1 means no playback start has been recorded. For example, a start at 1000000 and
     * a completion at 1045000 give a duration of 45000 wall-clock milliseconds.
     */
    private var mPlayStartTimestamp = -1L
    private var mPlayDuration = -1L
    /**
     * 初始化角播放器事件监听
     */
    fun initPlayerListener() {
        // Each call replaces the shared player's four listeners with this adapter's. It runs from
        // every setPlayer call.
        Log.d(TAG, "initPlayerListener: zaqLog, mHelper = $mHelper, player = ${mHelper?.player}")
        mHelper?.player?.setOnPreparedListener(mOnPreparedListener)
        mHelper?.player?.setOnCompletionListener(mOnCompletionListener)
        mHelper?.player?.setOnInfoListener(mOnInfoListener)
        mHelper?.player?.setOnErrorListener(mOnErrorListener)
    }

    /**
     * Once the media is prepared, the current card starts its position task.
     */
    private val mOnPreparedListener = IMediaPlayer.OnPreparedListener { iMediaPlayer ->
        Log.d(TAG, "onPrepared: zaqLog, curHolder = $curHolder")
        curHolder?.startPositionTask()
    }

    /**
     * 防止重复回调
     */
    private var mLastPlayer: IMediaPlayer? = null
    private var mLastEpisode: ShortVideoEpisodeVOEntity? = null
    /**
     * The same player instance on the same episode is ignored on a second call. A scroll that
     * settles and a natural completion can both arrive for one playback, and only the first is
     * handled.
     */
    fun handlePlayComplete(mp: IMediaPlayer?) {
        // Since the player is shared, the current card's episode tells one playback from the
        // next, so a later episode on the same player is handled again.
        if (mLastPlayer == mp && mLastEpisode == curHolder?.episodeEntity) {
            Log.d(TAG, "handlePlayComplete: dup complete")
            return
        }
        mLastPlayer = mp
        mLastEpisode = curHolder?.episodeEntity
        // The player's current position is saved as history progress. It becomes 0 when the player
        // is null.
        val duration = mp?.currentPosition
        if (curHolder != null && curHolder!!.episodeEntity != null) {
            // A history entry is saved only when a current card with an episode exists, using the
            // episode's playOrder, or 0 when it is missing.
            curHolder!!.onSaveDataListenerInCard?.onAddHistory(
                "", curHolder!!.episodeEntity?.playOrder ?: 0,
                duration?.toInt() ?: 0,null
            )
        }

        // The first fully visible row is used. It stays -1 when the layout manager is not linear
        // or when no row is fully visible, and in both cases the tracking below is skipped.
        var position = -1
        if (mRecyclerView.layoutManager is LinearLayoutManager) {
            val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager?
            position = layoutManager!!.findFirstCompletelyVisibleItemPosition()
        }
        // A duration is computed only when a start was recorded. Otherwise -1 is reported as the
        // duration.
        if (mPlayStartTimestamp != -1L) {
            mPlayDuration = System.currentTimeMillis() - mPlayStartTimestamp
        }
        Log.d(
            TAG,
            "handlePlayComplete: zaqLog, mPlayDuration = $mPlayDuration, currentPosition = $duration, mp = $mp"
        )
        if (position >= 0 && position < mData!!.size) {
            // runBlocking holds the calling thread until the tracking block returns.
            runBlocking(
                block = VideoDetailOverTrack(
                    buildMap {
                        put("item_title", mData[position].title)
                        put("item_docId", mData[position].episodeOneId)
                        put("duration", mPlayDuration)
                    }
                )
            )
        }
        // Both values are reset so that the next playback never measures from this start.
        mPlayStartTimestamp = -1
        mPlayDuration = -1
    }

    private val mOnCompletionListener =
        IMediaPlayer.OnCompletionListener { mp -> handlePlayComplete(mp) }

    private val mOnInfoListener = IMediaPlayer.OnInfoListener { mp, what, extra ->
        Log.d(TAG, "onInfo: zaqLog, what = $what, extra = $extra")
        // Only playing-state changes are acted on, and every info event returns true.
        if (what == Constant.INFO_IS_PLAYING_CHANGED) {
            Log.d(TAG, "onInfo: INFO_IS_PLAYING_CHANGED isPlaying = $extra")
            if (extra is Boolean) {
                // An extra of true means playback has just started. A value of false, or a
                // non-Boolean extra, does nothing.
                if (extra) {
                    // Once playing, the error overlay and the pause button are hidden.
                    mErrorLayout?.visibility = View.GONE
                    curHolder?.controlView?.hidePauseBtn()
                    var position = -1
                    if (mRecyclerView.getLayoutManager() is LinearLayoutManager) {
                        val layoutManager = mRecyclerView.getLayoutManager() as LinearLayoutManager?
                        position = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                    }
                    if (position >= 0 && position < mData!!.size) {
                        Log.d(
                            TAG,
                            "onInfo: zaqLog, title = ${mData[position].title}, id = ${mData[position].episodeOneId}"
                        )
                        val map = buildMap {
                            put("item_title", mData[position].title)
                            put("item_docId", mData[position].episodeOneId)
                        }
                        // The start time is recorded only when a fully visible row exists, so the
                        // completion duration depends on this branch being taken.
                        mPlayStartTimestamp = System.currentTimeMillis()
                        runBlocking(block = VideoDetailPlayTrack(map))
                    }

                    // The saved speed is reapplied on every start because the shared player moves
                    // between episodes. When the key is absent, which is how 1x is stored, the
                    // ratio is left as it is.
                    val data = DataUtils.getInstance().getData("play_speed")
                    if (data is Float) {
                        mHelper?.player?.setPlayRatio(data)
                    }
                }
            }
        }
        true
    }

    /**
     * Any player error shows the overlay and reports itself as handled by returning true. The
     * overlay's retry button calls mHelper.refresh.
     */
    private val mOnErrorListener = IMediaPlayer.OnErrorListener { mp, what, extra ->
        Log.d(TAG, "onError: what = $what, extra = $extra")

        mErrorLayout?.visibility = View.VISIBLE
        true
    }

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        // Only defers to the base class.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            Log.d(TAG, "onScrollStateChanged: zaqLog, newState = $newState")
            // The method returns only when no layout manager is set. A layout manager that is not
            // a LinearLayoutManager fails the cast.
            val layoutManager =
                recyclerView.layoutManager as LinearLayoutManager? ?: return
            val totalItemCount = layoutManager.itemCount
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    Log.d(
                        TAG,
                        "onScrollStateChanged: SCROLL_STATE_IDLE player = ${mHelper?.player}," +
                                " totalItemCount = $totalItemCount, " +
                                "lastVisibleItemPosition = $lastVisibleItemPosition"
                    )
                    // Each time the list comes to rest, the finished playback is reported for the
                    // player. Repeated idle states with the same player and episode are dropped
                    // by handlePlayComplete.
                    handlePlayComplete(mHelper?.player)

                    // More data is requested when the last visible row is the final row. With 20
                    // items and last visible position 19, 20 == 20, so loading is triggered. Every
                    // idle state at the end triggers it again.
                    if (totalItemCount == lastVisibleItemPosition + 1) {
                        onLoadDataListener?.loadMoreData()
                    }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        Log.d(TAG, "onAttachedToRecyclerView: zaqLog, recyclerView = $recyclerView")
        super.onAttachedToRecyclerView(recyclerView)
        // The view is kept for the holder lookup in setPlayer and for the visible-position
        // queries, and the scroll listener is added on each attach.
        mRecyclerView = recyclerView
        mRecyclerView.addOnScrollListener(mScrollListener)
    }

    /**
     * 将 Json 转化为 VideoUrls 实体
     */
    fun parseVideoUrls(jsonString: String): VideoUrls? {
        // A new Gson instance is used on every call. Any exception from malformed JSON is printed,
        // and null is returned.
        return try {
            val gson = Gson()
            gson.fromJson(jsonString, VideoUrls::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun setUserId(id: Long) {
        // Only the current card receives the id, so cards that become current later do not.
        curHolder?.userId = id
    }

    override fun onViewRecycled(holder: VideoDetailCard) {
        // Adds nothing beyond the base behaviour.
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Called through IPlayerAdapter when the helper places the player on a row. With a null
     * itemView the overlays are not moved, but the listeners, the settings styles and the history
     * seek still run.
     */
    override fun setPlayer(position: Int, player: Player?, itemView: View?) {
        if (itemView != null) {
            // The cast fails if the holder for this view is not a VideoDetailCard.
            curHolder = mRecyclerView.getChildViewHolder(itemView) as VideoDetailCard
            Log.d(TAG, "setPlayer: zaq:Log, curHolder = $curHolder")
            curHolder?.onCheckLoginListener = mOnCheckLoginListener
            // One panel is created with the first card's context and reused for every later card.
            if (mPlaySettingLayout == null) {
                mPlaySettingLayout = PlaySettingLayout(itemView!!.context)
            }
            // 利用 LayoutParams 设置 控制UI的位置
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // The panel spans the full width and is pinned to the bottom of the control view.
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            curHolder?.playSettingLayout = mPlaySettingLayout
            curHolder?.controlView?.updateSeekBar(0L)
            // A view can have only one parent, and adding it while it is still attached to the
            // previous card would throw IllegalStateException, so it is detached first.
            if (mPlaySettingLayout?.parent != null) {
                (mPlaySettingLayout?.parent as ViewGroup).removeView(mPlaySettingLayout)
            }
            // The panel starts hidden on each new card.
            mPlaySettingLayout?.visibility = View.GONE
            curHolder?.controlView?.addView(mPlaySettingLayout, layoutParams)

            // The error layout is created once, and its retry listener is set only at that time.
            if (mErrorLayout == null) {
                mErrorLayout = ErrorLayout(itemView.context)
                mErrorLayout?.binding?.btnRetry?.setOnClickListener {
                    mHelper?.refresh()
                }
            }
            val errLayoutParam = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // The overlay is anchored to the top of the control view and pushed down by the dp_213
            // dimension.
            errLayoutParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            errLayoutParam.topMargin = itemView.context.resources.getDimensionPixelSize(
                R.dimen.dp_213
            )
            mErrorLayout?.visibility = View.GONE
            if (mErrorLayout?.parent != null) {
                (mErrorLayout?.parent as ViewGroup).removeView(mErrorLayout)
            }
            curHolder?.controlView?.addView(mErrorLayout, errLayoutParam)
        }
        // This runs after the overlays are attached because the settings styling reads through
        // curHolder's playSettingLayout.
        initPlayerListener()
        initSettingLayoutValue()
        // runBlocking waits on the calling thread for the saved history. If history is (3, 42000)
        // and the current episode's playOrder is 3, the player seeks to 42000. With playOrder 4 it
        // does not seek.
        val pair = runBlocking { CollectAndHistoryManager.getHistory(oneId) }
        Log.d(TAG, "setPlayer: zaqLog, pos = ${pair.second}, player = $player")
        val isPlay = pair.first == curHolder?.episodeEntity?.playOrder
        if(isPlay){
            mHelper?.player?.seekTo(pair.second)
        }
    }

    /**
     * 检查登录
     */
    private val mOnCheckLoginListener =
        object : ImmersivePageAdapter.IOnCheckLoginListener {
            override fun loginSafely() {
                viewModel.viewModelScope.launch(
                    block = VideoDetailCardLogin(this@VideoDetailAdapter)
                )
            }
        }

    /**
     * 初始化设置页并设置点击监听
     */
    fun initSettingLayoutValue() {
        // Every button shares one click listener that tells them apart by view id, and reassigning
        // it on each setPlayer is harmless.
        mPlaySettingLayout?.binding?.tvRatio075?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio1?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio15?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio2?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvRatio3?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvClarity480?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvClarity720?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.tvClarity1080?.setOnClickListener(mOnClickListener)
        mPlaySettingLayout?.binding?.layoutClearSetting?.setOnClickListener(mOnClickListener)

        // All buttons are unstyled first, so exactly one speed button and at most one clarity
        // button end up marked.
        resetPlayRatioDisplay()
        resetPlayClarityDisPlay()
        // A missing key means 1x, because the 1x button removes it. A stored Float other than
        // 0.75, 1.5, 2.0 or 3.0 leaves no speed button marked.
        val data = DataUtils.getInstance().getData("play_speed")
        if (data is Float) {
            if (data == 0.75f) {
                curHolder?.playSettingLayout?.binding?.tvRatio075?.let {
                    setSelectStyle(
                        it
                    )
                }
            } else if (data == 1.5f) {
                curHolder?.playSettingLayout?.binding?.tvRatio15?.let { setSelectStyle(it) }
            } else if (data == 2.0f) {
                curHolder?.playSettingLayout?.binding?.tvRatio2?.let { setSelectStyle(it) }
            } else if (data == 3.0f) {
                curHolder?.playSettingLayout?.binding?.tvRatio3?.let { setSelectStyle(it) }
            }
        } else {
            mPlaySettingLayout?.binding?.tvRatio1?.let { setSelectStyle(it) }
        }
        // A missing clarity key marks 1080. An unrecognised string leaves all three buttons
        // unmarked.
        val clarity = DataUtils.getInstance().getData("play_clarity")
        if (clarity is String) {
            when (clarity) {
                "play_clarity_480" -> {
                    curHolder?.playSettingLayout?.binding?.tvClarity480?.let { setSelectStyle(it) }
                }

                "play_clarity_720" -> {
                    curHolder?.playSettingLayout?.binding?.tvClarity720?.let { setSelectStyle(it) }
                }

                "play_clarity_1080" -> {
                    curHolder?.playSettingLayout?.binding?.tvClarity1080?.let { setSelectStyle(it) }
                }

                else -> {

                }
            }
        } else {
            curHolder?.playSettingLayout?.binding?.tvClarity1080?.let { setSelectStyle(it) }
        }
        // Clear mode is restored only when the key holds a Boolean. Otherwise the card keeps its
        // current style.
        val mode = DataUtils.getInstance().getData("play_is_clear_mode")
        if (mode is Boolean) {
            curHolder?.switchClearScreenMode(mode)
            if (mode) {
                curHolder?.setClearStyle()
            } else {
                curHolder?.setUnClearStyle()
            }
        }
    }

    /**
     * 点击表项事件
     */
    val mOnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val id: Int? = v?.id
            // The URLs are re-parsed from the card that holds the player, because mVideoUrls may
            // belong to the row bound most recently.
            mVideoUrls = curHolder?.episodeEntity?.let { parseVideoUrls(it.playSetting) }
            if (id == mPlaySettingLayout?.binding?.tvRatio075?.id) {
                // Each speed button follows the same order: apply the ratio, show a toast, restyle
                // the buttons and persist the choice. Only 1x removes the key instead of storing
                // it.
                mHelper?.player?.setPlayRatio(0.75f)
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到0.75倍速",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio075?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 0.75f)
            } else if (id == mPlaySettingLayout?.binding?.tvRatio1?.id) {
                mHelper?.player?.setPlayRatio(1.0f)
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到1倍速",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio1?.let { setSelectStyle(it) }
                DataUtils.getInstance().removeData("play_speed")
            } else if (id == mPlaySettingLayout?.binding?.tvRatio15?.id) {
                mHelper?.player?.setPlayRatio(1.5f)
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到1.5倍速",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio15?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 1.5f)
            } else if (id == mPlaySettingLayout?.binding?.tvRatio2?.id) {
                mHelper?.player?.setPlayRatio(2.0f)
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到2倍速",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio2?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 2.0f)
            } else if (id == mPlaySettingLayout?.binding?.tvRatio3?.id) {
                mHelper?.player?.setPlayRatio(3.0f)
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到3倍速",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayRatioDisplay()
                mPlaySettingLayout?.binding?.tvRatio3?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_speed", 3.0f)
            } else if (id == mPlaySettingLayout?.binding?.tvClarity480?.id) {
                // The 480, 720 and 1080 buttons map to the normal, high and superQuality URLs. A
                // null URL skips the resolution change, but the toast, the restyle and the saved
                // choice still happen.
                mVideoUrls?.normal?.let { mHelper?.player?.setResolution(it) }
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到清晰度480P",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayClarityDisPlay()
                mPlaySettingLayout?.binding?.tvClarity480?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_clarity", "play_clarity_480")
            } else if (id == mPlaySettingLayout?.binding?.tvClarity720?.id) {
                mVideoUrls?.high?.let { mHelper?.player?.setResolution(it) }
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到清晰度720P",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayClarityDisPlay()
                mPlaySettingLayout?.binding?.tvClarity720?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_clarity", "play_clarity_720")
            } else if (id == mPlaySettingLayout?.binding?.tvClarity1080?.id) {
                mVideoUrls?.superQuality?.let { mHelper?.player?.setResolution(it) }
                Toast.makeText(
                    curHolder?.itemView?.context,
                    "已切换到清晰度1080P",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                resetPlayClarityDisPlay()
                mPlaySettingLayout?.binding?.tvClarity1080?.let { setSelectStyle(it) }
                DataUtils.getInstance().addData("play_clarity", "play_clarity_1080")
            } else if (id == mPlaySettingLayout?.binding?.layoutClearSetting?.id) {
                // The flag on the panel is toggled, and the card's style follows the new value.
                if (mPlaySettingLayout != null) {
                    val mode = mPlaySettingLayout!!.isClearScreenMode
                    mPlaySettingLayout?.isClearScreenMode = !mode
                }
                if (mPlaySettingLayout?.isClearScreenMode == true) {
                    curHolder?.setClearStyle()
                    curHolder?.switchClearScreenMode(true)
                } else {
                    curHolder?.setUnClearStyle()
                    curHolder?.switchClearScreenMode(false)
                }
            }
            // The panel is hidden after any click, including ids that match no button.
            mPlaySettingLayout?.visibility = View.GONE
        }
    }

    /**
     * 选中表项样式
     */
    fun setSelectStyle(view: TextView) {
        // Nothing is styled without a current card, because the resources come from its context.
        if (curHolder != null) {
            view.background =
                curHolder?.itemView?.context?.resources?.getDrawable(com.torrerex.storyline.base_resource.R.drawable.bg_rounded_corner_24_play_setting_ratio)
            view.setTextColor(curHolder?.itemView?.context?.resources!!.getColor(com.torrerex.storyline.base_dependencies.R.color.c_black))
            view.setTypeface(null, Typeface.BOLD)
        }
    }

    /**
     * 未选中表项样式
     */
    fun resetSelectStyle(view: TextView) {
        if (curHolder != null) {
            view.background = null
            view.setTextColor(curHolder?.itemView?.context?.resources!!.getColor(com.torrerex.storyline.base_dependencies.R.color.c_black_60))
            view.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * Unmarks the three clarity buttons before one of them is marked.
     */
    fun resetPlayClarityDisPlay() {
        mPlaySettingLayout?.binding?.tvClarity480?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvClarity720?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvClarity1080?.let { resetSelectStyle(it) }
    }

    /**
     * Unmarks the five speed buttons before one of them is marked.
     */
    fun resetPlayRatioDisplay() {
        mPlaySettingLayout?.binding?.tvRatio075?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio1?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio15?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio2?.let { resetSelectStyle(it) }
        mPlaySettingLayout?.binding?.tvRatio3?.let { resetSelectStyle(it) }
    }

    /**
     * Only stores the listener, with no other effect here.
     */
    override fun setOnNotifyDataSetChangedListener(onNotifyDataSetChangedListener: OnNotifyDataSetChangedListener) {
        mOnNotifyDataSetChangedListener = onNotifyDataSetChangedListener
    }

    companion object {
        /**
         * Log tag used by every Log.d call in this adapter.
         */
        const val TAG = "VideoDetailAdapter"
    }
}
