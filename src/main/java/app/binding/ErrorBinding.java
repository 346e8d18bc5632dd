/*
 * Holds an error panel's views: a retry button, an error image and two tip texts, all found under
 * the root given to bind. The lookups run in a fixed order, and the first missing id ends the
 * search, so later views are not looked up. A binding is returned only after all four child views
 * are found, and the root also serves as main.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import res.R;
import androidx.viewbinding.ViewBindings;

public final class ErrorBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Button btnRetry;

    @NonNull
    public final ImageView ivError;

    @NonNull
    public final ConstraintLayout main;

    @NonNull
    public final TextView tvTip1;

    @NonNull
    public final TextView tvTip2;

    /**
     * Keeps each argument as given; bind passes one root object for both rootView and main.
     */
    public ErrorBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnRetry,
            @NonNull ImageView ivError, @NonNull ConstraintLayout main,
            @NonNull TextView tvTip1, @NonNull TextView tvTip2) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
        this.ivError = ivError;
        this.main = main;
        this.tvTip1 = tvTip1;
        this.tvTip2 = tvTip2;
    }

    @NonNull
    public static ErrorBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.btn_retry;
            Button btnRetry = ViewBindings.findChildViewById(rootView, id);
            if (btnRetry == null) {
                break missingId;
            }

            id = R.id.iv_error;
            ImageView ivError = ViewBindings.findChildViewById(rootView, id);
            if (ivError == null) {
                break missingId;
            }

            // main is the root cast to ConstraintLayout rather than a child lookup, so it cannot
            // be missing; only the cast can fail.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.tv_tip1;
            TextView tvTip1 = ViewBindings.findChildViewById(rootView, id);
            if (tvTip1 == null) {
                break missingId;
            }

            id = R.id.tv_tip2;
            TextView tvTip2 = ViewBindings.findChildViewById(rootView, id);
            if (tvTip2 == null) {
                break missingId;
            }

            return new ErrorBinding((ConstraintLayout) rootView, btnRetry, ivError, main, tvTip1,
                    tvTip2);
        }
        // id still holds the failing lookup; for example, if the button is found but the image is
        // not, it is R.id.iv_error, and getResourceName turns it into the full resource name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
