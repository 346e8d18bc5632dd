/*
 * Wraps an already inflated view tree, finds its image and count text views by id, and keeps them
 * in final fields beside the root. bind is the only entry point, so the caller inflates the layout
 * first and passes its root, which must be a ConstraintLayout.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class CountBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivImg;

    @NonNull
    public final ConstraintLayout main;

    @NonNull
    public final TextView tvCount;

    /**
     * bind passes the same root object as both rootView and main.
     */
    public CountBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImg,
            @NonNull ConstraintLayout main, @NonNull TextView tvCount) {
        this.rootView = rootView;
        this.ivImg = ivImg;
        this.main = main;
        this.tvCount = tvCount;
    }

    @NonNull
    public static CountBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.iv_img;
            ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
            if (ivImg == null) {
                break missingId;
            }

            // The root itself serves as main, so no lookup or missing-id check applies; a root
            // that is not a ConstraintLayout fails here with a ClassCastException.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.tv_count;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            return new CountBinding((ConstraintLayout) rootView, ivImg, main, tvCount);
        }
        // Reached only by a break, so id holds the lookup that failed; if iv_img is found but
        // tv_count is not, the message names tv_count.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
