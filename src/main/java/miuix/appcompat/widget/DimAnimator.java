/*
 * Fades a dim overlay view's alpha from 0 up to a dim level, or from that level back to 0,
 * choosing the dark or light level by the view context's night mode.
 */
package miuix.appcompat.widget;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import miuix.internal.util.ViewUtils;
import miuix.theme.token.DimToken;

public class DimAnimator {
    public static void show(View dimView) {
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(dimView, "alpha",
                new float[] {0, ViewUtils.isNightMode(dimView.getContext()) ?
                        DimToken.DIM_DARK : DimToken.DIM_LIGHT});
        showAnim.setInterpolator(new DecelerateInterpolator(1.5f));
        showAnim.setDuration(300);
        showAnim.start();
    }

    public static void dismiss(View dimView) {
        // The fade-out always starts from the full dim level, not from the view's current alpha.
        ObjectAnimator dismissAnim = ObjectAnimator.ofFloat(dimView, "alpha",
                new float[] {ViewUtils.isNightMode(dimView.getContext()) ? DimToken.DIM_DARK : DimToken.DIM_LIGHT, 0});
        dismissAnim.setInterpolator(new DecelerateInterpolator(1.5f));
        // Fade-out runs 250 ms, shorter than the 300 ms fade-in.
        dismissAnim.setDuration(250);
        dismissAnim.start();
    }
}
