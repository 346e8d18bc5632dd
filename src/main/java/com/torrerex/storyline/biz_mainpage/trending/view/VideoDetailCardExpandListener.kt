/*
 * When the expandable text reports it has nothing to expand, the card's expand label is hidden, so
 * the control takes no layout space.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.View
import com.torrerex.storyline.biz_mainpage.trending.ExpandableTextView

class VideoDetailCardExpandListener(
    private val card: VideoDetailCard
) : ExpandableTextView.ExpandStateListener {

    override fun noExpand() {
        card.controlView.binding.tvExpand.visibility = View.GONE
    }

}
