/*
 * Holds three optional score strings and an optional integer limit, each defaulting to null when
 * omitted.
 */
package com.torrerex.storyline.base_data.main.entity

data class ContinueWatchConfig(
    val progressScore: String? = null,
    val interactScore: String? = null,
    val timelyScore: String? = null,
    val limit: Int? = null
)
