package com.torrerex.storyline.biz_mainpage.main.actor

/**
 * One-shot events that the actor, brand, stranger and drama detail view models send to their
 * screens; each screen shows ActorStateMessage as a top toast.
 */
sealed class ActorEvent {
    /**
     * Carries the text for the top toast; being sealed, the event set stays closed to this file.
     */
    data class ActorStateMessage(val message: String) : ActorEvent()
}
