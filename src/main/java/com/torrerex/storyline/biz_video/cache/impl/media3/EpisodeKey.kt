package com.torrerex.storyline.biz_video.cache.impl.media3

/**
 * A download's request id split into its parts: VideoDownloadCache.episodeKey writes
 * "oneId-playOrder-userId".
 */
data class EpisodeKey(val oneId: String, val playOrder: Int, val userId: String) {
    companion object {
        fun of(key: String): EpisodeKey {
            val parts = key.split("-")
            // oneId must hold no "-", or the parts shift. A missing or non-numeric playOrder reads
            // as 0, and a missing userId reads as empty.
            return EpisodeKey(parts.first(), parts.getOrNull(1)?.toIntOrNull() ?: 0, parts.getOrNull(2) ?: "")
        }
    }
}
