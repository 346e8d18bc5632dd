/*
 * Composes the Mine tab around the signed-in account. On entry it reads the account and registers
 * a login-state listener that keeps it current. It requests the history, collection and brand
 * lists at start and again whenever the user id changes. A three-page HorizontalPager is kept in
 * step with the caller's selectedSubTab in both directions by two LaunchedEffects, and the tab row
 * and search button read the pager's current page. A loading overlay and the new-user dialog are
 * drawn over the column, driven by states that the listener and UserActionBar write.
 */
package app.collect

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.mine.ui.DialogNewUser
import app.mine.ui.MineSubviewScreen
import app.mine.ui.TopBar
import app.mine.ui.UserActionBar
import app.config.RemoteConfigManager
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CreatorCooperationEntryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.DownloadViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.MineBrandViewModel
import com.torrerex.storyline.biz_mainpage.mine.search.MineSearchActivity
import kotlinx.coroutines.launch

/** Sub-tab titles, in MineFragment's order of sub-tabs. */
private val subTabs = listOf("历史", "追剧", "厂牌")

/**
 * The Mine tab: the user bar, then watch history, collections and followed brands, each a grid with
 * its edit mode; a new user is asked for a name first.
 */
@Composable
fun MineScreen(
    mainViewModel: MainViewModel,
    collectViewModel: CollectViewModel,
    historyViewModel: HistoryViewModel,
    downloadViewModel: DownloadViewModel,
    brandViewModel: MineBrandViewModel,
    creatorViewModel: CreatorCooperationEntryViewModel,
    selectedSubTab: MutableIntState,
    visibleState: MutableState<Boolean>,
) {
    // Everything composed below reads its theme from the value provided here, which is
    // mainViewModel.mineDisplayDarkMode at the time of composition.
    CompositionLocalProvider(ThemeLocals.ThemeLocal provides mainViewModel.mineDisplayDarkMode) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        // null means signed out until the effect below reads AccountManager. UserActionBar's
        // isLoggedIn is derived from this null check.
        val userInfo = remember { mutableStateOf<UserInfo?>(null) }
        val loginLoading = remember { mutableStateOf(false) }
        // This state and the ones down to takePhotoPath are handed to DialogNewUser as mutable
        // states, so the dialog can write the name, gender, photo path and its own visibility
        // back. Gender starts at 0.
        val newUserDialog = remember { mutableStateOf(false) }
        val genderDialog = remember { mutableStateOf(false) }
        val userName = remember { mutableStateOf("") }
        val userGender = remember { mutableIntStateOf(0) }
        val takePhotoDialog = remember { mutableStateOf(false) }
        val takePhotoPath = remember { mutableStateOf("") }
        // Seeded once from the view model's mode and passed to DarkModeToggleCoroutine along with
        // the view model.
        val darkMode = remember { mutableStateOf(mainViewModel.mineDisplayDarkMode) }
        // Guards the theme toggle so that a tap arriving while a toggle coroutine is still running
        // launches nothing. The coroutine receives this state.
        val themeToggling = remember { mutableStateOf(false) }
        // Keyed on Unit, so it runs once each time the screen enters composition. It reads the
        // user, registers the listener, and only then requests the lists.
        LaunchedEffect(Unit) {
            userInfo.value = AccountManager.getUserInfo()
            newUserDialog.value = userInfo.value?.isNew == true
            AccountManager.registerLoginStateChanged(object : AccountManager.OnLoginStateChanged {
                override fun onChanged(info: UserInfo?) {
                    // The lists belong to the account, so another user (or none) reloads them.
                    if (info?.userId != userInfo.value?.userId) {
                        historyViewModel.requestList()
                        collectViewModel.requestList()
                        brandViewModel.requestList()
                    }
                    // Set after the id comparison above, because that comparison needs the old
                    // value still held in userInfo.
                    userInfo.value = info
                    // The dialog shows only when isNew is exactly true. A null user or a null flag
                    // closes it.
                    newUserDialog.value = info?.isNew == true
                }
            })
            // The first load of the lists runs here unconditionally, whether or not the listener
            // has already fired.
            historyViewModel.requestList()
            collectViewModel.requestList()
            brandViewModel.requestList()
        }
        // The pager opens on the caller's selected sub-tab and always has subTabs.size pages,
        // which is three.
        val pagerState = rememberPagerState(selectedSubTab.intValue) { subTabs.size }
        // Moves the pager when the caller changes selectedSubTab. Out-of-range values such as -1
        // or 3 are ignored. Nothing moves when the pager is already on that page, which is what
        // happens when the effect at 144 caused the change.
        LaunchedEffect(selectedSubTab.intValue) {
            if (selectedSubTab.intValue in subTabs.indices && pagerState.currentPage != selectedSubTab.intValue) {
                // ScrollPagerToPageCoroutine yields a suspend block that takes a CoroutineScope
                // receiver. It is invoked with this effect's scope, so the scroll is cancelled if
                // the key changes again.
                ScrollPagerToPageCoroutine(pagerState, selectedSubTab.intValue)(this)
            }
        }
        // Carries pager moves back to the caller. For example, a swipe from page 0 to 2 writes 2
        // here, and the effect at 139 then finds currentPage already 2 and does not scroll.
        LaunchedEffect(pagerState.currentPage) { selectedSubTab.intValue = pagerState.currentPage }
        // One grid state is shared by all three pages' MineSubviewScreen, as is isTopBannerPadding
        // below.
        val gridState = rememberLazyGridState()
        val isTopBannerPadding = remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            TopBar(
                info = userInfo.value,
                isDark = mainViewModel.mineDisplayDarkMode,
                onThemeToggle = {
                    if (!themeToggling.value) {
                        // The flag is set before the launch, so a second tap made before the
                        // coroutine starts is ignored. The target mode is the negation of the
                        // current one.
                        themeToggling.value = true
                        scope.launch(block = DarkModeToggleCoroutine(!mainViewModel.mineDisplayDarkMode, mainViewModel, darkMode, themeToggling))
                    }
                },
                isPageVisible = visibleState.value,
                cooperationEntryViewModel = creatorViewModel,
                collapseProgress = 0f,
            )
            // The user's bar with the banners of the remote config: its activities, the level card and the creator entry.
            UserActionBar(
                info = userInfo.value,
                loginLoading = loginLoading,
                isLoggedIn = userInfo.value != null,
                showBannerBannerList = RemoteConfigManager.activityProfileBannerConfigs.orEmpty(),
                currentTabVisibility = visibleState,
                expandProgress = 0f,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the tab row whatever width the search button leaves.
                TabRow(selectedTabIndex = pagerState.currentPage, modifier = Modifier.weight(1f)) {
                    // A tab click only scrolls the pager. selectedSubTab follows through the
                    // effect at 144.
                    subTabs.forEachIndexed { index, title ->
                        Tab(
                            selected = pagerState.currentPage == index,
                            onClick = { scope.launch(block = ScrollPagerToPageCoroutine(pagerState, index)) },
                            text = { Text(title) },
                        )
                    }
                }
                // Searches one's history and collections, opening on the tab shown here.
                IconButton(onClick = {
                    context.startActivity(
                        MineSearchActivity.createIntent(
                            context,
                            MineListProvider(collectViewModel, historyViewModel, brandViewModel),
                            if (pagerState.currentPage == 0) "history" else "collect",
                        )
                    )
                }) {
                    // The search intent gets "history" only on page 0. Both the collection page
                    // and the brand page open it with "collect".
                    Icon(Icons.Default.Search, contentDescription = "搜索")
                }
            }
            // Pages 0 and 1 map to history and collections, and any other page to brands.
            HorizontalPager(pagerState, Modifier.fillMaxSize()) { page ->
                val model = when (page) {
                    0 -> historyViewModel
                    1 -> collectViewModel
                    else -> brandViewModel
                }
                // The one view model serves as data, exposure and edit state. channelTab is taken
                // by page index, so pages 0 to 2 give "history", "collect" and "brand".
                MineSubviewScreen(
                    mainViewModel = mainViewModel,
                    dataState = model,
                    exposeState = model,
                    editState = model,
                    currentTabVisibility = visibleState,
                    lazyAnimationGridState = gridState,
                    pagerState = pagerState,
                    channelTab = listOf("history", "collect", "brand")[page],
                    pageTrackId = trackNameForTab(page),
                    isTopBannerPadding = isTopBannerPadding,
                )
            }
        }
        // loginLoading is handed to UserActionBar as a mutable state. While it is true,
        // MineScreenSingletons.lambda is drawn in a full-screen box over everything composed
        // above.
        if (loginLoading.value) {
            Box(Modifier.fillMaxSize()) { MineScreenSingletons.lambda() }
        }
        // Composed after the column and the overlay, so the dialog sits on top. It closes through
        // the newUserDialog state it is given.
        if (newUserDialog.value) {
            DialogNewUser(
                userInfo.value,
                newUserDialog,
                genderDialog,
                userName,
                userGender,
                takePhotoDialog,
                takePhotoPath,
            )
        }
    }
}
