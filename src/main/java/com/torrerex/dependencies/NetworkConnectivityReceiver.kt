/*
 * Keeps one shared broadcast receiver for the connectivity action and passes each broadcast on to
 * observers stored by string key. Callers add observers with observer() and call register(), and a
 * repeated register() is ignored until unregister() runs. Later broadcasts reach every stored
 * observer on the UI thread one second after arrival.
 */
package com.torrerex.dependencies

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

import com.blankj.utilcode.util.ThreadUtils

import kotlin.jvm.JvmStatic

class NetworkConnectivityReceiver : BroadcastReceiver() {

    /**
     * The companion holds a single lazy instance, so only the first broadcast it ever gets is
     * skipped, even across unregister and register cycles.
     */
    private var mFirstTimeRegisterNetWorkChange = true

    override fun onReceive(context: Context?, intent: Intent?) {
        if (mFirstTimeRegisterNetWorkChange) {
            mFirstTimeRegisterNetWorkChange = false
            return
        }
        ThreadUtils.runOnUiThreadDelayed({
            mMutableMap.values.forEach {
                it?.onConnectivityChange(context, intent)
            }
        }, 1000)
    }

    companion object {
        private val mNetworkConnectivityReceiver : NetworkConnectivityReceiver by lazy { NetworkConnectivityReceiver() }

        private var mMutableMap = mutableMapOf<String, NetworkConnectivityObserver?>()

        private var isRegister = false

        @JvmStatic
        fun observer(key: String, lockScreenObserver: NetworkConnectivityObserver?) {
            // A repeated key replaces the earlier observer; a null value stays in the map and is
            // skipped on dispatch.
            mMutableMap[key] = lockScreenObserver
        }

        @JvmStatic
        fun register(context: Context) {
            if (isRegister) return
            runCatching {
                val intent = IntentFilter().also { it.addAction(ConnectivityManager.CONNECTIVITY_ACTION) }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(mNetworkConnectivityReceiver, intent, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(mNetworkConnectivityReceiver, intent)
                }
            }
            // Set after runCatching whatever its outcome, so later calls return early until
            // unregister() clears it.
            isRegister = true
        }

        @JvmStatic
        fun unregister(context : Context) {
            if (!isRegister) return
            runCatching {
                context.unregisterReceiver(mNetworkConnectivityReceiver)
            }
            isRegister = false
        }

    }

}
