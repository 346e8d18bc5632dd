/*
 * Moves a tab indicator between two tabs by fading it rather than sliding it. During the first
 * half of the offset the indicator sits on the source tab; during the second half it sits on the
 * destination.
 */
package ui.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import animation.Interpolation;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public class FadeTabIndicatorAnimator extends TabIndicatorInterpolator {
    @Override
    public void updateIndicatorForOffset(TabLayout tabLayout, View view, View view2, float offset, Drawable drawable) {
        // The indicator jumps to the other tab at offset 0.5, where both branches ask for alpha 0,
        // so the jump happens while it is invisible.
        RectF bounds = calculateIndicatorWidthForTab(tabLayout, offset < 0.5f ? view : view2);
        float alpha;

        // fade out on the first half, fade in on the second half
        if (offset < 0.5f) {
            alpha = Interpolation.lerpInRange(1.0f, 0.0f, 0.0f, 0.5f, offset);
        } else {
            alpha = Interpolation.lerpInRange(0.0f, 1.0f, 0.5f, 1.0f, offset);
        }

        // Only the horizontal extent follows the tab; top and bottom are kept from the drawable's
        // current bounds.
        drawable.setBounds((int) bounds.left, drawable.getBounds().top, (int) bounds.right, drawable.getBounds().bottom);
        // Scales alpha to 0..255 and truncates it. An alpha of 0.5, for example, becomes 127.
        drawable.setAlpha((int) (alpha * 255.0f));
    }
}
