package connectivity

import android.content.Context
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics

/**
 * Notes the network the app is on as a common parameter of its analytics events, each time a
 * screen that plays video comes up or the connection comes back.
 */
object ConnectivityTracker {

    fun track(context: Context?) {
        // Without a context the network_type parameter is left as it was.
        if (context == null) return
        // Any network type not matched below is reported as "unknown".
        val type = when (NetworkUtils.getNetworkType()) {
            NetworkUtils.NetworkType.NETWORK_WIFI -> "wifi"
            NetworkUtils.NetworkType.NETWORK_5G -> "5g"
            NetworkUtils.NetworkType.NETWORK_4G -> "4g"
            NetworkUtils.NetworkType.NETWORK_3G -> "3g"
            NetworkUtils.NetworkType.NETWORK_2G -> "2g"
            NetworkUtils.NetworkType.NETWORK_ETHERNET -> "ethernet"
            NetworkUtils.NetworkType.NETWORK_NO -> "none"
            else -> "unknown"
        }
        // A common parameter, so every later analytics event carries this value.
        OneTrackAnalytics.addCommonParams("network_type", type)
    }
}
