/*
 * Turns each actor event from a flow into a top toast, using the context given at construction,
 * when the event carries a state message.
 */
package stranger.detail

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import kotlinx.coroutines.flow.FlowCollector

class ToastEventCollector(
    private val context: Context
) : FlowCollector<ActorEvent> {

    override suspend fun emit(value: ActorEvent) {
        handleToastEvent(context, value)
    }
}

// 处理 Toast 事件
private fun handleToastEvent(context: Context, event: ActorEvent) {
    // Only ActorStateMessage shows a toast; any other event type matches no branch and is ignored.
    when (event) {
        is ActorEvent.ActorStateMessage -> {
            CustomToastUtil.showTop(context, event.message)
        }
    }
}
