/*
 * Counts connectivity changes that end with the device connected, in a Compose int state owned by
 * whoever creates this observer.
 */
package app.mine.ui

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableIntState

import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver

class BannerConnectivityObserver(
    private val counter: MutableIntState,
) : NetworkConnectivityObserver {
    override fun onConnectivityChange(
        context: Context?,
        intent: Intent?,
    ) {
        if (NetworkUtils.isConnected()) {
            // Each connected broadcast raises the count by one, even if the device was already
            // connected before.
            counter.intValue = counter.intValue + 1
        }
    }
}
