package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

/**
 * Binding for fragment_main, which holds the tab's ComposeView.
 */
public final class FragmentMainBinding implements ViewBinding {
	@NonNull
	private final FrameLayout rootView;

	@NonNull
	public final ComposeView rootCompose;

	private FragmentMainBinding(@NonNull FrameLayout rootView, @NonNull ComposeView rootCompose) {
		this.rootView = rootView;
		this.rootCompose = rootCompose;
	}

	@Override
	@NonNull
	public FrameLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflated detached and added by hand, so bind always receives this layout's root. A null
		// parent with attachToParent true throws.
		View root = inflater.inflate(R.layout.fragment_main, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentMainBinding bind(@NonNull View rootView) {
		int id = R.id.root_compose;
		ComposeView rootCompose = ViewBindings.findChildViewById(rootView, id);
		if (rootCompose == null) {
			// The message carries the resource name of the missing id.
			throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
		}
		// The cast requires fragment_main's root to be a FrameLayout.
		return new FragmentMainBinding((FrameLayout) rootView, rootCompose);
	}
}
