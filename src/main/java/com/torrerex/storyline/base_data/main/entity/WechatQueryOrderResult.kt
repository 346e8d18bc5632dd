/*
 * Reports an order's trade number, its trade state as a boolean, and de.
 */
package com.torrerex.storyline.base_data.main.entity

data class WechatQueryOrderResult(
    val tradeNo: String,
    val tradeState:Boolean,
    val de:String
)
