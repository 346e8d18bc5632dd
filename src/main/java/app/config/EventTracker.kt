package app.config

import com.torrerex.storyline.base_data.main.entity.SessionEvent

/**
 * Keeps this session's tracked events whose names the index config lists (sessionEvents); the
 * recommend, search and detail requests send them as the session history.
 */
object EventTracker {
    private val events = mutableListOf<SessionEvent>()

    @JvmStatic
    val instance: EventTracker get() = this

    /** Called for every tracked event; only the listed session events are kept. */
    fun track(event: String, params: Map<String, Any?>) {
        if (event !in RemoteConfigManager.sessionEvents) return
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
        synchronized(events) { events.add(sessionEvent) }
    }

    fun getRecentSessionEvents(): List<SessionEvent> = synchronized(events) { events.toList() }
}
