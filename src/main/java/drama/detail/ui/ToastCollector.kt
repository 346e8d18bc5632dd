/*
 * Shows a top toast with the message of each ActorStateMessage event from the flow. Every other
 * ActorEvent kind is dropped.
 */
package drama.detail.ui

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent.ActorStateMessage
import kotlinx.coroutines.flow.FlowCollector

class ToastCollector(private val context: Context) : FlowCollector<ActorEvent> {
    override suspend fun emit(value: ActorEvent) {
        // The when is a statement, so it needs no else branch and unmatched events simply fall
        // through.
        when (val event = value) {
            is ActorStateMessage -> CustomToastUtil.showTop(context, event.message)
        }
    }
}
