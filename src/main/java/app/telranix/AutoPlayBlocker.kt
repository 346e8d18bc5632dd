package app.telranix

/** Whether something holds the play card's next-episode autoplay; nothing in the app holds it. */
object AutoPlayBlocker {

    /**
     * Always false, so the autoplay is never held.
     */
    fun isBlocking(): Boolean = false
}
