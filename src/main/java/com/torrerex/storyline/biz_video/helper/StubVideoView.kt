/*
 * An empty FrameLayout that sets its own tag to TAG when constructed, which lets
 * findViewWithTag(TAG) find it in a view hierarchy.
 */
package com.torrerex.storyline.biz_video.helper

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class StubVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        const val TAG = "StubVideoView"
    }

    init {
        tag = TAG
    }
}
