/*
 * After a short pause, raises the support or dissupport count according to position and posts a
 * vote event with the current counts.
 */
package app.selritro

import org.greenrobot.eventbus.EventBus
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.delay

class SupportCountUpdateAction(
    private val position: Int,
    private val viewModel: SelriTroViewModel
) {
    suspend operator fun invoke() {
        delay(300)
        // A position of 1 counts as support and -1 as dissupport; any other value changes neither
        // count, but the event is still posted.
        if (position == 1) viewModel.stateSupportCount++
        else if (position == -1) viewModel.stateDisSupportCount++
        EventBus.getDefault().post(
            SelriTroVoteEvent(viewModel.oneId, viewModel.stateSupportCount,
                viewModel.stateDisSupportCount, viewModel.stateDefaultSupportCount)
        )
    }
}
