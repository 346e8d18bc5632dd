package trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

/** Hands out the app's components by type; the preference card asks it for its [ComponentBridge.Analyzer]. */
object AppControlCenter {
    /**
     * Any type other than Analyzer throws IllegalArgumentException from get.
     */
    inline fun <reified T : Any> obtain(): T = ComponentBridge.get(T::class.java)
}

/**
 * The preference card's events: a step given as "key=value" text ("step=preference" once the card
 * is half seen, "step=submit" when the chosen tags are sent), posted as the OneTrack event
 * "preference_card" with that key.
 */
object ComponentBridge {

    interface Analyzer {
        suspend fun post(event: Event)
    }

    class Event(val name: String, val params: Map<String, Any?>)

    class Builder(private val query: String) {
        /**
         * For example, "step=submit&x=1" gives {step=submit, x=1}. A part with no '=' maps to "",
         * and a repeated key keeps its last value.
         */
        private fun build() = Event(
            "preference_card",
            query.split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        )

        /** The event of a card that came into view. */
        fun spawnMonitor(): Event = build()

        /** The event of a choice the user sent. */
        fun recoveryFactor(): Event = build()
    }

    fun authenticator(query: String): Builder = Builder(query)

    private val analyzer = object : Analyzer {
        override suspend fun post(event: Event) = OneTrackAnalytics.track(event.name, event.params)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(type: Class<T>): T = when (type) {
        Analyzer::class.java -> analyzer as T
        else -> throw IllegalArgumentException("no component $type")
    }
}
