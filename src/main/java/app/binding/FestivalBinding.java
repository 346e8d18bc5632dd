/*
 * Inflates the festival activity layout and binds its error layout, error container, navigation
 * bar background and web view container. inflate hands the new root to bind, which looks up each
 * child by id and throws if one is absent, so any returned binding has every field set. getRoot
 * gives back the inflated root, for example to set as the activity's content view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import res.R;
import com.torrerex.storyline.biz_mainpage.trending.view.ErrorLayout;
import androidx.viewbinding.ViewBindings;

public final class FestivalBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ErrorLayout errorLayout;

    @NonNull
    public final FrameLayout errorRoot;

    @NonNull
    public final View navBarBg;

    @NonNull
    public final FrameLayout webviewRoot;

    public FestivalBinding(@NonNull ConstraintLayout rootView, @NonNull ErrorLayout errorLayout,
            @NonNull FrameLayout errorRoot, @NonNull View navBarBg,
            @NonNull FrameLayout webviewRoot) {
        this.rootView = rootView;
        this.errorLayout = errorLayout;
        this.errorRoot = errorRoot;
        this.navBarBg = navBarBg;
        this.webviewRoot = webviewRoot;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and no attach, so the inflated root gets no layout params from a parent.
     */
    @NonNull
    public static FestivalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FestivalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false while still giving parent lets the inflater build layout params from
        // parent without adding the view; attaching is done by hand below, and only when asked.
        View root = inflater.inflate(R.layout.activity_festival, parent, false);
        // parent must be non-null whenever attachToParent is true, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FestivalBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // Lookups go error_layout, error_root, nav_bar_bg, webview_root; if the first two are
        // present and nav_bar_bg is not, the exception names nav_bar_bg and webview_root is never
        // searched.
        missingId: {
            id = R.id.error_layout;
            ErrorLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.error_root;
            FrameLayout errorRoot = ViewBindings.findChildViewById(rootView, id);
            if (errorRoot == null) {
                break missingId;
            }

            id = R.id.nav_bar_bg;
            View navBarBg = ViewBindings.findChildViewById(rootView, id);
            if (navBarBg == null) {
                break missingId;
            }

            id = R.id.webview_root;
            FrameLayout webviewRoot = ViewBindings.findChildViewById(rootView, id);
            if (webviewRoot == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a root that is not a ConstraintLayout
            // fails here with a ClassCastException, after every child lookup has succeeded.
            return new FestivalBinding((ConstraintLayout) rootView, errorLayout, errorRoot,
                    navBarBg, webviewRoot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
