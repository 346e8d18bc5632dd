package tools

import com.blankj.utilcode.util.NetworkUtils

/** The address under which this device answers on the local network, for the debug screen's web panel. */
object HostConfig {
    /**
     * true asks NetworkUtils for an IPv4 address.
     */
    fun getHost(): String = NetworkUtils.getIPAddress(true)
}
