/*
 * Collector that stores each emitted pair in the view model, the first value as the list position
 * and the second as the offset, so the latest scroll location is kept there.
 */
package selritro.ui

import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 滚动位置收集器
 */
internal class ScrollPositionCollector(
    private val model: SelriTroViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        model.position = value.first
        model.offset = value.second
    }
}
