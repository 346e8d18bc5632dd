/*
 * Holds one reply to a comment as a data class, plus Compose state holders that the UI can observe
 * and change for the like count, like, dislike, expansion and loading flags. The companion factory
 * builds a reply written by the current user, filling the counters and flags with starting values.
 */
package com.torrerex.storyline.base_data.video.entity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

data class CommentReplyEntity(
    val reviewId: String,
    val documents: String,
    val userId: Long,
    val name: String,
    val icon: String?,
    val docId: String?,
    val supportNum: Int,
    val support: Boolean,
    val disliked: Boolean,
    val time: Long,
    val ownComment: Boolean,
    val repliedCommentId: String?,
    val sourceUser: SourceUser?,
    val sourceId: String?,
    val sourceUserName: String?,
    val createTime: Long,
    var top: Boolean = false,
    var isLink: Int = 0,
    val vote: Int,
    val userChoice: Int? = null,
    val avatarFrame: String?,
    val picList: List<String>?,
    val emojiList: List<String>?,
    val identifyType: Int?,
    val ir: Int = 0,
    val badgeLogoNameStr: String? = null,
    val badgeId: String? = null,
    val userStatus: Int = 1,
    val identifyLevel: Int? = null
) {

    /**
     * These are declared in the body, so they are left out of equals, hashCode, copy and toString.
     * They start at false and 0, not at the values of support, supportNum or disliked.
     */
    var supportState = mutableStateOf(false)
    var supportNumState: MutableIntState = mutableIntStateOf(0)
    var dislikeState = mutableStateOf(false)

    /**
     * These are also body state, so every new instance starts with them false, copies included.
     */
    var isExpand = mutableStateOf(false)
    var isLoading = mutableStateOf(false)

    companion object {
        // commentId becomes repliedCommentId and sourceCommentId becomes sourceId. sourceUserName
        // is taken from sourceUser.name.
        fun create(
            oneId : String,
            reviewId: String,
            userId: Long,
            name: String,
            icon: String,
            commentId: String,
            sourceCommentId: String?,
            sourceUser: SourceUser,
            inputText: String,
            vote: Int = 0,
            userChoice: Int? = null,
            picList: List<String> = listOf(),
            emojiList: List<String> = listOf(),
            avatarFrame: String? = null,
            identifyType: Int? = null,
            badgeLogoNameStr: String? = null,
            badgeId: String? = null,
            identifyLevel: Int? = null
        ): CommentReplyEntity {
            // The positional arguments set supportNum to 0, support and disliked to false,
            // ownComment to true, top to false and isLink to 0. time and createTime each read the
            // clock separately. ir and userStatus keep their defaults of 0 and 1.
            return CommentReplyEntity(
                reviewId = reviewId,
                documents = inputText,
                userId = userId,
                name = name,
                icon = icon,
                docId = oneId,
                0,
                false,
                false,
                time = System.currentTimeMillis(),
                true,
                commentId,
                sourceUser,
                sourceCommentId,
                sourceUser.name,
                System.currentTimeMillis(),
                false,
                0,
                vote = vote,
                userChoice = userChoice,
                picList = picList,
                emojiList = emojiList,
                avatarFrame = avatarFrame,
                identifyType = identifyType,
                badgeLogoNameStr = badgeLogoNameStr,
                badgeId = badgeId,
                identifyLevel = identifyLevel
            )
        }
    }
}
