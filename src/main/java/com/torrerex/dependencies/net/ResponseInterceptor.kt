/*
 * Watches each response passing through the OkHttp chain and, on HTTP 401, logs the current
 * account out. intercept forwards the request unchanged and checks the status against
 * specialCodes, then returns the response as is. Matching codes go to handleSpecialCode, which
 * launches the logout on the main dispatcher rather than the calling network thread.
 */
package com.torrerex.dependencies.net

import account.AccountService
import app.services.ServiceRegistry

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Interceptor
import okhttp3.Response

class ResponseInterceptor : Interceptor {

    /**
     * Resolved on first use; if the registry returns null, logout is skipped.
     */
    private val mAccountManager: AccountService? by lazy {
        ServiceRegistry.instance.getImplementation(AccountService::class.java)
    }

    private val specialCodes = setOf(401)

    private fun handleSpecialCode(code: Int, url: String) {
        when (code) {
            401 -> {
                // Unauthorized: log the account out on the main thread
                CoroutineScope(Dispatchers.Main).launch {
                    mAccountManager?.logout()
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (specialCodes.contains(response.code)) {
            handleSpecialCode(response.code, request.url.toString())
        }
        return response
    }

}
