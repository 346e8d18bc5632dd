package feed

/**
 * What a feed card hands its host to keep: a collect taken back, and how far an episode was
 * played (position in milliseconds).
 */
interface PlayRecordCallback {
    /**
     * oneId may be null here, unlike in the other two callbacks.
     */
    fun onDeleteCollect(oneId: String?, episodeId: String)

    fun onEpisodeProgress(oneId: String, episodeId: String, number: Int, position: Int)

    fun onSavePlayPosition(oneId: String, number: Int, position: Int)
}
