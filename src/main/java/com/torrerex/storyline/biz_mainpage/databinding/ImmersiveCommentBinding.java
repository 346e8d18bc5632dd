/*
 * Gives typed access to the image and count text of the immersive_comment layout, plus the layout
 * root itself as the public field root. Both inflate methods inflate unattached and hand the
 * layout root to bind, which finds iv_img and then tv_count by id. Unlike those two views, root is
 * not looked up. It is rootView cast to ConstraintLayout, so root and getRoot() return the same
 * object.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

public final class ImmersiveCommentBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ImageView ivImg;

	/**
	 * Same object as rootView, exposed as a public field.
	 */
	@NonNull
	public final ConstraintLayout root;

	@NonNull
	public final TextView tvCount;

	private ImmersiveCommentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImg,
			@NonNull ConstraintLayout root, @NonNull TextView tvCount) {
		this.rootView = rootView;
		this.ivImg = ivImg;
		this.root = root;
		this.tvCount = tvCount;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ImmersiveCommentBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ImmersiveCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		View root = inflater.inflate(R.layout.immersive_comment, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ImmersiveCommentBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.iv_img;
			ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
			if (ivImg == null) {
				break missingId;
			}

			// This cast sits between the two lookups, so a root of the wrong type throws
			// ClassCastException after iv_img is found but before tv_count is checked.
			ConstraintLayout root = (ConstraintLayout) rootView;

			id = R.id.tv_count;
			TextView tvCount = ViewBindings.findChildViewById(rootView, id);
			if (tvCount == null) {
				break missingId;
			}

			return new ImmersiveCommentBinding((ConstraintLayout) rootView, ivImg, root, tvCount);
		}
		// id holds the id of the lookup that failed, either iv_img or tv_count, whichever came
		// first.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
