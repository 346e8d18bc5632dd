package homepage

import app.config.RemoteConfigManager

/**
 * Scores a play-history entry for the home page's continue-watch card: watch progress, whether the
 * drama is followed and how recent the entry is, each in 0..1, weighted by the index config's
 * continueWatchConfig (progressScore, interactScore, timelyScore).
 */
object PlayerManager {
    /**
     * A Double, so day counts keep their fraction.
     */
    private const val DAY_MS = 24 * 60 * 60 * 1000.0

    /** The share of episodes watched; an unknown episode count scores 0. */
    fun progressScore(number: Int, episodeCount: Int): Double =
        if (episodeCount > 0) (number.toDouble() / episodeCount).coerceIn(0.0, 1.0) else 0.0

    fun followScore(isFollowing: Boolean): Double = if (isFollowing) 1.0 else 0.0

    /** 1 for an entry watched just now, halving with each day since [createTime] (ms). */
    fun timeScore(createTime: Long): Double {
        // For example, an entry 2 days old scores 0.5^2 = 0.25; a createTime in the future counts
        // as 0 days and scores 1.
        val days = ((System.currentTimeMillis() - createTime) / DAY_MS).coerceAtLeast(0.0)
        return Math.pow(0.5, days)
    }

    /**
     * Not normalised; the range of the result depends on the configured weights.
     */
    fun totalScore(progress: Double, follow: Double, time: Double): Double =
        progress * RemoteConfigManager.progressScore +
            follow * RemoteConfigManager.interactScore +
            time * RemoteConfigManager.timelyScore
}
