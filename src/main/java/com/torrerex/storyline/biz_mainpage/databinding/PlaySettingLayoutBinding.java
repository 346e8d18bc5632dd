/*
 * Holds typed references to the seventy-one named children of the play_setting_layout layout, plus
 * its ConstraintLayout root, which callers can reach through getRoot or the public root field.
 * inflate inflates the layout, adds it to a parent if asked, and then calls bind. bind walks the
 * IDS table, looks up each ID below the root, and stops at the first one it cannot find. The found
 * views travel to the private constructor as one array whose positions must line up with both IDS
 * and the constructor's casts. Adding, removing or reordering a view therefore means editing the
 * field list, the IDS table and the constructor indexes together.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;
import com.torrerex.storyline.widget.SwitchToggleView;

public final class PlaySettingLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as the public root field, not a separate lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public alias of the root view, assigned from the same constructor argument as rootView.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView shareTopLine;

  @NonNull
  public final LinearLayout layoutPlaySpeed;

  @NonNull
  public final LinearLayout layoutPlayRatio;

  @NonNull
  public final ImageView ivPlayRatio;

  @NonNull
  public final TextView tvPlayRatio;

  @NonNull
  public final HorizontalScrollView scrollPlayRatioSetting;

  @NonNull
  public final LinearLayout layoutPlayRatioSetting;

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
  public final LinearLayout layoutPlayClarity;

  @NonNull
  public final ImageView ivPlayClarity;

  @NonNull
  public final TextView tvPlayClarity;

  @NonNull
  public final LinearLayout layoutPlayClaritySetting;

  @NonNull
  public final TextView tvClarity480;

  @NonNull
  public final TextView tvClarity720;

  @NonNull
  public final TextView tvClarity1080;

  @NonNull
  public final LinearLayout layoutDanmaku;

  @NonNull
  public final ImageView icon0;

  @NonNull
  public final TextView text0;

  /**
   * Like the other named children, this is taken from a fixed array slot in the constructor, here
   * index 24, and cast to SwitchToggleView there.
   */
  @NonNull
  public final SwitchToggleView danmakuSwitch;

  @NonNull
  public final LinearLayout layoutDanmakuSettingItem;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final TextView text1;

  @NonNull
  public final ImageView icon11;

  @NonNull
  public final LinearLayout layoutHdr;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final TextView text2;

  @NonNull
  public final SwitchToggleView hdrSwitch;

  @NonNull
  public final LinearLayout layoutDisplayMode;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView tvDisplayMode;

  @NonNull
  public final ImageView icon12;

  @NonNull
  public final LinearLayout layoutPip;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final TextView text4;

  @NonNull
  public final SwitchToggleView pipSwitch;

  @NonNull
  public final LinearLayout layoutClearScreen;

  @NonNull
  public final ImageView icon5;

  @NonNull
  public final TextView text5;

  @NonNull
  public final SwitchToggleView clearScreenSwitch;

  @NonNull
  public final LinearLayout layoutPlayback;

  @NonNull
  public final ImageView icon6;

  @NonNull
  public final TextView text6;

  @NonNull
  public final SwitchToggleView playbackSwitch;

  @NonNull
  public final LinearLayout layoutTimingClose;

  @NonNull
  public final ImageView icon7;

  @NonNull
  public final TextView text7;

  @NonNull
  public final TextView tvAutoOff;

  @NonNull
  public final ImageView icon13;

  @NonNull
  public final LinearLayout layoutDownload;

  @NonNull
  public final ImageView icon8;

  @NonNull
  public final TextView text8;

  @NonNull
  public final TextView tvDownloadInfo;

  @NonNull
  public final LinearLayout layoutFeedback;

  @NonNull
  public final ImageView icon9;

  @NonNull
  public final TextView text9;

  @NonNull
  public final LinearLayout notInterested;

  @NonNull
  public final ImageView icon10;

  @NonNull
  public final TextView text10;

  @NonNull
  public final ConstraintLayout layoutClearSetting;

  @NonNull
  public final ImageView ivClearSetting;

  @NonNull
  public final ImageView ivPlayClear;

  @NonNull
  public final TextView tvPlayClear;

  @NonNull
  public final TextView text11;

  @NonNull
  public final TextView text12;

  /**
   * The views array must be ordered exactly as IDS, because index i is cast to the type of the
   * i-th field. A view whose type differs raises ClassCastException here. For example, views[24]
   * comes from R.id.danmaku_switch and must be a SwitchToggleView.
   */
  private PlaySettingLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    // Assigned from rootView rather than from the array, so root and rootView always reference the
    // same object.
    this.root = rootView;
    // Indexes start at 0 with share_top_line, the first IDS entry, and end with views[70] for
    // text12. That matches the 71 entries in IDS.
    this.shareTopLine = (ImageView) views[0];
    this.layoutPlaySpeed = (LinearLayout) views[1];
    this.layoutPlayRatio = (LinearLayout) views[2];
    this.ivPlayRatio = (ImageView) views[3];
    this.tvPlayRatio = (TextView) views[4];
    this.scrollPlayRatioSetting = (HorizontalScrollView) views[5];
    this.layoutPlayRatioSetting = (LinearLayout) views[6];
    this.tvRatio075 = (TextView) views[7];
    this.tvRatio1 = (TextView) views[8];
    this.tvRatio11 = (TextView) views[9];
    this.tvRatio125 = (TextView) views[10];
    this.tvRatio15 = (TextView) views[11];
    this.tvRatio2 = (TextView) views[12];
    this.tvRatio3 = (TextView) views[13];
    this.layoutPlayClarity = (LinearLayout) views[14];
    this.ivPlayClarity = (ImageView) views[15];
    this.tvPlayClarity = (TextView) views[16];
    this.layoutPlayClaritySetting = (LinearLayout) views[17];
    this.tvClarity480 = (TextView) views[18];
    this.tvClarity720 = (TextView) views[19];
    this.tvClarity1080 = (TextView) views[20];
    this.layoutDanmaku = (LinearLayout) views[21];
    this.icon0 = (ImageView) views[22];
    this.text0 = (TextView) views[23];
    this.danmakuSwitch = (SwitchToggleView) views[24];
    this.layoutDanmakuSettingItem = (LinearLayout) views[25];
    this.icon1 = (ImageView) views[26];
    this.text1 = (TextView) views[27];
    this.icon11 = (ImageView) views[28];
    this.layoutHdr = (LinearLayout) views[29];
    this.icon2 = (ImageView) views[30];
    this.text2 = (TextView) views[31];
    this.hdrSwitch = (SwitchToggleView) views[32];
    this.layoutDisplayMode = (LinearLayout) views[33];
    this.icon3 = (ImageView) views[34];
    this.text3 = (TextView) views[35];
    this.tvDisplayMode = (TextView) views[36];
    this.icon12 = (ImageView) views[37];
    this.layoutPip = (LinearLayout) views[38];
    this.icon4 = (ImageView) views[39];
    this.text4 = (TextView) views[40];
    this.pipSwitch = (SwitchToggleView) views[41];
    this.layoutClearScreen = (LinearLayout) views[42];
    this.icon5 = (ImageView) views[43];
    this.text5 = (TextView) views[44];
    this.clearScreenSwitch = (SwitchToggleView) views[45];
    this.layoutPlayback = (LinearLayout) views[46];
    this.icon6 = (ImageView) views[47];
    this.text6 = (TextView) views[48];
    this.playbackSwitch = (SwitchToggleView) views[49];
    this.layoutTimingClose = (LinearLayout) views[50];
    this.icon7 = (ImageView) views[51];
    this.text7 = (TextView) views[52];
    this.tvAutoOff = (TextView) views[53];
    this.icon13 = (ImageView) views[54];
    this.layoutDownload = (LinearLayout) views[55];
    this.icon8 = (ImageView) views[56];
    this.text8 = (TextView) views[57];
    this.tvDownloadInfo = (TextView) views[58];
    this.layoutFeedback = (LinearLayout) views[59];
    this.icon9 = (ImageView) views[60];
    this.text9 = (TextView) views[61];
    this.notInterested = (LinearLayout) views[62];
    this.icon10 = (ImageView) views[63];
    this.text10 = (TextView) views[64];
    // The only array slot cast to ConstraintLayout. The slots around it are image and text views,
    // so a misaligned index here fails with ClassCastException rather than binding the wrong view
    // silently.
    this.layoutClearSetting = (ConstraintLayout) views[65];
    this.ivClearSetting = (ImageView) views[66];
    this.ivPlayClear = (ImageView) views[67];
    this.tvPlayClear = (TextView) views[68];
    this.text11 = (TextView) views[69];
    this.text12 = (TextView) views[70];
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the ViewBinding return type to ConstraintLayout, so no cast is needed to use
    // layout-specific methods.
    return rootView;
  }

  @NonNull
  public static PlaySettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false). With no parent, the root element's layout_*
    // attributes are not turned into layout params, and the caller must add the view and supply
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaySettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent while attachToRoot is false lets the inflater build parent-typed layout
    // params without inserting the view yet.
    View root = inflater.inflate(R.layout.play_setting_layout, parent, false);
    // A true attachToParent requires a non-null parent, since parent is dereferenced on the next
    // line.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any addView, so a missing child makes bind throw even though the root is already
    // attached to parent.
    return bind(root);
  }

  /** The ids of the looked-up views, in field order. */
  private static final int[] IDS = {
      R.id.share_top_line,
      R.id.layout_play_speed,
      R.id.layout_play_ratio,
      R.id.iv_play_ratio,
      R.id.tv_play_ratio,
      R.id.scroll_play_ratio_setting,
      R.id.layout_play_ratio_setting,
      R.id.tv_ratio_0_75,
      R.id.tv_ratio_1,
      R.id.tv_ratio_1_1,
      R.id.tv_ratio_1_25,
      R.id.tv_ratio_1_5,
      R.id.tv_ratio_2,
      R.id.tv_ratio_3,
      R.id.layout_play_clarity,
      R.id.iv_play_clarity,
      R.id.tv_play_clarity,
      R.id.layout_play_clarity_setting,
      R.id.tv_clarity_480,
      R.id.tv_clarity_720,
      R.id.tv_clarity_1080,
      R.id.layout_danmaku,
      R.id.icon0,
      R.id.text0,
      R.id.danmaku_switch,
      R.id.layout_danmaku_setting_item,
      R.id.icon1,
      R.id.text1,
      R.id.icon11,
      R.id.layout_hdr,
      R.id.icon2,
      R.id.text2,
      R.id.hdr_switch,
      R.id.layout_display_mode,
      R.id.icon3,
      R.id.text3,
      R.id.tv_display_mode,
      R.id.icon12,
      R.id.layout_pip,
      R.id.icon4,
      R.id.text4,
      R.id.pip_switch,
      R.id.layout_clear_screen,
      R.id.icon5,
      R.id.text5,
      R.id.clear_screen_switch,
      R.id.layout_playback,
      R.id.icon6,
      R.id.text6,
      R.id.playback_switch,
      R.id.layout_timing_close,
      R.id.icon7,
      R.id.text7,
      R.id.tv_auto_off,
      R.id.icon13,
      R.id.layout_download,
      R.id.icon8,
      R.id.text8,
      R.id.tv_download_info,
      R.id.layout_feedback,
      R.id.icon9,
      R.id.text9,
      R.id.not_interested,
      R.id.icon10,
      R.id.text10,
      R.id.layout_clear_setting,
      R.id.iv_clear_setting,
      R.id.iv_play_clear,
      R.id.tv_play_clear,
      R.id.text11,
      R.id.text12
  };

  /**
   * rootView must be a ConstraintLayout holding play_setting_layout. Any child ID being absent
   * makes this throw instead of returning.
   */
  @NonNull
  public static PlaySettingLayoutBinding bind(@NonNull View rootView) {
    // Sizing the array from IDS gives one slot per ID. The constructor's fixed indexes, up to 70,
    // stay in range only while IDS keeps at least 71 entries.
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      // The search covers rootView's descendants but not rootView itself, and it returns null
      // rather than throwing when no descendant has the ID.
      views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
      // The loop stops at the first gap in IDS order. For example, if icon3 and text9 are both
      // absent, only icon3 is reported, and the views gathered so far are discarded.
      if (views[i] == null) {
        // IDS[i] is the ID that failed. It is converted to its package:type/name resource form so
        // the message is readable.
        String missingId = rootView.getResources().getResourceName(IDS[i]);
        // Absence is reported as a NullPointerException, so a caller catching only other exception
        // types will not intercept it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // Reached only after every slot is non-null. The cast of rootView to ConstraintLayout comes
    // last, so a root of another type throws ClassCastException only once every child lookup has
    // succeeded.
    return new PlaySettingLayoutBinding((ConstraintLayout) rootView, views);
  }
}
