/*
 * Slides a tab indicator between two tabs, easing its two edges with different sine curves. The
 * indicator stretches during the move and settles to the destination tab's width at the end.
 */
package ui.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import animation.Interpolation;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public class SineTabIndicatorAnimator extends TabIndicatorInterpolator {
    /**
     * Maps 0..1 onto 0..1 with a slow start. At 0.5 it gives about 0.293.
     */
    public static float easeInSine(float fraction) {
        return (float) (1.0d - Math.cos(((double) fraction) * 1.5707963267948966d));
    }

    /**
     * Maps 0..1 onto 0..1 with a fast start. At 0.5 it gives about 0.707.
     */
    public static float easeOutSine(float fraction) {
        return (float) Math.sin(((double) fraction) * 1.5707963267948966d);
    }

    @Override
    public void updateIndicatorForOffset(TabLayout tabLayout, View view, View view2, float offset, Drawable drawable) {
        RectF startBounds = calculateIndicatorWidthForTab(tabLayout, view);
        RectF endBounds = calculateIndicatorWidthForTab(tabLayout, view2);
        float rightFraction;
        float leftFraction;
        // the leading edge eases out, the trailing edge eases in
        if (startBounds.left < endBounds.left) {
            leftFraction = easeInSine(offset);
            rightFraction = easeOutSine(offset);
        } else {
            leftFraction = easeOutSine(offset);
            rightFraction = easeInSine(offset);
        }
        // Edges are cast to int before interpolating; top and bottom are kept from the drawable's
        // current bounds.
        drawable.setBounds(Interpolation.lerp((int) startBounds.left, (int) endBounds.left, leftFraction), drawable.getBounds().top, Interpolation.lerp((int) startBounds.right, (int) endBounds.right, rightFraction), drawable.getBounds().bottom);
    }
}
