package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * Binding for comment_single_item: the comment (an included comment_reply), its replies and the
 * row that unfolds them.
 */
public final class CommentSingleItemBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;

	@NonNull
	public final ImageView ivCommentExpandArrow;

	@NonNull
	public final LinearLayout layoutExpandReply;

	@NonNull
	public final RecyclerView recyclerviewCommentToComment;

	@NonNull
	public final CommentReplyBinding singleComment;

	@NonNull
	public final TextView tvCommentExpand;

	private CommentSingleItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCommentExpandArrow,
			@NonNull LinearLayout layoutExpandReply, @NonNull RecyclerView recyclerviewCommentToComment,
			@NonNull CommentReplyBinding singleComment, @NonNull TextView tvCommentExpand) {
		this.rootView = rootView;
		this.ivCommentExpandArrow = ivCommentExpandArrow;
		this.layoutExpandReply = layoutExpandReply;
		this.recyclerviewCommentToComment = recyclerviewCommentToComment;
		this.singleComment = singleComment;
		this.tvCommentExpand = tvCommentExpand;
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static CommentSingleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflated with attachToParent false and added by hand, so bind always receives this
		// layout's own root, not the parent. When attachToParent is true, parent must be non-null.
		View root = inflater.inflate(R.layout.comment_single_item, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static CommentSingleItemBinding bind(@NonNull View rootView) {
		int id;
		// Each failed lookup breaks out of this block with id still holding the missing view's id,
		// so the exception below names the exact view.
		missingId: {
			id = R.id.iv_comment_expand_arrow;
			ImageView ivCommentExpandArrow = ViewBindings.findChildViewById(rootView, id);
			if (ivCommentExpandArrow == null) {
				break missingId;
			}
			id = R.id.layout_expand_reply;
			LinearLayout layoutExpandReply = ViewBindings.findChildViewById(rootView, id);
			if (layoutExpandReply == null) {
				break missingId;
			}
			id = R.id.recyclerview_comment_to_comment;
			RecyclerView recyclerviewCommentToComment = ViewBindings.findChildViewById(rootView, id);
			if (recyclerviewCommentToComment == null) {
				break missingId;
			}
			id = R.id.single_comment;
			View singleComment = ViewBindings.findChildViewById(rootView, id);
			if (singleComment == null) {
				break missingId;
			}
			// single_comment is an included layout, so it gets its own nested binding, built
			// before tv_comment_expand is looked up.
			CommentReplyBinding binding_singleComment = CommentReplyBinding.bind(singleComment);
			id = R.id.tv_comment_expand;
			TextView tvCommentExpand = ViewBindings.findChildViewById(rootView, id);
			if (tvCommentExpand == null) {
				break missingId;
			}
			// The cast requires the layout's root to be a LinearLayout; any other root type throws
			// ClassCastException here.
			return new CommentSingleItemBinding((LinearLayout) rootView, ivCommentExpandArrow, layoutExpandReply,
					recyclerviewCommentToComment, binding_singleComment, tvCommentExpand);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
