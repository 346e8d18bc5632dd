/*
 * Hides a view once an animation ends. It holds the view only weakly, and drops the reference
 * after the first end so later ends do nothing.
 */
package com.torrerex.dependencies.utils;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewGoneAnimatorListener implements Animator.AnimatorListener {

    private WeakReference<View> mView;

    public ViewGoneAnimatorListener(View view) {
        mView = new WeakReference<>(view);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Both null checks are needed: the field is cleared after the first end, and the view may
        // already have been collected.
        if (mView != null && mView.get() != null) {
            mView.get().setVisibility(View.GONE);
            mView = null;
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
