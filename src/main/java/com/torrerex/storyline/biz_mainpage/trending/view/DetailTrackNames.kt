package com.torrerex.storyline.biz_mainpage.trending.view

/** Page and content names that the play card's one-time exposure tracks (VideoDetailAdapter.trackExposeOnce) carry. */
const val DramaDetail = "drama_detail"

/**
 * Sent as is; changing a value changes the name analytics receives.
 */
const val DramaEpisode = "drama_episode"
