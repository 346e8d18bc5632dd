/*
 * Binds the trending page layout, whose only exposed view is its top-level ConstraintLayout;
 * inflate creates the view tree, and bind simply wraps the root.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torrerex.storyline.biz_mainpage.R;

public final class TrendingPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout root;

  private TrendingPageBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrendingPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrendingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the view is added to it only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.trending_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrendingPageBinding bind(@NonNull View rootView) {
    // Because this binding has no child lookups, a null root is the only failure bind checks
    // before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // root and rootView end up as the same object, so getRoot and the root field are
    // interchangeable.
    ConstraintLayout root = (ConstraintLayout) rootView;

    return new TrendingPageBinding((ConstraintLayout) rootView, root);
  }
}
