/*
 * Reacts to connectivity broadcasts by passing NetworkUtils' connected flag to state and, while
 * results are showing, repeating the current search.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver

class NetworkChangeObserver(
    private val model: SearchRecommendViewModel,
    private val state: MutableState<Boolean>
) : NetworkConnectivityObserver {
    override fun onConnectivityChange(context: Context?, intent: Intent?) {
        setDialogVisible(state, NetworkUtils.isConnected())
        // The search reruns only when isDialogVisible reports true for the state just updated.
        if (isDialogVisible(state) && model.isShowingResults) {
            model.search(model.searchKeyword)
        }
    }
}
