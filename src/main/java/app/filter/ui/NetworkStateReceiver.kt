/*
 * Handles connectivity change events by storing the current connection status in shared Compose
 * state. It then calls init on the view model when connected, or shows the no-network toast when
 * not.
 */
package app.filter.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel

class NetworkStateReceiver(
    private val model: FilterViewModel,
    private val activity: Activity?,
    private val state: MutableState<Boolean>
) : NetworkConnectivityObserver {
    override fun onConnectivityChange(context: Context?, intent: Intent?) {
        state.value = NetworkUtils.isConnected()
        if (state.value) {
            model.init("")
        } else {
            // With a null activity, the offline case only updates the state.
            activity?.let {
                CustomToastUtil.showTop(it, app.res.Strings.hint_no_network, 1)
            }
        }
    }
}
