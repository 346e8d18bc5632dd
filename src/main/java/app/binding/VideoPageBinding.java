/*
 * Binds a video page's views under a ConstraintLayout root: loading and error states, a blank
 * layout, a shared image, the double-tap collect guide, a festival Compose box, a top action bar
 * and the video list. bind looks up fourteen child ids in a fixed order and stops at the first one
 * missing, throwing its resource name; the root also serves as main. The view under top_action is
 * handed to CommentInputLauncher.bind, and that result, not the raw view, is stored. No inflate
 * method is offered, so the caller passes an already inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torrerex.storyline.biz_mainpage.trending.view.ErrorLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.NoScrollToTopRecyclerView;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class VideoPageBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View bottomFont;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ErrorLayout errorView;

    @NonNull
    public final LinearLayout errorViewNoplay;

    @NonNull
    public final AppCompatImageView ivSharedView;

    @NonNull
    public final FrameLayout layoutBlank;

    @NonNull
    public final ConstraintLayout layoutDoubleTapCollectGuide;

    @NonNull
    public final ComposeView layoutFestivalBox;

    @NonNull
    public final LinearLayout loading;

    @NonNull
    public final LinearLayout loadingBottom;

    @NonNull
    public final LottieAnimationView lottieDoubleTapCollect;

    /**
     * main and rootView refer to the same object.
     */
    @NonNull
    public final ConstraintLayout main;

    /**
     * Holds the CommentInputLauncher built from the view under top_action, not that view itself.
     */
    @NonNull
    public final CommentInputLauncher topAction;

    @NonNull
    public final TextView tvDoubleTapCollectHint;

    @NonNull
    public final NoScrollToTopRecyclerView videoRecyclerView;

    /**
     * Arguments are stored as given; bind passes the root twice, as rootView and main.
     */
    public VideoPageBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomFont,
            @NonNull ConstraintLayout content, @NonNull ErrorLayout errorView,
            @NonNull LinearLayout errorViewNoplay, @NonNull AppCompatImageView ivSharedView,
            @NonNull FrameLayout layoutBlank,
            @NonNull ConstraintLayout layoutDoubleTapCollectGuide,
            @NonNull ComposeView layoutFestivalBox, @NonNull LinearLayout loading,
            @NonNull LinearLayout loadingBottom,
            @NonNull LottieAnimationView lottieDoubleTapCollect, @NonNull ConstraintLayout main,
            @NonNull CommentInputLauncher topAction,
            @NonNull TextView tvDoubleTapCollectHint,
            @NonNull NoScrollToTopRecyclerView videoRecyclerView) {
        this.rootView = rootView;
        this.bottomFont = bottomFont;
        this.content = content;
        this.errorView = errorView;
        this.errorViewNoplay = errorViewNoplay;
        this.ivSharedView = ivSharedView;
        this.layoutBlank = layoutBlank;
        this.layoutDoubleTapCollectGuide = layoutDoubleTapCollectGuide;
        this.layoutFestivalBox = layoutFestivalBox;
        this.loading = loading;
        this.loadingBottom = loadingBottom;
        this.lottieDoubleTapCollect = lottieDoubleTapCollect;
        this.main = main;
        this.topAction = topAction;
        this.tvDoubleTapCollectHint = tvDoubleTapCollectHint;
        this.videoRecyclerView = videoRecyclerView;
    }

    @NonNull
    public static VideoPageBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.bottom_font;
            // bottomFont is typed as plain View, so any view type under bottom_font is accepted.
            View bottomFont = ViewBindings.findChildViewById(rootView, id);
            if (bottomFont == null) {
                break missingId;
            }

            id = R.id.content;
            // content is a child ConstraintLayout found by id, separate from main, which is the
            // root itself.
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.error_view;
            // A view of another type under error_view throws a ClassCastException here rather than
            // the missing-view exception.
            ErrorLayout errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.error_view_noplay;
            LinearLayout errorViewNoplay = ViewBindings.findChildViewById(rootView, id);
            if (errorViewNoplay == null) {
                break missingId;
            }

            id = R.id.iv_shared_view;
            AppCompatImageView ivSharedView = ViewBindings.findChildViewById(rootView, id);
            if (ivSharedView == null) {
                break missingId;
            }

            id = R.id.layout_blank;
            FrameLayout layoutBlank = ViewBindings.findChildViewById(rootView, id);
            if (layoutBlank == null) {
                break missingId;
            }

            id = R.id.layout_double_tap_collect_guide;
            // The guide container, its animation and its hint text are three separate ids, checked
            // one by one in this method's order.
            ConstraintLayout layoutDoubleTapCollectGuide = ViewBindings.findChildViewById(rootView, id);
            if (layoutDoubleTapCollectGuide == null) {
                break missingId;
            }

            id = R.id.layout_festival_box;
            ComposeView layoutFestivalBox = ViewBindings.findChildViewById(rootView, id);
            if (layoutFestivalBox == null) {
                break missingId;
            }

            id = R.id.loading;
            LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.loading_bottom;
            LinearLayout loadingBottom = ViewBindings.findChildViewById(rootView, id);
            if (loadingBottom == null) {
                break missingId;
            }

            id = R.id.lottie_double_tap_collect;
            LottieAnimationView lottieDoubleTapCollect = ViewBindings.findChildViewById(rootView, id);
            if (lottieDoubleTapCollect == null) {
                break missingId;
            }

            // The root cast happens mid-sequence, so a wrong root type is noticed before
            // top_action and the later lookups run.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.top_action;
            // Found as a plain View first, so its absence is caught by the same break as the other
            // ids before CommentInputLauncher.bind sees it.
            View topAction = ViewBindings.findChildViewById(rootView, id);
            if (topAction == null) {
                break missingId;
            }
            // Nothing here catches an exception from CommentInputLauncher.bind; it leaves this
            // method directly and skips the missing-id message below.
            CommentInputLauncher binding_topAction = CommentInputLauncher.bind(topAction);

            id = R.id.tv_double_tap_collect_hint;
            TextView tvDoubleTapCollectHint = ViewBindings.findChildViewById(rootView, id);
            if (tvDoubleTapCollectHint == null) {
                break missingId;
            }

            id = R.id.video_recycler_view;
            // video_recycler_view is the last id checked, so it is reported only when all thirteen
            // earlier child ids were found.
            NoScrollToTopRecyclerView videoRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (videoRecyclerView == null) {
                break missingId;
            }

            // binding_topAction goes into the topAction slot, so the field holds the
            // CommentInputLauncher rather than the found view.
            return new VideoPageBinding((ConstraintLayout) rootView, bottomFont, content,
                    errorView, errorViewNoplay, ivSharedView, layoutBlank,
                    layoutDoubleTapCollectGuide, layoutFestivalBox, loading, loadingBottom,
                    lottieDoubleTapCollect, main, binding_topAction, tvDoubleTapCollectHint,
                    videoRecyclerView);
        }
        // id holds the failing lookup; for example, with loading present and loading_bottom
        // absent, the message names loading_bottom.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
