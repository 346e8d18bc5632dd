/*
 * Immutable pair of a user id and a numeric id; equality compares both.
 */
package com.torrerex.storyline.base_data.main.entity

data class ExpressionDelReq(val userId: Long, val id: Long)
