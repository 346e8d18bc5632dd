/*
 * Immutable holder of a user id and an emoji URL string.
 */
package com.torrerex.storyline.base_data.main.entity

data class ExpressionExitReq(val userId: Long, val emojiUrl: String)
