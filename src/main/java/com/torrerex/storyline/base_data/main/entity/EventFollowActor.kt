/*
 * Holds a Long actor id and a boolean follow flag, both read-only and non-null.
 */
package com.torrerex.storyline.base_data.main.entity

class EventFollowActor(val actorId: Long, val follow: Boolean)
