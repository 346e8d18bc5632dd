/*
 * Binds the views of the immersive_controller layout to typed, final fields, so callers reach each
 * control without repeated id lookups. Callers either use one of the two inflate methods, which
 * hand the new tree to bind, or pass an already inflated tree to bind directly. bind looks up each
 * child by resource id in a fixed order. On the first one not found it throws a
 * NullPointerException naming that id, so a returned binding never holds a null view. An instance
 * keeps no state beyond these references, which the private constructor sets once.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;
import com.torrerex.storyline.biz_mainpage.trending.ExpandableTextView;
import com.torrerex.storyline.biz_mainpage.trending.GestureView;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCollectButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCommentButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveShareButton;
import com.torrerex.storyline.biz_mainpage.trending.seekbar.CustomPlayerSeekBar;

/**
 * Holds one final reference per view of the layout; instances come only from bind, since the
 * constructor is private.
 */
public final class ImmersiveControllerBinding implements ViewBinding {
  /**
   * Top of the bound tree, returned by getRoot; bind sets it to the same object as the public root
   * field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImmersiveCollectButton btnCollect;

  @NonNull
  public final ImmersiveCommentButton btnComment;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ImmersiveShareButton btnShare;

  @NonNull
  public final GestureView gestureView;

  @NonNull
  public final ImageView ivAllVideo;

  @NonNull
  public final ImageView ivBackSeek;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final ImageView ivForwardSeek;

  @NonNull
  public final ImageView ivPause;

  @NonNull
  public final ImageView ivPoster;

  @NonNull
  public final ImageView ivRightArrow;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ConstraintLayout layoutDescribe;

  @NonNull
  public final ConstraintLayout layoutDetail;

  @NonNull
  public final ConstraintLayout layoutEnterEpisodes;

  @NonNull
  public final ConstraintLayout layoutError;

  @NonNull
  public final ConstraintLayout layoutRightArea;

  @NonNull
  public final ConstraintLayout layoutSeek;

  /**
   * The root ConstraintLayout itself rather than a child found by id; it is the same object as
   * rootView, so getRoot() == root holds for every instance.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CustomPlayerSeekBar seekbar;

  @NonNull
  public final TextView tvAllVideo;

  @NonNull
  public final ExpandableTextView tvDesc;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvExpand;

  @NonNull
  public final TextView tvLable1;

  @NonNull
  public final TextView tvLable2;

  @NonNull
  public final TextView tvLable3;

  @NonNull
  public final TextView tvMid;

  @NonNull
  public final TextView tvSeekProgress;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvTip1;

  @NonNull
  public final TextView tvTip2;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores each argument unchanged, with no checks. The parameters are positional and many share a
   * type, so a call that swaps two ImageView or TextView arguments would still compile and would
   * bind the wrong views to those fields.
   */
  private ImmersiveControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImmersiveCollectButton btnCollect, @NonNull ImmersiveCommentButton btnComment,
      @NonNull Button btnRetry, @NonNull ImmersiveShareButton btnShare,
      @NonNull GestureView gestureView, @NonNull ImageView ivAllVideo,
      @NonNull ImageView ivBackSeek, @NonNull ImageView ivError, @NonNull ImageView ivForwardSeek,
      @NonNull ImageView ivPause, @NonNull ImageView ivPoster, @NonNull ImageView ivRightArrow,
      @NonNull ImageView ivSearch, @NonNull ConstraintLayout layoutDescribe,
      @NonNull ConstraintLayout layoutDetail, @NonNull ConstraintLayout layoutEnterEpisodes,
      @NonNull ConstraintLayout layoutError, @NonNull ConstraintLayout layoutRightArea,
      @NonNull ConstraintLayout layoutSeek, @NonNull ConstraintLayout root,
      @NonNull CustomPlayerSeekBar seekbar, @NonNull TextView tvAllVideo,
      @NonNull ExpandableTextView tvDesc, @NonNull TextView tvDuration, @NonNull TextView tvExpand,
      @NonNull TextView tvLable1, @NonNull TextView tvLable2, @NonNull TextView tvLable3,
      @NonNull TextView tvMid, @NonNull TextView tvSeekProgress, @NonNull TextView tvTag,
      @NonNull TextView tvTip1, @NonNull TextView tvTip2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.btnComment = btnComment;
    this.btnRetry = btnRetry;
    this.btnShare = btnShare;
    this.gestureView = gestureView;
    this.ivAllVideo = ivAllVideo;
    this.ivBackSeek = ivBackSeek;
    this.ivError = ivError;
    this.ivForwardSeek = ivForwardSeek;
    this.ivPause = ivPause;
    this.ivPoster = ivPoster;
    this.ivRightArrow = ivRightArrow;
    this.ivSearch = ivSearch;
    this.layoutDescribe = layoutDescribe;
    this.layoutDetail = layoutDetail;
    this.layoutEnterEpisodes = layoutEnterEpisodes;
    this.layoutError = layoutError;
    this.layoutRightArea = layoutRightArea;
    this.layoutSeek = layoutSeek;
    this.root = root;
    this.seekbar = seekbar;
    this.tvAllVideo = tvAllVideo;
    this.tvDesc = tvDesc;
    this.tvDuration = tvDuration;
    this.tvExpand = tvExpand;
    this.tvLable1 = tvLable1;
    this.tvLable2 = tvLable2;
    this.tvLable3 = tvLable3;
    this.tvMid = tvMid;
    this.tvSeekProgress = tvSeekProgress;
    this.tvTag = tvTag;
    this.tvTip1 = tvTip1;
    this.tvTip2 = tvTip2;
    this.tvTitle = tvTitle;
  }

  /**
   * Meets the ViewBinding contract by returning the root ConstraintLayout, the view a caller adds
   * to a parent or window.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so LayoutInflater has no parent from which to build
   * layout params for the returned root.
   */
  @NonNull
  public static ImmersiveControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, adds it to parent when attachToParent is true, and returns the result of
   * bind on the new tree; parent must be non-null in that case, since addView is called on it.
   */
  @NonNull
  public static ImmersiveControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so LayoutInflater can build the root's layout params from it, but always
    // passes false, leaving attaching to the explicit addView below.
    View root = inflater.inflate(R.layout.immersive_controller, parent, false);
    // Attaching happens before bind runs, so if bind then throws, the inflated tree stays added to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout: once the lookups before the cast have succeeded, any
   * other root type ends in a ClassCastException rather than a binding.
   */
  @NonNull
  public static ImmersiveControllerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, with id holding its resource id.
    int id;
    // Every successful path ends in the return inside this block, so control falls out of it only
    // through a break; that is why the throw after it needs no condition.
    missingId: {
      // id is set before each lookup, so at a break it still names the view that failed. Views are
      // checked in the order below, and only the first missing one is reported: if both iv_pause
      // and tv_title are absent, the message names iv_pause.
      id = R.id.btn_collect;
      // findChildViewById returns the match as the declared type, or null when no view with this
      // id exists under rootView; a view found with a different class fails at this assignment
      // instead.
      ImmersiveCollectButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btn_comment;
      ImmersiveCommentButton btnComment = ViewBindings.findChildViewById(rootView, id);
      if (btnComment == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImmersiveShareButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.gesture_view;
      GestureView gestureView = ViewBindings.findChildViewById(rootView, id);
      if (gestureView == null) {
        break missingId;
      }

      id = R.id.iv_all_video;
      ImageView ivAllVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivAllVideo == null) {
        break missingId;
      }

      id = R.id.iv_back_seek;
      ImageView ivBackSeek = ViewBindings.findChildViewById(rootView, id);
      if (ivBackSeek == null) {
        break missingId;
      }

      id = R.id.iv_error;
      ImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.iv_forward_seek;
      ImageView ivForwardSeek = ViewBindings.findChildViewById(rootView, id);
      if (ivForwardSeek == null) {
        break missingId;
      }

      id = R.id.iv_pause;
      ImageView ivPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPause == null) {
        break missingId;
      }

      id = R.id.iv_poster;
      ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivPoster == null) {
        break missingId;
      }

      id = R.id.iv_right_arrow;
      ImageView ivRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRightArrow == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.layout_describe;
      ConstraintLayout layoutDescribe = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescribe == null) {
        break missingId;
      }

      id = R.id.layout_detail;
      ConstraintLayout layoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetail == null) {
        break missingId;
      }

      id = R.id.layout_enter_episodes;
      ConstraintLayout layoutEnterEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnterEpisodes == null) {
        break missingId;
      }

      id = R.id.layout_error;
      ConstraintLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layout_right_area;
      ConstraintLayout layoutRightArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutRightArea == null) {
        break missingId;
      }

      id = R.id.layout_seek;
      ConstraintLayout layoutSeek = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeek == null) {
        break missingId;
      }

      // The root needs no lookup because it is rootView itself; placed here, the cast runs only
      // after every earlier lookup has found its view.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.seekbar;
      CustomPlayerSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tv_all_video;
      TextView tvAllVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvAllVideo == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      ExpandableTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_expand;
      TextView tvExpand = ViewBindings.findChildViewById(rootView, id);
      if (tvExpand == null) {
        break missingId;
      }

      id = R.id.tv_lable1;
      TextView tvLable1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLable1 == null) {
        break missingId;
      }

      id = R.id.tv_lable2;
      TextView tvLable2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLable2 == null) {
        break missingId;
      }

      id = R.id.tv_lable3;
      TextView tvLable3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLable3 == null) {
        break missingId;
      }

      id = R.id.tv_mid;
      TextView tvMid = ViewBindings.findChildViewById(rootView, id);
      if (tvMid == null) {
        break missingId;
      }

      id = R.id.tv_seek_progress;
      TextView tvSeekProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvSeekProgress == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_tip1;
      TextView tvTip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip1 == null) {
        break missingId;
      }

      id = R.id.tv_tip2;
      TextView tvTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is passed twice, once directly and once through root, so both fields refer to the
      // same ConstraintLayout; the argument order must match the constructor's parameter order.
      return new ImmersiveControllerBinding((ConstraintLayout) rootView, btnCollect, btnComment,
          btnRetry, btnShare, gestureView, ivAllVideo, ivBackSeek, ivError, ivForwardSeek, ivPause,
          ivPoster, ivRightArrow, ivSearch, layoutDescribe, layoutDetail, layoutEnterEpisodes,
          layoutError, layoutRightArea, layoutSeek, root, seekbar, tvAllVideo, tvDesc, tvDuration,
          tvExpand, tvLable1, tvLable2, tvLable3, tvMid, tvSeekProgress, tvTag, tvTip1, tvTip2,
          tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // layout id rather than a bare integer; an id these resources do not know makes this call
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view ends here in one NullPointerException; for example, a layout without
    // tv_title yields a message ending in that id's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
