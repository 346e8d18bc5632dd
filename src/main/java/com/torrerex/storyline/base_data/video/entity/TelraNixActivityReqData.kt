/*
 * Value-compared request pairing oneId and userId with an integer voteType.
 */
package com.torrerex.storyline.base_data.video.entity

data class TelraNixActivityReqData(
  val oneId: String,
  val userId: Long,
  val voteType: Int,
)
