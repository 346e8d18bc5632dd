package app.telranix

/**
 * What the play card tells its host when the viewer collects or un-collects an episode; the host
 * hands one to DetailViewHolder.setPlaybackHelper.
 */
interface ActivityLifecycleObserver {

    /** The episode was collected; collectCount is the drama's count after this collect. */
    fun onCollect(videoId: String?, episodeOneId: String, playOrder: Int, collectCount: Int)

    /**
     * The episode was un-collected; videoId may be null here too.
     */
    fun onUncollect(videoId: String?, episodeOneId: String)

    /** Playback stopped on an error at positionMs: the host keeps it as the episode's play position. */
    fun savePlayPosition(oneId: String, playOrder: Int, positionMs: Int)

}
