/*
 * Holds a single non-null Boolean flag, isFinishTodaySingIn, in a data class.
 */
package com.torrerex.storyline.base_data.main.entity

data class FestivalTaskReqData (
    val isFinishTodaySingIn: Boolean
)
