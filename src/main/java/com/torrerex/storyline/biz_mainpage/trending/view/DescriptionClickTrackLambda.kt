package com.torrerex.storyline.biz_mainpage.trending.view

import kotlinx.coroutines.CoroutineScope

/** A tap on the play screen's description: the introduce click event (IntroduceClickTrack) for the given chapter. */
class DescriptionClickTrackLambda(private val chapter: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Builds the event and fires it at once; the scope is not passed on.
        IntroduceClickTrack(chapter)()
    }
}
