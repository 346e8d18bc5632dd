/*
 * Holds a Long id and a boolean follow flag, both read-only and non-null.
 */
package com.torrerex.storyline.base_data.main.entity

class EventFollowBrand(val cpId: Long, val follow: Boolean)
