package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The trending feed's list: a RecyclerView that does not scroll by itself when a child takes
 * focus or asks to be brought on screen, so the shown video stays in place.
 */
class NoScrollToTopRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    /**
     * Never calls super, so no child request moves the list; explicit scroll calls still do.
     */
    override fun requestChildRectangleOnScreen(child: View, rect: Rect, immediate: Boolean): Boolean = false
}
