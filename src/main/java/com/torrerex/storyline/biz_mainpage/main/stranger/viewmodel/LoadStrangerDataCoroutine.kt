/*
 * Starts the profile request and the first-page request concurrently in the given scope. It
 * collects the profile flow first so model.strangerInfo is set before ownership is checked. Then
 * it collects the page flow into the video list.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector

internal class LoadStrangerDataCoroutine(private val model: StrangerViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
            // Load the stranger's info and the first page concurrently.
            val strangerInfoDeferred = scope.async { model.userRemoteSource.getStrangerProfile(model.mStrangerId) }
            val pageListDeferred = scope.async { model.userRemoteSource.getPublicCollects(model.mStrangerId, model.mPage) }

            strangerInfoDeferred
                .await()
                .collect(StrangerInfoCollector(model))

            // This compares against the signed-in user's id, and if both ids are null, isOwn
            // becomes true.
            model.isOwn = model.strangerInfo?.userId == AccountManager.getUserInfo()?.userId

            pageListDeferred
                .await()
                .collect(VideosCollector(model))
        }
}
