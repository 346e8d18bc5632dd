/*
 * Pairs two string ids with an integer comment count, all held as read-only properties.
 */
package com.torrerex.storyline.base_data.main.entity

class EventComment(
    val oneId: String,
    val episodeId: String,
    val commentCount: Int,
)
