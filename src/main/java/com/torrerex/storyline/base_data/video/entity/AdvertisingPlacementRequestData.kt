/*
 * Names the show, user and device for an ad placement request.
 */
package com.torrerex.storyline.base_data.video.entity

data class AdvertisingPlacementRequestData(
    val oneId: String,
    val userId: Long,
    val deviceId: String,
)
