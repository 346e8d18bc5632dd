package danmaku

/** Holds the play card's next-episode autoplay while the danmaku input sheet is open. */
object FeatureGate {

    /**
     * Read on each call; nothing is cached here.
     */
    fun isEnabled(): Boolean = DanmakuInputManager.isShowing
}
