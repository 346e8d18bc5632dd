package com.torrerex.storyline.biz_mainpage.trending

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.device.AppHelper
import app.telranix.VideoDetailAdapter
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import com.torrerex.storyline.biz_mainpage.pay.PayViewModel
import com.torrerex.storyline.biz_mainpage.trending.viewmodel.VideoDetailModel
import kotlinx.coroutines.launch

/**
 * 短剧播放页: one vertical page per episode, built by VideoDetailAdapter and DetailViewHolder.
 * Extras: media_one_id, playOrder, from_item_position, from_item_card, backpress, review_id,
 * trace_id, traceKv, showCommentDeletedToast, playTimeMs, offline_drama_source.
 */
open class PlayDetailActivity : AppCompatActivity() {

    val videoDetail: VideoDetailModel by viewModels()
    val payViewModel: PayViewModel by viewModels()

    /** Every episode on the pages, in page order; VideoDetailCollector appends each result. */
    val episodeList = mutableListOf<ShortVideoEpisodeVOEntity>()
    val episodeMap = mutableMapOf<String, OfflineCachingViewModel>()
    var playerController: VideoDetailAdapter? = null
        private set

    private var loginPending = false
    private var userInteracted = false
    private var detailResult: VideoDetailResult? = null
    private var targetPlayOrder = 1

    open fun isFinished(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val oneId = intent.getStringExtra("media_one_id").orEmpty()
        targetPlayOrder = intent.getIntExtra("playOrder", 1).coerceAtLeast(1)
        videoDetail.traceId = intent.getStringExtra("trace_id")
        videoDetail.traceKv = intent.getStringExtra("traceKv")

        val root = FrameLayout(this)
        val pages = RecyclerView(this)
        pages.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        PagerSnapHelper().attachToRecyclerView(pages)
        val playerContainer = FrameLayout(this)
        root.addView(pages)
        root.addView(playerContainer)
        setContentView(root)

        val adapter = VideoDetailAdapter(
            data = episodeList,
            viewModel = videoDetail,
            payViewModel = payViewModel,
            fromPosition = intent.getIntExtra("from_item_position", 1),
            fromItemCard = intent.getStringExtra("from_item_card").orEmpty(),
            fromSource = intent.getStringExtra("offline_drama_source").orEmpty(),
            targetOneId = oneId,
            scrollOnly = null,
            onCenterPress = { markUserInteracted(true) },
            onSpeedPress = { _, _ -> markUserInteracted(true) },
            onVideoChanged = { _, _ -> },
        )
        adapter.setActivity(window)
        adapter.setPlayerContainer(playerContainer)
        playerController = adapter
        pages.adapter = adapter

        videoDetail.videoDetailResult.observe(this) { result ->
            val first = detailResult == null
            detailResult = result
            lifecycleScope.launch {
                VideoDetailCollector(this@PlayDetailActivity).handleResult(result)
                if (first) {
                    // Opens on the chosen episode of the first drama
                    val index = episodeList.indexOfFirst { it.playOrder == targetPlayOrder }
                    adapter.scrollToPosition(if (index >= 0) index else 0)
                }
            }
        }
        videoDetail.requestVideoDetailList(oneId)
    }

    override fun onResume() {
        super.onResume()
        val result = detailResult ?: return
        if (loginPending) {
            lifecycleScope.launch {
                if (AccountManager.isLogin()) {
                    loginPending = false
                    LoginDetailFlow(this@PlayDetailActivity, result).invoke(this)
                }
            }
        }
    }

    override fun onDestroy() {
        playerController?.release()
        playerController = null
        super.onDestroy()
    }

    fun applyDetailResult(result: VideoDetailResult) {
        detailResult = result
        playerController?.refreshCollectUI()
    }

    fun loadRemainingEpisodes(oneId: String) {
        videoDetail.requestRemainingEpisodes(oneId, showLoading = true)
    }

    fun markUserInteracted(interacted: Boolean) {
        userInteracted = interacted
    }

    fun switchOrientation() {
        requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @Suppress("DEPRECATION")
    fun applyNavBarStyle(color: Int, isDarkNavBar: Boolean) {
        window.navigationBarColor = color
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = !isDarkNavBar
    }

    @Suppress("DEPRECATION")
    fun updateSystemBarColor(color: Int) {
        window.statusBarColor = color
        window.navigationBarColor = color
    }

    companion object {
        /** Set when the play screen's own episode sheet opens the next drama. */
        private var openedFromPlayScreen = false

        fun setActive(active: Boolean) {
            openedFromPlayScreen = active
        }

        private fun intentFor(context: Context): Intent {
            val target = if (AppHelper.isSquareScreen()) PlayDetailPadActivity::class.java else PlayDetailActivity::class.java
            return Intent(context, target).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        /** With no drama, brings the running play screen back to the front (leaving picture-in-picture). */
        fun start(
            context: Context,
            oneId: String = "",
            playOrder: Int = 1,
            screne: Int = 0,
            source: String? = null,
            sourceDetail: String? = null,
            traceJson: String? = null,
            backpress: String? = null,
        ) {
            val intent = intentFor(context)
            if (oneId.isEmpty()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            } else {
                intent.putExtra("media_one_id", oneId)
                intent.putExtra("playOrder", playOrder.coerceAtLeast(1))
                intent.putExtra("scene", screne)
                source?.let { intent.putExtra("from_item_card", it) }
                sourceDetail?.let { intent.putExtra("source_detail", it) }
                traceJson?.let { intent.putExtra("traceKv", it) }
                backpress?.let { intent.putExtra("backpress", it) }
            }
            context.startActivity(intent)
        }

        fun startActivity(context: Context, bundle: Bundle) {
            context.startActivity(intentFor(context).putExtras(bundle))
        }

        fun startPlayDetail(
            context: Context,
            oneId: String,
            position: Int = 1,
            playOrder: Int? = null,
            source: String? = null,
            traceId: String? = null,
            traceKv: String? = null,
            reviewId: String? = null,
            showCommentDeletedToast: Boolean? = null,
            scene: String? = null,
        ) {
            val intent = intentFor(context)
            intent.putExtra("media_one_id", oneId)
            intent.putExtra("from_item_position", position)
            reviewId?.let { intent.putExtra("review_id", it) }
            showCommentDeletedToast?.let { intent.putExtra("showCommentDeletedToast", it) }
            scene?.let { intent.putExtra("scene", it) }
            playOrder?.let { intent.putExtra("playOrder", it.coerceAtLeast(1)) }
            source?.let { intent.putExtra("from_item_card", it) }
            traceId?.let { intent.putExtra("trace_id", it) }
            traceKv?.let { intent.putExtra("traceKv", it) }
            context.startActivity(intent)
        }

        fun launch(
            context: Context,
            videoId: String,
            originIndex: Int,
            enterFrom: String? = null,
            trackKey: String? = null,
            traceKv: String? = null,
        ) {
            startPlayDetail(context, videoId, originIndex, source = enterFrom, traceId = trackKey, traceKv = traceKv)
        }

        fun getVideoDetail(activity: PlayDetailActivity): VideoDetailModel = activity.videoDetail

        fun getPayViewModelFor(activity: PlayDetailActivity): PayViewModel = activity.payViewModel

        fun updateDetailResult(activity: PlayDetailActivity, result: VideoDetailResult) {
            activity.applyDetailResult(result)
        }

        /** Set before a login started from the play screen; onResume then reloads the drama for the account. */
        fun setLoginPending(activity: PlayDetailActivity, pending: Boolean) {
            activity.loginPending = pending
        }
    }
}
