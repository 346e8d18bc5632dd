/*
 * Builds the app's Retrofit instance and its OkHttp client, picking the host from the "net"
 * setting and the interceptors from the "proxy" and "log" settings. BASE_URL, okHttpClient and
 * retrofit are all lazy, so each setting is read once on first use and later changes are ignored
 * for the life of the process. Callers get service interfaces through create.
 */
package com.torrerex.dependencies.net

import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.mi.encrypt.okhttp.EncryptInterceptorV2

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import converter.AppConverterFactory

import retrofit2.Retrofit

object RetrofitClient {
    private const val BASE_REAL_URL = "api.service.example/"
    private const val BASE_CANARY_URL = "canary-api.service.example/" //灰度域名
    private const val BASE_STAGING_URL = "staging-api.service.example/" //测试域名
    private const val TIME_OUT = 20L
    private const val CONNECT_TIME_OUT = 10L

    private val BASE_URL by lazy {
        // Any value other than "staging" or "canary", including a missing setting, selects the
        // production host.
        val net = SettingUtils.getString("net", "")
        val url = when (net) {
            "staging" -> BASE_STAGING_URL
            "canary" -> BASE_CANARY_URL
            else -> BASE_REAL_URL
        }
        "https://$url"
    }

    private val okHttpClient: OkHttpClient by lazy {

        val builder = OkHttpClient.Builder()
        // With the proxy setting off, a NoProxySelector is installed and, unless the staging host
        // was chosen, an encryption network interceptor is added for the production domain. With
        // it on, neither is added.
        if (!SettingUtils.getBoolean("proxy", false)) {
            builder.proxySelector(NoProxySelector())
            // isStaging reads BASE_URL, forcing its lazy evaluation here.
            if (!(isStaging())) {
                val encryptInterceptor = EncryptInterceptorV2.V2Builder()
                    .setEncryptByDefault(false)
                    .addEncryptDomains(listOf(BASE_REAL_URL))
                    .build2()
                // If build2 yields null, the !! throws a NullPointerException and client creation
                // fails.
                builder.addNetworkInterceptor(encryptInterceptor!!)
            }
        }
        if (SettingUtils.getBoolean("log", false)) {
            val loggingInterceptor = HttpLoggingInterceptor(::logHttpMessage)
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
        }
        // Application interceptors run in the order added, so the optional logger sees requests
        // before the Auth, CommonParam and Sign interceptors act on them.
        builder
            .addInterceptor(AuthInterceptor())
            .addInterceptor(ResponseInterceptor())
            .addInterceptor(CommonParamInterceptor())
            .addInterceptor(SignInterceptor())
            .eventListenerFactory(NetworkPerformanceEventListener.Factory())
            .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Receives each logged line, but only when logging was enabled at client creation.
     */
    var onDebugHttpMessage: ((String) -> Unit)? = null

    private fun logHttpMessage(message: String) {
        LogUtils.iTag("RetrofitClient-HttpLog", message)
        onDebugHttpMessage?.invoke(message)
    }


    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(AppConverterFactory.create())
            .build()
    }

    fun <T> create(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

    /**
     * Substring checks on the chosen base URL, so each is true only when the matching "net"
     * setting was set.
     */
    fun isCanary(): Boolean = BASE_URL.contains("canary-api")

    fun isStaging(): Boolean = BASE_URL.contains("staging-api")
}
