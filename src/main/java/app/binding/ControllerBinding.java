/*
 * Binds the views of one inflated layout to typed final fields so callers can reach them without
 * repeated id lookups. The static bind method looks up each required child id under the given root
 * in a fixed order, casts each hit to its declared type, and passes all results to the constructor
 * in one call. The first id that yields no view stops the lookups and is reported by resource name
 * in a NullPointerException. In an instance returned by bind, every view field therefore holds a
 * view that was found; payBinding instead holds a nested PayTipsBinding built from the view found
 * under R.id.layout_pay.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torrerex.storyline.biz_mainpage.main.common.ui.CornerBadgeView;
import com.torrerex.storyline.biz_mainpage.trending.GestureView;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCollectButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCommentButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveShareButton;
import com.torrerex.storyline.biz_mainpage.trending.seekbar.CustomPlayerSeekBar;
import com.torrerex.storyline.biz_mainpage.trending.view.BrandInfoLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.ExpandableDescriptionView;
import com.google.android.material.imageview.ShapeableImageView;

import res.R;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is public and final and is set once in the constructor, so a binding keeps pointing
 * at the views it was built from.
 */
public final class ControllerBinding {
    /**
     * The rootView passed to bind, cast to ConstraintLayout; bind stores this same object in
     * rootLayout as well.
     */
    public final ConstraintLayout root;

    /**
     * Found under R.id.ai_generated_content, the first id that bind checks.
     */
    public final ComposeView composeView;

    public final Barrier detailTopBarrier;

    public final BrandInfoLayout brandInfoView;

    public final ImmersiveCollectButton collectButton;

    public final ImmersiveCommentButton commentButton;

    public final Button retryButton;

    public final ImmersiveShareButton shareButton;

    public final AppCompatTextView debugInfo;

    public final GestureView gestureView;

    public final ImageView allVideoImage;

    public final ImageView backSeekImage;

    public final ImageView errorImage;

    public final ImageView forwardSeekImage;

    public final ShapeableImageView frameImage;

    public final ShapeableImageView frameBackImage;

    public final ImageView pauseImage;

    public final ImageView posterImage;

    public final ImageView rankImage;

    public final ImageView rightArrowImage;

    public final ImageView titleSeriesArrowImage;

    public final ExpandableDescriptionView descriptionView;

    public final ConstraintLayout detailLayout;

    public final ConstraintLayout detailSeriesLayout;

    public final ConstraintLayout enterEpisodesLayout;

    public final ConstraintLayout errorLayout;

    /**
     * A nested binding created by PayTipsBinding.bind from the child with id R.id.layout_pay, not
     * a view looked up and cast directly.
     */
    public final PayTipsBinding payBinding;

    public final ConstraintLayout rankLayout;

    public final ConstraintLayout rightAreaLayout;

    public final ConstraintLayout seekLayout;

    public final LinearLayout tagLayout;

    public final LottieAnimationView loadingAnimation;

    public final ConstraintLayout maskLayout;

    /**
     * When built by bind this is the same object as root, because bind passes the cast rootView
     * for both arguments.
     */
    public final ConstraintLayout rootLayout;

    public final CustomPlayerSeekBar seekBar;

    public final ImageView seriesImage;

    public final TextView allVideoText;

    public final TextView countDownText;

    public final TextView durationText;

    public final TextView label1Text;

    public final TextView label2Text;

    public final TextView label3Text;

    public final TextView label4Text;

    public final TextView licenseText;

    public final TextView midText;

    public final TextView payTagText;

    public final TextView rankText;

    public final TextView seekProgressText;

    public final CornerBadgeView tagBadge;

    public final CornerBadgeView seriesTagBadge;

    public final TextView tip1Text;

    public final TextView tip2Text;

    public final TextView titleText;

    public final TextView titleSeriesText;

    /**
     * Assigns each argument to the field of the same name and makes no checks. The guarantee that
     * every view is present comes only from bind, so code that calls this constructor directly
     * must supply the views itself. Arguments follow field order, and bind matches that order when
     * it calls here.
     */
    public ControllerBinding(ConstraintLayout root, ComposeView composeView,
            Barrier detailTopBarrier, BrandInfoLayout brandInfoView,
            ImmersiveCollectButton collectButton, ImmersiveCommentButton commentButton,
            Button retryButton, ImmersiveShareButton shareButton,
            AppCompatTextView debugInfo, GestureView gestureView,
            ImageView allVideoImage, ImageView backSeekImage, ImageView errorImage,
            ImageView forwardSeekImage, ShapeableImageView frameImage,
            ShapeableImageView frameBackImage, ImageView pauseImage,
            ImageView posterImage, ImageView rankImage, ImageView rightArrowImage,
            ImageView titleSeriesArrowImage, ExpandableDescriptionView descriptionView,
            ConstraintLayout detailLayout, ConstraintLayout detailSeriesLayout,
            ConstraintLayout enterEpisodesLayout, ConstraintLayout errorLayout,
            PayTipsBinding payBinding, ConstraintLayout rankLayout,
            ConstraintLayout rightAreaLayout, ConstraintLayout seekLayout,
            LinearLayout tagLayout, LottieAnimationView loadingAnimation,
            ConstraintLayout maskLayout, ConstraintLayout rootLayout,
            CustomPlayerSeekBar seekBar, ImageView seriesImage, TextView allVideoText,
            TextView countDownText, TextView durationText, TextView label1Text,
            TextView label2Text, TextView label3Text, TextView label4Text,
            TextView licenseText, TextView midText, TextView payTagText,
            TextView rankText, TextView seekProgressText, CornerBadgeView tagBadge,
            CornerBadgeView seriesTagBadge, TextView tip1Text, TextView tip2Text,
            TextView titleText, TextView titleSeriesText) {
        this.root = root;
        this.composeView = composeView;
        this.detailTopBarrier = detailTopBarrier;
        this.brandInfoView = brandInfoView;
        this.collectButton = collectButton;
        this.commentButton = commentButton;
        this.retryButton = retryButton;
        this.shareButton = shareButton;
        this.debugInfo = debugInfo;
        this.gestureView = gestureView;
        this.allVideoImage = allVideoImage;
        this.backSeekImage = backSeekImage;
        this.errorImage = errorImage;
        this.forwardSeekImage = forwardSeekImage;
        this.frameImage = frameImage;
        this.frameBackImage = frameBackImage;
        this.pauseImage = pauseImage;
        this.posterImage = posterImage;
        this.rankImage = rankImage;
        this.rightArrowImage = rightArrowImage;
        this.titleSeriesArrowImage = titleSeriesArrowImage;
        this.descriptionView = descriptionView;
        this.detailLayout = detailLayout;
        this.detailSeriesLayout = detailSeriesLayout;
        this.enterEpisodesLayout = enterEpisodesLayout;
        this.errorLayout = errorLayout;
        this.payBinding = payBinding;
        this.rankLayout = rankLayout;
        this.rightAreaLayout = rightAreaLayout;
        this.seekLayout = seekLayout;
        this.tagLayout = tagLayout;
        this.loadingAnimation = loadingAnimation;
        this.maskLayout = maskLayout;
        this.rootLayout = rootLayout;
        this.seekBar = seekBar;
        this.seriesImage = seriesImage;
        this.allVideoText = allVideoText;
        this.countDownText = countDownText;
        this.durationText = durationText;
        this.label1Text = label1Text;
        this.label2Text = label2Text;
        this.label3Text = label3Text;
        this.label4Text = label4Text;
        this.licenseText = licenseText;
        this.midText = midText;
        this.payTagText = payTagText;
        this.rankText = rankText;
        this.seekProgressText = seekProgressText;
        this.tagBadge = tagBadge;
        this.seriesTagBadge = seriesTagBadge;
        this.tip1Text = tip1Text;
        this.tip2Text = tip2Text;
        this.titleText = titleText;
        this.titleSeriesText = titleSeriesText;
    }

    /**
     * Looks up every required child of rootView and returns a binding over them, or throws
     * NullPointerException naming the first id that could not be found. The lookups run top to
     * bottom in a fixed order. If both R.id.btn_retry and R.id.btn_share are absent, the message
     * names only btn_retry, because the break happens before the share lookup. A child found under
     * an id but of another view class causes a ClassCastException from its cast instead.
     */
    public static ControllerBinding bind(View rootView) {
        // Holds the id of the lookup in progress. It is set before each lookup, so after a break
        // it still names the view that was not found, and the message at the end reports it.
        int id;
        // Leaves the block with the id of the first view that is missing.
        missingId: {
            // ViewBindings.findChildViewById searches the children of rootView for the id and
            // returns null when nothing matches, so each result is tested before the next id is
            // tried. It also returns null when rootView is not a ViewGroup, so a plain View passed
            // as rootView fails right here with this id in the message.
            id = R.id.ai_generated_content;
            ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
            if (composeView == null) {
                break missingId;
            }

            // Barrier is a ConstraintLayout helper but is still a View in the tree, so it is found
            // and cast like any other child.
            id = R.id.barrier_detail_top;
            Barrier detailTopBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (detailTopBarrier == null) {
                break missingId;
            }

            id = R.id.brand_info_view;
            BrandInfoLayout brandInfoView = (BrandInfoLayout) ViewBindings.findChildViewById(rootView, id);
            if (brandInfoView == null) {
                break missingId;
            }

            id = R.id.btn_collect;
            ImmersiveCollectButton collectButton =
                    (ImmersiveCollectButton) ViewBindings.findChildViewById(rootView, id);
            if (collectButton == null) {
                break missingId;
            }

            id = R.id.btn_comment;
            ImmersiveCommentButton commentButton =
                    (ImmersiveCommentButton) ViewBindings.findChildViewById(rootView, id);
            if (commentButton == null) {
                break missingId;
            }

            id = R.id.btn_retry;
            Button retryButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = R.id.btn_share;
            ImmersiveShareButton shareButton =
                    (ImmersiveShareButton) ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }

            id = R.id.debug_info;
            AppCompatTextView debugInfo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (debugInfo == null) {
                break missingId;
            }

            id = R.id.gesture_view;
            GestureView gestureView = (GestureView) ViewBindings.findChildViewById(rootView, id);
            if (gestureView == null) {
                break missingId;
            }

            id = R.id.iv_all_video;
            ImageView allVideoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (allVideoImage == null) {
                break missingId;
            }

            id = R.id.iv_back_seek;
            ImageView backSeekImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backSeekImage == null) {
                break missingId;
            }

            id = R.id.iv_error;
            ImageView errorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (errorImage == null) {
                break missingId;
            }

            id = R.id.iv_forward_seek;
            ImageView forwardSeekImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (forwardSeekImage == null) {
                break missingId;
            }

            // iv_frame and iv_frame_back must be ShapeableImageView, or a subclass of it, in the
            // layout; the other iv_ images only need to be ImageView or a subclass.
            id = R.id.iv_frame;
            ShapeableImageView frameImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (frameImage == null) {
                break missingId;
            }

            id = R.id.iv_frame_back;
            ShapeableImageView frameBackImage =
                    (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
            if (frameBackImage == null) {
                break missingId;
            }

            id = R.id.iv_pause;
            ImageView pauseImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (pauseImage == null) {
                break missingId;
            }

            id = R.id.iv_poster;
            ImageView posterImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (posterImage == null) {
                break missingId;
            }

            id = R.id.iv_rank;
            ImageView rankImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (rankImage == null) {
                break missingId;
            }

            id = R.id.iv_right_arrow;
            ImageView rightArrowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (rightArrowImage == null) {
                break missingId;
            }

            id = R.id.iv_title_series_arrow;
            ImageView titleSeriesArrowImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (titleSeriesArrowImage == null) {
                break missingId;
            }

            // The result is held under a local name first and then assigned to descriptionView,
            // the name the constructor argument uses; both refer to the same view.
            id = R.id.layout_describe;
            ExpandableDescriptionView materialCardView =
                    (ExpandableDescriptionView) ViewBindings.findChildViewById(rootView, id);
            if (materialCardView == null) {
                break missingId;
            }
            ExpandableDescriptionView descriptionView = materialCardView;

            // Every layout_ id from here to layout_seek, except layout_pay, is cast to
            // ConstraintLayout, so a different container class under one of these ids fails the
            // cast, not the null check.
            id = R.id.layout_detail;
            ConstraintLayout detailLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (detailLayout == null) {
                break missingId;
            }

            id = R.id.layout_detail_series;
            ConstraintLayout detailSeriesLayout =
                    (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (detailSeriesLayout == null) {
                break missingId;
            }

            id = R.id.layout_enter_episodes;
            ConstraintLayout enterEpisodesLayout =
                    (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (enterEpisodesLayout == null) {
                break missingId;
            }

            id = R.id.layout_error;
            ConstraintLayout errorLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.layout_pay;
            // Kept as a plain View with no cast because it is not stored directly; only its
            // presence is checked here before it is handed on.
            View layoutPay = ViewBindings.findChildViewById(rootView, id);
            if (layoutPay == null) {
                break missingId;
            }
            // The nested binding is built as soon as layout_pay is found, before the remaining ids
            // are checked, and its result is not null-checked here. Anything that
            // PayTipsBinding.bind throws leaves this method directly, not through the missing-view
            // message below.
            PayTipsBinding payBinding = PayTipsBinding.bind(layoutPay);

            id = R.id.layout_rank;
            ConstraintLayout rankLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (rankLayout == null) {
                break missingId;
            }

            id = R.id.layout_right_area;
            ConstraintLayout rightAreaLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (rightAreaLayout == null) {
                break missingId;
            }

            id = R.id.layout_seek;
            ConstraintLayout seekLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (seekLayout == null) {
                break missingId;
            }

            // linear_tag is the one LinearLayout child; the cast accepts LinearLayout or any
            // subclass of it.
            id = R.id.linear_tag;
            LinearLayout tagLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (tagLayout == null) {
                break missingId;
            }

            id = R.id.lottie_loading;
            LottieAnimationView loadingAnimation =
                    (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (loadingAnimation == null) {
                break missingId;
            }

            // R.id.mask is the last child looked up before the root cast, and like the layout_
            // containers it must be a ConstraintLayout.
            id = R.id.mask;
            ConstraintLayout maskLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (maskLayout == null) {
                break missingId;
            }

            // The root itself is cast only here, after the lookups before it have succeeded. Those
            // lookups already imply that rootView is a ViewGroup, so a ViewGroup of another layout
            // class fails at this line with ClassCastException, not with the missing-view message.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            id = R.id.seekbar;
            CustomPlayerSeekBar seekBar = (CustomPlayerSeekBar) ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.series_img;
            ImageView seriesImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (seriesImage == null) {
                break missingId;
            }

            id = R.id.tv_all_video;
            TextView allVideoText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (allVideoText == null) {
                break missingId;
            }

            id = R.id.tv_count_down;
            TextView countDownText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (countDownText == null) {
                break missingId;
            }

            id = R.id.tv_duration;
            TextView durationText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            // R.id.tv_lable1 through tv_lable4 feed label1Text through label4Text in that order.
            // All four share the TextView type, so swapping ids here would swap the fields without
            // any error.
            id = R.id.tv_lable1;
            TextView label1Text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label1Text == null) {
                break missingId;
            }

            id = R.id.tv_lable2;
            TextView label2Text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label2Text == null) {
                break missingId;
            }

            id = R.id.tv_lable3;
            TextView label3Text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label3Text == null) {
                break missingId;
            }

            id = R.id.tv_lable4;
            TextView label4Text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label4Text == null) {
                break missingId;
            }

            id = R.id.tv_license;
            TextView licenseText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (licenseText == null) {
                break missingId;
            }

            id = R.id.tv_mid;
            TextView midText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (midText == null) {
                break missingId;
            }

            id = R.id.tv_pay_tag;
            TextView payTagText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (payTagText == null) {
                break missingId;
            }

            id = R.id.tv_rank;
            TextView rankText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (rankText == null) {
                break missingId;
            }

            id = R.id.tv_seek_progress;
            TextView seekProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (seekProgressText == null) {
                break missingId;
            }

            // tv_tag and tv_tag_series are cast to CornerBadgeView, not TextView, so the layout
            // must use that class for these ids or the cast fails.
            id = R.id.tv_tag;
            CornerBadgeView tagBadge = (CornerBadgeView) ViewBindings.findChildViewById(rootView, id);
            if (tagBadge == null) {
                break missingId;
            }

            id = R.id.tv_tag_series;
            CornerBadgeView seriesTagBadge = (CornerBadgeView) ViewBindings.findChildViewById(rootView, id);
            if (seriesTagBadge == null) {
                break missingId;
            }

            id = R.id.tv_tip1;
            TextView tip1Text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tip1Text == null) {
                break missingId;
            }

            id = R.id.tv_tip2;
            TextView tip2Text = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tip2Text == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // This is the last lookup; once tv_title_series is found no break can follow, so
            // control reaches the return.
            id = R.id.tv_title_series;
            TextView titleSeriesText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleSeriesText == null) {
                break missingId;
            }

            // Reached only when every lookup above succeeded. The arguments must stay in the
            // constructor's order. constraintLayout appears twice, as root and as rootLayout, and
            // many neighbouring arguments share a type, so a misplaced argument still compiles and
            // binds the wrong view.
            return new ControllerBinding(constraintLayout, composeView, detailTopBarrier, brandInfoView,
                    collectButton, commentButton, retryButton, shareButton, debugInfo, gestureView, allVideoImage,
                    backSeekImage, errorImage, forwardSeekImage, frameImage, frameBackImage, pauseImage, posterImage,
                    rankImage, rightArrowImage, titleSeriesArrowImage, descriptionView, detailLayout,
                    detailSeriesLayout, enterEpisodesLayout, errorLayout, payBinding, rankLayout, rightAreaLayout,
                    seekLayout, tagLayout, loadingAnimation, maskLayout, constraintLayout, seekBar, seriesImage,
                    allVideoText, countDownText, durationText, label1Text, label2Text, label3Text, label4Text,
                    licenseText, midText, payTagText, rankText, seekProgressText, tagBadge, seriesTagBadge, tip1Text,
                    tip2Text, titleText, titleSeriesText);
        }
        // Reached only through a break, with id still set to the view that was missing.
        // getResourceName turns the numeric id into its full resource name for the message. The
        // local String may share the label's name because Java keeps labels and variables in
        // separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers of bind see NullPointerException when a layout lacks a required child, so a
        // caller that wants to recover has to catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
