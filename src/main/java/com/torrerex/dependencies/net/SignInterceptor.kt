/*
 * Signs outgoing OkHttp requests with an HMAC-SHA256 over their parameters, tying each call to the
 * current SessionManager session. intercept first lets session-setup paths through unsigned, then
 * waits for or rebuilds the session. It collects query and body parameters into a sorted map and
 * adds four X- headers whose signature comes from hmacSha256. The shared state is SessionManager's
 * key, id and state, read on every call. A 403 reply triggers one session rebuild and one
 * re-signed retry.
 */
package com.torrerex.dependencies.net

import android.util.Base64
import com.blankj.utilcode.util.LogUtils
import json.JsonCodec
import java.util.TreeMap
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * 签名拦截器
 *
 * 签名规则:
 * 1. 收集请求 URL query 参数 + Body 参数
 * 2. 按 key A-Z 升序排列（TreeMap 自动排序）
 * 3. 拼接成 key1value1key2value2 格式
 * 4. 拼接时间戳和随机字符串
 * 5. 用 session_key 的 Base64 字符串作为密钥 HMAC-SHA256 签名
 */
class SignInterceptor : Interceptor {

    /** 用于解析 JSON body 为 Map */
    private val objectMapper = JsonCodec()

    /** 跳过签名的 session 初始化接口 path 关键字（url.encodedPath contains 匹配） */
    private val sessionInitPaths = setOf(
        "drama/session/create",
        "drama/config/indexV2",
        "drama/user/agree"
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Matching below is by substring on the path without its leading slash, so any path that
        // contains a listed keyword, at any depth, skips signing.
        val urlPath = request.url.encodedPath.trimStart('/') // 去掉前导斜杠
        // session 初始化接口跳过签名（session_key 尚未拿到）
        if (sessionInitPaths.any { urlPath.contains(it) }) {
            return chain.proceed(request)
        }
        // Waiting comes before the FAILED check so that a creation ending in failure is still
        // rebuilt below; both calls block this OkHttp thread through runBlocking.
        if (SessionManager.state == SessionManager.State.CREATING) {
            LogUtils.dTag("SessionManager", "Sign waiting for session ready: ${request.url.encodedPath}")
            runBlocking { SessionManager.awaitReady() }
        }
        if (SessionManager.state == SessionManager.State.FAILED) {
            LogUtils.dTag("SessionManager", "Sign session failed, recreating: ${request.url.encodedPath}")
            runBlocking {
                SessionManager.recreateSession()
            }
        }

        // Read after any wait or rebuild; if the key is null or the id is empty, the request goes
        // out with no signature headers.
        val sessionKey = SessionManager.sessionKey
        val sessionId = SessionManager.sessionId
        if (sessionKey == null || sessionId.isEmpty()) {
            // session 未就绪，不签名直接放行
            return chain.proceed(request)
        }

        val timestamp = System.currentTimeMillis().toString()
        // A UUID without its dashes gives a 32-character hex nonce, fresh for each attempt.
        val nonce = UUID.randomUUID().toString().replace("-", "")

        // 收集所有参数（query + body），TreeMap 自动按 key A-Z 排序
        val params = TreeMap<String, String>()

        // 1) URL query 参数
        val url = request.url
        for (i in 0 until url.querySize) {
            val key = url.queryParameterName(i)
            // queryParameterValue returns the decoded value, and a name with no value ("?flag") is
            // signed with an empty string.
            val value = url.queryParameterValue(i) ?: ""
            params[key] = value
        }
        LogUtils.dTag("SessionManager", "Sign [${request.method}] ${url.encodedPath}")
        LogUtils.dTag("SessionManager", "Sign query params: $params")

        // 2) Body 参数
        val body = request.body
        if (body != null) {
            val contentType = body.contentType()?.toString() ?: ""
            // Copies the whole body into memory as UTF-8 text; the request itself is left
            // unchanged.
            val bodyStr = Buffer().also { body.writeTo(it) }.readUtf8()
            LogUtils.dTag("SessionManager", "Sign contentType: $contentType")
            LogUtils.dTag("SessionManager", "Sign body: $bodyStr")
            if (bodyStr.isNotEmpty()) {
                when {
                    // application/json → 反序列化为 Map<String, Any>
                    contentType.contains("json") -> {
                        try {
                            @Suppress("UNCHECKED_CAST")
                            val bodyMap = objectMapper.decode(bodyStr, Map::class.java) as Map<String, Any>
                            bodyMap.forEach { (k, v) ->
                                params[k] = v.toString()
                            }
                            LogUtils.dTag("SessionManager", "Sign json params added: ${bodyMap.keys}")
                        } catch (e: Exception) {
                            LogUtils.dTag("SessionManager", "Sign json parse error: ${e.message}")
                        }
                    }
                    // application/x-www-form-urlencoded → 直接解析
                    contentType.contains("x-www-form-urlencoded") -> {
                        // Pairs without "=" are dropped; keys and values are taken exactly as
                        // written in the body, with no percent-decoding.
                        bodyStr.split("&").forEach { pair ->
                            val kv = pair.split("=", limit = 2)
                            if (kv.size == 2) params[kv[0]] = kv[1]
                        }
                        LogUtils.dTag("SessionManager", "Sign form params added")
                    }
                    // 其他类型 → body 不参与签名，只用 query 参数
                    else -> LogUtils.dTag("SessionManager", "Sign unknown contentType, body not parsed")
                }
            }
        } else {
            LogUtils.dTag("SessionManager", "Sign body is null")
        }
        LogUtils.dTag("SessionManager", "Sign all params (sorted): $params")

        // 3) 拼接签名串
        val sb = StringBuilder()
        // TreeMap order is String natural order, so uppercase sorts before lowercase ("Zeta"
        // before "alpha"). Example: query page=2 plus form body a=1&b=x gives paramsStr
        // "a1bxpage2", which then has the millisecond timestamp and the nonce appended.
        for ((key, value) in params) {
            sb.append(key).append(value)
        }
        val paramsStr = sb.toString()
        val signStr = paramsStr + timestamp + nonce

        // NO_WRAP keeps line breaks out of the Base64 text, and that text itself is the HMAC key.
        val sessionKeyBase64 = Base64.encodeToString(sessionKey, Base64.NO_WRAP)
        val sign = hmacSha256(sessionKeyBase64, signStr)

        LogUtils.dTag("SessionManager", "Sign Session-Id: $sessionId")
        LogUtils.dTag("SessionManager", "Sign paramsStr: $paramsStr")
        LogUtils.dTag("SessionManager", "Sign timestamp: $timestamp")
        LogUtils.dTag("SessionManager", "Sign nonce: $nonce")
        LogUtils.dTag("SessionManager", "Sign signStr: $signStr")
        LogUtils.dTag("SessionManager", "Sign sessionKey (base64): <hidden>")
        LogUtils.dTag("SessionManager", "Sign result: $sign")

        // 添加签名header
        val signedRequest = request.newBuilder()
            .header("X-Session-Id", sessionId)
            .header("X-Sign", sign)
            .header("X-Timestamp", timestamp)
            .header("X-Nonce", nonce)
            .build()

        val response = chain.proceed(signedRequest)

        // session 失效（HTTP 403），自动重建 session 并重试
        if (response.code == 403) {
            // Closing the first response releases it before chain.proceed is called again.
            response.close()
            LogUtils.dTag("SessionManager", "Sign 403, recreating session...")
            runBlocking {
                SessionManager.recreateSession()
            }
            val newSessionKey = SessionManager.sessionKey
            val newSessionId = SessionManager.sessionId
            if (newSessionKey != null && newSessionId.isNotEmpty()) {
                val newTimestamp = System.currentTimeMillis().toString()
                val newNonce = UUID.randomUUID().toString().replace("-", "")
                // paramsStr is reused because the request's parameters are unchanged; only the
                // timestamp, nonce and key are new.
                val newSignStr = paramsStr + newTimestamp + newNonce
                val newSessionKeyBase64 = Base64.encodeToString(newSessionKey, Base64.NO_WRAP)
                val newSign = hmacSha256(newSessionKeyBase64, newSignStr)

                // Built from the original request, so the retry carries only the new signature
                // values.
                val retryRequest = request.newBuilder()
                    .header("X-Session-Id", newSessionId)
                    .header("X-Sign", newSign)
                    .header("X-Timestamp", newTimestamp)
                    .header("X-Nonce", newNonce)
                    .build()

                LogUtils.dTag("SessionManager", "Sign retrying with new session: $newSessionId")
                return chain.proceed(retryRequest)
            }
            LogUtils.dTag("SessionManager", "Sign session recreate failed, returning original 403")
            return chain.proceed(request)
        }

        return response
    }

    /**
     * HMAC-SHA256 签名，返回 hex 字符串。
     * key 为 session_key 的 Base64 编码字符串
     */
    private fun hmacSha256(key: String, data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        // The key bytes are the UTF-8 bytes of the Base64 text, not the decoded session key.
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val bytes = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        // Each of the 32 MAC bytes becomes two lowercase hex digits, so the result is always 64
        // characters long.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
