/*
 * Groups home page content; first and second sections are nested lists of short videos, unlike the
 * flat secondSection in HomePageV2VO.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

data class HomePageVO(
    val firstSection: List<List<ShortVideoVO>>?,
    val topShortPlay:List<ShortVideoVO>?,
    val rankList:List<HomePageRank>?,
    val secondLeft: ShortVideoVO?,
    val secondSection:List<List<ShortVideoVO>>?,
    val expId: String?
)
