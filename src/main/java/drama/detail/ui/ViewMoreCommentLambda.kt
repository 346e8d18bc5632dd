/*
 * Makes a suspend request tagged view_more_comment.
 */
package drama.detail.ui

class ViewMoreCommentLambda {
    suspend operator fun invoke() { requestSuspend("view_more_comment") }
}
