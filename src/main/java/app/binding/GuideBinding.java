/*
 * Binds a guide overlay: one image, two Lottie animation views and a count text under a
 * ConstraintLayout root. bind checks the four ids in a fixed order and builds the binding only
 * when all are found; otherwise it reports the first absent id by its resource name. No inflate
 * method is offered, so the caller inflates the layout first.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class GuideBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivImg;

    @NonNull
    public final LottieAnimationView lottieCollect;

    @NonNull
    public final LottieAnimationView lottieGuide;

    @NonNull
    public final TextView tvCount;

    public GuideBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImg,
            @NonNull LottieAnimationView lottieCollect, @NonNull LottieAnimationView lottieGuide,
            @NonNull TextView tvCount) {
        this.rootView = rootView;
        this.ivImg = ivImg;
        this.lottieCollect = lottieCollect;
        this.lottieGuide = lottieGuide;
        this.tvCount = tvCount;
    }

    @NonNull
    public static GuideBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.iv_img;
            ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
            if (ivImg == null) {
                break missingId;
            }

            // The two animation views share a type but have separate ids, so each is checked on
            // its own; swapping the ids in the layout would swap the fields without any error.
            id = R.id.lottie_collect;
            LottieAnimationView lottieCollect = ViewBindings.findChildViewById(rootView, id);
            if (lottieCollect == null) {
                break missingId;
            }

            id = R.id.lottie_guide;
            LottieAnimationView lottieGuide = ViewBindings.findChildViewById(rootView, id);
            if (lottieGuide == null) {
                break missingId;
            }

            id = R.id.tv_count;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            return new GuideBinding((ConstraintLayout) rootView, ivImg, lottieCollect, lottieGuide,
                    tvCount);
        }
        // With iv_img and lottie_collect present but lottie_guide absent, id is R.id.lottie_guide
        // here and that name is thrown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
