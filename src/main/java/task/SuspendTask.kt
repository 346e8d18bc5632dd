package task

/** App work that the base layer starts; the app registers its implementation with ServiceRegistry. */
interface SuspendTask {
    /** Runs the app's deferred start-up work. */
    suspend fun execute()

    /** The channel name of this install. */
    fun getChannelName(): String?
}
