package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The pay-tips strip that the player controls include: the bindings that hold it look up its root
 * and show or hide it as a whole.
 */
public final class PayTipsBinding {
    @NonNull
    public final View root;

    /**
     * Instances are built only through bind.
     */
    private PayTipsBinding(@NonNull View root) {
        this.root = root;
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    /** The same view, under the name that RootLinearLayoutBinding gives the strip. */
    @NonNull
    public View getRootView() {
        return root;
    }

    /**
     * No child views are looked up, so any view binds.
     */
    @NonNull
    public static PayTipsBinding bind(@NonNull View rootView) {
        // This check also covers Java callers that ignore @NonNull.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new PayTipsBinding(rootView);
    }
}
