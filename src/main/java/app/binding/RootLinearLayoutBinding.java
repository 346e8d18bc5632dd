package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * View binding for a layout whose root is a
 * {@link android.widget.LinearLayout}. Wraps the supplied view as
 * {@code rootView}; no IDs to resolve.
 */
public final class RootLinearLayoutBinding {

    public final LinearLayout rootView;

    public RootLinearLayoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    /** The same view, under the name that view bindings give their root. */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RootLinearLayoutBinding bind(@NonNull View view) {
        // Explicit check despite @NonNull, so a null view fails with a message naming rootView.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // A view that is not a LinearLayout throws ClassCastException.
        return new RootLinearLayoutBinding((LinearLayout) view);
    }
}
