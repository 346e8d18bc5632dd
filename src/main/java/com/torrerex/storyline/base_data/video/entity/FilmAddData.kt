/*
 * Pairs a non-null appraisalId with the isFinishTodaySingIn flag; neither field accepts null.
 */
package com.torrerex.storyline.base_data.video.entity

data class FilmAddData(
    val appraisalId: String,
    val isFinishTodaySingIn: Boolean
)
