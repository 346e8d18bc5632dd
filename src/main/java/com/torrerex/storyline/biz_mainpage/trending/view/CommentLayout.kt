package com.torrerex.storyline.biz_mainpage.trending.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.comment.CommentRepository
import com.blankj.utilcode.util.KeyboardUtils
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.databinding.CommentLayoutBinding
import com.torrerex.storyline.biz_mainpage.trending.CommentAdapter
import com.torrerex.storyline.biz_mainpage.trending.IOnInputListener
import com.torrerex.storyline.biz_mainpage.trending.SingleCommentHolder
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * The episode's comments under the player: the list (CommentAdapter, replies folded under each
 * comment) and an input line. A tap on a comment's text makes the next send a reply to that
 * comment, shown in its row; a plain send posts a comment and lists the episode's comments again.
 */
class CommentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), IOnInputListener {

    /** Hands a posted reply to the row it answers. */
    interface ISendReplyComment {
        fun sendReply(comment: CommentReplyEntity, holder: SingleCommentHolder)
    }

    val binding: CommentLayoutBinding
    private val comments = mutableListOf<CommentEntity>()
    private val adapter = CommentAdapter(comments)
    private val repository = CommentRepository()
    private var replyHolder: SingleCommentHolder? = null

    /** Whether the next send answers a comment rather than posting a new one. */
    val isReply: Boolean get() = replyHolder != null

    init {
        orientation = VERTICAL
        // The inflated views go into this LinearLayout, stacked vertically.
        binding = CommentLayoutBinding.inflate(LayoutInflater.from(context), this)
        // The adapter hands taps on a comment's text back to onShowKeyBoardForReply.
        adapter.onInputListenerCommentAdapter = this
        binding.recyclerviewComment.layoutManager = LinearLayoutManager(context)
        binding.recyclerviewComment.adapter = adapter
    }

    override fun onShowKeyBoardForReply(holder: SingleCommentHolder?) {
        // A null holder turns the next send back into a plain comment; otherwise the hint names
        // the comment's author.
        replyHolder = holder
        binding.editText.hint = holder?.commentData?.let { "回复 ${it.name}" } ?: "说点什么..."
        KeyboardUtils.showSoftInput(binding.editText)
    }

    fun sendComment(content: String, oneId: String, episodeId: String) {
        // With no lifecycle owner in the view tree, the send is dropped without any message.
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        scope.launch {
            // A null parent id posts a top-level comment; a failed send is swallowed and the list
            // is not reloaded.
            repository.sendComment(oneId, episodeId, null, content, "", "", emptyList(), emptyList())
                .catch { }
                .collect {
                    // The returned page replaces the whole list, so any rows loaded before are
                    // dropped.
                    repository.getCommentList(oneId, episodeId, null, 20).catch { }.collect { page ->
                        comments.clear()
                        comments.addAll(page.allComments.orEmpty())
                        // A full refresh, since every item may have changed.
                        adapter.notifyDataSetChanged()
                    }
                }
        }
    }

    /** Posts [content] as a reply to the comment last tapped and puts the reply at the top of its row. */
    fun replyComment(content: String, oneId: String, episodeId: String) {
        // Does nothing unless a comment was tapped since the last hideKeyboardAndClear.
        val holder = replyHolder ?: return
        val parent = holder.commentData ?: return
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        scope.launch {
            // The new reply is found by matching its returned commentId to a reviewId in the
            // fetched reply page; if it is not in that page, no row changes.
            repository.sendComment(oneId, episodeId, parent.reviewId, content, "", "", emptyList(), emptyList())
                .catch { }
                .collect { added ->
                    repository.getReplyList(oneId, episodeId, parent.reviewId, 1, 20).catch { }.collect { page ->
                        page.replies?.firstOrNull { it.reviewId == added.commentId }
                            ?.let { adapter.mTestListener.sendReply(it, holder) }
                    }
                }
        }
    }

    /** Closes the keyboard and leaves an empty input that posts a new comment. */
    fun hideKeyboardAndClear(activity: Activity) {
        KeyboardUtils.hideSoftInput(activity)
        binding.editText.setText("")
        // Clearing the holder makes isReply false.
        replyHolder = null
        binding.editText.hint = "说点什么..."
    }
}
