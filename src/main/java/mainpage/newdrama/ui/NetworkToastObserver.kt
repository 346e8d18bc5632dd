/*
 * Connectivity callback that writes the current connection status into a shared Compose state.
 * When connected it reloads the list from the view model. Otherwise, if an activity is available,
 * it shows a no-network toast at the top. Every callback that finds a connection requests the list
 * again, since nothing here filters repeats.
 */
package mainpage.newdrama.ui

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.newdrama.NewDramaViewModel

import app.res.Strings

class NetworkToastObserver(
    private val model: NewDramaViewModel,
    private val activity: Activity?,
    private val state: MutableState<Boolean>,
) : NetworkConnectivityObserver {

    override fun onConnectivityChange(
        context: Context?,
        intent: Intent?,
    ) {
        state.value = NetworkUtils.isConnected()
        if (state.value) {
            model.requestList()
        } else if (activity != null) {
            CustomToastUtil.showTop(activity, Strings.hint_no_network, 1)
        }
    }
}
