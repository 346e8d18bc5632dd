/*
 * Holds a user id with oneId and discountInfo strings for a payment request.
 */
package com.torrerex.storyline.base_data.main.entity

data class WXPayData(
    val userId: Long,
    val oneId: String,
    val discountInfo: String
)
