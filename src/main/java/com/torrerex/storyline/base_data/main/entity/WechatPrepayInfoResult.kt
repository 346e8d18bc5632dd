/*
 * Holds the prepay id, nonce, timestamp, signature and trade number from a prepay call.
 */
package com.torrerex.storyline.base_data.main.entity

data class WechatPrepayInfoResult(
    val prepayId: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String,
    val tradeNo: String
)
