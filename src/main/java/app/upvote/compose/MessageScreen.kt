package app.upvote.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.config.RemoteConfigManager
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.FollowViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.MessageViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.NotificationViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.ReplyViewModel
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.UpvoteViewModel
import kotlinx.coroutines.launch
import page.MessageListPage

/** The message page: a back bar, one tab per page with its red dot while it has unread messages, and the pages. */
@Composable
fun MessageScreen(viewModel: MessageViewModel, pages: List<MessageListPage>, startKey: String, onBack: () -> Unit) {
    // The page count comes from pages, and the pager indexes pages[index] within it.
    val pagerState = rememberPagerState { pages.size }
    val scope = rememberCoroutineScope()
    val contentColor = if (RemoteConfigManager.isHomeDarkMode) Color.White else Color.Black
    LaunchedEffect(startKey) {
        // Only a start page past the first scrolls. Index 0 is where the pager already is, and an
        // unknown key (-1) leaves it there.
        pages.indexOfFirst { it.key == startKey }.takeIf { it > 0 }?.let { ScrollToPageEffect(pagerState, it)(this) }
    }
    // Keyed on the current page, so this effect restarts each time the page changes.
    LaunchedEffect(pagerState.currentPage, block = TrackMessagePageEffect(pagerState))
    // The counts are read again whenever the page comes back (e.g. from a reply's drama).
    val owner = LocalLifecycleOwner.current
    // Adding the observer to a lifecycle that is already resumed replays ON_RESUME, so the counts
    // are also read when the screen first shows.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshUnread() }
        owner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(owner, observer)
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = contentColor) }
            Text("消息", color = contentColor)
        }
        // The selected tab follows the pager; a tap scrolls the pager, and the tab changes only as
        // a result.
        TabRow(selectedTabIndex = pagerState.currentPage, containerColor = Color.Transparent, contentColor = contentColor) {
            pages.forEachIndexed { index, page ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = { scope.launch(block = PagerScrollToPage(pagerState, index)) },
                    text = {
                        Box {
                            Text(page.title)
                            // unreadCount is Compose state, so the dot appears and disappears as
                            // the count changes.
                            if (page.unreadCount.intValue > 0) MessageRedDot(Modifier.align(Alignment.TopEnd))
                        }
                    },
                )
            }
        }
        // Dispatches on the page's view-model type; a page of any other type shows nothing.
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { index ->
            when (val page = pages[index]) {
                is ReplyViewModel -> ReplyScreen(page, pagerState)
                is UpvoteViewModel -> UpvoteScreen(page, pagerState)
                is FollowViewModel -> FollowScreen(page, pagerState)
                is NotificationViewModel -> NotificationScreen(page, pagerState)
            }
        }
    }
}
