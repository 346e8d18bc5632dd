/*
 * Gives typed access to the pull-to-refresh container and video list of the fragment_trending
 * layout. Both inflate methods inflate the layout and hand its root to bind. bind finds the two
 * children by id and builds an instance only when both exist; otherwise it throws
 * NullPointerException naming the first missing id.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

public final class FragmentTrendingBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final SwipeRefreshLayout pullToRefresh;

	@NonNull
	public final RecyclerView videoRecyclerView;

	private FragmentTrendingBinding(@NonNull ConstraintLayout rootView,
			@NonNull SwipeRefreshLayout pullToRefresh, @NonNull RecyclerView videoRecyclerView) {
		this.rootView = rootView;
		this.pullToRefresh = pullToRefresh;
		this.videoRecyclerView = videoRecyclerView;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentTrendingBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentTrendingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflates unattached so the returned view is the layout root, not the parent. The parent,
		// when given, still supplies layout params, and addView attaches the root only when
		// attachToParent is true.
		View root = inflater.inflate(R.layout.fragment_trending, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentTrendingBinding bind(@NonNull View rootView) {
		int id;
		// findChildViewById searches below rootView at any depth but never checks rootView itself,
		// so the RecyclerView is found even if it is nested inside the refresh layout.
		// pull_to_refresh is checked first, so if both views are missing the message names
		// pull_to_refresh.
		missingId: {
			id = R.id.pull_to_refresh;
			SwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
			if (pullToRefresh == null) {
				break missingId;
			}

			id = R.id.video_recycler_view;
			RecyclerView videoRecyclerView = ViewBindings.findChildViewById(rootView, id);
			if (videoRecyclerView == null) {
				break missingId;
			}

			// The cast runs only after both lookups succeed, so a missing view is reported before
			// a wrong root type.
			return new FragmentTrendingBinding((ConstraintLayout) rootView,
					pullToRefresh, videoRecyclerView);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
