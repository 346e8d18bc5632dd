/*
 * Inflates the trending fragment layout and binds six child views: an error container, an error
 * view, a search icon, a pull-to-refresh layout, a swiper and a video list. inflate creates the
 * root, attaches it only on request, and passes it to bind, which looks up each id in order and
 * returns a binding only when all six are found. Here error_layout is a LinearLayout and the
 * ErrorLayout type sits under error_view, unlike the festival and topics bindings, where
 * error_layout is an ErrorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrerex.dependencies.widget.SwiperLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.ErrorLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.LottieSwipeRefreshLayout;
import com.torrerex.storyline.biz_mainpage.trending.view.NoScrollToTopRecyclerView;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class TrendingFragmentBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout errorLayout;

    @NonNull
    public final ErrorLayout errorView;

    @NonNull
    public final ImageView ivSearch;

    @NonNull
    public final LottieSwipeRefreshLayout pullToRefresh;

    @NonNull
    public final SwiperLayout swiper;

    @NonNull
    public final NoScrollToTopRecyclerView videoRecyclerView;

    public TrendingFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout errorLayout, @NonNull ErrorLayout errorView,
            @NonNull ImageView ivSearch, @NonNull LottieSwipeRefreshLayout pullToRefresh,
            @NonNull SwiperLayout swiper,
            @NonNull NoScrollToTopRecyclerView videoRecyclerView) {
        this.rootView = rootView;
        this.errorLayout = errorLayout;
        this.errorView = errorView;
        this.ivSearch = ivSearch;
        this.pullToRefresh = pullToRefresh;
        this.swiper = swiper;
        this.videoRecyclerView = videoRecyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrendingFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used for layout params only; a true attachToParent then adds the root and
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_trending, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrendingFragmentBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.error_layout;
            // findChildViewById returns whatever type the variable asks for, so a view under
            // error_layout that is not a LinearLayout throws a ClassCastException here rather than
            // the missing-view exception.
            LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.error_view;
            ErrorLayout errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.iv_search;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.pull_to_refresh;
            // The refresh layout is found by id like any other child; being a wrapper does not
            // exempt it from the missing-id check.
            LottieSwipeRefreshLayout pullToRefresh = ViewBindings.findChildViewById(rootView, id);
            if (pullToRefresh == null) {
                break missingId;
            }

            id = R.id.swiper;
            SwiperLayout swiper = ViewBindings.findChildViewById(rootView, id);
            if (swiper == null) {
                break missingId;
            }

            id = R.id.video_recycler_view;
            // video_recycler_view is checked last, so it is named in the message only when every
            // earlier id was found.
            NoScrollToTopRecyclerView videoRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (videoRecyclerView == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, which differs from no field; mixing up
            // errorLayout and errorView would not compile because their types differ.
            return new TrendingFragmentBinding((ConstraintLayout) rootView, errorLayout, errorView,
                    ivSearch, pullToRefresh, swiper, videoRecyclerView);
        }
        // For example, if swiper is absent, id equals R.id.swiper here, and the exception text
        // ends with that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
