package com.torrerex.storyline.biz_video.cache

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Dns
import okhttp3.EventListener

/**
 * The last addresses that DNS gave for each host: okhttp's lookups are recorded as they finish
 * (eventListenerFactory), and a lookup that fails falls back to them (fallbackDns).
 */
object DnsIpCache {

    /**
     * Keyed by host name. Holds only non-empty lists, so the fallback never answers with an empty
     * list.
     */
    private val addresses = ConcurrentHashMap<String, List<InetAddress>>()

    val eventListenerFactory = EventListener.Factory {
        object : EventListener() {
            override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
                if (inetAddressList.isNotEmpty()) addresses[domainName] = inetAddressList
            }
        }
    }

    val fallbackDns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> = try {
            Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            // Only UnknownHostException falls back here. With no recorded addresses for the host,
            // the original failure is rethrown.
            addresses[hostname] ?: throw e
        }
    }
}
