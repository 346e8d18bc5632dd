/*
 * Hides a BrandInfoLayout only after its Lottie animation finishes, detaching itself on end or
 * cancel so it fires once.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.animation.Animator

import com.airbnb.lottie.LottieAnimationView

/**
 * Hide 动画监听器：在动画结束后才设置 Hidden 状态
 */
class HideAnimatorListener(private val view: LottieAnimationView, private val layout: BrandInfoLayout) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // 不设置隐藏，让动画播放完成
    }

    override fun onAnimationEnd(animation: Animator) {
        view.removeAnimatorListener(this)
        // A cancelled animation leaves the layout state untouched; only a completed one reaches
        // Hidden and a refresh.
        layout.setLayoutState(BrandInfoLayout.LayoutState.Hidden)
        layout.refreshLayout()
    }

    override fun onAnimationCancel(animation: Animator) {
        view.removeAnimatorListener(this)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
