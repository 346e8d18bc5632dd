/*
 * Inflates the mine fragment layout and binds the one ComposeView found under root_compose, kept
 * as composeRoot beside the FrameLayout root. inflate creates the root, may attach it, then calls
 * bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class MineFragmentBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ComposeView composeRoot;

    public MineFragmentBinding(@NonNull FrameLayout rootView, @NonNull ComposeView composeRoot) {
        this.rootView = rootView;
        this.composeRoot = composeRoot;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MineFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater sees parent only to build layout params; attaching happens on the next line
        // and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_mine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MineFragmentBinding bind(@NonNull View rootView) {
        // A missing root_compose throws a NullPointerException that names it, so a returned
        // binding always has composeRoot set.
        int id = R.id.root_compose;
        ComposeView composeRoot = ViewBindings.findChildViewById(rootView, id);
        if (composeRoot == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A root that is not a FrameLayout fails this cast with a ClassCastException.
        return new MineFragmentBinding((FrameLayout) rootView, composeRoot);
    }
}
