/*
 * Dismisses the trending page's recommend guide whenever the list scrolls with its content moving
 * up.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import androidx.recyclerview.widget.RecyclerView

   internal class ScrollListener(
        private val fragment: TrendingFragment
    ) : RecyclerView.OnScrollListener() {
        /**
         * Runs for every scroll step, so the dismiss call can repeat many times within one swipe.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // dy > 0：上滑（内容向上移动）
            // dy < 0：下滑（内容向下移动）

            // 向上滑时关闭提示布局
            if (dy > 0) {
                fragment.dismissRecommendGuide()
            }
        }
    }
