/*
 * Acts as a flow error handler for a failed send: it hides the comment input, then shows a failure
 * toast. The collector argument is not used.
 */
package app.comment

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.flow.FlowCollector

/**
 * 评论发送失败时关闭输入框并提示。
 */
internal class SendErrorHandler(
    private val overlay: Boolean,
    private val context: Context
) : suspend (FlowCollector<*>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<*>, throwable: Throwable) {
        CommentInputManager.setInputShown(false)
        if (overlay) {
            CustomToastUtil.showOverlayTop(context, "发送失败", 0, 11)
        } else {
            // Non-overlay mode shows the error's own message and falls back to the fixed text when
            // the message is null. Overlay mode always shows the fixed text.
            CustomToastUtil.showTop(Utils.getApp(), throwable.message ?: "发送失败")
        }
    }
}
