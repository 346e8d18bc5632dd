/*
 * Binds a ConstraintLayout root together with a back image, a top-area container and an episode
 * text view. bind checks each id in turn and throws NullPointerException at the first miss; each
 * check carries its own throw instead of sharing a labelled block.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class EpisodeTopBarBinding {
    public final ConstraintLayout root;

    public final ImageView backImage;

    public final ConstraintLayout topAreaLayout;

    public final TextView epsText;

    public EpisodeTopBarBinding(ConstraintLayout root, ImageView backImage,
            ConstraintLayout topAreaLayout, TextView epsText) {
        this.root = root;
        this.backImage = backImage;
        this.topAreaLayout = topAreaLayout;
        this.epsText = epsText;
    }

    /**
     * The ids are checked in the order iv_back, layout_top_area, tv_eps, and only the first
     * missing one is reported.
     */
    public static EpisodeTopBarBinding bind(View rootView) {
        int id = R.id.iv_back;
        ImageView backImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (backImage == null) {
            // The message gives the full resource name of iv_back, the first id checked.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.layout_top_area;
        ConstraintLayout topAreaLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (topAreaLayout == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.tv_eps;
        TextView epsText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (epsText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // rootView is cast only after all three children were found, so a ViewGroup root of
        // another class fails here with ClassCastException.
        return new EpisodeTopBarBinding((ConstraintLayout) rootView, backImage, topAreaLayout,
                epsText);
    }
}
