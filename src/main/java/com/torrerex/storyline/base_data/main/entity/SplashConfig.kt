/*
 * Describes a splash activity's timing, image, link and display settings, with every constructor
 * field nullable.
 */
package com.torrerex.storyline.base_data.main.entity

data class SplashConfig(
    val activityId: Int? = null,
    val activityTitle: String? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val imageUrl: String? = null,
    val linkType: Int? = null,
    val linkAddress: String? = null,
    val showCountType: Int? = null,
    val imageDisplayTime: Long? = null,
){
    /**
     * The field is JVM-transient and starts false.
     */
    @Transient
    var activitySplashVisible = false
}
