/*
 * Builds and sends one exposure tracking event for a drama review comment that is shown. The event
 * combines the page and from-page values of the last page info, the commenter's identity and the
 * comment's own fields.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.biz_account.util.AccountManager

class CommentExposeCoroutine(
    private val userId: Int?,
    private val isReply: Boolean,
    private val content: String,
    private val isFromDeveloper: Boolean,
    private val commentId: String,
    private val trackParams: Map<String, Any>?
) {

    suspend operator fun invoke() {
        val lastPageMap = OneTrackAnalytics.lastPageInfo()
        // The map is typed Any? because page and from_page are null when no last page info is
        // available.
        val trackMap = mutableMapOf<String, Any?>(
            "page" to lastPageMap?.get("page"),
            "from_page" to lastPageMap?.get("from_page"),
            "comment_area_type" to "drama_review_comment",
            "user_identity" to AccountManager.getUserIdentity(userId),
            "is_reply" to isReply,
            "content" to content,
            "comment_source" to if (isFromDeveloper) "d" else "user",
            "comment_id" to commentId
        )
        // Caller params are merged last, so any key they share with the defaults above, such as
        // page, replaces the default value.
        trackParams?.let { trackMap.putAll(it) }
        OneTrackAnalytics.track("content_item_comment_expose", trackMap)
    }
}
