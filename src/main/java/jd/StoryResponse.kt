package jd

import model.StoryItem

/** Recommended dramas for the home widget, in three lists. */
data class StoryResponse(
    val primaryStories: List<StoryItem>? = null,
    val secondaryStories: List<StoryItem>? = null,
    val tertiaryStories: List<StoryItem>? = null,
)
