/*
 * Groups home page content: rank lists, a flat second section of short videos, banners, expId and
 * the adShortVideo flag.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

data class HomePageV2VO (
    val rankList:List<HomePageRank>?,
    val secondSection:List<ShortVideoVO>?,
    val expId: String?,
    val banner:List<BannerVO>?,
    val adShortVideo:Boolean
)
