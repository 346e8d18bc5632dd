/*
 * Paged comment response: allComments and hot may be null, hasPrev and hasNext default to false,
 * and latestId and oldestId default to null.
 */
package com.torrerex.storyline.base_data.video.entity

data class SelriTroRespData constructor(
  val count: Int,
  val allComments: List<CommentEntity> ?,
  val hasPrev: Boolean ?= false,
  val hasNext: Boolean ?= false,
  val latestId: String ?= null,
  val oldestId: String ?= null,
  val supportCount: Int,
  val disSupportCount: Int,
  val defaultSupportCount: Int,
  val hasCommit: Boolean,
  val scoreCount: Int,
  val hot: List<CommentEntity> ?,
)
