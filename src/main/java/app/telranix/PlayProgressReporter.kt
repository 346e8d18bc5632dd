package app.telranix

/**
 * 播放进度上报：a card that stops playing hands its episode and position to its host, which keeps
 * them in the watch history (PlayDetailActivity's playbackProgressTask).
 */
fun interface PlayProgressReporter {

    /** [positionMs] is the position the episode [playOrder] of [oneId] stopped at. */
    fun reportProgress(oneId: String, playOrder: Int, positionMs: Int)
}
