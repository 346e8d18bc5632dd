package com.torrerex.storyline.base_data.main.entity

/**
 * 彩蛋领取结果
 * @param id 彩蛋ID
 * @param giftName 彩蛋名称
 * @param giftImg 彩蛋图片
 * @param giftDesc 彩蛋描述
 * @param type 彩蛋类型
 * @param cTime 领取时间
 * @param status 领取状态
 */
data class BrimeLinClaimResult (
    val id: Long? = null,
    val giftName: String? = null,
    val giftImg: String? = null,
    val giftDesc: String? = null,
    val type: Int? = null,
    val cTime: String? = null,
    val status: Int? = null,
)
