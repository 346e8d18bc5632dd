/*
 * Gives typed, final access to a set of views inside one already inflated ConstraintLayout tree,
 * so callers use fields instead of repeated id lookups. The static bind method is the entry point.
 * It looks up each required child id in a fixed order under the given root and stops at the first
 * id it cannot find. Otherwise it hands every view plus the root to the constructor, which only
 * stores them. The root must therefore come from a layout that contains all of these ids with
 * compatible view classes, and a missing id ends in a NullPointerException naming that id.
 */
package app.binding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import res.R;

import com.torrerex.storyline.widget.SwitchToggleView;

/**
 * Instances hold references only and do no work after construction; every field is final, so
 * pointing at a different view tree means making a new binding with bind.
 */
public final class PlayerSettingsBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; when built by bind this is the same object
   * as root1.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Declared as AppCompatTextView rather than TextView, so the view found under download_setting
   * must be that class or a subclass, or bind fails with a ClassCastException at its assignment.
   */
  @NonNull
  public final AppCompatTextView downloadSetting;

  @NonNull
  public final ImageView dragBar;

  @NonNull
  public final ImageView ivDanmaku;

  @NonNull
  public final ImageView ivDanmakuSetting;

  @NonNull
  public final ImageView ivDisplayMode;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivHdr;

  @NonNull
  public final ImageView ivNotInterested;

  @NonNull
  public final ImageView ivPlayClarity;

  @NonNull
  public final ImageView ivPlayClear;

  @NonNull
  public final ImageView ivPlayFeedback;

  @NonNull
  public final ImageView ivPlayPip;

  @NonNull
  public final ImageView ivPlayRatio;

  @NonNull
  public final ImageView ivPlayback;

  @NonNull
  public final ImageView ivRightArrow;

  @NonNull
  public final ImageView ivTimingClose;

  @NonNull
  public final ConstraintLayout layoutClearScreen;

  /**
   * First of five fields typed as SwitchToggleView despite the layout prefix in their names (the
   * others are layoutDanmakuSwitch, layoutHdrSetting, layoutPipSetting and layoutPlaybackSetting);
   * the layout must place that view class under each of these ids.
   */
  @NonNull
  public final SwitchToggleView layoutClearSetting;

  @NonNull
  public final ConstraintLayout layoutDanmaku;

  @NonNull
  public final ConstraintLayout layoutDanmakuSettingItem;

  @NonNull
  public final SwitchToggleView layoutDanmakuSwitch;

  @NonNull
  public final ConstraintLayout layoutDisplayMode;

  @NonNull
  public final ConstraintLayout layoutDownload;

  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final ConstraintLayout layoutHdr;

  @NonNull
  public final SwitchToggleView layoutHdrSetting;

  @NonNull
  public final ConstraintLayout layoutNotInterested;

  @NonNull
  public final ConstraintLayout layoutPip;

  @NonNull
  public final SwitchToggleView layoutPipSetting;

  @NonNull
  public final ConstraintLayout layoutPlayClarity;

  /**
   * The only LinearLayout in the binding; changing the container type for
   * layout_play_clarity_setting in the layout means changing this field, the constructor parameter
   * and the local variable in bind together.
   */
  @NonNull
  public final LinearLayout layoutPlayClaritySetting;

  @NonNull
  public final ConstraintLayout layoutPlayRatio;

  @NonNull
  public final ConstraintLayout layoutPlayRatioSetting;

  @NonNull
  public final ConstraintLayout layoutPlayback;

  @NonNull
  public final SwitchToggleView layoutPlaybackSetting;

  @NonNull
  public final ConstraintLayout layoutTimingClose;

  /**
   * Set by bind from the same cast root as root, so root and root1 are two names for one object;
   * only a direct constructor call can make them differ.
   */
  @NonNull
  public final ConstraintLayout root1;

  /**
   * The only HorizontalScrollView in the binding; it is looked up under its own id, separately
   * from layoutPlayRatioSetting, so both ids must exist in the layout.
   */
  @NonNull
  public final HorizontalScrollView scrollPlayRatioSetting;

  @NonNull
  public final AppCompatTextView timingCloseSetting;

  @NonNull
  public final TextView tvDanmaku;

  @NonNull
  public final TextView tvDanmakuSetting;

  @NonNull
  public final TextView tvDisplayMode;

  @NonNull
  public final AppCompatTextView tvDisplayModeValue;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvHdr;

  @NonNull
  public final TextView tvNotInterested;

  @NonNull
  public final TextView tvPlayClarity;

  @NonNull
  public final TextView tvPlayClear;

  @NonNull
  public final TextView tvPlayPip;

  @NonNull
  public final TextView tvPlayRatio;

  @NonNull
  public final TextView tvPlayback;

  /**
   * First of seven TextViews for the tv_ratio_ ids; the field names drop the underscores, so
   * tvRatio11 comes from tv_ratio_1_1 and is distinct from tvRatio1, which comes from tv_ratio_1.
   */
  @NonNull
  public final TextView tvRatio075;

  @NonNull
  public final TextView tvRatio1;

  @NonNull
  public final TextView tvRatio11;

  @NonNull
  public final TextView tvRatio125;

  @NonNull
  public final TextView tvRatio15;

  @NonNull
  public final TextView tvRatio2;

  @NonNull
  public final TextView tvRatio3;

  @NonNull
  public final TextView tvTimingClose;

  /**
   * Stores each argument in the field of the same name and checks nothing; the NonNull annotations
   * are hints for tools, so a direct caller that passes null gets a binding with a null field. The
   * parameter order must stay in step with the argument list in bind, since many parameters share
   * a type and a swap between them would still compile.
   */
  public PlayerSettingsBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatTextView downloadSetting, @NonNull ImageView dragBar,
      @NonNull ImageView ivDanmaku, @NonNull ImageView ivDanmakuSetting,
      @NonNull ImageView ivDisplayMode, @NonNull ImageView ivDownload, @NonNull ImageView ivHdr,
      @NonNull ImageView ivNotInterested, @NonNull ImageView ivPlayClarity,
      @NonNull ImageView ivPlayClear, @NonNull ImageView ivPlayFeedback,
      @NonNull ImageView ivPlayPip, @NonNull ImageView ivPlayRatio, @NonNull ImageView ivPlayback,
      @NonNull ImageView ivRightArrow, @NonNull ImageView ivTimingClose,
      @NonNull ConstraintLayout layoutClearScreen, @NonNull SwitchToggleView layoutClearSetting,
      @NonNull ConstraintLayout layoutDanmaku, @NonNull ConstraintLayout layoutDanmakuSettingItem,
      @NonNull SwitchToggleView layoutDanmakuSwitch, @NonNull ConstraintLayout layoutDisplayMode,
      @NonNull ConstraintLayout layoutDownload, @NonNull ConstraintLayout layoutFeedback,
      @NonNull ConstraintLayout layoutHdr, @NonNull SwitchToggleView layoutHdrSetting,
      @NonNull ConstraintLayout layoutNotInterested, @NonNull ConstraintLayout layoutPip,
      @NonNull SwitchToggleView layoutPipSetting, @NonNull ConstraintLayout layoutPlayClarity,
      @NonNull LinearLayout layoutPlayClaritySetting, @NonNull ConstraintLayout layoutPlayRatio,
      @NonNull ConstraintLayout layoutPlayRatioSetting, @NonNull ConstraintLayout layoutPlayback,
      @NonNull SwitchToggleView layoutPlaybackSetting,
      @NonNull ConstraintLayout layoutTimingClose, @NonNull ConstraintLayout root1,
      @NonNull HorizontalScrollView scrollPlayRatioSetting,
      @NonNull AppCompatTextView timingCloseSetting, @NonNull TextView tvDanmaku,
      @NonNull TextView tvDanmakuSetting, @NonNull TextView tvDisplayMode,
      @NonNull AppCompatTextView tvDisplayModeValue, @NonNull TextView tvDownload,
      @NonNull TextView tvFeedback, @NonNull TextView tvHdr, @NonNull TextView tvNotInterested,
      @NonNull TextView tvPlayClarity, @NonNull TextView tvPlayClear, @NonNull TextView tvPlayPip,
      @NonNull TextView tvPlayRatio, @NonNull TextView tvPlayback, @NonNull TextView tvRatio075,
      @NonNull TextView tvRatio1, @NonNull TextView tvRatio11, @NonNull TextView tvRatio125,
      @NonNull TextView tvRatio15, @NonNull TextView tvRatio2, @NonNull TextView tvRatio3,
      @NonNull TextView tvTimingClose) {
    // Plain assignments; none reads another field, so their order has no effect.
    this.root = root;
    this.downloadSetting = downloadSetting;
    this.dragBar = dragBar;
    this.ivDanmaku = ivDanmaku;
    this.ivDanmakuSetting = ivDanmakuSetting;
    this.ivDisplayMode = ivDisplayMode;
    this.ivDownload = ivDownload;
    this.ivHdr = ivHdr;
    this.ivNotInterested = ivNotInterested;
    this.ivPlayClarity = ivPlayClarity;
    this.ivPlayClear = ivPlayClear;
    this.ivPlayFeedback = ivPlayFeedback;
    this.ivPlayPip = ivPlayPip;
    this.ivPlayRatio = ivPlayRatio;
    this.ivPlayback = ivPlayback;
    this.ivRightArrow = ivRightArrow;
    this.ivTimingClose = ivTimingClose;
    this.layoutClearScreen = layoutClearScreen;
    this.layoutClearSetting = layoutClearSetting;
    this.layoutDanmaku = layoutDanmaku;
    this.layoutDanmakuSettingItem = layoutDanmakuSettingItem;
    this.layoutDanmakuSwitch = layoutDanmakuSwitch;
    this.layoutDisplayMode = layoutDisplayMode;
    this.layoutDownload = layoutDownload;
    this.layoutFeedback = layoutFeedback;
    this.layoutHdr = layoutHdr;
    this.layoutHdrSetting = layoutHdrSetting;
    this.layoutNotInterested = layoutNotInterested;
    this.layoutPip = layoutPip;
    this.layoutPipSetting = layoutPipSetting;
    this.layoutPlayClarity = layoutPlayClarity;
    this.layoutPlayClaritySetting = layoutPlayClaritySetting;
    this.layoutPlayRatio = layoutPlayRatio;
    this.layoutPlayRatioSetting = layoutPlayRatioSetting;
    this.layoutPlayback = layoutPlayback;
    this.layoutPlaybackSetting = layoutPlaybackSetting;
    this.layoutTimingClose = layoutTimingClose;
    this.root1 = root1;
    this.scrollPlayRatioSetting = scrollPlayRatioSetting;
    this.timingCloseSetting = timingCloseSetting;
    this.tvDanmaku = tvDanmaku;
    this.tvDanmakuSetting = tvDanmakuSetting;
    this.tvDisplayMode = tvDisplayMode;
    this.tvDisplayModeValue = tvDisplayModeValue;
    this.tvDownload = tvDownload;
    this.tvFeedback = tvFeedback;
    this.tvHdr = tvHdr;
    this.tvNotInterested = tvNotInterested;
    this.tvPlayClarity = tvPlayClarity;
    this.tvPlayClear = tvPlayClear;
    this.tvPlayPip = tvPlayPip;
    this.tvPlayRatio = tvPlayRatio;
    this.tvPlayback = tvPlayback;
    this.tvRatio075 = tvRatio075;
    this.tvRatio1 = tvRatio1;
    this.tvRatio11 = tvRatio11;
    this.tvRatio125 = tvRatio125;
    this.tvRatio15 = tvRatio15;
    this.tvRatio2 = tvRatio2;
    this.tvRatio3 = tvRatio3;
    this.tvTimingClose = tvTimingClose;
  }

  /**
   * Builds a binding from a root whose children were inflated elsewhere. It searches the
   * descendants of rootView, not rootView itself, for each id. rootView must be a ConstraintLayout
   * or the cast part way through raises ClassCastException. The method returns a fully populated
   * binding or throws, never null.
   */
  @NonNull
  public static PlayerSettingsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it is written before every lookup so that, after a
    // break, it still names the id that was not found and the error message below can report it.
    int id;
    // Labeled block used as a single exit for failed lookups: any break jumps past the return to
    // the code that builds the error, so no separate throw is needed after each lookup.
    missingId: {
      // ViewBindings.findChildViewById searches the children of rootView and their descendants,
      // returning null when none has this id; its generic result is cast to the declared local
      // type at the assignment.
      id = R.id.download_setting;
      AppCompatTextView downloadSetting = ViewBindings.findChildViewById(rootView, id);
      // Example: if the tree has no download_setting view, this break runs with id still equal to
      // R.id.download_setting, none of the later lookups run, and the exception message names
      // download_setting.
      if (downloadSetting == null) {
        break missingId;
      }

      // Each step repeats the same pattern: assign id, look up, break on null. The order of steps
      // decides which id is reported when several are missing, since only the first absent one is
      // named.
      id = R.id.drag_bar;
      ImageView dragBar = ViewBindings.findChildViewById(rootView, id);
      if (dragBar == null) {
        break missingId;
      }

      id = R.id.iv_danmaku;
      ImageView ivDanmaku = ViewBindings.findChildViewById(rootView, id);
      if (ivDanmaku == null) {
        break missingId;
      }

      id = R.id.iv_danmaku_setting;
      ImageView ivDanmakuSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivDanmakuSetting == null) {
        break missingId;
      }

      id = R.id.iv_display_mode;
      ImageView ivDisplayMode = ViewBindings.findChildViewById(rootView, id);
      if (ivDisplayMode == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_hdr;
      ImageView ivHdr = ViewBindings.findChildViewById(rootView, id);
      if (ivHdr == null) {
        break missingId;
      }

      id = R.id.iv_not_interested;
      ImageView ivNotInterested = ViewBindings.findChildViewById(rootView, id);
      if (ivNotInterested == null) {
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

      id = R.id.iv_play_feedback;
      ImageView ivPlayFeedback = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayFeedback == null) {
        break missingId;
      }

      id = R.id.iv_play_pip;
      ImageView ivPlayPip = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPip == null) {
        break missingId;
      }

      id = R.id.iv_play_ratio;
      ImageView ivPlayRatio = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayRatio == null) {
        break missingId;
      }

      id = R.id.iv_playback;
      ImageView ivPlayback = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayback == null) {
        break missingId;
      }

      id = R.id.iv_right_arrow;
      ImageView ivRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRightArrow == null) {
        break missingId;
      }

      id = R.id.iv_timing_close;
      ImageView ivTimingClose = ViewBindings.findChildViewById(rootView, id);
      if (ivTimingClose == null) {
        break missingId;
      }

      id = R.id.layout_clear_screen;
      ConstraintLayout layoutClearScreen = ViewBindings.findChildViewById(rootView, id);
      if (layoutClearScreen == null) {
        break missingId;
      }

      // A view that exists under layout_clear_setting but is not a SwitchToggleView never reaches
      // the null check; the cast at the assignment throws ClassCastException instead of the
      // missing-view exception.
      id = R.id.layout_clear_setting;
      SwitchToggleView layoutClearSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutClearSetting == null) {
        break missingId;
      }

      id = R.id.layout_danmaku;
      ConstraintLayout layoutDanmaku = ViewBindings.findChildViewById(rootView, id);
      if (layoutDanmaku == null) {
        break missingId;
      }

      id = R.id.layout_danmaku_setting_item;
      ConstraintLayout layoutDanmakuSettingItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutDanmakuSettingItem == null) {
        break missingId;
      }

      id = R.id.layout_danmaku_switch;
      SwitchToggleView layoutDanmakuSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutDanmakuSwitch == null) {
        break missingId;
      }

      id = R.id.layout_display_mode;
      ConstraintLayout layoutDisplayMode = ViewBindings.findChildViewById(rootView, id);
      if (layoutDisplayMode == null) {
        break missingId;
      }

      id = R.id.layout_download;
      ConstraintLayout layoutDownload = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownload == null) {
        break missingId;
      }

      id = R.id.layout_feedback;
      ConstraintLayout layoutFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedback == null) {
        break missingId;
      }

      id = R.id.layout_hdr;
      ConstraintLayout layoutHdr = ViewBindings.findChildViewById(rootView, id);
      if (layoutHdr == null) {
        break missingId;
      }

      id = R.id.layout_hdr_setting;
      SwitchToggleView layoutHdrSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutHdrSetting == null) {
        break missingId;
      }

      id = R.id.layout_not_interested;
      ConstraintLayout layoutNotInterested = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotInterested == null) {
        break missingId;
      }

      id = R.id.layout_pip;
      ConstraintLayout layoutPip = ViewBindings.findChildViewById(rootView, id);
      if (layoutPip == null) {
        break missingId;
      }

      id = R.id.layout_pip_setting;
      SwitchToggleView layoutPipSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutPipSetting == null) {
        break missingId;
      }

      id = R.id.layout_play_clarity;
      ConstraintLayout layoutPlayClarity = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayClarity == null) {
        break missingId;
      }

      id = R.id.layout_play_clarity_setting;
      LinearLayout layoutPlayClaritySetting = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.layout_playback;
      ConstraintLayout layoutPlayback = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayback == null) {
        break missingId;
      }

      id = R.id.layout_playback_setting;
      SwitchToggleView layoutPlaybackSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlaybackSetting == null) {
        break missingId;
      }

      id = R.id.layout_timing_close;
      ConstraintLayout layoutTimingClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutTimingClose == null) {
        break missingId;
      }

      // Cast placed among the lookups: if rootView is not a ConstraintLayout, the
      // ClassCastException only appears when every lookup above succeeded, while a missing id
      // above still ends in the NullPointerException. This local is later passed in the root1
      // position, and the return statement casts rootView again for root.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.scroll_play_ratio_setting;
      HorizontalScrollView scrollPlayRatioSetting = ViewBindings.findChildViewById(rootView, id);
      if (scrollPlayRatioSetting == null) {
        break missingId;
      }

      // One of three lookups typed as AppCompatTextView, with download_setting and
      // tv_display_mode_value; a view under this id that is not of that class fails the cast.
      id = R.id.timing_close_setting;
      AppCompatTextView timingCloseSetting = ViewBindings.findChildViewById(rootView, id);
      if (timingCloseSetting == null) {
        break missingId;
      }

      id = R.id.tv_danmaku;
      TextView tvDanmaku = ViewBindings.findChildViewById(rootView, id);
      if (tvDanmaku == null) {
        break missingId;
      }

      id = R.id.tv_danmaku_setting;
      TextView tvDanmakuSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvDanmakuSetting == null) {
        break missingId;
      }

      id = R.id.tv_display_mode;
      TextView tvDisplayMode = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayMode == null) {
        break missingId;
      }

      id = R.id.tv_display_mode_value;
      AppCompatTextView tvDisplayModeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDisplayModeValue == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tv_hdr;
      TextView tvHdr = ViewBindings.findChildViewById(rootView, id);
      if (tvHdr == null) {
        break missingId;
      }

      id = R.id.tv_not_interested;
      TextView tvNotInterested = ViewBindings.findChildViewById(rootView, id);
      if (tvNotInterested == null) {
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

      id = R.id.tv_play_pip;
      TextView tvPlayPip = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayPip == null) {
        break missingId;
      }

      id = R.id.tv_play_ratio;
      TextView tvPlayRatio = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayRatio == null) {
        break missingId;
      }

      id = R.id.tv_playback;
      TextView tvPlayback = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayback == null) {
        break missingId;
      }

      // The resource id keeps its underscores (tv_ratio_0_75) while the local and the field drop
      // them; when adding an option, the id, the local, the constructor parameter and the field
      // have to be kept aligned by hand.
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

      id = R.id.tv_ratio_1_1;
      TextView tvRatio11 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio11 == null) {
        break missingId;
      }

      id = R.id.tv_ratio_1_25;
      TextView tvRatio125 = ViewBindings.findChildViewById(rootView, id);
      if (tvRatio125 == null) {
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

      // Last lookup; passing it means every required id was found, so control reaches the return
      // and the code after the block is skipped.
      id = R.id.tv_timing_close;
      TextView tvTimingClose = ViewBindings.findChildViewById(rootView, id);
      if (tvTimingClose == null) {
        break missingId;
      }

      // Arguments are positional and must match the constructor order exactly: the cast rootView
      // fills root, and the local root, the same object, fills root1 right after
      // layoutTimingClose.
      return new PlayerSettingsBinding((ConstraintLayout) rootView, downloadSetting, dragBar,
          ivDanmaku, ivDanmakuSetting, ivDisplayMode, ivDownload, ivHdr, ivNotInterested,
          ivPlayClarity, ivPlayClear, ivPlayFeedback, ivPlayPip, ivPlayRatio, ivPlayback,
          ivRightArrow, ivTimingClose, layoutClearScreen, layoutClearSetting, layoutDanmaku,
          layoutDanmakuSettingItem, layoutDanmakuSwitch, layoutDisplayMode, layoutDownload,
          layoutFeedback, layoutHdr, layoutHdrSetting, layoutNotInterested, layoutPip,
          layoutPipSetting, layoutPlayClarity, layoutPlayClaritySetting, layoutPlayRatio,
          layoutPlayRatioSetting, layoutPlayback, layoutPlaybackSetting, layoutTimingClose, root,
          scrollPlayRatioSetting, timingCloseSetting, tvDanmaku, tvDanmakuSetting,
          tvDisplayMode, tvDisplayModeValue, tvDownload, tvFeedback, tvHdr, tvNotInterested,
          tvPlayClarity, tvPlayClear, tvPlayPip, tvPlayRatio, tvPlayback, tvRatio075, tvRatio1,
          tvRatio11, tvRatio125, tvRatio15, tvRatio2, tvRatio3, tvTimingClose);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name of the form package:type/entry, so for drag_bar the message ends with id/drag_bar.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException rather than returning null, so a layout that lacks a required
    // view fails at bind time instead of at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
