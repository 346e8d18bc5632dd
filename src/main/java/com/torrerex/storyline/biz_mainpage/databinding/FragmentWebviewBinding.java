/*
 * Gives typed access to the single WebView in the fragment_webview layout. The instance is built
 * only in bind, which is reached from either inflate method or called directly with an existing
 * root. With one view to find, bind needs no labeled block: a missing this_webview throws
 * NullPointerException at once, with the id's resource name in the message.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

public final class FragmentWebviewBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final WebView thisWebview;

	private FragmentWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull WebView thisWebview) {
		this.rootView = rootView;
		this.thisWebview = thisWebview;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing false keeps the layout root as the returned view. The root is attached
		// afterwards only when attachToParent is true.
		View root = inflater.inflate(R.layout.fragment_webview, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentWebviewBinding bind(@NonNull View rootView) {
		int id = R.id.this_webview;
		WebView thisWebview = ViewBindings.findChildViewById(rootView, id);
		if (thisWebview == null) {
			String missingId = rootView.getResources().getResourceName(id);
			throw new NullPointerException("Missing required view with ID: ".concat(missingId));
		}

		// The root is cast to ConstraintLayout only after the WebView is found, so a root of
		// another type throws ClassCastException here.
		return new FragmentWebviewBinding((ConstraintLayout) rootView, thisWebview);
	}
}
