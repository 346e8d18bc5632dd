/*
 * Finishes a comment submission when the comment-creation flow emits a FilmAddData. Each emission
 * runs publishComment, which dismisses the loading dialog, stores an empty string through
 * saveString, and reports the new appraisal through SelriTroInputManager.onSuccess or shows a
 * failure toast. It then resets the shared publishing flag and sends an analytics event. A second
 * later it may show EasterEggDialog on the top activity.
 */
package app.selritro

import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.FilmAddData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import app.collect.EasterEggDialog

internal class CommentPublisher(
    private val dialog: AlertDialog,
    private val recommendation: Int,
    private val content: String,
    private val images: List<String>
) : FlowCollector<FilmAddData> {

    override suspend fun emit(value: FilmAddData) {
        publishComment(value)
    }

    suspend fun publishComment(it: FilmAddData) {
        dialog.dismiss()
        SelriTroInputManager.saveString(text = "")
        // A non-empty appraisalId counts as success and an empty one takes the failure branch;
        // both branches reset publishing so the next submission is allowed.
        if (it.appraisalId.isNotEmpty()) {
            SelriTroInputManager.onSuccess?.invoke(
                it.appraisalId,
                recommendation,
                content.trim(),
                images
            )
            SelriTroInputManager.publishing = false
            CustomToastUtil.showTop(Utils.getApp(), "\u53d1\u5e03\u6210\u529f")
        } else {
            SelriTroInputManager.publishing = false
            CustomToastUtil.showTop(Utils.getApp(), "\u53d1\u5e03\u5931\u8d25")
        }
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // recommendation maps -1 to not_recommend, 1 to recommended and any other value, such as
        // 0, to average; is_reply is true whenever pageSource is set.
        val param = mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "content" to content.trim(),
            "is_reply" to (SelriTroInputManager.pageSource != null),
            "from_comment_content" to SelriTroInputManager.pageSource,
            "comment_area_type" to "drama_review_comment",
            "plot_recommendation_result" to when (recommendation) {
                -1 -> "not_recommend"
                1 -> "recommended"
                else -> {
                    "average"
                }
            },
            "user_identity" to AccountManager.getUserIdentity()
        )
        if (SelriTroInputManager.pageSource != null){
            param["comment_source"] =
               if (SelriTroInputManager.maxPictures == 1 ) "d" else "user"
            SelriTroInputManager.reviewId?.let { param["comment_id"] = it }
        }
        // This runs last, so any extraParams key overwrites a same-named entry built above.
        SelriTroInputManager.extraParams?.apply { param.putAll(this) }
        OneTrackAnalytics.track(
            "content_item_comment_send",
            param
        )

        delay(1000)
        if (it.isFinishTodaySingIn) {
            ActivityUtils.getTopActivity()?.let { EasterEggDialog.showOncePerDay(it) }
        }
    }
}
