package app.config

import com.torrerex.storyline.base_data.main.entity.SessionEvent

/**
 * The session history that list and search requests send: the tracked events of this session
 * whose names the index config lists (RemoteConfigManager hands those on to track).
 */
object EventTracker {
    private val events = mutableListOf<SessionEvent>()

    @JvmStatic
    val instance: EventTracker get() = this

    /**
     * Missing or wrongly typed params become empty text or zero; for example, an item_chapter of
     * "x" gives episode 0.
     */
    fun track(event: String, params: Map<String, Any?>) {
        val sessionEvent = SessionEvent(
            ets = System.currentTimeMillis(),
            eventName = event,
            oneId = params["item_docid"]?.toString().orEmpty(),
            duration = (params["duration"] as? Number)?.toLong() ?: 0L,
            itemPercent = (params["item_percent"] as? Number)?.toFloat() ?: 0f,
            content = params["content"]?.toString().orEmpty(),
            clickType = params["click_type"]?.toString().orEmpty(),
            episodeNumber = params["item_chapter"]?.toString()?.toIntOrNull() ?: 0,
            episodeId = params["item_chapter_id"]?.toString().orEmpty()
        )
        // track and the reader may run on different threads, so both lock the list.
        synchronized(events) { events.add(sessionEvent) }
    }

    /**
     * Returns a copy, so callers can iterate while tracking goes on.
     */
    fun getRecentSessionEvents(): List<SessionEvent> = synchronized(events) { events.toList() }
}
