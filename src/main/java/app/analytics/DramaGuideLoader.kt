package app.analytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DramaGuideLoader(
    private val delayMillis: Long,
    private val fragment: DramaLibraryFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The check runs after the delay, so engagement that happens during the wait suppresses
        // the guide.
        delay(delayMillis)
        // Only offer the guide to users who have not engaged with any content yet
        if (!fragment.filterViewModel.hasEngagedWithContent) {
            // A dismissed guide is reset so it can be offered again.
            if (fragment.filterViewModel.isDramaGuideDismissed) {
                fragment.filterViewModel.resetDramaGuide()
            }
            fragment.filterViewModel.loadDramaGuideIfNeeded()
        }
    }
}
