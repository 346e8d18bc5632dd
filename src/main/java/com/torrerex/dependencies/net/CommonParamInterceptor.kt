package com.torrerex.dependencies.net

import com.torrerex.dependencies.utils.CommonParams
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's common parameters ([CommonParams.data]) to every request's URL query, ahead of
 * [SignInterceptor], so they are signed with the request's own parameters.
 */
class CommonParamInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
        // addQueryParameter appends, so a key the request already has appears twice instead of
        // being replaced. An empty map leaves the URL as it was.
        for ((key, value) in CommonParams.data) {
            url.addQueryParameter(key, value)
        }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
