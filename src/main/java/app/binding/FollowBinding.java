/*
 * Binds a follow widget's logo image and Lottie animation view under a ConstraintLayout root, with
 * bind as the only entry point. The logo is looked up first and then the animation, and the search
 * stops at the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class FollowBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final LottieAnimationView lottieFollow;

    public FollowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLogo,
            @NonNull LottieAnimationView lottieFollow) {
        this.rootView = rootView;
        this.ivLogo = ivLogo;
        this.lottieFollow = lottieFollow;
    }

    @NonNull
    public static FollowBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.iv_logo;
            ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.lottie_follow;
            LottieAnimationView lottieFollow = ViewBindings.findChildViewById(rootView, id);
            if (lottieFollow == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed, so a missing child is reported
            // before a wrong root type is noticed.
            return new FollowBinding((ConstraintLayout) rootView, ivLogo, lottieFollow);
        }
        // If iv_logo is missing, lottie_follow is never searched and the message names iv_logo.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
