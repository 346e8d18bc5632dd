/*
 * Binds a ConstraintLayout root together with an image, a container layout and a text view. The
 * lookups run in the order iv_play_speed, layout_container, tv_play_speed, and bind throws
 * NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class PlaySpeedBinding {
    public final ConstraintLayout root;

    public final ImageView playSpeedImage;

    public final ConstraintLayout containerLayout;

    /**
     * Holds the same object as root when the binding comes from bind.
     */
    public final ConstraintLayout rootLayout;

    public final TextView playSpeedText;

    public PlaySpeedBinding(ConstraintLayout root, ImageView playSpeedImage,
            ConstraintLayout containerLayout, ConstraintLayout rootLayout,
            TextView playSpeedText) {
        this.root = root;
        this.playSpeedImage = playSpeedImage;
        this.containerLayout = containerLayout;
        this.rootLayout = rootLayout;
        this.playSpeedText = playSpeedText;
    }

    public static PlaySpeedBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first view that is missing.
        missingId: {
            id = R.id.iv_play_speed;
            ImageView playSpeedImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (playSpeedImage == null) {
                break missingId;
            }

            id = R.id.layout_container;
            ConstraintLayout containerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            // This cast runs before tv_play_speed is looked up, so a root of the wrong ViewGroup
            // class fails here with ClassCastException, not with the missing-view message.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            id = R.id.tv_play_speed;
            TextView playSpeedText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (playSpeedText == null) {
                break missingId;
            }

            return new PlaySpeedBinding(constraintLayout, playSpeedImage, containerLayout,
                    constraintLayout, playSpeedText);
        }
        // Only a break lands here. id then holds the failed id, and getResourceName turns it into
        // the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
