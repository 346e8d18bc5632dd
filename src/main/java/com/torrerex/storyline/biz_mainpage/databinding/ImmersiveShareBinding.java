/*
 * Binds the immersive_share layout: its root ConstraintLayout plus an image and a count text found
 * by id. inflate builds the tree and calls bind. bind looks up iv_img, then tv_count, and throws a
 * NullPointerException naming the first id it cannot find.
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

/**
 * Instances exist only through bind, which is reached directly or from either inflate method.
 */
public final class ImmersiveShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView tvCount;

  private ImmersiveShareBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImg,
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
  public static ImmersiveShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImmersiveShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.immersive_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImmersiveShareBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, with id holding its resource id.
    int id;
    missingId: {
      id = R.id.iv_img;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      // root is rootView itself, so it and the private rootView field end up as the same object;
      // this cast runs only after iv_img is found.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      return new ImmersiveShareBinding((ConstraintLayout) rootView, ivImg, root, tvCount);
    }
    // Reached only through a break, with id still holding the view that was not found, for example
    // R.id.tv_count when only the count text is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
