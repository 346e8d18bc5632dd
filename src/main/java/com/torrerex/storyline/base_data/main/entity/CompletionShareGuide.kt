/*
 * Optional completion-share settings holding a lastEpisodes count and a play duration in
 * milliseconds, both defaulting to null.
 */
package com.torrerex.storyline.base_data.main.entity

data class CompletionShareGuide(
    val lastEpisodes: Int? = null,
    val playDurationMs: Long? = null
)
