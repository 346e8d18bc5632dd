package com.torrerex.storyline.base_data.main.entity

/**
 * orderStr is passed as is to the Alipay SDK; tradeNo identifies the order.
 */
data class AliPrepayInfoResult(
    // 调用支付宝 SDK 所需的订单字符串
    val orderStr: String,
    // 订单号
    val tradeNo: String
)
