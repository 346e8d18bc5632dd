/*
 * Makes connections go direct: select returns only NO_PROXY for any URI, and failed connection
 * reports are ignored.
 */
package com.torrerex.dependencies.net

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Collections

class NoProxySelector : ProxySelector() {
    override fun select(uri: URI?): List<Proxy> {
        // 忽略系统代理，返回无代理
        return Collections.singletonList(Proxy.NO_PROXY)
    }

    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
        // 代理连接失败时的回调，可选处理
    }
}
