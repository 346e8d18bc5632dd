/*
 * Reports one exposure event for a recommended video at a fixed grid position once that position
 * is in the received index list, then prefetches the video's detail. The view model's
 * exposedPosition set records the positions already reported, so each position and video pair is
 * reported only once.
 */
package drama.detail.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailViewModel
import app.repository.VideoDetailCacheManager

class DramaExposureLambda(
    private val index: Int,
    private val viewModel: DramaDetailViewModel,
    private val video: RecommendShortVideoVO,
) {
    suspend fun invoke(receiver: List<Int>) {
        // The key is the index text followed by oneId, so index 3 with oneId "abc" gives "3abc".
        if (receiver.indexOf(index) < 0 || viewModel.exposedPosition.contains((index.toString()  + video.oneId))) {
            return
        }
        viewModel.exposedPosition.add((index.toString()  + video.oneId))
        val event = video.toTrackParams()
        val lastPage = OneTrackAnalytics.lastPageInfo()
        // item_position is one-based, so index 0 is reported as 1.
        val trackMap = mutableMapOf<String, Any?>("page" to "detail",
            "from_page" to lastPage?.get("from_page"),
            "card_id" to "content_intro_rec",
            "item_position" to (index + 1))
        // Video params added here replace any base entries that have the same key.
        trackMap.putAll(event)
        OneTrackAnalytics.track("content_item_expose", trackMap)
        // Without user info, the user id passed is 0.
        VideoDetailCacheManager.prefetchDetail(video.oneId, AccountManager.getUserInfo()?.let { userInfo ->
            userInfo.userId
        } ?: 0L)
    }
}
