/*
 * Only userId is required; oneId and watchLength default to null when omitted.
 */
package com.torrerex.storyline.base_data.main.entity

data class TaskRequest(
    val userId:String,
    val oneId:String?=null,//	剧本id
    val watchLength:Long?=null,// 已观看时长
)
