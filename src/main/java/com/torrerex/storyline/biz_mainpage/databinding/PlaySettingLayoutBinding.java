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
 * View binding for R.layout.play_setting_layout. It keeps one non-null reference per view with an
 * ID, plus the root exposed a second time as the field root.
 */
public final class PlaySettingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClearSetting;

  @NonNull
  public final ImageView ivPlayClarity;

  @NonNull
  public final ImageView ivPlayClear;

  @NonNull
  public final ImageView ivPlayRatio;

  @NonNull
  public final ConstraintLayout layoutClearScreen;

  @NonNull
  public final ConstraintLayout layoutClearSetting;

  @NonNull
  public final ConstraintLayout layoutPlayClarity;

  @NonNull
  public final ConstraintLayout layoutPlayClaritySetting;

  @NonNull
  public final ConstraintLayout layoutPlayRatio;

  @NonNull
  public final ConstraintLayout layoutPlayRatioSetting;

  /**
   * The same object as rootView, exposed publicly because the layout's top-level view carries an
   * ID that maps to this name.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView tvClarity1080;

  @NonNull
  public final TextView tvClarity480;

  @NonNull
  public final TextView tvClarity720;

  @NonNull
  public final TextView tvPlayClarity;

  @NonNull
  public final TextView tvPlayClear;

  @NonNull
  public final TextView tvPlayRatio;

  @NonNull
  public final TextView tvRatio075;

  @NonNull
  public final TextView tvRatio1;

  @NonNull
  public final TextView tvRatio15;

  @NonNull
  public final TextView tvRatio2;

  @NonNull
  public final TextView tvRatio3;

  /**
   * Private; bind is the only caller, and it passes the root view for both rootView and root.
   */
  private PlaySettingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivClearSetting, @NonNull ImageView ivPlayClarity,
      @NonNull ImageView ivPlayClear, @NonNull ImageView ivPlayRatio,
      @NonNull ConstraintLayout layoutClearScreen, @NonNull ConstraintLayout layoutClearSetting,
      @NonNull ConstraintLayout layoutPlayClarity,
      @NonNull ConstraintLayout layoutPlayClaritySetting,
      @NonNull ConstraintLayout layoutPlayRatio,
      @NonNull ConstraintLayout layoutPlayRatioSetting, @NonNull ConstraintLayout root,
      @NonNull TextView tvClarity1080, @NonNull TextView tvClarity480, @NonNull TextView tvClarity720,
      @NonNull TextView tvPlayClarity, @NonNull TextView tvPlayClear, @NonNull TextView tvPlayRatio,
      @NonNull TextView tvRatio075, @NonNull TextView tvRatio1, @NonNull TextView tvRatio15,
      @NonNull TextView tvRatio2, @NonNull TextView tvRatio3) {
    this.rootView = rootView;
    this.ivClearSetting = ivClearSetting;
    this.ivPlayClarity = ivPlayClarity;
    this.ivPlayClear = ivPlayClear;
    this.ivPlayRatio = ivPlayRatio;
    this.layoutClearScreen = layoutClearScreen;
    this.layoutClearSetting = layoutClearSetting;
    this.layoutPlayClarity = layoutPlayClarity;
    this.layoutPlayClaritySetting = layoutPlayClaritySetting;
    this.layoutPlayRatio = layoutPlayRatio;
    this.layoutPlayRatioSetting = layoutPlayRatioSetting;
    this.root = root;
    this.tvClarity1080 = tvClarity1080;
    this.tvClarity480 = tvClarity480;
    this.tvClarity720 = tvClarity720;
    this.tvPlayClarity = tvPlayClarity;
    this.tvPlayClear = tvPlayClear;
    this.tvPlayRatio = tvPlayRatio;
    this.tvRatio075 = tvRatio075;
    this.tvRatio1 = tvRatio1;
    this.tvRatio15 = tvRatio15;
    this.tvRatio2 = tvRatio2;
    this.tvRatio3 = tvRatio3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so layout params in the root tag are not applied; the caller must attach
   * the view.
   */
  @NonNull
  public static PlaySettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaySettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. It is attached below when requested, so that
    // bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.play_setting_layout, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the ConstraintLayout at the top of play_setting_layout. Any of the 21 child
   * IDs being absent makes this throw instead of returning.
   */
  @NonNull
  public static PlaySettingLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup leaves id set to that view's ID and jumps past the return to the error path.
    missingId: {
      id = R.id.iv_clear_setting;
      ImageView ivClearSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSetting == null) {
        break missingId;
      }

      id = R.id.iv_play_clarity;
      ImageView ivPlayClarity = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayClarity == null) {
        break missingId;
      }

      id = R.id.iv_play_clear;
      ImageView ivPlayClear = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayClear == null) {
        break missingId;
      }

      id = R.id.iv_play_ratio;
      ImageView ivPlayRatio = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayRatio == null) {
        break missingId;
      }

      id = R.id.layout_clear_screen;
      ConstraintLayout layoutClearScreen = ViewBindings.findChildViewById(rootView, id);
      if (layoutClearScreen == null) {
        break missingId;
      }

      id = R.id.layout_clear_setting;
      ConstraintLayout layoutClearSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutClearSetting == null) {
        break missingId;
      }

      id = R.id.layout_play_clarity;
      ConstraintLayout layoutPlayClarity = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayClarity == null) {
        break missingId;
      }

      id = R.id.layout_play_clarity_setting;
      ConstraintLayout layoutPlayClaritySetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayClaritySetting == null) {
        break missingId;
      }

      id = R.id.layout_play_ratio;
      ConstraintLayout layoutPlayRatio = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayRatio == null) {
        break missingId;
      }

      id = R.id.layout_play_ratio_setting;
      ConstraintLayout layoutPlayRatioSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayRatioSetting == null) {
        break missingId;
      }

      // The root needs no lookup: it is the view passed in, so this cast stands in for a
      // findChildViewById call and cannot be null. It fails with ClassCastException if the root is
      // not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_clarity_1080;
      TextView tvClarity1080 = ViewBindings.findChildViewById(rootView, id);
      if (tvClarity1080 == null) {
        break missingId;
      }

      id = R.id.tv_clarity_480;
      TextView tvClarity480 = ViewBindings.findChildViewById(rootView, id);
      if (tvClarity480 == null) {
        break missingId;
      }

      id = R.id.tv_clarity_720;
      TextView tvClarity720 = ViewBindings.findChildViewById(rootView, id);
      if (tvClarity720 == null) {
        break missingId;
      }

      id = R.id.tv_play_clarity;
      TextView tvPlayClarity = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayClarity == null) {
        break missingId;
      }

      id = R.id.tv_play_clear;
      TextView tvPlayClear = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayClear == null) {
        break missingId;
      }

      id = R.id.tv_play_ratio;
      TextView tvPlayRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayRatio == null) {
        break missingId;
      }

      id = R.id.tv_ratio_0_75;
      TextView tvRatio075 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio075 == null) {
        break missingId;
      }

      id = R.id.tv_ratio_1;
      TextView tvRatio1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio1 == null) {
        break missingId;
      }

      id = R.id.tv_ratio_1_5;
      TextView tvRatio15 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio15 == null) {
        break missingId;
      }

      id = R.id.tv_ratio_2;
      TextView tvRatio2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio2 == null) {
        break missingId;
      }

      id = R.id.tv_ratio_3;
      TextView tvRatio3 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio3 == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView and root are passed as the same view.
      return new PlaySettingLayoutBinding((ConstraintLayout) rootView, ivClearSetting, ivPlayClarity,
          ivPlayClear, ivPlayRatio, layoutClearScreen, layoutClearSetting, layoutPlayClarity,
          layoutPlayClaritySetting, layoutPlayRatio, layoutPlayRatioSetting, root, tvClarity1080,
          tvClarity480, tvClarity720, tvPlayClarity, tvPlayClear, tvPlayRatio, tvRatio075, tvRatio1,
          tvRatio15, tvRatio2, tvRatio3);
    }
    // Turns the numeric ID into its resource name, so the message shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
