package com.torrerex.storyline.base_data.main.entity

/**
 *  品牌检查请求参数
 */
data class BrandCheckReqData(val userId: String, val cpId: Long)
