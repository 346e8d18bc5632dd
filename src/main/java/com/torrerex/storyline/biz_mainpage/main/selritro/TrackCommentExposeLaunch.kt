/*
 * Sends one content_item_comment_expose analytics event. It builds a parameter map from the last
 * page info, the comment fields and the resolved user identity, merges in optional extra params,
 * then tracks it.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_account.util.AccountManager

internal class TrackCommentExposeLaunch(
    private val userIdentityType: Int?,
    private val isReply: Boolean,
    private val content: String?,
    private val isDramaSource: Boolean,
    private val commentId: String?,
    private val extraParams: Map<String, Any?>?
) {
    suspend fun run() {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        // page and from_page are null when lastPageInfo is null; comment_source is "d" for
        // drama-sourced comments and "user" otherwise.
        val eventParams = mutableMapOf<String, Any?>(
            "page" to lastPageInfo?.get("page"),
            "from_page" to lastPageInfo?.get("from_page"),
            "comment_area_type" to "drama_review_comment",
            "user_identity" to AccountManager.getUserIdentity(userIdentityType),
            "is_reply" to isReply,
            "content" to content,
            "comment_source" to if (isDramaSource) "d" else "user",
            "comment_id" to commentId
        )
        // putAll runs last, so any extraParams key overrides a built-in one such as comment_id.
        extraParams?.let { eventParams.putAll(it) }
        OneTrackAnalytics.track("content_item_comment_expose", eventParams)
    }
}
