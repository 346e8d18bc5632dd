/*
 * Sends scanned content as a promote-bind request and handles each response the flow emits. When a
 * response has a message, that message is shown as a top toast. Codes 6001 and 6003 also log a
 * campus-bind event, 6001 opens the configured campus banner link, and 6010 logs the scan and
 * opens the content itself. A null response or an empty message shows a network-error toast
 * instead. Each emission resets isLoading to false.
 */
package com.torrerex.storyline.biz_mainpage.mine.barcode

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.config.RemoteConfigManager
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BindPromoteRequest(
    private val content: String?,
    private val context: Context,
    private val isLoading: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Collects on the caller's coroutine, and the scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = AccountViewModel()
        viewModel.requestBindPromote(content, null).collect { response ->
            if (response != null && !response.msg.isNullOrEmpty()) {
                if (response.code == 6001 || response.code == 6003) {
                    // Logging runs in its own main-thread scope, so it is not tied to the
                    // collecting coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        OneTrackAnalytics.track("campus_bind", emptyMap())
                    }
                }
                CustomToastUtil.showTop(Utils.getApp(),response.msg)
                if (response.code == 6001) {
                    // Nothing opens if the banner config or its link is missing.
                    RemoteConfigManager.instance.campusNewUserBannerConfig?.let {
                        if (!it.linkAddress.isNullOrEmpty()){
                            FestivalActivity.start(context, it.linkAddress!!)
                        }
                    }
                }else if (response.code == 6010) {
                    // Two qr_scan_event records are sent: the first has no parameters, and the
                    // second carries the parsed details.
                    CoroutineScope(Dispatchers.Main).launch {
                        //上报扫码记录的埋点
                        OneTrackAnalytics.track("qr_scan_event", emptyMap())
                        val uri = Uri.parse(content!!)
                        // Missing query parameters are logged as empty strings.
                        val channelCode = uri.getQueryParameter("channel_code") ?: ""
                        val activityId = uri.getQueryParameter("activity_id") ?: ""
                        // Produces a UTC timestamp with milliseconds and a literal Z suffix.
                        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                        val scanTime = sdf.format(Date())
                        val params = mapOf(
                            "redirect_url" to content,
                            "scan_time" to scanTime,
                            "redirect_status" to "success",
                            "channel_code" to channelCode,
                            "activity_id" to activityId
                        )
                        OneTrackAnalytics.track("qr_scan_event", params)
                    }
                    FestivalActivity.start(context, content!!)
                }
            } else {
                CustomToastUtil.showTop(Utils.getApp(),"网络异常，请稍后再试")
            }
            // Runs for every emission, including the error branch, so the loading indicator stops
            // whatever the outcome.
            isLoading.value = false
        }
    }
}
