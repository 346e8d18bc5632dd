/*
 * Holds two string ids; as a plain class, two separate instances are never equal.
 */
package com.torrerex.storyline.base_data.main.entity

class EventCommentReportRemove(
    val oneId: String,
    val reviewId: String
)
