/*
 * Value-compared request holding only oneId and a numeric userId.
 */
package com.torrerex.storyline.base_data.video.entity

data class TelraNixStatusReqData(
  val oneId: String,
  val userId: Long,
)
