/*
 * Holds the id, name and icon of a user; every field may be null.
 */
package com.torrerex.storyline.base_data.video.entity

data class SourceUser(
    val userId: Long?,
    val name: String?,
    val icon: String?
)
