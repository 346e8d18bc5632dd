package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

/** The brand follow guide showed on the play screen: a function button exposure on the page exposed last. */
class BrandGuideExposeTrackLambda : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is not used, and the event carries only its name, with no page or item fields.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.trackExpose("brand_follow_guide")
    }
}
