/*
 * Collects actor events from a flow and shows each state message as a toast at the top of the
 * screen, using the context given at construction.
 */
package brand

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import kotlinx.coroutines.flow.FlowCollector

class ActorToastCollector(private val context: Context) : FlowCollector<ActorEvent> {
    override suspend fun emit(value: ActorEvent) {
        showActorState(event = value)
    }

    private fun showActorState(event: ActorEvent) {
        // Events that are not state messages match no branch and show nothing.
        when (event) {
            is ActorEvent.ActorStateMessage -> {
                CustomToastUtil.showTop(context, event.message)
            }
        }
    }
}
