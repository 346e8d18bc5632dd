/*
 * Models one comment in a video's comment list. Constructor fields hold the loaded data, and body
 * fields are Compose state holders for values the UI can change. The state holders always start at
 * false or 0 and are never copied from support, supportNum, disliked, count or featured, so a
 * caller must seed them before display. The companion builds entities either for a comment the
 * current user just posted or from a BulletComment.
 */
package com.torrerex.storyline.base_data.video.entity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Generated equals, hashCode and copy use only constructor parameters, so two comments differing
 * only in isHot or any state holder compare equal, and copy gives fresh default state holders.
 */
data class CommentEntity(
    val reviewId: String,
    val documents: String,
    val name: String,
    val userId: Long,
    val icon: String,
    val docId: String,
    val supportNum: Int,
    val support: Boolean,
    val disliked: Boolean,
    val time: Long,
    val ownComment: Boolean,
    val top: Boolean,
    val featured: Boolean,
    val count: Int,
    var isLink: Int = 0,
    val reply: MutableList<CommentReplyEntity>?,
    val vote: Int,
    val userChoice: Int = 0,
    val picList: List<String>?,
    val emojiList: List<String>?,
    val avatarFrame: String?,
    val identifyType: Int?,
    val ir: Int = 0,
    val badgeLogoNameStr: String? = null,
    val badgeId: String? = null,
    val userStatus: Int = 1,
    val identifyLevel: Int? = null
) {
    /**
     * Not a constructor parameter, so every instance starts non-hot until a caller sets it.
     */
    var isHot: Boolean = false

    /**
     * Starts false even when support is true; likewise supportNumState starts at 0 rather than
     * supportNum, e.g. a comment with supportNum 12 shows 0 until seeded.
     */
    var supportState: MutableState<Boolean> = mutableStateOf(false)
    var supportNumState: MutableIntState = mutableIntStateOf(0)
    var dislikeState: MutableState<Boolean> = mutableStateOf(false)

    // 展开状态
    var isExpand: MutableState<Boolean> = mutableStateOf(false)
    // 评论数量状态
    var countState: MutableIntState = mutableIntStateOf(0)
    // 精选状态
    var featuredState: MutableState<Boolean> = mutableStateOf(false)

    companion object {
        // 创建当前用户刚发表的评论
        fun create(
            oneId: String,
            reviewId: String,
            userId: Long,
            name: String,
            icon: String,
            inputText: String,
            vote: Int = 0,
            userChoice: Int = 0,
            picList: List<String> = emptyList(),
            emojiList: List<String> = emptyList(),
            avatarFrame: String? = null,
            identifyType: Int? = null,
            badgeLogoNameStr: String? = null,
            badgeId: String? = null,
            identifyLevel: Int? = null
        ): CommentEntity {
            // Stamps the current epoch milliseconds as time, marks ownComment true, and zeroes all
            // counters. isLink, ir and userStatus keep their defaults of 0, 0 and 1.
            val newComment = CommentEntity(
                reviewId = reviewId,
                documents = inputText,
                name = name,
                userId = userId,
                icon = icon,
                docId = oneId,
                supportNum = 0,
                support = false,
                disliked = false,
                time = System.currentTimeMillis(),
                ownComment = true,
                top = false,
                featured = false,
                count = 0,
                reply = null,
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
            return newComment
        }

        // 使用 BulletComment 初始化
        fun fromBulletDTO(dto: BulletComment, videoId: String): CommentEntity {
            // Null reviewId, documents or icon from the DTO become empty strings; name, userId and
            // time are not taken from the DTO and are fixed at empty or 0.
            return CommentEntity(
                reviewId = dto.reviewId ?: "",
                documents = dto.documents ?: "",
                name = "",
                userId = 0,
                icon = dto.icon ?: "",
                docId = videoId,
                supportNum = 0,
                support = false,
                disliked = false,
                time = 0,
                ownComment = false,
                top = false,
                featured = false,
                count = 0,
                reply = null,
                vote = 0,
                picList = emptyList(),
                emojiList = emptyList(),
                avatarFrame = null,
                identifyType = null
            )
        }
    }
}
