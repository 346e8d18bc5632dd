/*
 * Shows a bottom sheet where the user gives not-interested feedback on a short video, and logs
 * exposure, submit and close analytics events. show builds the option groups from remote config,
 * hosts the Compose screen in the dialog, and routes its submit callback to submitFeedback, which
 * turns the selections into FeedbackItem values for the caller's onSubmit. Two singleton flags
 * link the calls: showing lasts from show until dismissal, and submitted is set before a submit
 * dismisses the sheet, so onSheetDismissed logs a close event only when the user left without
 * submitting.
 */
package trending.view

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import app.config.RemoteConfigManager
import app.res.Style
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.FeedbackItem
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PlayFeedbackSheet {

    /**
     * All tracking coroutines run here on the main dispatcher, starting at once when launched from
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)

    private var showing = false
    /**
     * Read and cleared by onSheetDismissed, so it only describes the sheet currently being
     * dismissed.
     */
    private var submitted = false

    fun isSheetShowing() = showing

    /**
     * 展示反馈面板。
     *
     * 提交逻辑通过 [onSubmit] 回调传入。
     */
    fun show(
        context: Context,
        video: ShortVideoVO,
        sheetType: Int,
        shortPlayIndex: Int,
        chapterIndex: Int,
        onSubmit: (oneId: String?, feedbacks: List<FeedbackItem>, showMsg: (String) -> Unit) -> Unit
    ) {
        val dialog = BottomSheetDialog(context, Style.BottomSheetDialog)
        // 取消 FLAG_DIM_BEHIND
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val feedbackOptions = buildFeedbackOptions(video)

        val composeView = ComposeView(context)
        composeView.setContent {
            val state = dialog.behavior
            val isDark = RemoteConfigManager.isHomeDarkMode

            // Keyed on every captured input, so the lambda is rebuilt only when one of them
            // changes.
            val onSubmitFeedback = remember(context, onSubmit, video, dialog, shortPlayIndex, chapterIndex) {
                { feedbackMap: Map<String, String>, otherText: String ->
                    submitFeedback(
                        context, onSubmit, video, dialog, shortPlayIndex, chapterIndex,
                        feedbackMap, otherText
                    )
                }
            }

            PlayFeedbackScreen(
                sheetType,
                feedbackOptions,
                state,
                isDark,
                onSubmitFeedback
            )
        }

        dialog.setContentView(composeView, ViewGroup.LayoutParams(-1, -1))

        val behavior = dialog.behavior
        behavior.state = 3
        // With skipCollapsed set, dragging the sheet down hides it instead of stopping at a
        // collapsed height.
        behavior.skipCollapsed = true

        dialog.setOnDismissListener { d -> onSheetDismissed(video, d) }

        // 弹窗曝光埋点
        scope.launch {
            val videoParams = video.toTrackParams()
            OneTrackAnalytics.track(
                "function_popup_expose",
                mutableMapOf<String, Any?>().apply {
                    put("page", OneTrackAnalytics.lastPageInfo()?.get("page"))
                    put("popup_type", "not_interested_feedback")
                }.apply { putAll(videoParams) }
            )
        }

        // Set before show() so isSheetShowing is already true while the dialog appears.
        showing = true
        dialog.show()
    }

    private fun submitFeedback(
        context: Context,
        onSubmit: (String?, List<FeedbackItem>, (String) -> Unit) -> Unit,
        video: ShortVideoVO,
        dialog: BottomSheetDialog,
        shortPlayIndex: Int,
        chapterIndex: Int,
        feedbackMap: Map<String, String>,
        otherText: String
    ) {
        // Offline, the sheet stays open and nothing is submitted, tracked or flagged, so the user
        // can retry.
        if (!NetworkUtils.isConnected()) {
            showToast(context, "当前无网络")
            return
        }
        val feedbacks = ArrayList<FeedbackItem>()
        feedbackMap.forEach { (title, content) ->
            feedbacks.add(FeedbackItem(title, content))
        }
        // Free text goes last under a fixed title, and only if it has a non-whitespace character.
        if (otherText.isNotBlank()) {
            feedbacks.add(FeedbackItem("其他", otherText))
        }
        onSubmit(video.oneId, feedbacks) { message ->
            showToast(context, message)
        }
        // Must be set before dismiss so the dismiss listener skips the close event for this sheet.
        submitted = true
        dialog.dismiss()

        scope.launch {
            val videoParams = video.toTrackParams()
            val params = mutableMapOf<String, Any?>(
                "popup_type" to "not_interested_feedback",
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                "click_position" to "submit",
                "item_position" to shortPlayIndex,
                "item_chapter" to chapterIndex
            ).apply {
                putAll(videoParams)
                // Reason keys are one-based config positions: a title at index 2 becomes
                // feedback_reason3, and a title missing from config, or any title when config is
                // null, gives -1 and is skipped.
                feedbackMap.forEach { (title, content) ->
                    val configList = RemoteConfigManager.getPlayDislikeConfig()
                    val index = configList?.indexOfFirst { it.title == title } ?: -1
                    if (index + 1 > 0) {
                        this["feedback_reason${index + 1}"] = content
                    }
                }
                // This check uses isNotEmpty, so whitespace-only text is tracked here though it
                // was left out of the submitted list.
                if (otherText.isNotEmpty()) {
                    this["feedback_text"] = otherText
                }
            }
            OneTrackAnalytics.track("function_popup_click", params)
        }
    }

    private fun onSheetDismissed(video: ShortVideoVO, d: DialogInterface) {
        showing = false
        if (!submitted) {
            scope.launch {
                val videoParams = video.toTrackParams()
                OneTrackAnalytics.track(
                    "function_popup_click",
                    mutableMapOf<String, Any?>(
                        "popup_type" to "not_interested_feedback",
                        "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                        "click_position" to "close"
                    ).apply { putAll(videoParams) }
                )
            }
        }
        // Cleared on every dismissal so the next sheet starts unsubmitted.
        submitted = false
    }

    /**
     * 构建反馈选项列表。
     * 第一个分组会追加视频类型和标签数据。
     */
    fun buildFeedbackOptions(video: ShortVideoVO): List<Pair<String, List<String>>> {
        // A null config yields an empty list; otherwise there is one group per config item, in
        // config order.
        val configList = RemoteConfigManager.getPlayDislikeConfig()
        return configList?.mapIndexed { index, item ->
            val content = item.content?.toMutableList() ?: mutableListOf()
            // Only the first group gains extra options: contentCategory 2 with tags A and B
            // appends "视频类型·AI剧", "分类·A" and "分类·B"; other categories add no type entry.
            if (index == 0) {
                val type = when (video.contentCategory) {
                    1 -> "视频类型·漫剧"
                    2 -> "视频类型·AI剧"
                    else -> null
                }
                type?.let { content.add(it) }
                video.shortPlayTag?.forEach { tag ->
                    content.add("分类·$tag")
                }
            }
            // A missing title becomes an empty string, and the returned option list is a copy.
            item.title.orEmpty() to content.toList()
        } ?: emptyList()
    }

    private fun showToast(context: Context, message: String) {
        CustomToastUtil.showTop(context, message, 0)
    }
}
