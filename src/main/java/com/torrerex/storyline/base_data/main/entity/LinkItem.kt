/*
 * Holds two integer bounds, start and end, with a URL string; nothing here checks that start
 * precedes end.
 */
package com.torrerex.storyline.base_data.main.entity

data class LinkItem(
    val start: Int,
    val end: Int,
    val url: String
)
