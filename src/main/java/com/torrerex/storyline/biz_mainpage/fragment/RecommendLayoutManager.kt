/*
 * Vertical linear layout manager for the trending video list that asks for one full list height of
 * extra layout space beyond the visible area.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

 internal class RecommendLayoutManager(
        private val fragment: TrendingFragment,
        context: Context
    ) : LinearLayoutManager(context) {
        // 以列表控件的高度作为返回值
        override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
            // Read during layout, so it follows the list's current height.
            return fragment.binding.videoRecyclerView.height
        }
    }
