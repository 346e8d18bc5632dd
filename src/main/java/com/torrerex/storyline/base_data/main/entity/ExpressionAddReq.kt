/*
 * Immutable holder of a user id and three emoji strings: md5, URL and type.
 */
package com.torrerex.storyline.base_data.main.entity

data class ExpressionAddReq(val userId: Long, val emojiMd5: String, val emojiUrl: String, val emojiType: String)
