/*
 * Wraps a single user id, so equality and hashCode depend on it alone.
 */
package com.torrerex.storyline.base_data.main.entity

data class ExpressionListReq(val userId: Long)
