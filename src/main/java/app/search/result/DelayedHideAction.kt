package app.search.result

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Remembers when the first value has been true; once it is false again afterwards,
 * runs the action after two seconds.
 * */
class DelayedHideAction(
    private val hidden: Ref.BooleanRef,
    private val action: () -> Unit
) {
    suspend operator fun invoke(it: Triple<Boolean, Any, Any>) {
        when {
            it.first -> hidden.element = true

            // Until a true value arrives, false values do nothing.
            !hidden.element -> Unit

            else -> {
                // Cancelling during this delay skips the action; hidden stays set, so every later
                // false repeats it.
                delay(2_000)
                action()
            }
        }
    }
}
