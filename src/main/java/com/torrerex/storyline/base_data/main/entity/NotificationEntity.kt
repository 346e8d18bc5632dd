/*
 * Immutable record of one notification, with its time text and unread flag.
 */
package com.torrerex.storyline.base_data.main.entity

data class NotificationEntity(
    val id: Int,
    val title: String,
    val content: String,
    val time: String,
    val isUnRead: Boolean,
)
