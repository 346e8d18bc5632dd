/*
 * Records per-phase timings for one OkHttp call and sends them as an app_net_performance analytics
 * event when the call ends or fails. Factory gives each call its own listener. Its event callbacks
 * stamp wall-clock times into fields as OkHttp reaches each phase. callEnd or callFailed then runs
 * report, which applies sampling, derives durations from the stamps and tracks them on an IO
 * coroutine.
 */
package com.torrerex.dependencies.net

import config.RemoteConfig
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlin.random.Random

/**
 * OkHttp 网络分阶段性能埋点。
 *
 * 采集各阶段 DNS/连接/TLS/发送/TTFB/接收耗时、网络类型、错误类型。
 * 采样策略：慢请求(>3s)和失败请求 100% 上报，正常请求按 RemoteConfig 采样率上报。
 */
class NetworkPerformanceEventListener : EventListener() {

    companion object {
        private const val DEFAULT_SAMPLE_RATE = 10L
        private const val SLOW_THRESHOLD_MS = 3000L

        /**
         * Read afresh on every report and compared with Random.nextInt(100), so the default 10
         * passes roughly 10 of every 100 fast successful calls, and 100 or more passes all of
         * them.
         */
        private val sampleRate: Int
            get() = RemoteConfig.getLong("net_perf_sample_rate", DEFAULT_SAMPLE_RATE).toInt()
    }

    /**
     * create returns a new listener per call, so the mutable timing fields below belong to one
     * call only.
     */
    class Factory : EventListener.Factory {
        override fun create(call: Call): EventListener {
            return NetworkPerformanceEventListener()
        }
    }

    /**
     * Zero means the phase never happened; report relies on this to output 0 for skipped phases.
     */
    private var callStartMs = 0L
    private var dnsStartMs = 0L
    private var dnsEndMs = 0L
    private var connectStartMs = 0L
    private var connectEndMs = 0L
    private var secureConnectStartMs = 0L
    private var secureConnectEndMs = 0L
    private var requestBodyEndMs = 0L
    private var requestHeadersEndMs = 0L
    private var responseHeadersStartMs = 0L
    private var responseHeadersEndMs = 0L
    private var responseBodyEndMs = 0L

    private var urlPath = ""
    private var method = ""
    private var httpCode = -1
    /**
     * Starts true and is cleared by dnsStart or connectStart, so a call that skips both events, as
     * on a pooled connection, reports true.
     */
    private var connectionReused = true
    /**
     * connectFailed overwrites this on each failed attempt; callFailed fills it only if it is
     * still empty.
     */
    private var errorType = ""

    override fun callStart(call: Call) {
        callStartMs = nowMs()
        val request = call.request()
        urlPath = request.url.encodedPath
        method = request.method
    }

    override fun dnsStart(call: Call, domainName: String) {
        dnsStartMs = nowMs()
        connectionReused = false
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        dnsEndMs = nowMs()
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        connectStartMs = nowMs()
        connectionReused = false
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        connectEndMs = nowMs()
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        connectEndMs = nowMs()
        errorType = classifyError(ioe)
    }

    override fun secureConnectStart(call: Call) {
        secureConnectStartMs = nowMs()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        secureConnectEndMs = nowMs()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        requestHeadersEndMs = nowMs()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        requestBodyEndMs = nowMs()
    }

    override fun responseHeadersStart(call: Call) {
        responseHeadersStartMs = nowMs()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        responseHeadersEndMs = nowMs()
        httpCode = response.code
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        responseBodyEndMs = nowMs()
    }

    override fun callEnd(call: Call) {
        report(false)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        if (errorType.isEmpty()) {
            errorType = classifyError(ioe)
        }
        report(true)
    }

    private fun nowMs(): Long = System.currentTimeMillis()

    private fun report(isFailed: Boolean) {
        val totalMs = nowMs() - callStartMs

        // Example: a successful call taking 3500 ms is always reported, while one taking 800 ms is
        // reported only when the random draw falls below sampleRate.
        val shouldReport = isFailed
            || totalMs > SLOW_THRESHOLD_MS
            || Random.nextInt(100) < sampleRate

        if (!shouldReport) return

        // Each duration is 0 when its end stamp was never set, so dns, connect and tls are all 0
        // on a reused connection.
        val dnsMs = if (dnsEndMs > 0) dnsEndMs - dnsStartMs else 0L
        val connectMs = if (connectEndMs > 0) connectEndMs - connectStartMs else 0L
        val tlsMs = if (secureConnectEndMs > 0) secureConnectEndMs - secureConnectStartMs else 0L
        // Without a request body, the end of the request headers marks the end of sending
        val requestEndMs = requestBodyEndMs.let { end ->
            if (end <= 0) requestHeadersEndMs else end
        }
        // Measured from callStartMs, so this includes DNS, connect and TLS; callStart at 1000 and
        // body end at 1250 give 250.
        val requestMs = if (requestEndMs > 0) requestEndMs - callStartMs else 0L
        // Time between finishing the send and the response headers starting, e.g. request end at
        // 1250 and headers start at 1400 give 150 ms.
        val ttfbMs = if (responseHeadersStartMs > 0 && requestEndMs > 0)
            responseHeadersStartMs - requestEndMs else 0L
        val responseMs = if (responseBodyEndMs > 0 && responseHeadersEndMs > 0)
            responseBodyEndMs - responseHeadersEndMs else 0L

        val paramMap = mapOf(
            "url_path" to urlPath,
            "method" to method,
            "http_code" to httpCode,
            "dns_ms" to dnsMs,
            "connect_ms" to connectMs,
            "tls_ms" to tlsMs,
            "request_ms" to requestMs,
            "ttfb_ms" to ttfbMs,
            "response_ms" to responseMs,
            "total_ms" to totalMs,
            "network_type" to getNetworkType(),
            "error_type" to errorType,
            "is_connection_reused" to connectionReused
        )

        // The event is tracked on an IO coroutine in a fresh, unretained scope rather than on the
        // OkHttp thread that delivered callEnd or callFailed.
        CoroutineScope(Dispatchers.IO).launch {
            OneTrackAnalytics.track("app_net_performance", paramMap)
        }
    }

    /**
     * Subclasses are checked in order. Any other IOException whose message contains "canceled",
     * ignoring case, is labelled canceled, and otherwise io_error.
     */
    private fun classifyError(ioe: IOException): String {
        return when (ioe) {
            is SocketTimeoutException -> "timeout"
            is UnknownHostException -> "dns_fail"
            is ConnectException -> "connect_fail"
            is SSLException -> "ssl_fail"
            else -> {
                val msg = ioe.message ?: ""
                if (msg.contains("canceled", true)) "canceled" else "io_error"
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getNetworkType(): String {
        // Any network type not listed here becomes unknown.
        return when (NetworkUtils.getNetworkType()) {
            NetworkUtils.NetworkType.NETWORK_WIFI -> "wifi"
            NetworkUtils.NetworkType.NETWORK_4G -> "4g"
            NetworkUtils.NetworkType.NETWORK_5G -> "5g"
            NetworkUtils.NetworkType.NETWORK_3G -> "3g"
            NetworkUtils.NetworkType.NETWORK_2G -> "2g"
            NetworkUtils.NetworkType.NETWORK_ETHERNET -> "ethernet"
            else -> "unknown"
        }
    }
}
