/*
 * Tracks the device's connection type for the whole app and tells registered listeners when
 * connectivity broadcasts arrive. The shared instance registers one receiver on the application
 * context. Each connectivity broadcast runs checkNetworkType, which classifies the connection,
 * passes the previous and new type to every listener, and then stores the new type. A
 * per-registration flag lets callers learn once that the last seen type was mobile.
 */
package com.torrerex.dependencies.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.torrerex.dependencies.FrameworkApplication

/**
 * @Description: WiFi网络监听广播
 */
class WifiBroadcastHelper {

    companion object {
        private const val TAG = "WifiBroadcastHelper"

        val instance: WifiBroadcastHelper by lazy {
            WifiBroadcastHelper()
        }

        const val TYPE_IDLE = 0
        const val TYPE_NONE = 1
        const val TYPE_MOBILE = 2
        const val TYPE_WIFI = 3
    }

    /**
     * Created on the first add. Duplicates are skipped, so each listener is called once per
     * broadcast.
     */
    private var mListeners: MutableList<OnNetworkChangedListener>? = null

    fun addNetworkListener(listener: OnNetworkChangedListener) {
        if (mListeners == null) {
            mListeners = mutableListOf()
        }
        mListeners?.let {
            if (!it.contains(listener)) {
                it.add(listener)
            }
        }
    }

    fun removeNetworkListener(listener: OnNetworkChangedListener) {
        mListeners?.remove(listener)
    }

    private val mWifiReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) {
                    return
                }
                val action: String = intent.action ?: return
                if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                    LogUtils.d(TAG, "WifiReceiver onReceive")
                    checkNetworkType()
                }
            }
        }
    }

    fun register() {
        try {
            FrameworkApplication.getAppContext().registerReceiver(
                mWifiReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
            // Resets the one-time mobile answer, so each new registration can yield true once from
            // playOnMobileOneTime.
            mPlayOnMobileHandled = false
        } catch (e: Exception) {
            LogUtils.e(e.message)
        }
    }

    fun unregister() {
        try {
            // Listeners are dropped too, so callers must add them again after the next register.
            mListeners?.clear()
            FrameworkApplication.getAppContext().unregisterReceiver(mWifiReceiver)
            mPlayOnMobileHandled = true
        } catch (e: Exception) {
            LogUtils.e(e.message)
        }
    }

    /**
     * Starts at TYPE_IDLE, so the first broadcast reports 0 as the previous type.
     */
    private var mLastNetworkType: Int = 0
    private var mPlayOnMobileHandled: Boolean = false
    fun playOnMobileOneTime(): Boolean {
        // Example: after register and a broadcast classified as mobile, the first call returns
        // true. Later calls return false until register runs again.
        if (!mPlayOnMobileHandled && mLastNetworkType == TYPE_MOBILE) {
            mPlayOnMobileHandled = true
            return true
        }
        return false
    }

    private fun checkNetworkType() {
        // Mobile wins over everything else. Any other connected network counts as TYPE_WIFI, and
        // only no connection gives TYPE_NONE.
        val type: Int = if (NetworkUtils.isMobileNetworkConnected(FrameworkApplication.getAppContext())) {
            TYPE_MOBILE
        } else if (NetworkUtils.isWifiNetWorkConnected()) {
            TYPE_WIFI
        } else if (NetworkUtils.isNetworkConnected(FrameworkApplication.getAppContext())) {
            TYPE_WIFI
        } else {
            TYPE_NONE
        }

        LogUtils.d(TAG, "checkNetworkType type: $type, lastType: $mLastNetworkType")
        // Listeners are called on every broadcast, even when the type is unchanged, and they see
        // the old type before it is replaced.
        notifyNetworkChanged(mLastNetworkType, type)
        mLastNetworkType = type
    }

    private fun notifyNetworkChanged(lastType: Int, type: Int) {
        mListeners?.forEach { listener ->
            listener.onChanged(lastType, type)
        }
    }

    interface OnNetworkChangedListener {
        fun onChanged(lastType: Int, newType: Int)
    }

}
