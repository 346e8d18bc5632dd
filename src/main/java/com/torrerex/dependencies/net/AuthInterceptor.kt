/*
 * Adds a bearer Authorization header to each outgoing OkHttp request, using a token from the
 * registered AccountService. The token is cached in a volatile field. A pool thread fills it from
 * the whenReady callback, and intercept blocks to fetch it itself while the cache is still empty.
 * An empty token sends the request unchanged.
 */
package com.torrerex.dependencies.net

import app.services.ServiceRegistry
import com.blankj.utilcode.util.ThreadUtils
import account.AccountService
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {
    private val mAccountManager: AccountService? by lazy {
        ServiceRegistry.getImplementation(
            AccountService::class.java
        )
    }

    @Volatile
    private var mAuthToken: String = ""

    init {
        mAccountManager?.whenReady {
            ThreadUtils.getCachedPool().execute {
                fetchAuthToken(this)
            }
        }
    }

    companion object {
        private fun fetchAuthToken(interceptor: AuthInterceptor) {
            interceptor.mAuthToken = runBlocking {
                val authService = interceptor.mAccountManager ?: return@runBlocking ""
                authService.getToken() ?: ""
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Empty covers both "not fetched yet" and a null result from getToken, so each request
        // retries the blocking fetch until one returns a token.
        if (mAuthToken.isEmpty()) {
            mAuthToken = runBlocking {
                val authService = mAccountManager ?: return@runBlocking ""
                authService.getToken() ?: ""
            }
        }
        val fetchToken = mAuthToken

        val requestBuilder: Request.Builder = request.newBuilder()
        if (fetchToken.isNotEmpty()) {
            requestBuilder.header("Authorization", "Bearer $fetchToken")
        }
        return chain.proceed(requestBuilder.build())
    }

}
