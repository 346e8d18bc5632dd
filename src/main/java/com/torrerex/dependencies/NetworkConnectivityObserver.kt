/*
 * Callback contract receiving the context and intent of each relayed connectivity broadcast.
 */
package com.torrerex.dependencies

import android.content.Context
import android.content.Intent

interface NetworkConnectivityObserver {

    fun onConnectivityChange(context: Context?, intent: Intent?)

}
