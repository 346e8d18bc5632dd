package serviceimpl

import app.channel.ChannelReader
import app.preload.NetworkPreloader
import task.SuspendTask

/** The app's deferred start-up work and install channel, registered by App with ServiceRegistry. */
class SuspendTaskImpl : SuspendTask {
    /** The work that App runs once the session is ready (App.initDeferredServices). */
    override suspend fun execute() {
        NetworkPreloader.initPreload()
    }

    /**
     * An empty channel id is reported as null, so callers see a single "no channel" value.
     */
    override fun getChannelName(): String? = ChannelReader.getChannelId().ifEmpty { null }
}
