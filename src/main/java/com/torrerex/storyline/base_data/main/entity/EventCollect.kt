/*
 * Carries a list of string ids; as a plain class, it compares by identity rather than by value.
 */
package com.torrerex.storyline.base_data.main.entity

class EventCollect(val deleteIds: List<String>)
