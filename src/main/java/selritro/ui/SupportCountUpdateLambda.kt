/*
 * After a 300 ms pause, increments the support count for delta 1 or the dis-support count for
 * delta -1. It then posts a vote event over the default EventBus carrying the current counts.
 */
package selritro.ui

import app.selritro.SelriTroVoteEvent
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus

/**
 * 支持数量更新处理
 */
private class SupportCountUpdateLambda(
    private val delta: Int,
    private val model: SelriTroViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        delay(300L)
        // Any other delta changes no count but still posts the event.
        when (delta) {
            1 -> model.stateSupportCount++
            -1 -> model.stateDisSupportCount++
        }
        // 通知支持状态变化
        EventBus.getDefault().post(
            SelriTroVoteEvent(
                model.oneId,
                model.stateSupportCount,
                model.stateDisSupportCount,
                model.stateDefaultSupportCount
            ),
        )
    }
}
