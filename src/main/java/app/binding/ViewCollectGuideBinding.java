package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import res.R;

/**
 * Holds the view that the collect guide looks up in R.layout.view_collect_guide, inflated into the guide view itself.
 */
public final class ViewCollectGuideBinding {
    @NonNull
    public final ViewGroup rootView;

    @NonNull
    public final ImageView ivCollect;

    public ViewCollectGuideBinding(@NonNull ViewGroup rootView, @NonNull ImageView ivCollect) {
        this.rootView = rootView;
        this.ivCollect = ivCollect;
    }

    @NonNull
    public static ViewCollectGuideBinding bind(@NonNull View rootView) {
        // A layout without iv_collect throws with the resource name instead of leaving a null
        // field.
        int id = R.id.iv_collect;
        ImageView ivCollect = ViewBindings.findChildViewById(rootView, id);
        if (ivCollect == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // This cast throws ClassCastException when the root is not a ViewGroup.
        return new ViewCollectGuideBinding((ViewGroup) rootView, ivCollect);
    }
}
