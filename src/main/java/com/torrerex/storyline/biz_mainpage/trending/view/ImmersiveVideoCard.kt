package com.torrerex.storyline.biz_mainpage.trending.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.torrerex.dependencies.task.AsyncTaskUtils
import com.torrerex.dependencies.utils.ImgUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.filter.FilterActivity
import com.torrerex.storyline.biz_mainpage.trending.GestureView
import com.torrerex.storyline.biz_mainpage.trending.IOnSeekListener
import com.torrerex.storyline.biz_mainpage.trending.ISaveDataStateListener
import app.telranix.ImmersivePageAdapter
import com.torrerex.storyline.biz_video.helper.RecyclerViewPlayerHelper
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.runBlocking

class ImmersiveVideoCard(view: View, helper: RecyclerViewPlayerHelper?) :
    RecyclerView.ViewHolder(view) {

    companion object {
        const val TAG = "ImmersiveVideoCard"

        const val PLAY_CLEAR_SCREEN = "已清屏"
        const val PLAY_SPEED_075 = "已切换到0.75倍速"
        const val PLAY_SPEED_1 = "已切换到1倍速"
        const val PLAY_SPEED_1_5 = "已切换到1.5倍速"
        const val PLAY_SPEED_2 = "已切换到2倍速"
        const val PLAY_SPEED_3 = "已切换到3倍速"
        const val PLAY_CLARITY_480 = "已切换到清晰度480P"
        const val PLAY_CLARITY_720 = "已切换到清晰度720P"
        const val PLAY_CLARITY_1080 = "已切换到清晰度1080P"
    }

    var mHelper: RecyclerViewPlayerHelper? = null
    var controlView: ControllerView
    private var mRootContainer: FrameLayout? = null
    private lateinit var mPlaySpeedTipLayout: PlaySpeedTipLayout
    var playSettingLayout: PlaySettingLayout? = null
    private var mIsLongPress = false
    private var mIsSeeking = false
    var shortVideoVO: ShortVideoVO? = null
    var isCollect: Boolean = false
    var collectCount = 0
        set(value) {
            field = value
            controlView.binding.btnCollect.binding.tvCount.text =
                value.toString()
        }
    var onSaveDataListenerInCard: ISaveDataStateListener? = null
    var onCheckLoginListener: ImmersivePageAdapter.IOnCheckLoginListener? = null
    var isEditComment = false
    var userId = 0L

    /**
     * 屏幕手势事件处理
     */
    private val mGestureListener = object : OnGestureListener {
        override fun onTouchStart(region: Int) {
            Log.d(TAG, "onTouchStart: zaqLog")
        }

        override fun onTouchMove(event: OnGestureListener.GestureEvent) {
            Log.d(TAG, "onTouchMove: zaqLog")
        }

        override fun onTouchUp(region: Int) {
            Log.d(TAG, "onTouchUp: zaqLog")
            // Only a long press that raised the speed restores it. Releasing resets speed to 1.0x
            // and removes the speed tip from the shared root container. A long press in region 3
            // opened the settings panel instead, so it is left untouched here.
            if (mIsLongPress) {
                mIsLongPress = false
                mHelper?.player?.playSpeed = 1.0f
                mRootContainer?.visibility = View.GONE
                mRootContainer?.removeView(mPlaySpeedTipLayout)
            }
        }

        override fun onTap(region: Int, x: Float, y: Float) {
            Log.d(TAG, "onTap: zaqLog")
            handleSingleTap()
        }

        override fun onDoubleTap(region: Int, event: MotionEvent?) {
            Log.d(TAG, "onDoubleTap: zaqLog")
        }

        override fun onLongPress(region: Int) {
            Log.d(TAG, "onLongPress: zaqLog, region = $region")
            // Region 3 opens the play settings panel; any other region plays at 2x until the
            // finger lifts (see onTouchUp).
            if (region == 3) {
                showPlaySettingLayout()
            } else {
                mHelper?.player?.playSpeed = 2.0f
                mIsLongPress = true
            }
        }

        override fun onScale(scaleInOrOut: Int) {
            Log.d(TAG, "onScale: zaqLog")
        }

    }

    init {
        mHelper = helper
        // controlView is created before initViews, which adds it to the root and hooks up the
        // gesture and seek listeners.
        controlView = ControllerView(itemView.context)
        initViews()
    }

    fun getControllerView(): ControllerView {
        return controlView
    }

    fun initViewValues(item: ShortVideoVO) {
        Log.d(TAG, "initViewValues: zaqLog, item.title = ${item.title}")
        this.shortVideoVO = item
        controlView.binding.tvTitle.text = item.title
        controlView.binding.tvDesc.text = item.description
        ImgUtils.load(controlView.binding.ivPoster, item.vertPoster)

        controlView.binding.tvTag.setText(item.category)

        // Only a positive count is copied. For null or 0 the previous collectCount is kept, which
        // on a recycled holder may belong to the earlier item.
        if (item.collectionCount != null && item.collectionCount!! > 0) {
            collectCount = item.collectionCount!!
        }
        if (item.commentCount != null) {
            controlView.setCommentCount(item.commentCount!!)
        }

        // A null id is passed as 0.
        controlView.setPlayletId(item.id ?: 0L)
        controlView.setTitle(item.title)
        controlView.setPoster(item.vertPoster)
        controlView.setOneId(item.oneId)

        controlView.binding.tvAllVideo.text = "看全集·共" + item.episodeCount + "集"
        this.isCollect = item.collect
        initViewEvent(item)
    }

    fun sendComment() {
        // Input is trimmed; an empty string is still passed on to reply/send.
        val input = controlView.commentLayout.binding.editText.text.toString().trim()
        Log.d("CommentLayout", "zaqLog: input = $input")
        if (controlView.commentLayout.isReply) {
            // A missing oneId or recommendEpisodeId is sent as an empty string.
            controlView.commentLayout.replyComment(input,  shortVideoVO?.oneId?: "", shortVideoVO?.recommendEpisodeId?: "")
        } else {
            controlView.commentLayout.sendComment(input, shortVideoVO?.oneId?: "", shortVideoVO?.recommendEpisodeId?: "")
        }
        // itemView.context is cast to Activity, so this holder must be inflated with an Activity
        // context or the cast throws.
        controlView.commentLayout.hideKeyboardAndClear(itemView.context as Activity)
        Toast.makeText(itemView.context, "发送成功", Toast.LENGTH_SHORT).show()
    }

    fun initViewEvent(item: ShortVideoVO) {
        controlView.binding.btnComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.d("ControllerView", "onClick: zaqLog, mCommentContainer = $mRootContainer")
                controlView.showCommentLayout()
                val map = mutableMapOf<String, Any>()
                runBlocking(block = ImmersiveVideoCardInitViewEventOnClickClosure1x1(map))
            }
        })
        controlView.binding.btnRetry.setOnClickListener(View.OnClickListener {
            mHelper?.refresh()
        })
        controlView.commentLayout.binding.tvSend.setOnClickListener(View.OnClickListener {
            // When not logged in, isEditComment marks a pending send, and login is requested.
            // onFragmentResume later sends the comment or reports failure.
            if (!runBlocking(block = ImmersiveVideoCardInitViewEventIsLoginClosure3x1())) {
                isEditComment = true
                onCheckLoginListener?.loginSafely()
            } else {
                sendComment()
            }
        })
        // The icon is set from isCollect, which initViewValues assigns just before calling this
        // method.
        controlView.binding.btnCollect.binding.ivImg.setImageDrawable(itemView.context.resources.getDrawable(
            if (isCollect) R.drawable.immersive_collect_yellow else R.drawable.immersive_collect
        ))
        controlView.binding.btnCollect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isLogin is only logged. The collect state is toggled and saved whether or not
                // the user is logged in.
                val isLogin = runBlocking(block = ImmersiveVideoCardInitViewEventIsLoginClosure4x1())
                Log.d(
                    TAG,
                    "initViewEvent: zaqLog, isCollect = $isCollect, isLogin = $isLogin"
                )
                // The state is flipped optimistically before the listener call, e.g. 12 collects
                // becomes 13 with the yellow icon immediately.
                isCollect = !isCollect
                if (isCollect) {
                    Log.d(TAG, "zaqLog: collectCount = $collectCount")
                    controlView.binding.btnCollect.binding.ivImg.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.immersive_collect_yellow))
                    collectCount++
                    onSaveDataListenerInCard?.onAddCollect(item.oneId, item.recommendEpisodeId, item.recommendEpisodeNumber, item)
                } else {
                    Log.d(TAG, "zaqLog: collectCount = $collectCount")
                    controlView.binding.btnCollect.binding.ivImg.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.immersive_collect))
                    collectCount--
                    onSaveDataListenerInCard?.onDeleteCollect(item.oneId, item.recommendEpisodeId)
                }
                val map = mutableMapOf<String, Any>()
                runBlocking(block = ImmersiveVideoCardInitViewEventClosure4x1(map))
            }
        })
        controlView.binding.btnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                controlView.showShareLayout()
                val map = mutableMapOf<String, Any>()
                runBlocking(block = ImmersiveVideoCardInitViewEventClosure5x1(map))
            }
        })
        controlView.mShareLayout?.binding?.ivLink?.setOnClickListener {
            // The template prints the item's toString followed by ".h5ShareUrl", not the URL
            // itself.
            Log.d(TAG, "initViewEvent: zaqLog, h5ShareUrl = $item.h5ShareUrl")
            copyTextToClipboard(itemView.context, item.h5ShareUrl)
        }
        controlView.binding.tvTag.setOnClickListener {
            FilterActivity.start(itemView.context)
        }
    }

    fun copyTextToClipboard(context: Context, text: String?) {
        // A null or blank link is ignored, with no clipboard write and no toast.
        if (text.isNullOrBlank()) return

        // 获取 ClipboardManager
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // 创建 ClipData 对象
        val clip = ClipData.newPlainText("Copied Text", text)

        // 将 ClipData 设置到剪贴板
        clipboard.setPrimaryClip(clip)

        Toast.makeText(context, "已经复制链接，快去分享吧～", Toast.LENGTH_SHORT).show()
    }

    fun setClearStyle() {
        playSettingLayout?.binding?.layoutClearSetting?.setBackground(itemView.context.resources.getDrawable(R.drawable.bg_rounded_corner_23_play_setting_clear))
        // The cast throws if playSettingLayout or its binding is null, because the safe-call chain
        // yields null.
        var layoutparams: ConstraintLayout.LayoutParams =
            playSettingLayout?.binding?.ivClearSetting?.layoutParams as ConstraintLayout.LayoutParams
        // The icon is pinned to the parent's end edge and its start constraint is cleared, so it
        // sits on the right in clear mode. setUnClearStyle mirrors this to the left.
        layoutparams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutparams.setMarginEnd(
            itemView.context.resources.getDimensionPixelSize(
                com.torrerex.storyline.biz_mainpage.R.dimen.dp_4
            )
        )
        layoutparams.startToStart = ConstraintLayout.LayoutParams.UNSET
        playSettingLayout?.binding?.ivClearSetting?.layoutParams = layoutparams
    }

    fun setUnClearStyle() {
        playSettingLayout?.binding?.layoutClearSetting?.setBackground(itemView.context.resources.getDrawable(R.drawable.bg_rounded_corner_23_play_setting_unclear))
        var layoutparams = playSettingLayout?.binding?.ivClearSetting?.layoutParams as ConstraintLayout.LayoutParams
        layoutparams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutparams.setMarginStart(
            itemView.context.getResources()
                .getDimensionPixelSize(com.torrerex.storyline.biz_mainpage.R.dimen.dp_4)
        )
        layoutparams.endToEnd = ConstraintLayout.LayoutParams.UNSET
        playSettingLayout?.binding?.ivClearSetting?.layoutParams = layoutparams
    }

    /**
     * Clear mode hides the four overlay areas; leaving clear mode restores all four.
     */
    fun switchClearScreenMode(isClearMode: Boolean) {
        if (isClearMode) {
            controlView.binding.layoutDetail.visibility = View.GONE
            controlView.binding.layoutRightArea.visibility = View.GONE
            controlView.binding.layoutDescribe.visibility = View.GONE
            controlView.binding.layoutEnterEpisodes.visibility = View.GONE
            Toast.makeText(itemView.context, "已清屏", Toast.LENGTH_SHORT).show()
        } else {
            controlView.binding.layoutDetail.visibility = View.VISIBLE
            controlView.binding.layoutRightArea.visibility = View.VISIBLE
            controlView.binding.layoutDescribe.visibility = View.VISIBLE
            controlView.binding.layoutEnterEpisodes.visibility = View.VISIBLE
        }
    }

    fun hideErrorView() {
        controlView.binding.layoutError.visibility = View.GONE
        controlView.binding.root.setBackgroundColor(itemView.resources.getColor(com.torrerex.storyline.base_dependencies.R.color.c_transparent))
    }

    fun showErrorView() {
        controlView.binding.layoutError.visibility = View.VISIBLE
        controlView.binding.root.setBackgroundColor(itemView.resources.getColor(com.torrerex.storyline.base_dependencies.R.color.c_black))
    }

    fun initViews() {
        mPlaySpeedTipLayout = PlaySpeedTipLayout(itemView.context)
        playSettingLayout = PlaySettingLayout(itemView.context)
        // Controller view
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        (itemView.findViewById(com.torrerex.storyline.biz_mainpage.R.id.root) as ConstraintLayout)
            .addView(controlView, params)
        controlView.findViewById<GestureView>(com.torrerex.storyline.biz_mainpage.R.id.gesture_view)
            .setOnGestureListener(mGestureListener)
        controlView.setMOnSeekListener(object : IOnSeekListener {
            // Pausing on seek start keeps the video from advancing under the user's finger;
            // mIsSeeking also stops the position timer from overwriting the seek bar.
            override fun onSeekStart() {
                Log.d(TAG, "onSeekStart: zaqLog")
                mIsSeeking = true
                mHelper?.player?.pause()
            }

            // Order matters: clear the seeking flag, jump to the chosen position, then resume.
            // Resuming before seekTo would briefly play from the old position.
            override fun onSeekCompletion(pos: Int) {
                Log.d(TAG, "onSeekCompletion: zaqLog")
                mIsSeeking = false
                mHelper?.player?.seekTo(pos)
                mHelper?.player?.play()
            }
        })
        itemView.findViewById<View>(com.torrerex.storyline.biz_mainpage.R.id.layout_comment)
    }

    fun setRootContainer(container: FrameLayout) {
        Log.d(TAG, "setRootContainer: zaqLog, this = ${this}, container = $container")
        mRootContainer = container
        controlView.setRootContainer(container)
    }

    // player event action

    /**
     * 播放器准备完毕时调用，开始计时
     */
    fun onPrepared() {
        Log.d(TAG, "onPrepared: zaqLog")
        startPositionTask()
    }

    /**
     * 开始计时，用于更新 progress seekbar
     */
    fun startPositionTask() {
        // Polls playback position every 200 ms, starting immediately (delay 0). Each call creates
        // a new Timer that is never cancelled here, so every onPrepared adds another polling
        // thread for the lifetime of the process.
        Timer(
            "Video-Position", false
        ).schedule(
            object : TimerTask() {
                override fun run() {
                    // java.util.Timer runs on its own background thread, so this branch is
                    // normally not taken; the UI update is posted to the main thread because views
                    // may only be touched there.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        postCurrentPosition()
                    } else {
                        AsyncTaskUtils.runOnUIHandler(ImmersiveVideoCardStartPositionTaskTimerClosure1x1(this@ImmersiveVideoCard))
                    }
                }
            }, 0, 200
        )
    }

    /**
     * 更新 progress seekbar
     */
    fun postCurrentPosition() {
        // While the user drags the seek bar, position polling is suppressed so the timer does not
        // fight the drag by resetting the bar to the player's current position.
        if (!mIsSeeking && mHelper != null) {
            mHelper?.run {
                controlView.setDuration(player?.duration)
                controlView.updateSeekBar(player?.currentPosition)
            }
        }
    }

    /**
     * 处理屏幕的单点点击事件，用户暂停或继续播放
     */
    fun handleSingleTap() {
        Log.d(
            TAG,
            "handleSingleTap: zaqLog, mHelper = $mHelper, this = $this, mControllerView = $controlView"
        )
        // A visible root container means an overlay is showing, so the tap only dismisses it and
        // does not toggle playback.
        if (mRootContainer?.visibility == View.VISIBLE) {
            hidePlaySettingLayout()
        } else {
            // A null helper or player counts as not playing, so the tap falls through to play().
            if (mHelper?.player?.isPlaying == true) {
                mHelper?.pause()
                controlView.showPauseBtn()
            } else {
                mHelper?.play()
                controlView.hidePauseBtn()
            }
        }
    }

    fun showPlaySpeedTip() {
        Log.d(TAG, "showPlaySpeedTip: zaqLog, mCommentContainer = $mRootContainer")
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM
        // Adding mPlaySpeedTipLayout when it still has a parent throws. onTouchUp removes it after
        // a long press so it can be added again.
        mRootContainer?.run {
            addView(mPlaySpeedTipLayout, layoutParams)
        }
        mRootContainer?.visibility = View.VISIBLE
    }

    fun showPlaySettingLayout() {
        Log.d(TAG, "showPlaySettingLayout: zaqLog, mCommentContainer = $mRootContainer")
        mRootContainer?.visibility = View.VISIBLE
        playSettingLayout?.visibility = View.VISIBLE
    }

    /**
     * playSettingLayout is detached from whatever parent holds it, so a later show can add it to a
     * container again without an "already has a parent" error.
     */
    fun hidePlaySettingLayout() {
        mRootContainer?.visibility = View.GONE
        playSettingLayout?.visibility = View.GONE
        val parent = playSettingLayout?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(playSettingLayout)
        }
    }

    fun onFragmentResume() {
        Log.d(TAG, "onFragmentResume: ")
        // A pending comment is retried only if the comment panel is still open after the login
        // flow returns.
        if (controlView.commentLayout.visibility == View.VISIBLE && isEditComment) {
            if (!runBlocking(block = ImmersiveVideoCardOnFragmentResumeIsLoginClosure())) {
                Toast.makeText(itemView.context, "发送失败", Toast.LENGTH_SHORT).show()
            } else {
                sendComment()
            }
        }
    }
}
