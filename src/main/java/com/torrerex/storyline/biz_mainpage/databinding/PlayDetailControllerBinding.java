/*
 * Holds typed references to the views of the play_detail_controller layout, so callers reach each
 * child through a field instead of repeated ID lookups. A caller gets an instance in one of two
 * ways. It can call inflate, which inflates the layout, adds it to a parent if asked, and then
 * hands the root to bind. Or it can call bind directly on a root that is already inflated. bind
 * looks up thirty child IDs one after another and either builds the binding from all of them or
 * throws an error naming the first absent ID, so a constructed instance never holds a null view.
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
import com.torrerex.storyline.biz_mainpage.trending.ExpandableTextView;
import com.torrerex.storyline.biz_mainpage.trending.GestureView;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCollectButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCommentButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveShareButton;
import com.torrerex.storyline.biz_mainpage.trending.seekbar.CustomPlayerSeekBar;
import com.torrerex.storyline.biz_mainpage.trending.view.CommentLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.PlaySettingLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.ShareLayout;

public final class PlayDetailControllerBinding implements ViewBinding {
  /**
   * The top-level view of the layout. bind only casts the given root to ConstraintLayout after
   * every child lookup has succeeded, so a root of another type fails late, with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is non-null once the object exists, because bind refuses to build it
   * when any lookup returns null, so callers need no null checks on these fields.
   */
  @NonNull
  public final ImmersiveCollectButton btnCollect;

  @NonNull
  public final ImmersiveCommentButton btnComment;

  @NonNull
  public final ImmersiveShareButton btnShare;

  @NonNull
  public final GestureView gestureView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBackSeek;

  @NonNull
  public final ImageView ivForwardSeek;

  @NonNull
  public final ImageView ivFullScreen;

  @NonNull
  public final ImageView ivLive;

  @NonNull
  public final ImageView ivPause;

  @NonNull
  public final ImageView ivTopSetting;

  @NonNull
  public final ImageView ivUpArrow;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final CommentLayout layoutComment;

  @NonNull
  public final ConstraintLayout layoutDescribe;

  @NonNull
  public final ConstraintLayout layoutEpisodeInfo;

  @NonNull
  public final PlaySettingLayout layoutPlaySetting;

  @NonNull
  public final ConstraintLayout layoutRightArea;

  @NonNull
  public final ConstraintLayout layoutSeek;

  @NonNull
  public final ShareLayout layoutShare;

  @NonNull
  public final ConstraintLayout layoutTopArea;

  @NonNull
  public final CustomPlayerSeekBar seekbar;

  @NonNull
  public final ExpandableTextView tvDesc;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvEpisodeNum;

  @NonNull
  public final TextView tvExpand;

  @NonNull
  public final TextView tvMid;

  @NonNull
  public final TextView tvSeekProgress;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this constructor, passing the root and then the thirty views in
   * field-declaration order. Keeping it private forces every instance through the null checks in
   * bind.
   */
  private PlayDetailControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImmersiveCollectButton btnCollect, @NonNull ImmersiveCommentButton btnComment,
      @NonNull ImmersiveShareButton btnShare, @NonNull GestureView gestureView,
      @NonNull ImageView ivBack, @NonNull ImageView ivBackSeek, @NonNull ImageView ivForwardSeek,
      @NonNull ImageView ivFullScreen, @NonNull ImageView ivLive, @NonNull ImageView ivPause,
      @NonNull ImageView ivTopSetting, @NonNull ImageView ivUpArrow,
      @NonNull ConstraintLayout layoutBottom, @NonNull CommentLayout layoutComment,
      @NonNull ConstraintLayout layoutDescribe, @NonNull ConstraintLayout layoutEpisodeInfo,
      @NonNull PlaySettingLayout layoutPlaySetting, @NonNull ConstraintLayout layoutRightArea,
      @NonNull ConstraintLayout layoutSeek, @NonNull ShareLayout layoutShare,
      @NonNull ConstraintLayout layoutTopArea, @NonNull CustomPlayerSeekBar seekbar,
      @NonNull ExpandableTextView tvDesc, @NonNull TextView tvDuration,
      @NonNull TextView tvEpisodeNum, @NonNull TextView tvExpand, @NonNull TextView tvMid,
      @NonNull TextView tvSeekProgress, @NonNull TextView tvSpeed, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCollect = btnCollect;
    this.btnComment = btnComment;
    this.btnShare = btnShare;
    this.gestureView = gestureView;
    this.ivBack = ivBack;
    this.ivBackSeek = ivBackSeek;
    this.ivForwardSeek = ivForwardSeek;
    this.ivFullScreen = ivFullScreen;
    this.ivLive = ivLive;
    this.ivPause = ivPause;
    this.ivTopSetting = ivTopSetting;
    this.ivUpArrow = ivUpArrow;
    this.layoutBottom = layoutBottom;
    this.layoutComment = layoutComment;
    this.layoutDescribe = layoutDescribe;
    this.layoutEpisodeInfo = layoutEpisodeInfo;
    this.layoutPlaySetting = layoutPlaySetting;
    this.layoutRightArea = layoutRightArea;
    this.layoutSeek = layoutSeek;
    this.layoutShare = layoutShare;
    this.layoutTopArea = layoutTopArea;
    this.seekbar = seekbar;
    this.tvDesc = tvDesc;
    this.tvDuration = tvDuration;
    this.tvEpisodeNum = tvEpisodeNum;
    this.tvExpand = tvExpand;
    this.tvMid = tvMid;
    this.tvSeekProgress = tvSeekProgress;
    this.tvSpeed = tvSpeed;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use layout-specific
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayDetailControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false). With no parent, the inflater ignores the root
    // element's layout_* attributes, so the caller must supply layout params when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayDetailControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params that match
    // the parent's type, but leaves the insertion to the next step.
    View root = inflater.inflate(R.layout.play_detail_controller, parent, false);
    // When attachToParent is true, parent must be non-null because it is dereferenced here. When
    // it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView. If a child ID is missing, bind throws even though the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches only below rootView, calling findViewById on each
   * direct child, so an ID on rootView itself is never matched.
   */
  @NonNull
  public static PlayDetailControllerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with break,
    // skipping the constructor call. Leaving the block without a break is impossible, because it
    // ends in a return.
    missingId: {
      // id is reassigned before every lookup so that it still holds the failing ID after a break.
      // For example, if btn_collect is found but btn_comment is not, id equals R.id.btn_comment
      // and the message names that resource.
      id = R.id.btn_collect;
      // A null result means no descendant carries the ID; the lookup does not throw, which is why
      // each result is checked before moving on.
      ImmersiveCollectButton btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btn_comment;
      ImmersiveCommentButton btnComment = ViewBindings.findChildViewById(rootView, id);
      if (btnComment == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImmersiveShareButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      // The checks run in field order, so when several views are absent the one declared earliest
      // is the one reported.
      id = R.id.gesture_view;
      GestureView gestureView = ViewBindings.findChildViewById(rootView, id);
      if (gestureView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_back_seek;
      ImageView ivBackSeek = ViewBindings.findChildViewById(rootView, id);
      if (ivBackSeek == null) {
        break missingId;
      }

      id = R.id.iv_forward_seek;
      ImageView ivForwardSeek = ViewBindings.findChildViewById(rootView, id);
      if (ivForwardSeek == null) {
        break missingId;
      }

      id = R.id.iv_full_screen;
      ImageView ivFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (ivFullScreen == null) {
        break missingId;
      }

      id = R.id.iv_live;
      ImageView ivLive = ViewBindings.findChildViewById(rootView, id);
      if (ivLive == null) {
        break missingId;
      }

      id = R.id.iv_pause;
      ImageView ivPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPause == null) {
        break missingId;
      }

      id = R.id.iv_top_setting;
      ImageView ivTopSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivTopSetting == null) {
        break missingId;
      }

      id = R.id.iv_up_arrow;
      ImageView ivUpArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUpArrow == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_comment;
      CommentLayout layoutComment = ViewBindings.findChildViewById(rootView, id);
      if (layoutComment == null) {
        break missingId;
      }

      id = R.id.layout_describe;
      ConstraintLayout layoutDescribe = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescribe == null) {
        break missingId;
      }

      id = R.id.layout_episode_info;
      ConstraintLayout layoutEpisodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutEpisodeInfo == null) {
        break missingId;
      }

      id = R.id.layout_play_setting;
      PlaySettingLayout layoutPlaySetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlaySetting == null) {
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

      id = R.id.layout_share;
      ShareLayout layoutShare = ViewBindings.findChildViewById(rootView, id);
      if (layoutShare == null) {
        break missingId;
      }

      id = R.id.layout_top_area;
      ConstraintLayout layoutTopArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopArea == null) {
        break missingId;
      }

      id = R.id.seekbar;
      CustomPlayerSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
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

      id = R.id.tv_episode_num;
      TextView tvEpisodeNum = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeNum == null) {
        break missingId;
      }

      id = R.id.tv_expand;
      TextView tvExpand = ViewBindings.findChildViewById(rootView, id);
      if (tvExpand == null) {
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

      id = R.id.tv_speed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all thirty lookups returned views. The local variables pass to the
      // constructor in the same order as the fields they fill.
      return new PlayDetailControllerBinding((ConstraintLayout) rootView, btnCollect, btnComment,
          btnShare, gestureView, ivBack, ivBackSeek, ivForwardSeek, ivFullScreen, ivLive, ivPause,
          ivTopSetting, ivUpArrow, layoutBottom, layoutComment, layoutDescribe, layoutEpisodeInfo,
          layoutPlaySetting, layoutRightArea, layoutSeek, layoutShare, layoutTopArea, seekbar,
          tvDesc, tvDuration, tvEpisodeNum, tvExpand, tvMid, tvSeekProgress, tvSpeed, tvTitle);
    }
    // Only reached through a break. The local String shares its name with the label without
    // conflict, because labels live in a separate namespace. getResourceName turns the numeric ID
    // into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The absent view is reported as a NullPointerException, so a caller that catches only other
    // exception types will not intercept it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
