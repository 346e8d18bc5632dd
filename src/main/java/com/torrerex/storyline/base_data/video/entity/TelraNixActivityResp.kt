package com.torrerex.storyline.base_data.video.entity

/**
 * Every field defaults to null, so TelraNixActivityResp() builds an instance with nothing set.
 */
data class TelraNixActivityResp(
  val activityUrl: String? = null,
  val won: Boolean? = null,
  val prizeName: String? = null,
  val prizeType:String? = null
)
