/*
 * Binds a ConstraintLayout root together with a settings image, a top-area container and a speed
 * text view. bind checks the ids in a fixed order and throws NullPointerException naming the first
 * one that is missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class MediaTopBarBinding {
    public final ConstraintLayout root;

    public final ImageView topSettingImage;

    public final ConstraintLayout mediaTopAreaLayout;

    /**
     * bind sets this to the same object as root, because it passes the cast rootView for both
     * arguments.
     */
    public final ConstraintLayout rootLayout;

    public final TextView speedText;

    public MediaTopBarBinding(ConstraintLayout root, ImageView topSettingImage,
            ConstraintLayout mediaTopAreaLayout, ConstraintLayout rootLayout,
            TextView speedText) {
        this.root = root;
        this.topSettingImage = topSettingImage;
        this.mediaTopAreaLayout = mediaTopAreaLayout;
        this.rootLayout = rootLayout;
        this.speedText = speedText;
    }

    public static MediaTopBarBinding bind(View rootView) {
        int id;
        // Leaves the block with the id of the first view that is missing.
        missingId: {
            id = R.id.iv_top_setting;
            ImageView topSettingImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (topSettingImage == null) {
                break missingId;
            }

            id = R.id.layout_media_top_area;
            ConstraintLayout mediaTopAreaLayout =
                    (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (mediaTopAreaLayout == null) {
                break missingId;
            }

            // The root is cast between the second and third lookups. If rootView is a ViewGroup of
            // another class, a ClassCastException is thrown here even when tv_speed is also
            // missing.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            id = R.id.tv_speed;
            TextView speedText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (speedText == null) {
                break missingId;
            }

            return new MediaTopBarBinding(constraintLayout, topSettingImage, mediaTopAreaLayout,
                    constraintLayout, speedText);
        }
        // Reached only by a break, with id still naming the first child that was not found; for
        // example, it is R.id.tv_speed when the first two lookups succeeded.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
