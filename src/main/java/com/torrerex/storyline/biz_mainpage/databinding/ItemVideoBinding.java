/*
 * Binds the item_video layout, whose root ConstraintLayout holds a single StubVideoView found by
 * id. With only one lookup, bind checks it inline rather than through a labeled block. It throws a
 * NullPointerException naming video_view when that view is absent.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;
import com.torrerex.storyline.biz_video.helper.StubVideoView;

public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final StubVideoView videoView;

  private ItemVideoBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout root,
      @NonNull StubVideoView videoView) {
    this.rootView = rootView;
    this.root = root;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // Here the cast comes first, so a root of another type fails with a ClassCastException before
    // the video view is looked up.
    ConstraintLayout root = (ConstraintLayout) rootView;

    // Null means no view with this id exists under rootView; the error message below resolves the
    // same id to its resource name.
    StubVideoView videoView = ViewBindings.findChildViewById(rootView, R.id.video_view);
    if (videoView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.video_view);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // rootView goes in twice, so getRoot() and the root field return the same ConstraintLayout.
    return new ItemVideoBinding((ConstraintLayout) rootView, root, videoView);
  }
}
