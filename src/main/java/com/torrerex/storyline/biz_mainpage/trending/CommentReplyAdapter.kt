/*
 * Shows a nullable list of CommentReplyEntity replies in comment_reply rows. Every
 * CommentReplyHolder it creates is tied to the one SingleCommentHolder given to the constructor,
 * so a tap in any reply leads back to that parent comment row. The listener set through
 * setOnInputListener is copied onto each holder as that holder is bound.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.R

class CommentReplyAdapter(var data: List<CommentReplyEntity>?,
                          val parentHolder: SingleCommentHolder):
    RecyclerView.Adapter<CommentReplyHolder>() {
    companion object {
        const val TAG = "CommentReplyAdapter"
    }

    var onInputListenerCommentReplyAdapter: IOnInputListener? = null

    private var mHolder: CommentReplyHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentReplyHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.comment_reply, parent, false)

        val ret = CommentReplyHolder(view, parentHolder)

        Log.d(TAG, "onCreateViewHolder: devLog")

        return ret
    }

    override fun onBindViewHolder(holder: CommentReplyHolder, position: Int) {
        // When data is null, no reply is assigned and the holder keeps what it showed before.
        // getItemCount returns 0 in that case.
        data?.let {
            holder.commentReplyData = it[position]
        }

        mHolder = holder

        mHolder?.run {
            this.onInputListenerCommentReplyHolder = onInputListenerCommentReplyAdapter
        }

        Log.d(TAG, "onBindViewHolder: devLog, onInputListenerCommentReplyAdapter = $onInputListenerCommentReplyAdapter")
    }

    /**
     * This only updates the field. Holders that are already bound keep the old listener until they
     * are bound again.
     */
    fun setOnInputListener(listener: IOnInputListener?) {
        Log.d(TAG, "setOnInputListener: devLog, listener = $listener")
        onInputListenerCommentReplyAdapter = listener
    }

    override fun getItemCount(): Int {
        Log.d(TAG, "getItemCount: devLog, size = ${data?.size}")
        return data?.size?: 0
    }
}
