package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * Binding for comment_layout, a merge layout: its views are children of the CommentLayout that
 * inflates it.
 */
public final class CommentLayoutBinding implements ViewBinding {
	@NonNull
	private final View rootView;

	@NonNull
	public final EditText editText;

	@NonNull
	public final RecyclerView recyclerviewComment;

	@NonNull
	public final TextView tvSend;

	private CommentLayoutBinding(@NonNull View rootView, @NonNull EditText editText,
			@NonNull RecyclerView recyclerviewComment, @NonNull TextView tvSend) {
		this.rootView = rootView;
		this.editText = editText;
		this.recyclerviewComment = recyclerviewComment;
		this.tvSend = tvSend;
	}

	@Override
	@NonNull
	public View getRoot() {
		// This is the parent passed to inflate, not a view from comment_layout.
		return rootView;
	}

	@NonNull
	public static CommentLayoutBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		// A merge layout has no root of its own, so its views are attached straight to parent and
		// the binding searches parent for them.
		inflater.inflate(R.layout.comment_layout, parent);
		return bind(parent);
	}

	@NonNull
	public static CommentLayoutBinding bind(@NonNull View rootView) {
		int id;
		// Each lookup sets id before searching, so a break leaves the first id not found for the
		// error below.
		missingId: {
			id = R.id.edit_text;
			EditText editText = ViewBindings.findChildViewById(rootView, id);
			if (editText == null) {
				break missingId;
			}
			id = R.id.recyclerview_comment;
			RecyclerView recyclerviewComment = ViewBindings.findChildViewById(rootView, id);
			if (recyclerviewComment == null) {
				break missingId;
			}
			id = R.id.tv_send;
			TextView tvSend = ViewBindings.findChildViewById(rootView, id);
			if (tvSend == null) {
				break missingId;
			}
			return new CommentLayoutBinding(rootView, editText, recyclerviewComment, tvSend);
		}
		// getResourceName turns the failing id into its full resource name for the message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
