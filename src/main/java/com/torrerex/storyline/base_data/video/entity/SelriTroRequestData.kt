/*
 * Paging request; beforeId, afterId and anchorId default to null when omitted.
 */
package com.torrerex.storyline.base_data.video.entity

class SelriTroRequestData constructor(
  val oneId: String,
  val userId: Long,
  val pageSize: Int,
  val beforeId: String ?= null,
  val afterId: String ?= null,
  val anchorId: String? = null,
)
