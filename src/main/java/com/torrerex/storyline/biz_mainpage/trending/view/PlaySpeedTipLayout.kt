/*
 * Custom ConstraintLayout that inflates the play-speed tip layout into itself when constructed and
 * exposes the view binding.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.torrerex.storyline.biz_mainpage.databinding.LayoutPlaySpeedTipBinding
import com.torrerex.storyline.biz_mainpage.R.layout as LayoutRes

class PlaySpeedTipLayout(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    val binding: LayoutPlaySpeedTipBinding

    init {
        // With this view as root, the layout is attached and this container is returned, so the
        // binding binds to it.
        val view = View.inflate(context, LayoutRes.layout_play_speed_tip, this)
        binding = LayoutPlaySpeedTipBinding.bind(view as ViewGroup)
    }
}
