/*
 * Gives typed access to the image and count text in the immersive_collect layout. Either inflate
 * method inflates the layout and passes the root to bind, or callers call bind on a view they
 * already have. bind looks up iv_img and then tv_count, and builds the instance only when both are
 * present.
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

public final class ImmersiveCollectBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final ImageView ivImg;

	@NonNull
	public final TextView tvCount;

	private ImmersiveCollectBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImg,
			@NonNull TextView tvCount) {
		this.rootView = rootView;
		this.ivImg = ivImg;
		this.tvCount = tvCount;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static ImmersiveCollectBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ImmersiveCollectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflating unattached makes root the layout's own root, which bind requires. The optional
		// addView then attaches it without changing what is bound.
		View root = inflater.inflate(R.layout.immersive_collect, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ImmersiveCollectBinding bind(@NonNull View rootView) {
		int id;
		// If iv_img is missing the block is left at once and tv_count is never looked up; id keeps
		// the id of whichever lookup failed, and the message below reports it.
		missingId: {
			id = R.id.iv_img;
			ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
			if (ivImg == null) {
				break missingId;
			}

			id = R.id.tv_count;
			TextView tvCount = ViewBindings.findChildViewById(rootView, id);
			if (tvCount == null) {
				break missingId;
			}

			// The cast throws ClassCastException if the root is not a ConstraintLayout, even when
			// both children were found.
			return new ImmersiveCollectBinding((ConstraintLayout) rootView, ivImg, tvCount);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
