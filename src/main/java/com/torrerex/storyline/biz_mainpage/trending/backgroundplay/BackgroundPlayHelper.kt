package com.torrerex.storyline.biz_mainpage.trending.backgroundplay

import app.telranix.VideoDetailAdapter

/**
 * If background playback has been started, forward the current card's player and
 * episode metadata to [PlaybackTracker] and notify its release listener.
 */
fun VideoDetailAdapter.syncPlayback() {
    if (PlayBackService.isStartRequested()) {
        val player = currentHolder?.currentPlayer
        val title = currentHolder?.currentEpisode?.title
        // A missing episode or play order falls back to 1, so the label is never built from null.
        val episodeName = "第${currentHolder?.currentEpisode?.playOrder ?: 1}集"
        val episode = currentHolder?.currentEpisode
        PlaybackTracker.setPlayback(player, title, episodeName, episode)

        // Called only after the tracker holds the new player, so the listener sees the synced
        // state.
        PlaybackTracker.release?.onRelease()
    }
}
