/*
 * Inflates the trending tab's pager layout and binds a Compose top tab bar, a hot rank icon, a
 * search icon, a top padding view and a ViewPager2. inflate creates the root, attaches it if
 * asked, then calls bind, which finds the five children by id in a fixed order and throws on the
 * first absent one. getRoot returns the ConstraintLayout root for the fragment to show.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class TrendingPagerBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ComposeView composeTopTabBar;

    @NonNull
    public final ImageView ivHotRank;

    @NonNull
    public final ImageView ivSearch;

    @NonNull
    public final View topPadding;

    @NonNull
    public final ViewPager2 vpImmersive;

    public TrendingPagerBinding(@NonNull ConstraintLayout rootView,
            @NonNull ComposeView composeTopTabBar, @NonNull ImageView ivHotRank,
            @NonNull ImageView ivSearch, @NonNull View topPadding,
            @NonNull ViewPager2 vpImmersive) {
        this.rootView = rootView;
        this.composeTopTabBar = composeTopTabBar;
        this.ivHotRank = ivHotRank;
        this.ivSearch = ivSearch;
        this.topPadding = topPadding;
        this.vpImmersive = vpImmersive;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrendingPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies only layout params; the root is added to it below, and only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_trending_view_pager, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrendingPagerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            // compose_top_tab_bar is checked first, so it is reported whenever it is missing,
            // whatever else is absent.
            id = R.id.compose_top_tab_bar;
            ComposeView composeTopTabBar = ViewBindings.findChildViewById(rootView, id);
            if (composeTopTabBar == null) {
                break missingId;
            }

            id = R.id.iv_hot_rank;
            ImageView ivHotRank = ViewBindings.findChildViewById(rootView, id);
            if (ivHotRank == null) {
                break missingId;
            }

            id = R.id.iv_search;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            // topPadding is typed as plain View, so any view type under top_padding passes; only
            // its absence fails.
            id = R.id.top_padding;
            View topPadding = ViewBindings.findChildViewById(rootView, id);
            if (topPadding == null) {
                break missingId;
            }

            // The ViewPager2 is looked up last; a view of another type under vp_immersive throws a
            // ClassCastException instead of the missing-view message.
            id = R.id.vp_immersive;
            ViewPager2 vpImmersive = ViewBindings.findChildViewById(rootView, id);
            if (vpImmersive == null) {
                break missingId;
            }

            // The root is cast only after all five lookups succeed.
            return new TrendingPagerBinding((ConstraintLayout) rootView, composeTopTabBar, ivHotRank,
                    ivSearch, topPadding, vpImmersive);
        }
        // For example, with iv_hot_rank missing, the search stops there and the message names
        // iv_hot_rank even if later views are also absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
