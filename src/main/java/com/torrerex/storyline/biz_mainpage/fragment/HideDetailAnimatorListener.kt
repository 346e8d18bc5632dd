/*
 * Ends a detail-view slide: a view left off to the right is reset and the current player resumes,
 * otherwise play detail opens and the reset waits 500 ms.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.torrerex.storyline.widget.FakeDetailView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 隐藏详情动画结束监听器
 */
class HideDetailAnimatorListener(
    private val fragment: TrendingFragment,
    private val detailView: FakeDetailView,
    private val fadeView: View,
    private val activity: FragmentActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // translationX above 1 px means the view did not settle at zero, so the slide counts as a
        // dismissal.
        if (detailView.translationX > 1.0f) {
            hideDetail()
            fragment.adapter?.currentHolder?.currentPlayer?.play()
        } else {
            fragment.openPlayDetail(activity)
            fragment.lifecycleScope.launch {
                delay(500)
                hideDetail()
            }
        }
    }

    /**
     * Clears the swipe and animation flags and parks the view one view-width to the right behind a
     * transparent fade layer.
     */
    internal fun hideDetail() {
        fragment.isLeftSwiped = false
        fragment.isAnimating = false
        detailView.translationX = fragment.viewWidth(detailView)
        fadeView.alpha = 0f
    }
}
