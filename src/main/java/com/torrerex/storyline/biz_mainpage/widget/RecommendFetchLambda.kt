/*
 * Builds the poster state shown by the home widget. Logged-out users get cached random default
 * posters and no request is made. Logged-in users get a first slot taken from recent viewing
 * history, or a random cover if there is none. That slot is followed by up to three recommended
 * posters fetched for the history video's oneId. All picking, conversion, caching and fallback
 * building is delegated to HomeWidgetProvider helpers.
 */
package com.torrerex.storyline.biz_mainpage.widget

import android.util.Log
import app.collect.CollectAndHistoryManager
import com.blankj.utilcode.util.NetworkUtils
import app.api.drama.RecommendApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.widget.HomeWidgetProvider.Companion.WidgetPosterItem
import com.torrerex.storyline.biz_mainpage.widget.HomeWidgetProvider.Companion.WidgetPosterState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Called like a function, and each call reads login, history and network state again.
 */
internal class RecommendFetchLambda {
    internal suspend operator fun invoke(scope: CoroutineScope): WidgetPosterState {
        val helper = HomeWidgetProvider
        val isLogin = AccountManager.isLogin()
        // 未登录时返回默认海报，不发请求
        if (!isLogin) {
            val posters = helper.pickRandomPosters()
                .map { (url, coverRes) -> WidgetPosterItem(url, null, coverRes) }
            helper.cachePosters(posters, firstSlotIsLastView = false)
            return WidgetPosterState(
                posters = posters,
                privacyAgreed = false,
                firstSlotIsLastView = false,
            )
        }

        val video = helper.pickLatestVideoEntity(CollectAndHistoryManager.getRecentHistory())
        val firstPoster = helper.entityToPosterItem(video)
        // With no history poster, the request is still sent, using the default id.
        val oneId = firstPoster?.oneId ?: ""
        // 能读到本地历史则 firstPoster 非 null，否则先给默认封面兜底
        val (firstItem, localFirst) = if (firstPoster != null) {
            firstPoster to true
        } else {
            val (url, coverRes) = helper.pickRandomPair()
            WidgetPosterItem(url, null, coverRes) to false
        }

        // 无网直接返回 firstItem，不发请求
        if (!NetworkUtils.isConnected()) {
            return helper.buildFallbackState(
                privacyAgreed = true,
                clickTarget = firstItem,
                firstSlotIsLastView = localFirst,
                reason = "no_network",
            )
        }

        val api = RetrofitClient.retrofit.create(RecommendApi::class.java)

        // 首次请求失败或非 200 时延迟 1 秒重试一次
        val firstResult = runCatching { api.requestRecommendDrama(oneId) }
        // response stays null when the first call threw, so the check below treats an exception
        // like a non-200 reply.
        var response = firstResult.getOrNull()
        val firstError = firstResult.exceptionOrNull()
        if (firstError != null) {
            Log.w("HomeWidgetProvider", "[HW_UPDATE_WIDGET_DATA] recommend_api_failed oneId=$oneId ex=${firstError.javaClass.simpleName} msg=${firstError.message}")
        }
        if (response == null || response.code != 200) {
            Log.w("HomeWidgetProvider", "[HW_UPDATE_WIDGET_DATA] recommend_api_retry_on_non200 oneId=$oneId code=${response?.code} msg=${response?.msg} delayMs=1000")
            delay(1000)
            val retryResult = runCatching { api.requestRecommendDrama(oneId) }
            val retryError = retryResult.exceptionOrNull()
            if (retryError != null) {
                Log.w("HomeWidgetProvider", "[HW_UPDATE_WIDGET_DATA] recommend_api_retry_failed oneId=$oneId ex=${retryError.javaClass.simpleName} msg=${retryError.message}")
            } else {
                // A thrown retry keeps the first response, so a first non-200 reply still fails
                // the success check and ends in the fallback.
                response = retryResult.getOrNull()
            }
        }
        if (response != null && response.code == 200 && response.data != null) {
            // Asks for at most three network posters, so adding firstItem gives four at most;
            // take(4) enforces that cap, e.g. 1 + 3 = 4 posters.
            val netList = helper.buildPostersFromResponse(response.data!!, 3)
            val posters = buildList {
                add(firstItem)
                addAll(netList)
            }.take(4)
            if (posters.isNotEmpty()) {
                helper.cachePosters(posters, firstSlotIsLastView = localFirst)
            }
            return WidgetPosterState(
                posters = posters,
                privacyAgreed = isLogin,
                firstSlotIsLastView = localFirst,
            )
        }

        // 两次 API 失败/空响应
        return helper.buildFallbackState(
            privacyAgreed = true,
            clickTarget = firstItem,
            firstSlotIsLastView = localFirst,
            reason = "api_failed_or_empty_data",
        )
    }
}
