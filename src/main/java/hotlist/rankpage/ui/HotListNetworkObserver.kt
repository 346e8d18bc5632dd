/*
 * Reacts to connectivity broadcasts by first publishing the current connection state to
 * connectedState. When online, it clears the shared map and re-requests the list for the page that
 * pageOf maps from the pager's current index. When offline, it shows a top toast on the activity,
 * and does nothing if the activity is null.
 */
package hotlist.rankpage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import app.res.Strings

/**
 * 网络状态变化处理器
 * 网络恢复时清空缓存并重新请求当前页列表，断网时提示无网络
 */
class HotListNetworkObserver(
    private val map: SnapshotStateMap<Int, Boolean>,
    private val viewModel: RankListViewModel,
    private val pageOf: (Int) -> Int,
    private val pagerState: PagerState,
    private val activity: Activity?,
    private val connectedState: MutableState<Boolean>,
) : NetworkConnectivityObserver {
    override fun onConnectivityChange(context: Context?, intent: Intent?) {
        // The state is read from NetworkUtils, not from the intent, so both context and intent may
        // be null here.
        val connected = NetworkUtils.isConnected()
        connectedState.value = connected
        if (connected) {
            map.clear()
            viewModel.requestList(pageOf(pagerState.currentPage))
        } else {
            activity?.let { CustomToastUtil.showTop(it, Strings.hint_no_network, Toast.LENGTH_LONG) }
        }
    }
}
