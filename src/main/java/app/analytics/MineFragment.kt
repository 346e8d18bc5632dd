/*
 * Shows a page whose content is a Compose MineScreen, driven by an activity-scoped MainViewModel
 * and five fragment-scoped view models. Visibility reaches the screen through visibleState, which
 * onHiddenChanged, onPause and onResume set. The selected sub-tab reaches it through
 * selectedSubTab, which applyRequestedSubTab fills from a one-shot request held on MainViewModel.
 * Each time the page is shown it takes that request, reports a page view, syncs and refreshes the
 * list view models, and may open a login dialog limited to once per seven days.
 */
package app.analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.MineFragmentBinding
import app.collect.CollectAndHistoryManager
import app.collect.MineScreen
import app.config.RemoteConfigManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CreatorCooperationEntryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.DownloadViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.MineBrandViewModel
import kotlinx.coroutines.launch

class MineFragment : Fragment() {
    /**
     * Shared with the activity, so the main tab index, the skip-once flag and the requested
     * sub-tab are read and cleared here but set elsewhere.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    internal val collectViewModel: CollectViewModel by viewModels()
    internal val historyViewModel: HistoryViewModel by viewModels()
    internal val downloadViewModel: DownloadViewModel by viewModels()
    internal val brandViewModel: MineBrandViewModel by viewModels()
    val creatorViewModel: CreatorCooperationEntryViewModel by viewModels()
    /**
     * Index in the order history, collect, brand, download, as used by applyRequestedSubTab;
     * MineScreen receives this same state object, so both sides see each change.
     */
    internal val selectedSubTab = mutableIntStateOf(0)
    private val visibleState = mutableStateOf(false)
    /**
     * Lets the first resume that finds the fragment visible show the login guide, unless
     * onHiddenChanged has already shown it.
     */
    private var hasShown = false

    private fun trackCurrentPage() {
        // Page views are reported only while main tab 3 is current; a set skip flag drops one
        // report and clears itself, so two calls in a row report once.
        if (mainViewModel.currentMainTab != 3) return
        if (mainViewModel.currentTabSkipOnce) {
            mainViewModel.currentTabSkipOnce = false
            return
        }
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage(
                app.collect.trackNameForTab(selectedSubTab.intValue)
            )
        }
    }

    lateinit var binding: MineFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MineFragmentBinding.inflate(inflater, container, false)
        activity?.applicationContext?.let { AccountManager.initJVerification(it) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyRequestedSubTab()

        binding.composeRoot.setContent {
            // When another main tab is current, the content emits nothing.
            if (mainViewModel.currentMainTab != 3) return@setContent
            Surface(
                modifier = Modifier.fillMaxSize()
            ) {
                MineScreen(
                    mainViewModel = mainViewModel,
                    collectViewModel = collectViewModel,
                    historyViewModel = historyViewModel,
                    downloadViewModel = downloadViewModel,
                    brandViewModel = brandViewModel,
                    creatorViewModel = creatorViewModel,
                    selectedSubTab = selectedSubTab,
                    visibleState = visibleState
                )
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visibleState.value = !hidden
        if (!hidden) {
            hasShown = true
            showLoginGuide()
            applyRequestedSubTab()
            trackCurrentPage()
            refreshViewModels()
            lifecycleScope.launch {
                val info = AccountManager.getUserInfo()
                // A null user info makes each comparison false, so a refresh happens only when
                // info exists and at least one of the three statuses equals 0.
                if (info?.avatarAuditStatus == 0 || info?.infoAuditStatus == 0 || info?.nameAuditStatus == 0) {
                    AccountManager.refreshUserInfo()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing always clears visibility. onResume restores it only when on tab 3 and the
        // fragment is not hidden.
        visibleState.value = false
    }

    override fun onResume() {
        super.onResume()
        if (mainViewModel.currentMainTab != 3) return
        if (!isHidden) {
            visibleState.value = true
            if (!hasShown) {
                hasShown = true
                showLoginGuide()
            }
        }
        // These calls run whenever main tab 3 is current, whether or not the fragment is hidden;
        // only visibility and the login guide depend on isHidden.
        applyRequestedSubTab()
        trackCurrentPage()
        refreshViewModels()
        lifecycleScope.launch(block = AccountLoginCoroutine())
    }

    fun applyRequestedSubTab() {
        val requested = mainViewModel.requestedMineSubTab ?: return
        // For example, "brand" gives index 2, while an unknown string gives -1 and leaves the
        // selection unchanged.
        val index = mutableListOf("history", "collect", "brand", "download").indexOf(requested)
        if (index >= 0) {
            selectedSubTab.intValue = index
        }
        // The request is cleared even when it matched nothing, so each request is applied at most
        // once.
        mainViewModel.requestedMineSubTab = null
    }

    fun handleBackPressed(): Boolean {
        // When the fragment is detached, back is not consumed here at all.
        if (isDetached) return false
        // Only the first view model found editing is cancelled, checked in the order history,
        // collect, download, brand; true tells the caller the back press was consumed.
        return when {
            historyViewModel.isEditingState -> {
                historyViewModel.cancel()
                true
            }

            collectViewModel.isEditingState -> {
                collectViewModel.cancel()
                true
            }

            downloadViewModel.isEditingState -> {
                downloadViewModel.cancel()
                true
            }

            brandViewModel.isEditingState -> {
                brandViewModel.cancel()
                true
            }

            else -> false
        }
    }

    /**
     * 下载弹窗提示登录（每7天一次）
     */
    fun showLoginGuide() {
        if (!RemoteConfigManager.myTabGuideLogInExp) return
        val now = System.currentTimeMillis()
        val last = com.torrerex.dependencies.utils.SettingUtils.getLong("mine_tab_login_guide_last_shown", 0L)
        // A stored 0 means the guide was never shown; otherwise it waits 7 * 24 * 3600 * 1000 =
        // 604,800,000 ms after the last showing.
        if (last > 0L && now - last < 7 * 24 * 3600L * 1000L) return

        lifecycleScope.launch {
            if (AccountManager.isLogin()) return@launch
            val activity = activity ?: return@launch
            // The timestamp is saved only when a dialog is about to open, so a logged-in user or a
            // missing activity does not start the seven-day wait.
            com.torrerex.dependencies.utils.SettingUtils.put("mine_tab_login_guide_last_shown", now)
            AccountManager.loginByDialog(activity, activity.getString(app.res.Strings.login_guide_download))
        }
    }

    fun refreshViewModels() {
        lifecycleScope.launch {
            // The sync runs first in this coroutine, and then the four view models refresh one
            // after another.
            CollectAndHistoryManager.syncData()
            historyViewModel.refresh()
            collectViewModel.refresh()
            downloadViewModel.refresh()
            brandViewModel.refresh()
        }
    }

    companion object
}
