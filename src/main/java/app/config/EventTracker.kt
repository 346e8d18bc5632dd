package app.config

import com.torrerex.storyline.base_data.main.entity.SessionEvent

/**
 * The session history that list and search requests send; no part of the app records session
 * events, so the history is empty.
 */
object EventTracker {
    val instance: EventTracker get() = this

    fun getRecentSessionEvents(): List<SessionEvent> = emptyList()
}
