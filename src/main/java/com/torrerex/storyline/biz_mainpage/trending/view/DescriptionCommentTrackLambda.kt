package com.torrerex.storyline.biz_mainpage.trending.view

import kotlinx.coroutines.CoroutineScope

/** A tap from the description to the comments: the comment click event (CommentClickTrackCopy) of the shown episode. */
class DescriptionCommentTrackLambda(private val view: PlayDetailControllerView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The episode is read when this runs; with none shown no event is sent.
        view.currentEpisode?.let { CommentClickTrackCopy(it)() }
    }
}
