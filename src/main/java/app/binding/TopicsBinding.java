/*
 * Inflates the topics activity layout and binds a back button, error layout, error container,
 * navigation bar background and web view container, the same set as the festival screen plus
 * btnBack. inflate creates the root, attaches it if asked, then bind finds each child id in order
 * and returns a fully filled binding or throws, naming the first absent id. getRoot returns the
 * root, for example to set as the content view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrerex.storyline.biz_mainpage.trending.view.ErrorLayout;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class TopicsBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final ErrorLayout errorLayout;

    @NonNull
    public final FrameLayout errorRoot;

    @NonNull
    public final View navBarBg;

    @NonNull
    public final FrameLayout webviewRoot;

    public TopicsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
            @NonNull ErrorLayout errorLayout, @NonNull FrameLayout errorRoot,
            @NonNull View navBarBg, @NonNull FrameLayout webviewRoot) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.errorLayout = errorLayout;
        this.errorRoot = errorRoot;
        this.navBarBg = navBarBg;
        this.webviewRoot = webviewRoot;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TopicsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TopicsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent, when given, only supplies layout params here; the view is not yet added to it.
        View root = inflater.inflate(R.layout.activity_topics, parent, false);
        // A true attachToParent with a null parent throws a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TopicsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            // btn_back is checked first, so if both it and error_layout are missing, the message
            // names btn_back.
            id = R.id.btn_back;
            ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.error_layout;
            // The result is cast to ErrorLayout; a view of another type under error_layout throws
            // a ClassCastException instead of the missing-view message.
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

            // The root cast comes last, so missing children are reported before a wrong root type
            // is noticed.
            return new TopicsBinding((ConstraintLayout) rootView, btnBack, errorLayout, errorRoot,
                    navBarBg, webviewRoot);
        }
        // id is whatever was assigned just before the failing lookup, so the message always names
        // exactly one missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
