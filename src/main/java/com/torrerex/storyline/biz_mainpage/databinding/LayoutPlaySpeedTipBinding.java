/*
 * Binds the layout_play_speed_tip layout: an image, an inner ConstraintLayout container and a
 * speed text, all under a ConstraintLayout root. Either inflate method inflates the layout without
 * attaching it, adds it to the parent when asked, then calls bind. bind resolves iv_play_speed,
 * layout_container and tv_play_speed in that order. It throws a NullPointerException naming the
 * first one missing, so a returned binding has every field set.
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
 * The private constructor means instances come only from bind, directly or through inflate.
 */
public final class LayoutPlaySpeedTipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPlaySpeed;

  @NonNull
  public final ConstraintLayout layoutContainer;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView tvPlaySpeed;

  private LayoutPlaySpeedTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivPlaySpeed, @NonNull ConstraintLayout layoutContainer,
      @NonNull ConstraintLayout root, @NonNull TextView tvPlaySpeed) {
    this.rootView = rootView;
    this.ivPlaySpeed = ivPlaySpeed;
    this.layoutContainer = layoutContainer;
    this.root = root;
    this.tvPlaySpeed = tvPlaySpeed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlaySpeedTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlaySpeedTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_play_speed_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlaySpeedTipBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, with id holding its resource id.
    int id;
    missingId: {
      id = R.id.iv_play_speed;
      ImageView ivPlaySpeed = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaySpeed == null) {
        break missingId;
      }

      // layoutContainer is a child found by id, whereas root below is rootView itself.
      id = R.id.layout_container;
      ConstraintLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      // This cast runs only after iv_play_speed and layout_container have both been found.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_play_speed;
      TextView tvPlaySpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaySpeed == null) {
        break missingId;
      }

      // rootView is passed twice, so the root field and getRoot() return the same object; the
      // argument order must match the constructor's parameters.
      return new LayoutPlaySpeedTipBinding((ConstraintLayout) rootView, ivPlaySpeed,
          layoutContainer, root, tvPlaySpeed);
    }
    // Reached only through a break; for example, if iv_play_speed is present but layout_container
    // is not, id holds R.id.layout_container and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
