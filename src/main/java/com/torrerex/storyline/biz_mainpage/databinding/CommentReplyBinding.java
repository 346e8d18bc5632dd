package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * Binding for comment_reply: a reply row, and the comment row that comment_single_item includes.
 */
public final class CommentReplyBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final ImageView ivLike;

	@NonNull
	public final ImageView ivReply;

	@NonNull
	public final TextView tvCommentContent;

	@NonNull
	public final TextView tvCommentLikeCount;

	@NonNull
	public final TextView tvReplyName;

	@NonNull
	public final TextView tvUserName;

	private CommentReplyBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLike, @NonNull ImageView ivReply,
			@NonNull TextView tvCommentContent, @NonNull TextView tvCommentLikeCount, @NonNull TextView tvReplyName,
			@NonNull TextView tvUserName) {
		this.rootView = rootView;
		this.ivLike = ivLike;
		this.ivReply = ivReply;
		this.tvCommentContent = tvCommentContent;
		this.tvCommentLikeCount = tvCommentLikeCount;
		this.tvReplyName = tvReplyName;
		this.tvUserName = tvUserName;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		// Returns the root already typed as LinearLayout, so callers need no cast.
		return rootView;
	}

	@NonNull
	public static CommentReplyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflating with a parent but attachToParent false applies the parent's layout params
		// without adding the view. parent may be null only when attachToParent is false; otherwise
		// addView below throws a NullPointerException.
		View root = inflater.inflate(R.layout.comment_reply, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static CommentReplyBinding bind(@NonNull View rootView) {
		int id;
		// Views are looked up in a fixed order, and id holds the last one tried, so the error
		// names the first view that is missing. Every view is required, and one missing id fails
		// the whole bind.
		missingId: {
			id = R.id.iv_like;
			ImageView ivLike = ViewBindings.findChildViewById(rootView, id);
			if (ivLike == null) {
				break missingId;
			}
			id = R.id.iv_reply;
			ImageView ivReply = ViewBindings.findChildViewById(rootView, id);
			if (ivReply == null) {
				break missingId;
			}
			id = R.id.tv_comment_content;
			TextView tvCommentContent = ViewBindings.findChildViewById(rootView, id);
			if (tvCommentContent == null) {
				break missingId;
			}
			id = R.id.tv_comment_like_count;
			TextView tvCommentLikeCount = ViewBindings.findChildViewById(rootView, id);
			if (tvCommentLikeCount == null) {
				break missingId;
			}
			id = R.id.tv_reply_name;
			TextView tvReplyName = ViewBindings.findChildViewById(rootView, id);
			if (tvReplyName == null) {
				break missingId;
			}
			id = R.id.tv_user_name;
			TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
			if (tvUserName == null) {
				break missingId;
			}
			// The cast requires the root of comment_reply to be a LinearLayout; any other root
			// throws ClassCastException here.
			return new CommentReplyBinding((LinearLayout) rootView, ivLike, ivReply, tvCommentContent,
					tvCommentLikeCount, tvReplyName, tvUserName);
		}
		// Only reached after a break; a successful bind returns inside the block above.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
