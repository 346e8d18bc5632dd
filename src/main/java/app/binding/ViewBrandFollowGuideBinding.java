package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * Holds the view that the brand follow guide looks up in R.layout.view_brand_follow_guide, inflated into the guide view itself.
 */
public final class ViewBrandFollowGuideBinding {
    @NonNull
    public final ViewGroup rootView;

    @NonNull
    public final ImageView ivArrow;

    public ViewBrandFollowGuideBinding(@NonNull ViewGroup rootView, @NonNull ImageView ivArrow) {
        this.rootView = rootView;
        this.ivArrow = ivArrow;
    }

    @NonNull
    public static ViewBrandFollowGuideBinding bind(@NonNull View rootView) {
        // A layout without iv_arrow throws with the resource name instead of leaving a null field.
        int id = R.id.iv_arrow;
        ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
        if (ivArrow == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // This cast throws ClassCastException when the root is not a ViewGroup.
        return new ViewBrandFollowGuideBinding((ViewGroup) rootView, ivArrow);
    }
}
