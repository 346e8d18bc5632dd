/*
 * Opens the comment sheet for the given position inside a keyed guard with a 1000 ms argument,
 * then makes a suspend request tagged comment.
 */
package drama.detail.ui

import android.content.Context
import app.device.AppHelper
import app.selritro.SelriTroManager

class DramaDetailCommentLambda(
    private val context: Context,
    private val manager: SelriTroManager,
    private val position: Int,
) {
    suspend operator fun invoke() {
        AppHelper.runWithKeyGuard("DramaDetailScreen-comment", 1000L) {
            showCommentSheet(context, manager, position)
        }
        requestSuspend("comment")
    }
}
