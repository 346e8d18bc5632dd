/*
 * Gives the player screen typed, final references to each of its views, so callers reach a widget
 * by field instead of searching the view tree. The static bind method walks an inflated tree and
 * resolves required child IDs one by one in a fixed order. Each lookup is nested inside the
 * success of the one before it, so the first missing view ends the walk and the constructor runs
 * only when every view was found. The root view is cast to ConstraintLayout and stored in two
 * fields, and the pay_tips child is wrapped in its own nested binding. A missing view becomes a
 * NullPointerException that names the resource ID that could not be found.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torrerex.storyline.biz_mainpage.trending.seekbar.CustomPlayerSeekBar;
import com.google.android.material.imageview.ShapeableImageView;

import res.R;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the constructor, and nothing here searches the tree again,
 * so the fields keep pointing at the instances found during binding even if the hierarchy is later
 * changed.
 */
public final class PlayerLayoutBinding {
  /**
   * When built through bind, this holds the same object as rootContainer, because bind passes the
   * cast root view for both parameters.
   */
  public final ConstraintLayout rootLayout;
  public final Button btnRetry;
  public final ConstraintLayout constraintHoriComment;
  public final LinearLayout fastForward;
  public final ImageView iconEdit;
  public final AppCompatImageView ivBack;
  public final ImageView ivBackSeek;
  public final ImageView ivError;
  public final ImageView ivForwardSeek;
  public final ShapeableImageView ivFrame;
  public final ShapeableImageView ivFrameBack;
  public final AppCompatImageView ivHorizontalCollect;
  public final AppCompatImageView ivHorizontalComment;
  public final AppCompatImageView ivPause;
  public final AppCompatImageView ivPlay;
  public final ConstraintLayout landCommentBtn;
  public final TextView landInputCommentHint;
  public final ConstraintLayout layoutError;
  /**
   * Same object as rootLayout when the instance comes from bind; the two names are interchangeable
   * for callers.
   */
  public final ConstraintLayout rootContainer;
  public final LinearLayout layoutHorizontalBottomAction;
  public final ConstraintLayout layoutSeek;
  public final LottieAnimationView lottieBottomLoading;
  public final LottieAnimationView lottieLoading;
  public final ConstraintLayout lyController;
  public final LinearLayout lyHorizontalTimeAction;
  public final LinearLayout lyHorizontalTopAction;
  public final ComposeView payGuideStub;
  /**
   * A nested binding, not a view: bind locates the pay_tips view and hands it to
   * PayTipsBinding.bind, so this field's own fields expose that view's children.
   */
  public final PayTipsBinding payTips;
  public final ComposeView ratingLayout;
  /**
   * A project-specific seek bar type; the view under seekbar_horizontal must be this class or a
   * subclass, or the typed assignment in bind fails with a ClassCastException.
   */
  public final CustomPlayerSeekBar seekbarHorizontal;
  public final TextView toastMessage;
  public final TextView tvCurrentDuration;
  public final TextView tvCurrentPosition;
  public final TextView tvDuration;
  public final AppCompatTextView tvHorizontalCollect;
  public final AppCompatTextView tvHorizontalComment;
  public final AppCompatTextView tvHorizontalEps;
  public final AppCompatTextView tvHorizontalRo;
  public final AppCompatTextView tvHorizontalSpeed;
  public final AppCompatTextView tvLicense;
  public final TextView tvMid;
  public final TextView tvSeekProgress;
  public final TextView tvSlash;
  public final TextView tvTip1;
  public final TextView tvTip2;
  public final AppCompatTextView tvTitle;
  /**
   * Declared with the fully qualified name but the same type as the imported View. The view under
   * v_touch may be any View, since no subclass is required of it.
   */
  public final android.view.View vTouch;

    /**
     * This field and the three after it take the last four constructor parameters, and bind looks
     * up their views last.
     */
    public final ImageView actionButton;

    public final ImageView btnDanmaku;

    public final ImageView btnShare;

    public final TextView startTipView;
  /**
   * Arguments are positional and many share a type, such as the run of TextView and
   * AppCompatTextView parameters. Swapping two same-typed arguments still compiles but wires the
   * wrong view to a field, so the order here must match the call in bind exactly. Nothing here
   * checks for null; only the path through bind guarantees that every argument is non-null.
   */
  public PlayerLayoutBinding(ConstraintLayout rootLayout, Button btnRetry,
      ConstraintLayout constraintHoriComment, LinearLayout fastForward, ImageView iconEdit,
      AppCompatImageView ivBack, ImageView ivBackSeek, ImageView ivError, ImageView ivForwardSeek,
      ShapeableImageView ivFrame, ShapeableImageView ivFrameBack,
      AppCompatImageView ivHorizontalCollect, AppCompatImageView ivHorizontalComment,
      AppCompatImageView ivPause, AppCompatImageView ivPlay, ConstraintLayout landCommentBtn,
      TextView landInputCommentHint, ConstraintLayout layoutError, ConstraintLayout rootContainer,
      LinearLayout layoutHorizontalBottomAction, ConstraintLayout layoutSeek,
      LottieAnimationView lottieBottomLoading, LottieAnimationView lottieLoading,
      ConstraintLayout lyController, LinearLayout lyHorizontalTimeAction,
      LinearLayout lyHorizontalTopAction, ComposeView payGuideStub, PayTipsBinding payTips,
      ComposeView ratingLayout, CustomPlayerSeekBar seekbarHorizontal, TextView toastMessage,
      TextView tvCurrentDuration, TextView tvCurrentPosition, TextView tvDuration,
      AppCompatTextView tvHorizontalCollect, AppCompatTextView tvHorizontalComment,
      AppCompatTextView tvHorizontalEps, AppCompatTextView tvHorizontalRo,
      AppCompatTextView tvHorizontalSpeed, AppCompatTextView tvLicense, TextView tvMid,
      TextView tvSeekProgress, TextView tvSlash, TextView tvTip1, TextView tvTip2,
      AppCompatTextView tvTitle, View vTouch,
            ImageView actionButton, ImageView btnDanmaku, ImageView btnShare, TextView startTipView) {
    this.rootLayout = rootLayout;
    this.btnRetry = btnRetry;
    this.constraintHoriComment = constraintHoriComment;
    this.fastForward = fastForward;
    this.iconEdit = iconEdit;
    this.ivBack = ivBack;
    this.ivBackSeek = ivBackSeek;
    this.ivError = ivError;
    this.ivForwardSeek = ivForwardSeek;
    this.ivFrame = ivFrame;
    this.ivFrameBack = ivFrameBack;
    this.ivHorizontalCollect = ivHorizontalCollect;
    this.ivHorizontalComment = ivHorizontalComment;
    this.ivPause = ivPause;
    this.ivPlay = ivPlay;
    this.landCommentBtn = landCommentBtn;
    this.landInputCommentHint = landInputCommentHint;
    this.layoutError = layoutError;
    this.rootContainer = rootContainer;
    this.layoutHorizontalBottomAction = layoutHorizontalBottomAction;
    this.layoutSeek = layoutSeek;
    this.lottieBottomLoading = lottieBottomLoading;
    this.lottieLoading = lottieLoading;
    this.lyController = lyController;
    this.lyHorizontalTimeAction = lyHorizontalTimeAction;
    this.lyHorizontalTopAction = lyHorizontalTopAction;
    this.payGuideStub = payGuideStub;
    this.payTips = payTips;
    this.ratingLayout = ratingLayout;
    this.seekbarHorizontal = seekbarHorizontal;
    this.toastMessage = toastMessage;
    this.tvCurrentDuration = tvCurrentDuration;
    this.tvCurrentPosition = tvCurrentPosition;
    this.tvDuration = tvDuration;
    this.tvHorizontalCollect = tvHorizontalCollect;
    this.tvHorizontalComment = tvHorizontalComment;
    this.tvHorizontalEps = tvHorizontalEps;
    this.tvHorizontalRo = tvHorizontalRo;
    this.tvHorizontalSpeed = tvHorizontalSpeed;
    this.tvLicense = tvLicense;
    this.tvMid = tvMid;
    this.tvSeekProgress = tvSeekProgress;
    this.tvSlash = tvSlash;
    this.tvTip1 = tvTip1;
    this.tvTip2 = tvTip2;
    this.tvTitle = tvTitle;
    this.vTouch = vTouch;
        // The four trailing assignments mirror the four trailing parameters and have no
        // counterparts earlier in the list.
        this.actionButton = actionButton;
        this.btnDanmaku = btnDanmaku;
        this.btnShare = btnShare;
        this.startTipView = startTipView;
  }

  /**
   * Precondition: view is the root of an inflated player layout, is a ConstraintLayout, and
   * contains every ID looked up below. On success, every field of the result is non-null.
   * Otherwise a ClassCastException (wrong root or widget type) or a NullPointerException (absent
   * ID) is thrown, and no partial binding is returned.
   */
  public static PlayerLayoutBinding bind(View view) {
    // Always holds the ID most recently looked up. When a lookup returns null, this is the ID that
    // failed, and the error message below reports it.
    int id;
    // The labelled block lets every failed null check fall out through the closing braces to a
    // single break, after which the shared error path runs. The success path returns from inside
    // the block and never reaches that error code.
    missingId: {
      // Lookup order decides which ID is reported when several are absent: only the first one in
      // this sequence is named, and later ones are never searched for.
      id = R.id.btn_retry;
      // The result type is inferred from the variable, so if btn_retry belongs to a widget that is
      // not a Button, this line fails with a ClassCastException rather than returning null. Every
      // typed lookup below behaves the same way.
      Button btnRetry = ViewBindings.findChildViewById(view, id);
      if (btnRetry != null) {
        id = R.id.constraint_hori_comment;
        ConstraintLayout constraintHoriComment = ViewBindings.findChildViewById(view, id);
        if (constraintHoriComment != null) {
          id = R.id.fast_forward;
          LinearLayout fastForward = ViewBindings.findChildViewById(view, id);
          if (fastForward != null) {
            id = R.id.icon_edit;
            ImageView iconEdit = ViewBindings.findChildViewById(view, id);
            if (iconEdit != null) {
              id = R.id.iv_back;
              AppCompatImageView ivBack = ViewBindings.findChildViewById(view, id);
              if (ivBack != null) {
                id = R.id.iv_back_seek;
                ImageView ivBackSeek = ViewBindings.findChildViewById(view, id);
                if (ivBackSeek != null) {
                  id = R.id.iv_error;
                  ImageView ivError = ViewBindings.findChildViewById(view, id);
                  if (ivError != null) {
                    id = R.id.iv_forward_seek;
                    ImageView ivForwardSeek = ViewBindings.findChildViewById(view, id);
                    if (ivForwardSeek != null) {
                      id = R.id.iv_frame;
                      ShapeableImageView ivFrame = ViewBindings.findChildViewById(view, id);
                      if (ivFrame != null) {
                        id = R.id.iv_frame_back;
                        ShapeableImageView ivFrameBack = ViewBindings.findChildViewById(view, id);
                        if (ivFrameBack != null) {
                          id = R.id.iv_horizontal_collect;
                          AppCompatImageView ivHorizontalCollect = ViewBindings.findChildViewById(view, id);
                          if (ivHorizontalCollect != null) {
                            id = R.id.iv_horizontal_comment;
                            AppCompatImageView ivHorizontalComment = ViewBindings.findChildViewById(view, id);
                            if (ivHorizontalComment != null) {
                              id = R.id.iv_pause;
                              AppCompatImageView ivPause = ViewBindings.findChildViewById(view, id);
                              if (ivPause != null) {
                                id = R.id.iv_play;
                                AppCompatImageView ivPlay = ViewBindings.findChildViewById(view, id);
                                if (ivPlay != null) {
                                  id = R.id.land_comment_btn;
                                  ConstraintLayout landCommentBtn = ViewBindings.findChildViewById(view, id);
                                  if (landCommentBtn != null) {
                                    id = R.id.land_input_comment_hint;
                                    TextView landInputCommentHint = ViewBindings.findChildViewById(view, id);
                                    if (landInputCommentHint != null) {
                                      id = R.id.layout_error;
                                      ConstraintLayout layoutError = ViewBindings.findChildViewById(view, id);
                                      if (layoutError != null) {
                                        // The bound view itself is the root layout.
                                        ConstraintLayout rootContainer = (ConstraintLayout) view;
                                        // Lookups resume against the same root. Each step
                                        // reassigns id before searching, so the error path stays
                                        // accurate however deep the nesting gets.
                                        id = R.id.layout_horizontal_bottom_action;
                                        LinearLayout layoutHorizontalBottomAction = ViewBindings.findChildViewById(view, id);
                                        if (layoutHorizontalBottomAction != null) {
                                          id = R.id.layout_seek;
                                          ConstraintLayout layoutSeek = ViewBindings.findChildViewById(view, id);
                                          if (layoutSeek != null) {
                                            id = R.id.lottie_bottom_loading;
                                            LottieAnimationView lottieBottomLoading = ViewBindings.findChildViewById(view, id);
                                            if (lottieBottomLoading != null) {
                                              id = R.id.lottie_loading;
                                              LottieAnimationView lottieLoading = ViewBindings.findChildViewById(view, id);
                                              if (lottieLoading != null) {
                                                id = R.id.ly_controller;
                                                ConstraintLayout lyController = ViewBindings.findChildViewById(view, id);
                                                if (lyController != null) {
                                                  id = R.id.ly_horizontal_time_action;
                                                  LinearLayout lyHorizontalTimeAction = ViewBindings.findChildViewById(view, id);
                                                  if (lyHorizontalTimeAction != null) {
                                                  id = R.id.ly_horizontal_top_action;
                                                  LinearLayout lyHorizontalTopAction = ViewBindings.findChildViewById(view, id);
                                                  if (lyHorizontalTopAction != null) {
                                                  // pay_guide_stub must already be a ComposeView in
                                                  // the tree, because the typed lookup requires that
                                                  // class.
                                                  id = R.id.pay_guide_stub;
                                                  ComposeView payGuideStub = ViewBindings.findChildViewById(view, id);
                                                  if (payGuideStub != null) {
                                                  id = R.id.pay_tips;
                                                  // Looked up as a plain View, so its concrete class
                                                  // is not checked here. Only its presence is required
                                                  // before it is passed to the nested binding.
                                                  View payTipsView = ViewBindings.findChildViewById(view, id);
                                                  if (payTipsView != null) {
                                                    // The nested binding is built before rating_layout
                                                    // and every later ID are looked up, so any exception
                                                    // raised here occurs before a later missing view
                                                    // could be reported.
                                                    PayTipsBinding payTips = PayTipsBinding.bind(payTipsView);
                                                    // Execution reaches this point only after the
                                                    // pay_tips binding returned normally; the remaining
                                                    // lookups continue the same null-check chain.
                                                    id = R.id.rating_layout;
                                                    ComposeView ratingLayout = ViewBindings.findChildViewById(view, id);
                                                    if (ratingLayout != null) {
                                                    id = R.id.seekbar_horizontal;
                                                    CustomPlayerSeekBar seekbarHorizontal = ViewBindings.findChildViewById(view, id);
                                                    if (seekbarHorizontal != null) {
                                                    id = R.id.toast_message;
                                                    TextView toastMessage = ViewBindings.findChildViewById(view, id);
                                                    if (toastMessage != null) {
                                                    id = R.id.tv_current_duration;
                                                    TextView tvCurrentDuration = ViewBindings.findChildViewById(view, id);
                                                    if (tvCurrentDuration != null) {
                                                    id = R.id.tv_current_position;
                                                    TextView tvCurrentPosition = ViewBindings.findChildViewById(view, id);
                                                    if (tvCurrentPosition != null) {
                                                    id = R.id.tv_duration;
                                                    TextView tvDuration = ViewBindings.findChildViewById(view, id);
                                                    if (tvDuration != null) {
                                                    id = R.id.tv_horizontal_collect;
                                                    AppCompatTextView tvHorizontalCollect = ViewBindings.findChildViewById(view, id);
                                                    if (tvHorizontalCollect != null) {
                                                    id = R.id.tv_horizontal_comment;
                                                    AppCompatTextView tvHorizontalComment = ViewBindings.findChildViewById(view, id);
                                                    if (tvHorizontalComment != null) {
                                                    id = R.id.tv_horizontal_eps;
                                                    AppCompatTextView tvHorizontalEps = ViewBindings.findChildViewById(view, id);
                                                    if (tvHorizontalEps != null) {
                                                    id = R.id.tv_horizontal_ro;
                                                    AppCompatTextView tvHorizontalRo = ViewBindings.findChildViewById(view, id);
                                                    if (tvHorizontalRo != null) {
                                                    id = R.id.tv_horizontal_speed;
                                                    AppCompatTextView tvHorizontalSpeed = ViewBindings.findChildViewById(view, id);
                                                    if (tvHorizontalSpeed != null) {
                                                    // tv_license must be an AppCompatTextView, like the
                                                    // other horizontal labels and the title, while
                                                    // tv_mid and the fields after it need only be
                                                    // TextView.
                                                    id = R.id.tv_license;
                                                    AppCompatTextView tvLicense = ViewBindings.findChildViewById(view, id);
                                                    if (tvLicense != null) {
                                                    id = R.id.tv_mid;
                                                    TextView tvMid = ViewBindings.findChildViewById(view, id);
                                                    if (tvMid != null) {
                                                    id = R.id.tv_seek_progress;
                                                    TextView tvSeekProgress = ViewBindings.findChildViewById(view, id);
                                                    if (tvSeekProgress != null) {
                                                    // Example trace: if tv_slash is absent, every lookup
                                                    // through tv_seek_progress succeeds, this lookup
                                                    // returns null, id still equals R.id.tv_slash, and
                                                    // control falls out to the break. The thrown message
                                                    // then names tv_slash.
                                                    id = R.id.tv_slash;
                                                    TextView tvSlash = ViewBindings.findChildViewById(view, id);
                                                    if (tvSlash != null) {
                                                    id = R.id.tv_tip1;
                                                    TextView tvTip1 = ViewBindings.findChildViewById(view, id);
                                                    if (tvTip1 != null) {
                                                    id = R.id.tv_tip2;
                                                    TextView tvTip2 = ViewBindings.findChildViewById(view, id);
                                                    if (tvTip2 != null) {
                                                    id = R.id.tv_title;
                                                    AppCompatTextView tvTitle = ViewBindings.findChildViewById(view, id);
                                                    if (tvTitle != null) {
                                                    // v_touch has no type requirement, so unlike the
                                                    // widgets above, only its absence can fail this
                                                    // step.
                                                    id = R.id.v_touch;
                                                    View vTouch = ViewBindings.findChildViewById(view, id);
                                                    if (vTouch != null) {
                                                      // The four trailing lookups feed the fields declared
                                                      // last. They are nested innermost, so they run only
                                                      // after every earlier view was found.
                                                      id = R.id.action_button;
                                                      ImageView actionButton = ViewBindings.findChildViewById(view, id);
                                                      if (actionButton != null) {
                                                        id = R.id.btn_danmaku;
                                                        ImageView btnDanmaku = ViewBindings.findChildViewById(view, id);
                                                        if (btnDanmaku != null) {
                                                          id = R.id.btn_share;
                                                          ImageView btnShare = ViewBindings.findChildViewById(view, id);
                                                          if (btnShare != null) {
                                                            id = R.id.start_tip_view;
                                                            TextView startTipView = ViewBindings.findChildViewById(view, id);
                                                            // This is the last required check. Only when all of
                                                            // the lookups in the chain, plus the nested pay_tips
                                                            // binding, have succeeded does control reach the
                                                            // constructor call.
                                                            if (startTipView != null) {
                                                              // rootContainer is passed twice, first as rootLayout
                                                              // and again as rootContainer, so both fields refer
                                                              // to the same root object. The remaining arguments
                                                              // follow the constructor's parameter order exactly.
                                                              return new PlayerLayoutBinding(rootContainer, btnRetry, constraintHoriComment,
                                                                  fastForward, iconEdit, ivBack, ivBackSeek, ivError, ivForwardSeek, ivFrame,
                                                                  ivFrameBack, ivHorizontalCollect, ivHorizontalComment, ivPause, ivPlay,
                                                                  landCommentBtn, landInputCommentHint, layoutError, rootContainer,
                                                                  layoutHorizontalBottomAction, layoutSeek, lottieBottomLoading, lottieLoading,
                                                                  lyController, lyHorizontalTimeAction, lyHorizontalTopAction, payGuideStub,
                                                                  payTips, ratingLayout, seekbarHorizontal, toastMessage, tvCurrentDuration,
                                                                  tvCurrentPosition, tvDuration, tvHorizontalCollect, tvHorizontalComment,
                                                                  tvHorizontalEps, tvHorizontalRo, tvHorizontalSpeed, tvLicense, tvMid,
                                                                  tvSeekProgress, tvSlash, tvTip1, tvTip2, tvTitle, vTouch, actionButton, btnDanmaku, btnShare, startTipView);
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                    }
                                                  }
                                                  }
                                                  }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Reached only when some lookup returned null, since the success path has already returned.
      // Breaking out of the labelled block sends control to the error reporting below it.
      break missingId;
    }
    // Turns the numeric ID that failed into its full resource name. The local variable may share
    // the label's name because Java keeps labels and variables in separate namespaces.
    String missingId = view.getResources().getResourceName(id);
    // The message is a fixed prefix followed by the resource name. For an absent tv_slash it ends
    // with that entry's full name, which tells a maintainer which view the layout must provide.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
