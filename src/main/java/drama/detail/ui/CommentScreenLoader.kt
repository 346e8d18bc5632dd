/*
 * Runs the comment refresh through AppHelper.runWithKeyGuard under a screen-specific key with
 * 1000L, then calls requestSuspend("comment") once the guard call returns.
 */
package drama.detail.ui

import android.content.Context
import app.device.AppHelper
import app.selritro.SelriTroManager

class CommentScreenLoader(private val context: Context, private val manager: SelriTroManager, private val index: Int) {

    suspend fun load() {
        AppHelper.runWithKeyGuard("DramaDetailScreen-comment", 1000L) {
            loadComments(context, manager, index)
        }
        requestSuspend("comment")
    }

    companion object {
        /**
         * Callable without an instance; it only forwards to handleCommentRefresh.
         */
        fun loadComments(context: Context, manager: SelriTroManager, index: Int) {
            handleCommentRefresh(context, manager, index)
        }
    }

}
