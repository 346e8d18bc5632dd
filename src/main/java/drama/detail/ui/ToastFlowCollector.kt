/*
 * Shows each actor event's message as a top toast in the given context as the events are
 * collected.
 */
package drama.detail.ui

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import kotlinx.coroutines.flow.FlowCollector

class ToastFlowCollector(
    private val context: Context,
) : FlowCollector<ActorEvent> {
    override suspend fun emit(value: ActorEvent) {
        showActorResult(value)
    }

    /**
     * The when has a single branch, so every event is expected to be a state message carrying
     * text.
     */
    private suspend fun showActorResult(event: ActorEvent) =
        when (event) {
            is ActorEvent.ActorStateMessage ->
                CustomToastUtil.showTop(context, event.message)
        }
}
