/*
 * Collects references to a fixed set of views in an already inflated player controller layout, so
 * callers reach them through fields instead of repeated lookups. The static bind method searches
 * under the given root for each id in one fixed order and casts each match to its expected class.
 * It stops at the first id with no match. When every lookup succeeds, bind passes all views to the
 * constructor, along with the root cast to ConstraintLayout and a nested RootLinearLayoutBinding
 * built from the pay_tips view; the constructor only stores them in public final fields. When a
 * lookup fails, bind turns the last id it tried into its resource name and throws a
 * NullPointerException naming it, so it never returns a partly filled binding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torrerex.storyline.biz_mainpage.trending.GestureView;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCollectButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCommentButton;
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveShareButton;
import com.torrerex.storyline.biz_mainpage.trending.seekbar.CustomPlayerSeekBar;
import com.torrerex.storyline.biz_mainpage.trending.view.BrandFollowGuideView;
import com.torrerex.storyline.biz_mainpage.trending.view.BrandInfoLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.CollectGuideView;
import com.torrerex.storyline.biz_mainpage.trending.view.ExpandableDescriptionView;
import com.torrerex.storyline.widget.PkVoteBottomView;
import com.torrerex.storyline.widget.PkVoteCenterView;
import com.google.android.material.imageview.ShapeableImageView;

import res.R;
import androidx.viewbinding.ViewBindings;

/**
 * Each field is assigned once in the constructor and no code here changes it afterwards. A binding
 * therefore points at the views that existed when bind ran, and a freshly inflated copy of the
 * layout needs its own bind call.
 */
public final class PlayControllerBinding {
    /**
     * Cast from the View passed to bind only after the rating_layout lookup succeeds. A root of
     * another class therefore fails with ClassCastException partway through bind, not at its
     * start.
     */
    public final ConstraintLayout rootView;

    /**
     * Found by id ai_generated_content, the first id bind tries. If it is absent, bind throws
     * right away and names this id without trying any other.
     */
    public final ComposeView aiGeneratedContent;

    /**
     * Found by id brand_follow_guide_view and cast to BrandFollowGuideView. A view of some other
     * class under that id makes bind throw ClassCastException instead of the missing-view error.
     */
    public final BrandFollowGuideView brandFollowGuideView;

    /**
     * Found by id brand_info_view, the third lookup, and typed BrandInfoLayout. Like every view
     * field here, it is non-null whenever bind builds the binding.
     */
    public final BrandInfoLayout brandInfoView;

    /**
     * Found by id btn_collect and cast to ImmersiveCollectButton. bind reaches this lookup only
     * after the three ids before it have resolved.
     */
    public final ImmersiveCollectButton btnCollect;

    /**
     * Found by id btn_comment and cast to ImmersiveCommentButton. This lookup comes directly after
     * btn_collect.
     */
    public final ImmersiveCommentButton btnComment;

    /**
     * Found by id btn_danmaku_input and declared as a plain ImageView, so any ImageView subclass
     * placed under that id passes the cast.
     */
    public final ImageView btnDanmakuInput;

    /**
     * Found by id btn_retry and cast to android.widget.Button. A plain TextView that is not a
     * Button under this id would fail the cast.
     */
    public final Button btnRetry;

    /**
     * Found by id btn_share and cast to ImmersiveShareButton. It is the last of the button lookups
     * before debug_info.
     */
    public final ImmersiveShareButton btnShare;

    /**
     * Found by id debug_info and typed AppCompatTextView rather than TextView, so the layout must
     * hold that class or a subclass of it at this id.
     */
    public final AppCompatTextView debugInfo;

    /**
     * Found by id gesture_view and cast to GestureView. Its lookup comes right after debug_info
     * and before the image views prefixed iv.
     */
    public final GestureView gestureView;

    /**
     * Found by id iv_all_video as a plain ImageView. It is the first of a run of image lookups
     * that ends at iv_up_arrow.
     */
    public final ImageView ivAllVideo;

    /**
     * Found by id iv_back_seek. It is looked up before iv_error and iv_forward_seek, which matters
     * only for which id the error message names when several are absent.
     */
    public final ImageView ivBackSeek;

    /**
     * Found by id iv_error as a plain ImageView. It sits between the two seek images in the lookup
     * order.
     */
    public final ImageView ivError;

    /**
     * Found by id iv_forward_seek as a plain ImageView. It is looked up after iv_back_seek and
     * iv_error.
     */
    public final ImageView ivForwardSeek;

    /**
     * Found by id iv_frame and cast to ShapeableImageView from the Material components library,
     * not to a plain ImageView.
     */
    public final ShapeableImageView ivFrame;

    /**
     * Found by id iv_frame_back and, like iv_frame, cast to ShapeableImageView. It is looked up
     * immediately after iv_frame.
     */
    public final ShapeableImageView ivFrameBack;

    /**
     * Found by id iv_full_screen. Despite the iv prefix it is cast to LottieAnimationView, so the
     * layout must keep that class at this id and callers must treat it as that type.
     */
    public final LottieAnimationView ivFullScreen;

    /**
     * Found by id iv_input_icon as a plain ImageView. It is looked up after iv_full_screen and
     * before iv_pause.
     */
    public final ImageView ivInputIcon;

    /**
     * Found by id iv_pause as a plain ImageView. Like every lookup here, a missing match stops
     * bind and names this id.
     */
    public final ImageView ivPause;

    /**
     * Found by id iv_related_arrow as a plain ImageView. It is the first of four arrow images,
     * looked up in the order related, right, title, up.
     */
    public final ImageView ivRelatedArrow;

    /**
     * Found by id iv_right_arrow as a plain ImageView. It is the second arrow lookup.
     */
    public final ImageView ivRightArrow;

    /**
     * Found by id iv_title_arrow as a plain ImageView. It is the third arrow lookup.
     */
    public final ImageView ivTitleArrow;

    /**
     * Found by id iv_up_arrow as a plain ImageView. It is the last arrow lookup, followed by
     * label_start_watch.
     */
    public final ImageView ivUpArrow;

    /**
     * Found by id label_start_watch and cast to LinearLayout, so a label that is not a
     * LinearLayout under this id fails the cast.
     */
    public final LinearLayout labelStartWatch;

    /**
     * Found by id layout_bottom and cast to ConstraintLayout. It is the first of the
     * layout-prefixed lookups.
     */
    public final ConstraintLayout layoutBottom;

    /**
     * Found by id layout_collect_guide and cast to CollectGuideView, not to a generic layout
     * class.
     */
    public final CollectGuideView layoutCollectGuide;

    /**
     * Found by id layout_comment_or_hot_drama and cast to FrameLayout.
     */
    public final FrameLayout layoutCommentOrHotDrama;

    /**
     * Found by id layout_danmu and cast to FrameLayout. It is looked up right after
     * layout_comment_or_hot_drama.
     */
    public final FrameLayout layoutDanmu;

    /**
     * Found by id layout_describe and cast to ExpandableDescriptionView.
     */
    public final ExpandableDescriptionView layoutDescribe;

    /**
     * Found by id layout_enter_episodes and cast to ConstraintLayout.
     */
    public final ConstraintLayout layoutEnterEpisodes;

    /**
     * Found by id layout_episode_comment_input and cast to ConstraintLayout. It is looked up
     * before layout_episode_info.
     */
    public final ConstraintLayout layoutEpisodeCommentInput;

    /**
     * Found by id layout_episode_info and cast to ConstraintLayout.
     */
    public final ConstraintLayout layoutEpisodeInfo;

    /**
     * Found by id layout_error and cast to ConstraintLayout. It is a separate lookup from
     * iv_error, which is found much earlier.
     */
    public final ConstraintLayout layoutError;

    /**
     * Found by id layout_related_hot_drama and cast to ConstraintLayout.
     */
    public final ConstraintLayout layoutRelatedHotDrama;

    /**
     * Found by id layout_right_area and cast to ConstraintLayout.
     */
    public final ConstraintLayout layoutRightArea;

    /**
     * Found by id layout_seek and cast to ConstraintLayout. It is separate from the seekbar
     * lookup, which comes after the root cast.
     */
    public final ConstraintLayout layoutSeek;

    /**
     * Found by id linear_title. It is typed ConstraintLayout, not LinearLayout, so the layout must
     * hold a ConstraintLayout at this id.
     */
    public final ConstraintLayout linearTitle;

    /**
     * Found by id lottie_loading and cast to LottieAnimationView, the same class used for
     * iv_full_screen.
     */
    public final LottieAnimationView lottieLoading;

    /**
     * Found by id ly_horizontal, which is not the id the field name would suggest. The cast is to
     * LinearLayout.
     */
    public final LinearLayout lyHorizontalList;

    /**
     * Found by id mask and cast to ConstraintLayout.
     */
    public final ConstraintLayout mask;

    /**
     * Found by id pay_guide_stub and cast to ComposeView, not to a ViewStub.
     */
    public final ComposeView payGuideStub;

    /**
     * Holds the nested binding that RootLinearLayoutBinding.bind returns for the pay_tips view,
     * not the view itself. bind wraps pay_tips before it looks up pkVoteBottom.
     */
    public final RootLinearLayoutBinding payTips;

    /**
     * Found by the camel-case id pkVoteBottom and cast to PkVoteBottomView. It is the first lookup
     * after the nested pay_tips binding is built.
     */
    public final PkVoteBottomView pkVoteBottom;

    /**
     * Found by the camel-case id pkVoteCenter and cast to PkVoteCenterView.
     */
    public final PkVoteCenterView pkVoteCenter;

    /**
     * Found by id rating_layout and cast to ComposeView. It is the last lookup before bind casts
     * the root to ConstraintLayout.
     */
    public final ComposeView ratingLayout;

    // The same view as rootView, kept as the root layout.
    public final ConstraintLayout rootLayout;

    /**
     * Found by id seekbar and cast to CustomPlayerSeekBar. It is the first lookup after the root
     * cast, so a missing seekbar is reported only if the root cast has already succeeded.
     */
    public final CustomPlayerSeekBar seekbar;

    /**
     * Found by id series_img as a plain ImageView.
     */
    public final ImageView seriesImg;

    /**
     * Found by id tv_duration as a plain TextView. It starts the run of lookups prefixed tv, which
     * ends at tv_title.
     */
    public final TextView tvDuration;

    /**
     * Found by id tv_episode_num as a plain TextView.
     */
    public final TextView tvEpisodeNum;

    /**
     * Found by id tv_input_comment as a plain TextView.
     */
    public final TextView tvInputComment;

    /**
     * Found by id tv_license as a plain TextView.
     */
    public final TextView tvLicense;

    /**
     * Found by id tv_mid as a plain TextView.
     */
    public final TextView tvMid;

    /**
     * Found by id tv_next_series_name as a plain TextView.
     */
    public final TextView tvNextSeriesName;

    /**
     * Found by id tv_play_next_drama as a plain TextView.
     */
    public final TextView tvPlayNextDrama;

    /**
     * Found by id tv_related_hot_drama as a plain TextView. It is separate from the
     * layout_related_hot_drama container found earlier.
     */
    public final TextView tvRelatedHotDrama;

    /**
     * Found by id tv_seek_progress as a plain TextView.
     */
    public final TextView tvSeekProgress;

    /**
     * Found by id tv_start_watch as a plain TextView. It is separate from the label_start_watch
     * LinearLayout.
     */
    public final TextView tvStartWatch;

    /**
     * Found by id tv_tip1 as a plain TextView. It is looked up right before tv_tip2.
     */
    public final TextView tvTip1;

    /**
     * Found by id tv_tip2 as a plain TextView.
     */
    public final TextView tvTip2;

    /**
     * Found by id tv_title as a plain TextView. It is the last tv lookup and precedes
     * action_button.
     */
    public final TextView tvTitle;

    /**
     * Found by id action_button and declared as an ImageView. It begins the final group of
     * lookups, which ends at video_detail_view.
     */
    public final ImageView actionButton;

    /**
     * Found by id activity_layout and cast to FrameLayout.
     */
    public final FrameLayout activityLayout;

    /**
     * Found by id iv_activity_entry as a plain ImageView. It is looked up right after
     * activity_layout.
     */
    public final ImageView ivActivityEntry;

    /**
     * Found by id btn_start_play. Despite the btn prefix it is typed TextView, so any TextView
     * subclass, buttons included, passes the cast.
     */
    public final TextView btnStartPlay;

    /**
     * Found by id clear_mode_button and declared as an ImageView, not a Button.
     */
    public final ImageView clearModeButton;

    /**
     * Found by id collection_entry and cast to ConstraintLayout.
     */
    public final ConstraintLayout collectionEntry;

    /**
     * Found by id iv_episode_icon as a plain ImageView.
     */
    public final ImageView ivEpisodeIcon;

    /**
     * Found by id iv_like as a plain ImageView.
     */
    public final ImageView ivLike;

    /**
     * Found by id iv_more as a plain ImageView.
     */
    public final ImageView ivMore;

    /**
     * Found by id layout_episode_end and cast to ConstraintLayout. It is looked up before
     * layout_episode_normal.
     */
    public final ConstraintLayout layoutEpisodeEnd;

    /**
     * Found by id layout_episode_normal and cast to ConstraintLayout.
     */
    public final ConstraintLayout layoutEpisodeNormal;

    /**
     * Found by id view_episode_tip and kept as a plain View. Its cast cannot fail, so only absence
     * of the id can stop bind here.
     */
    public final View viewEpisodeTip;

    /**
     * Found by id next_episode_view and kept as a plain View. Like view_episode_tip, only a
     * missing match can fail it.
     */
    public final View nextEpisodeView;

    /**
     * Found by id start_tip_view and cast to TextView.
     */
    public final TextView startTipView;

    /**
     * Found by id video_detail_view and kept as a plain View. It is the last id bind looks up
     * before building the binding.
     */
    public final View videoDetailView;

    /**
     * Stores each argument unchanged, with no null or type checks, so any caller other than bind
     * must supply non-null views itself. Many parameters share a type, among them ImageView,
     * TextView and ConstraintLayout. Swapping two arguments of the same type in bind's call would
     * still compile but wire fields to the wrong views, so the argument list there must stay in
     * step with this parameter list.
     */
    public PlayControllerBinding(ConstraintLayout rootView, ComposeView aiGeneratedContent,
            BrandFollowGuideView brandFollowGuideView, BrandInfoLayout brandInfoView,
            ImmersiveCollectButton btnCollect, ImmersiveCommentButton btnComment,
            ImageView btnDanmakuInput, Button btnRetry, ImmersiveShareButton btnShare,
            AppCompatTextView debugInfo,
            GestureView gestureView, ImageView ivAllVideo, ImageView ivBackSeek, ImageView ivError,
            ImageView ivForwardSeek, ShapeableImageView ivFrame, ShapeableImageView ivFrameBack,
            LottieAnimationView ivFullScreen, ImageView ivInputIcon, ImageView ivPause,
            ImageView ivRelatedArrow, ImageView ivRightArrow, ImageView ivTitleArrow,
            ImageView ivUpArrow, LinearLayout labelStartWatch, ConstraintLayout layoutBottom,
            CollectGuideView layoutCollectGuide, FrameLayout layoutCommentOrHotDrama,
            FrameLayout layoutDanmu, ExpandableDescriptionView layoutDescribe,
            ConstraintLayout layoutEnterEpisodes, ConstraintLayout layoutEpisodeCommentInput,
            ConstraintLayout layoutEpisodeInfo, ConstraintLayout layoutError,
            ConstraintLayout layoutRelatedHotDrama, ConstraintLayout layoutRightArea,
            ConstraintLayout layoutSeek,
            ConstraintLayout linearTitle, LottieAnimationView lottieLoading,
            LinearLayout lyHorizontalList, ConstraintLayout mask, ComposeView payGuideStub,
            RootLinearLayoutBinding payTips, PkVoteBottomView pkVoteBottom,
            PkVoteCenterView pkVoteCenter, ComposeView ratingLayout, ConstraintLayout rootLayout,
            CustomPlayerSeekBar seekbar,
            ImageView seriesImg, TextView tvDuration, TextView tvEpisodeNum,
            TextView tvInputComment, TextView tvLicense, TextView tvMid, TextView tvNextSeriesName,
            TextView tvPlayNextDrama, TextView tvRelatedHotDrama, TextView tvSeekProgress,
            TextView tvStartWatch, TextView tvTip1, TextView tvTip2, TextView tvTitle,
            ImageView actionButton, FrameLayout activityLayout, ImageView ivActivityEntry, TextView btnStartPlay, ImageView clearModeButton, ConstraintLayout collectionEntry, ImageView ivEpisodeIcon, ImageView ivLike, ImageView ivMore, ConstraintLayout layoutEpisodeEnd, ConstraintLayout layoutEpisodeNormal, View viewEpisodeTip, View nextEpisodeView, TextView startTipView, View videoDetailView) {
        // Fields are written in parameter order. Each is final and written exactly once here, so
        // adding a field means adding both a parameter and an assignment, or the class will not
        // compile.
        this.rootView = rootView;
        this.aiGeneratedContent = aiGeneratedContent;
        this.brandFollowGuideView = brandFollowGuideView;
        this.brandInfoView = brandInfoView;
        this.btnCollect = btnCollect;
        this.btnComment = btnComment;
        this.btnDanmakuInput = btnDanmakuInput;
        this.btnRetry = btnRetry;
        this.btnShare = btnShare;
        this.debugInfo = debugInfo;
        this.gestureView = gestureView;
        this.ivAllVideo = ivAllVideo;
        this.ivBackSeek = ivBackSeek;
        this.ivError = ivError;
        this.ivForwardSeek = ivForwardSeek;
        this.ivFrame = ivFrame;
        this.ivFrameBack = ivFrameBack;
        this.ivFullScreen = ivFullScreen;
        this.ivInputIcon = ivInputIcon;
        this.ivPause = ivPause;
        this.ivRelatedArrow = ivRelatedArrow;
        this.ivRightArrow = ivRightArrow;
        this.ivTitleArrow = ivTitleArrow;
        this.ivUpArrow = ivUpArrow;
        this.labelStartWatch = labelStartWatch;
        this.layoutBottom = layoutBottom;
        this.layoutCollectGuide = layoutCollectGuide;
        this.layoutCommentOrHotDrama = layoutCommentOrHotDrama;
        this.layoutDanmu = layoutDanmu;
        this.layoutDescribe = layoutDescribe;
        this.layoutEnterEpisodes = layoutEnterEpisodes;
        this.layoutEpisodeCommentInput = layoutEpisodeCommentInput;
        this.layoutEpisodeInfo = layoutEpisodeInfo;
        this.layoutError = layoutError;
        this.layoutRelatedHotDrama = layoutRelatedHotDrama;
        this.layoutRightArea = layoutRightArea;
        this.layoutSeek = layoutSeek;
        this.linearTitle = linearTitle;
        this.lottieLoading = lottieLoading;
        this.lyHorizontalList = lyHorizontalList;
        this.mask = mask;
        this.payGuideStub = payGuideStub;
        // payTips receives the object built by RootLinearLayoutBinding.bind, so the field's type
        // follows that binding class rather than any view class.
        this.payTips = payTips;
        this.pkVoteBottom = pkVoteBottom;
        this.pkVoteCenter = pkVoteCenter;
        this.ratingLayout = ratingLayout;
        // bind passes the same object for this parameter and for rootView, so this assignment adds
        // no second view.
        this.rootLayout = rootLayout;
        this.seekbar = seekbar;
        this.seriesImg = seriesImg;
        this.tvDuration = tvDuration;
        this.tvEpisodeNum = tvEpisodeNum;
        this.tvInputComment = tvInputComment;
        this.tvLicense = tvLicense;
        this.tvMid = tvMid;
        this.tvNextSeriesName = tvNextSeriesName;
        this.tvPlayNextDrama = tvPlayNextDrama;
        this.tvRelatedHotDrama = tvRelatedHotDrama;
        this.tvSeekProgress = tvSeekProgress;
        this.tvStartWatch = tvStartWatch;
        this.tvTip1 = tvTip1;
        this.tvTip2 = tvTip2;
        this.tvTitle = tvTitle;
        this.actionButton = actionButton;
        this.activityLayout = activityLayout;
        this.ivActivityEntry = ivActivityEntry;
        this.btnStartPlay = btnStartPlay;
        this.clearModeButton = clearModeButton;
        this.collectionEntry = collectionEntry;
        this.ivEpisodeIcon = ivEpisodeIcon;
        this.ivLike = ivLike;
        this.ivMore = ivMore;
        this.layoutEpisodeEnd = layoutEpisodeEnd;
        this.layoutEpisodeNormal = layoutEpisodeNormal;
        this.viewEpisodeTip = viewEpisodeTip;
        this.nextEpisodeView = nextEpisodeView;
        this.startTipView = startTipView;
        // The last assignment matches the last parameter. An argument added to bind's call without
        // a matching parameter here is a compile error, not a silent mismatch.
        this.videoDetailView = videoDetailView;
    }

    /**
     * Expects rootView to be the root of an already inflated controller layout; this method
     * inflates nothing. Each lookup is nested inside the success branch of the one before it, so
     * the order below fixes which id is reported when several are absent. The only return builds a
     * complete binding. Every other path ends in the throw at the bottom, so the result is never
     * null.
     */
    public static PlayControllerBinding bind(View rootView) {
        // id always holds the last id tried. When a lookup returns null, control falls out of
        // every enclosing if with id unchanged, and the error path reads it. For example, if
        // btn_retry is absent, id is set to btn_retry, the lookup returns null, the following if
        // is false, and all outer blocks close, leaving btn_retry as the id named in the message.
        int id;
        // ViewBindings.findChildViewById returns null when nothing under rootView carries the id.
        // That null, not an exception, is what sends bind to the error path.
        id = R.id.ai_generated_content;
        ComposeView aiGeneratedContent = (ComposeView) ViewBindings.findChildViewById(rootView, id);
        if (aiGeneratedContent != null) {
            id = R.id.brand_follow_guide_view;
            BrandFollowGuideView brandFollowGuideView = (BrandFollowGuideView) ViewBindings.findChildViewById(rootView, id);
            if (brandFollowGuideView != null) {
                id = R.id.brand_info_view;
                BrandInfoLayout brandInfoView = (BrandInfoLayout) ViewBindings.findChildViewById(rootView, id);
                if (brandInfoView != null) {
                    id = R.id.btn_collect;
                    ImmersiveCollectButton btnCollect = (ImmersiveCollectButton) ViewBindings.findChildViewById(rootView, id);
                    if (btnCollect != null) {
                        id = R.id.btn_comment;
                        ImmersiveCommentButton btnComment = (ImmersiveCommentButton) ViewBindings.findChildViewById(rootView, id);
                        if (btnComment != null) {
                            id = R.id.btn_danmaku_input;
                            ImageView btnDanmakuInput = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (btnDanmakuInput != null) {
                                // The match for btn_retry is cast to Button. A view of another
                                // class here raises ClassCastException straight out of bind,
                                // bypassing the missing-view message.
                                id = R.id.btn_retry;
                                Button btnRetry = (Button) ViewBindings.findChildViewById(rootView, id);
                                if (btnRetry != null) {
                                    id = R.id.btn_share;
                                    ImmersiveShareButton btnShare = (ImmersiveShareButton) ViewBindings.findChildViewById(rootView, id);
                                    if (btnShare != null) {
                                        // debug_info must be an AppCompatTextView. A match that is
                                        // only a plain TextView fails this cast rather than the
                                        // null check.
                                        id = R.id.debug_info;
                                        AppCompatTextView debugInfo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                        if (debugInfo != null) {
                                            id = R.id.gesture_view;
                                            GestureView gestureView = (GestureView) ViewBindings.findChildViewById(rootView, id);
                                            if (gestureView != null) {
                                                id = R.id.iv_all_video;
                                                ImageView ivAllVideo = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                if (ivAllVideo != null) {
                                                    id = R.id.iv_back_seek;
                                                    ImageView ivBackSeek = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                    if (ivBackSeek != null) {
                                                        id = R.id.iv_error;
                                                        ImageView ivError = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                        if (ivError != null) {
                                                            id = R.id.iv_forward_seek;
                                                            ImageView ivForwardSeek = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                            if (ivForwardSeek != null) {
                                                                id = R.id.iv_frame;
                                                                ShapeableImageView ivFrame = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
                                                                if (ivFrame != null) {
                                                                    id = R.id.iv_frame_back;
                                                                    ShapeableImageView ivFrameBack = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (ivFrameBack != null) {
                                                                        // iv_full_screen is cast to LottieAnimationView, not
                                                                        // ImageView, so a layout change that swaps in a
                                                                        // plain ImageView breaks bind at this line.
                                                                        id = R.id.iv_full_screen;
                                                                        LottieAnimationView ivFullScreen = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                                                        if (ivFullScreen != null) {
                                                                            id = R.id.iv_input_icon;
                                                                            ImageView ivInputIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (ivInputIcon != null) {
                                                                                id = R.id.iv_pause;
                                                                                ImageView ivPause = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (ivPause != null) {
                                                                                    id = R.id.iv_related_arrow;
                                                                                    ImageView ivRelatedArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (ivRelatedArrow != null) {
                                                                                        id = R.id.iv_right_arrow;
                                                                                        ImageView ivRightArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (ivRightArrow != null) {
                                                                                            id = R.id.iv_title_arrow;
                                                                                            ImageView ivTitleArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (ivTitleArrow != null) {
                                                                                                id = R.id.iv_up_arrow;
                                                                                                ImageView ivUpArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                if (ivUpArrow != null) {
                                                                                                    id = R.id.label_start_watch;
                                                                                                    LinearLayout labelStartWatch = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (labelStartWatch != null) {
                                                                                                        id = R.id.layout_bottom;
                                                                                                        ConstraintLayout layoutBottom = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (layoutBottom != null) {
                                                                                                            // layout_collect_guide is cast to CollectGuideView,
                                                                                                            // so a plain container under this id fails the cast.
                                                                                                            id = R.id.layout_collect_guide;
                                                                                                            CollectGuideView layoutCollectGuide = (CollectGuideView) ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (layoutCollectGuide != null) {
                                                                                                                id = R.id.layout_comment_or_hot_drama;
                                                                                                                FrameLayout layoutCommentOrHotDrama = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (layoutCommentOrHotDrama != null) {
                                                                                                                    id = R.id.layout_danmu;
                                                                                                                    FrameLayout layoutDanmu = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (layoutDanmu != null) {
                                                                                                                        id = R.id.layout_describe;
                                                                                                                        ExpandableDescriptionView layoutDescribe = (ExpandableDescriptionView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (layoutDescribe != null) {
                                                                                                                            id = R.id.layout_enter_episodes;
                                                                                                                            ConstraintLayout layoutEnterEpisodes = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (layoutEnterEpisodes != null) {
                                                                                                                                id = R.id.layout_episode_comment_input;
                                                                                                                                ConstraintLayout layoutEpisodeCommentInput = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (layoutEpisodeCommentInput != null) {
                                                                                                                                    id = R.id.layout_episode_info;
                                                                                                                                    ConstraintLayout layoutEpisodeInfo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (layoutEpisodeInfo != null) {
                                                                                                                                        id = R.id.layout_error;
                                                                                                                                        ConstraintLayout layoutError = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (layoutError != null) {
                                                                                                                                            id = R.id.layout_related_hot_drama;
                                                                                                                                            ConstraintLayout layoutRelatedHotDrama = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (layoutRelatedHotDrama != null) {
                                                                                                                                                id = R.id.layout_right_area;
                                                                                                                                                ConstraintLayout layoutRightArea = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (layoutRightArea != null) {
                                                                                                                                                    id = R.id.layout_seek;
                                                                                                                                                    ConstraintLayout layoutSeek = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (layoutSeek != null) {
                                                                                                                                                        // linear_title is cast to ConstraintLayout, whatever
                                                                                                                                                        // its name suggests.
                                                                                                                                                        id = R.id.linear_title;
                                                                                                                                                        ConstraintLayout linearTitle = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (linearTitle != null) {
                                                                                                                                                            id = R.id.lottie_loading;
                                                                                                                                                            LottieAnimationView lottieLoading = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (lottieLoading != null) {
                                                                                                                                                                // The id here is ly_horizontal, while the local and
                                                                                                                                                                // field are named lyHorizontalList. A rename on
                                                                                                                                                                // either side must keep this id in step with the
                                                                                                                                                                // layout.
                                                                                                                                                                id = R.id.ly_horizontal;
                                                                                                                                                                LinearLayout lyHorizontalList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (lyHorizontalList != null) {
                                                                                                                                                                    id = R.id.mask;
                                                                                                                                                                    ConstraintLayout mask = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (mask != null) {
                                                                                                                                                                        id = R.id.pay_guide_stub;
                                                                                                                                                                        ComposeView payGuideStub = (ComposeView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (payGuideStub != null) {
                                                                                                                                                                            // pay_tips is the one lookup that is not cast to a
                                                                                                                                                                            // concrete class, because its view is handed to a
                                                                                                                                                                            // nested binding instead of being stored.
                                                                                                                                                                            id = R.id.pay_tips;
                                                                                                                                                                            View payTips = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (payTips != null) {
                                                                                                                                                                                // The nested bind runs before pkVoteBottom is looked
                                                                                                                                                                                // up. Anything it throws therefore leaves this
                                                                                                                                                                                // method before the remaining ids are tried, and the
                                                                                                                                                                                // missing-view message below is not produced for it.
                                                                                                                                                                                RootLinearLayoutBinding payTipsBinding = RootLinearLayoutBinding.bind(payTips);
                                                                                                                                                                                // The pk vote ids use camel case rather than the
                                                                                                                                                                                // underscore style of most ids here, so a search by
                                                                                                                                                                                // the underscore form will not find them.
                                                                                                                                                                                id = R.id.pkVoteBottom;
                                                                                                                                                                                PkVoteBottomView pkVoteBottom = (PkVoteBottomView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (pkVoteBottom != null) {
                                                                                                                                                                                    id = R.id.pkVoteCenter;
                                                                                                                                                                                    PkVoteCenterView pkVoteCenter = (PkVoteCenterView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (pkVoteCenter != null) {
                                                                                                                                                                                        id = R.id.rating_layout;
                                                                                                                                                                                        ComposeView ratingLayout = (ComposeView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (ratingLayout != null) {
                                                                                                                                                                                            // The root itself is cast here rather than looked
                                                                                                                                                                                            // up, and id is not changed. If rootView is not a
                                                                                                                                                                                            // ConstraintLayout, ClassCastException is thrown at
                                                                                                                                                                                            // this point. That happens only once every lookup
                                                                                                                                                                                            // above has succeeded.
                                                                                                                                                                                            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
                                                                                                                                                                                            // The first lookup after the root cast. From here
                                                                                                                                                                                            // on, a missing view is reported only for a root
                                                                                                                                                                                            // that passed that cast.
                                                                                                                                                                                            id = R.id.seekbar;
                                                                                                                                                                                            CustomPlayerSeekBar seekbar = (CustomPlayerSeekBar) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (seekbar != null) {
                                                                                                                                                                                                id = R.id.series_img;
                                                                                                                                                                                                ImageView seriesImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (seriesImg != null) {
                                                                                                                                                                                                    id = R.id.tv_duration;
                                                                                                                                                                                                    TextView tvDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                    if (tvDuration != null) {
                                                                                                                                                                                                        id = R.id.tv_episode_num;
                                                                                                                                                                                                        TextView tvEpisodeNum = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                        if (tvEpisodeNum != null) {
                                                                                                                                                                                                            id = R.id.tv_input_comment;
                                                                                                                                                                                                            TextView tvInputComment = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                            if (tvInputComment != null) {
                                                                                                                                                                                                                id = R.id.tv_license;
                                                                                                                                                                                                                TextView tvLicense = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                if (tvLicense != null) {
                                                                                                                                                                                                                    id = R.id.tv_mid;
                                                                                                                                                                                                                    TextView tvMid = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                    if (tvMid != null) {
                                                                                                                                                                                                                        id = R.id.tv_next_series_name;
                                                                                                                                                                                                                        TextView tvNextSeriesName = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                        if (tvNextSeriesName != null) {
                                                                                                                                                                                                                            id = R.id.tv_play_next_drama;
                                                                                                                                                                                                                            TextView tvPlayNextDrama = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                            if (tvPlayNextDrama != null) {
                                                                                                                                                                                                                                id = R.id.tv_related_hot_drama;
                                                                                                                                                                                                                                TextView tvRelatedHotDrama = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                if (tvRelatedHotDrama != null) {
                                                                                                                                                                                                                                    id = R.id.tv_seek_progress;
                                                                                                                                                                                                                                    TextView tvSeekProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                    if (tvSeekProgress != null) {
                                                                                                                                                                                                                                        id = R.id.tv_start_watch;
                                                                                                                                                                                                                                        TextView tvStartWatch = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                        if (tvStartWatch != null) {
                                                                                                                                                                                                                                            id = R.id.tv_tip1;
                                                                                                                                                                                                                                            TextView tvTip1 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                            if (tvTip1 != null) {
                                                                                                                                                                                                                                                id = R.id.tv_tip2;
                                                                                                                                                                                                                                                TextView tvTip2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                if (tvTip2 != null) {
                                                                                                                                                                                                                                                    // tv_title closes the run of TextView lookups. The
                                                                                                                                                                                                                                                    // next group, starting at action_button, mixes
                                                                                                                                                                                                                                                    // images, containers and plain views.
                                                                                                                                                                                                                                                    id = R.id.tv_title;
                                                                                                                                                                                                                                                    TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                    if (tvTitle != null) {
                                                                                                                                                                                                                                                        // action_button is cast to ImageView, so a Button or
                                                                                                                                                                                                                                                        // other non-ImageView class under this id fails the
                                                                                                                                                                                                                                                        // cast.
                                                                                                                                                                                                                                                        id = R.id.action_button;
                                                                                                                                                                                                                                                        ImageView actionButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                        if (actionButton != null) {
                                                                                                                                                                                                                                                          id = R.id.activity_layout;
                                                                                                                                                                                                                                                          FrameLayout activityLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                          if (activityLayout != null) {
                                                                                                                                                                                                                                                            id = R.id.iv_activity_entry;
                                                                                                                                                                                                                                                            ImageView ivActivityEntry = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                            if (ivActivityEntry != null) {
                                                                                                                                                                                                                                                              // btn_start_play is cast to TextView. Button extends
                                                                                                                                                                                                                                                              // TextView, so either kind passes.
                                                                                                                                                                                                                                                              id = R.id.btn_start_play;
                                                                                                                                                                                                                                                              TextView btnStartPlay = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                              if (btnStartPlay != null) {
                                                                                                                                                                                                                                                                id = R.id.clear_mode_button;
                                                                                                                                                                                                                                                                ImageView clearModeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                if (clearModeButton != null) {
                                                                                                                                                                                                                                                                  id = R.id.collection_entry;
                                                                                                                                                                                                                                                                  ConstraintLayout collectionEntry = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                  if (collectionEntry != null) {
                                                                                                                                                                                                                                                                    id = R.id.iv_episode_icon;
                                                                                                                                                                                                                                                                    ImageView ivEpisodeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                    if (ivEpisodeIcon != null) {
                                                                                                                                                                                                                                                                      id = R.id.iv_like;
                                                                                                                                                                                                                                                                      ImageView ivLike = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                      if (ivLike != null) {
                                                                                                                                                                                                                                                                        id = R.id.iv_more;
                                                                                                                                                                                                                                                                        ImageView ivMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                        if (ivMore != null) {
                                                                                                                                                                                                                                                                          id = R.id.layout_episode_end;
                                                                                                                                                                                                                                                                          ConstraintLayout layoutEpisodeEnd = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                          if (layoutEpisodeEnd != null) {
                                                                                                                                                                                                                                                                            id = R.id.layout_episode_normal;
                                                                                                                                                                                                                                                                            ConstraintLayout layoutEpisodeNormal = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                            if (layoutEpisodeNormal != null) {
                                                                                                                                                                                                                                                                              // The cast to View always succeeds for a non-null
                                                                                                                                                                                                                                                                              // match, so only a missing id can stop bind at this
                                                                                                                                                                                                                                                                              // step and at the two other plain View lookups
                                                                                                                                                                                                                                                                              // below.
                                                                                                                                                                                                                                                                              id = R.id.view_episode_tip;
                                                                                                                                                                                                                                                                              View viewEpisodeTip = (View) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                              if (viewEpisodeTip != null) {
                                                                                                                                                                                                                                                                                id = R.id.next_episode_view;
                                                                                                                                                                                                                                                                                View nextEpisodeView = (View) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                if (nextEpisodeView != null) {
                                                                                                                                                                                                                                                                                  id = R.id.start_tip_view;
                                                                                                                                                                                                                                                                                  TextView startTipView = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                  if (startTipView != null) {
                                                                                                                                                                                                                                                                                    // The last lookup. If it succeeds, every view the
                                                                                                                                                                                                                                                                                    // constructor needs is non-null and the binding is
                                                                                                                                                                                                                                                                                    // built at once.
                                                                                                                                                                                                                                                                                    id = R.id.video_detail_view;
                                                                                                                                                                                                                                                                                    View videoDetailView = (View) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                                                                    if (videoDetailView != null) {
                                                                                                                                                                                                                                                                                      // rootLayout is passed twice: first in the rootView
                                                                                                                                                                                                                                                                                      // slot and again in the rootLayout slot, so both
                                                                                                                                                                                                                                                                                      // fields hold one object. payTipsBinding fills the
                                                                                                                                                                                                                                                                                      // payTips slot. Every other argument is the local
                                                                                                                                                                                                                                                                                      // found by the lookup of the same name.
                                                                                                                                                                                                                                                                                      return new PlayControllerBinding(rootLayout, aiGeneratedContent,
                                                                                                                                                                                                                                                                                          brandFollowGuideView, brandInfoView, btnCollect, btnComment,
                                                                                                                                                                                                                                                                                          btnDanmakuInput, btnRetry, btnShare, debugInfo, gestureView, ivAllVideo,
                                                                                                                                                                                                                                                                                          ivBackSeek, ivError, ivForwardSeek, ivFrame, ivFrameBack,
                                                                                                                                                                                                                                                                                          ivFullScreen, ivInputIcon, ivPause, ivRelatedArrow, ivRightArrow,
                                                                                                                                                                                                                                                                                          ivTitleArrow, ivUpArrow, labelStartWatch, layoutBottom,
                                                                                                                                                                                                                                                                                          layoutCollectGuide, layoutCommentOrHotDrama, layoutDanmu,
                                                                                                                                                                                                                                                                                          layoutDescribe, layoutEnterEpisodes, layoutEpisodeCommentInput,
                                                                                                                                                                                                                                                                                          layoutEpisodeInfo, layoutError, layoutRelatedHotDrama,
                                                                                                                                                                                                                                                                                          layoutRightArea, layoutSeek, linearTitle, lottieLoading, lyHorizontalList,
                                                                                                                                                                                                                                                                                          mask, payGuideStub, payTipsBinding, pkVoteBottom, pkVoteCenter,
                                                                                                                                                                                                                                                                                          ratingLayout, rootLayout, seekbar, seriesImg,
                                                                                                                                                                                                                                                                                          tvDuration, tvEpisodeNum, tvInputComment, tvLicense,
                                                                                                                                                                                                                                                                                          tvMid, tvNextSeriesName, tvPlayNextDrama, tvRelatedHotDrama,
                                                                                                                                                                                                                                                                                          tvSeekProgress, tvStartWatch, tvTip1, tvTip2, tvTitle, actionButton, activityLayout, ivActivityEntry, btnStartPlay, clearModeButton, collectionEntry, ivEpisodeIcon, ivLike, ivMore, layoutEpisodeEnd, layoutEpisodeNormal, viewEpisodeTip, nextEpisodeView, startTipView, videoDetailView);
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
        // Reached only after some lookup returned null. getResourceName turns the numeric id into
        // its package:type/entry form, such as a name ending in id/iv_error when iv_error was the
        // first absent view. An id the resources do not know would make this call itself throw
        // Resources.NotFoundException.
        String missingId = rootView.getResources().getResourceName(id);
        // Signals a missing view with a NullPointerException whose message names only the first
        // absent id in lookup order. For example, with both tv_tip1 and seekbar absent, seekbar is
        // tried first, so the message names seekbar, and tv_tip1 shows up only after seekbar is
        // restored.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
