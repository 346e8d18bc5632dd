package app.home.item

import com.torrerex.storyline.base_data.main.entity.HomePageRank
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 首页列表Item。
 */
sealed class HomeItem{
    /**
     * One row of two videos; rank is optional, and hasRank and rankIndex default to no rank at
     * position zero.
     */
    data class TwoColumnItem(
        val data:List<VideoCardItem>,
        val rank:HomePageRank? = null,
        val hasRank:Boolean=false,
        val rankIndex:Int=0
    ) : HomeItem() // 由两个视频组成的一排

    data class ThreeColumnItem(val data:List<VideoCardItem>) : HomeItem() // 由三个视频组成的一排

    /**
     * VideoCardItem is not a HomeItem subtype; isExpose and watchedProgress are mutable, so copies
     * share no state.
     */
    data class VideoCardItem(
        val item : ShortVideoVO,
        val isHistory: Boolean =false,
        var isExpose : Boolean =false,
        var watchedProgress: Int = 0  // 观看进度
    )
}
