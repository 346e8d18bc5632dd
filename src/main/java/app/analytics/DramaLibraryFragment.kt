package app.analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.TvLibraryBinding
import app.config.RemoteConfigManager
import app.filter.ui.DramaGuide
import app.filter.ui.FilterScreen
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.main.common.ui.LauncherBadge
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the drama library screen: a Compose filter screen plus a bottom guide card, with two
 * coroutine jobs it keeps in fields (one that loads the guide and one that hides it after 10
 * seconds), each cancelled before being replaced so at most one of each runs.
 */
class DramaLibraryFragment : Fragment() {

    internal val filterViewModel: FilterViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()
    lateinit var binding: TvLibraryBinding

    /** 导流出现后 10 秒自动隐藏剧集指南导流 */
    private var hideGuideJob: Job? = null
    /** 页面可见后启动的剧集指南导流加载任务 */
    private var showJob: Job? = null

    /**
     * Runs after onCreateView, so binding is already inflated when the Compose content is set on
     * libCompose.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.libCompose.setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if (RemoteConfigManager.isHomeDarkMode) Color.Black else Color.White
            ) {
                val context = LocalContext.current
                val guideState = filterViewModel.dramaGuideState

                // 每当新导流出现时重启 10 秒隐藏定时器
                LaunchedEffect(guideState) {
                    // LaunchedEffect restarts whenever guideState changes, so each new non-null
                    // guide gets a fresh 10-second timer; a change to null only cancels this
                    // effect, not hideGuideJob.
                    if (guideState != null) restartGuideTimer()
                }

                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // A touch anywhere in the filter screen counts as engaging with the library.
                    Box(Modifier.fillMaxSize().pointerInput(Unit) {
                        awaitEachGesture {
                            // The Initial pass sees the down before FilterScreen's children, and
                            // since it is not consumed they still get the touch; awaitEachGesture
                            // waits until all pointers lift, so one gesture marks engagement once.
                            awaitFirstDown(pass = PointerEventPass.Initial)
                            filterViewModel.markEngaged()
                            filterViewModel.dismissDramaGuide()
                        }
                    }) {
                        FilterScreen(filterViewModel = filterViewModel)
                    }
                    // 剧集指南导流卡片（居底），点击进入推荐集数，缺省为第 1 集
                    guideState?.let { guide ->
                        DramaGuide(
                            item = guide,
                            onPlayClick = {
                                filterViewModel.markEngaged()
                                filterViewModel.dismissDramaGuide()
                                PlayDetailActivity.start(context, guide.oneId, playOrder = guide.recommendEpisodeNumber ?: 1)
                            },
                            onCloseClick = {
                                filterViewModel.dismissDramaGuide()
                            },
                            modifier = Modifier.align(Alignment.BottomCenter)
                        )
                    }
                }
            }
        }
    }

    /** 供外部触发数据刷新 */
    fun refresh() {
        // 页面隐藏时不刷新
        if (isHidden) return
        // Skipped while hidden, so list requests only go out for a visible page.
        filterViewModel.requestList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = TvLibraryBinding.inflate(inflater, container, false)
        // An empty string counts as no request; the value is cleared at once so the external sort
        // is used only once.
        val outsideSort = mainViewModel.requestedDramaLibrarySortTab.takeIf { !it.isNullOrEmpty() }
        if (outsideSort != null) {
            mainViewModel.requestedDramaLibrarySortTab = null
        }
        val cfg = RemoteConfigManager
        // The sort rule picks the external request first, then "最新" when newDramaCount is
        // positive, else libSelector; with no request and newDramaCount 3 it is "最新".
        filterViewModel.init(
            rccImageUrl = "",
            defaultSortRule = outsideSort
                ?: if (cfg.newDramaCount > 0) "最新"
                else cfg.libSelector,
            isLastThemeFilter = cfg.lastThemeFilter,
        )

        // 将待展示新剧数量写入 ViewModel，并清除计数与桌面角标
        if (cfg.newDramaCount > 0) {
            // Must run before newDramaCount is zeroed, since it reads the same value.
            filterViewModel.setHighlightsCount(cfg.newDramaCount)
            cfg.newDramaCount = 0
            SettingUtils.put("new_drama_count", 0)
            // Stores the day of year (1 to 366) beside the reset count.
            SettingUtils.put("new_drama_count_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            val app = Utils.getApp()
            LauncherBadge.clearBadge(app)
        }

        return binding.root
    }

    /** 当前主页签为剧库时：处理外部排序请求、上报页面并启动导流计时 */
    override fun onResume() {
        super.onResume()
        // All of this runs only when currentMainTab equals 2.
        if (mainViewModel.currentMainTab == 2) {
            val req = mainViewModel.requestedDramaLibrarySortTab
            // This handles a sort request that arrives after the view exists; one present at
            // creation was already consumed in onCreateView.
            if (!req.isNullOrEmpty()) {
                mainViewModel.requestedDramaLibrarySortTab = null
                filterViewModel.resetSort()
            }
            trackPageView()
            startGuideShowTimer()
            // onPause cancelled the hide timer, so a guide still on screen gets a full 10 seconds
            // again.
            filterViewModel.dramaGuideState?.let { restartGuideTimer() }
        }
    }

    /** 暂停时取消隐藏定时器 */
    override fun onPause() {
        super.onPause()
        cancelHideGuideJob()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing repeats the onResume work; hiding stops both jobs, tells the ViewModel, and
        // removes the guide so it does not reappear unseen.
        if (!hidden) {
            trackPageView()
            startGuideShowTimer()
            if (filterViewModel.dramaGuideState != null) restartGuideTimer()
        } else {
            cancelHideGuideJob()
            cancelShowJob()
            filterViewModel.onLibraryPageHidden()
            filterViewModel.dismissDramaGuide()
        }
    }

    fun trackPageView() {
        // currentTabSkipOnce swallows exactly one page event and is reset, so the next view is
        // tracked.
        if (mainViewModel.currentTabSkipOnce) {
            mainViewModel.currentTabSkipOnce = false
            return
        }
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("drama_library")
        }
    }

    fun startGuideShowTimer() {
        // The ViewModel is told the page is visible before remainingMsForShow is read.
        filterViewModel.onLibraryPageVisible()
        // onResume and onHiddenChanged can both call this, so the old job is cancelled to keep
        // only one loader.
        cancelShowJob()
        val waitMs = filterViewModel.remainingMsForShow
        // DramaGuideLoader is launched as the coroutine body with the wait time and this fragment.
        showJob = lifecycleScope.launch(block = DramaGuideLoader(waitMs, this))
    }

    /** 重启定时器：10 秒后隐藏剧集指南导流 */
    internal fun restartGuideTimer() {
        // Cancelling first keeps a single hide timer; repeated calls push the deadline back to 10
        // seconds from now.
        cancelHideGuideJob()
        hideGuideJob = lifecycleScope.launch {
            // delay is cancellable, so cancelHideGuideJob or the end of the lifecycle stops the
            // dismissal.
            delay(10_000)
            filterViewModel.dismissDramaGuide()
        }
    }

    fun cancelHideGuideJob() {
        // Clearing the field makes a second call a no-op.
        hideGuideJob?.cancel()
        hideGuideJob = null
    }

    fun cancelShowJob() {
        // Same pattern as cancelHideGuideJob: cancel, then null, so repeat calls are harmless.
        showJob?.cancel()
        showJob = null
    }
}
