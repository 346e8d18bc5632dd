/*
 * Stores each emitted pair in the view model as position and offset. Both parts must be Numbers,
 * which are converted with toInt; any other type makes the cast throw.
 */
package comment.ui

import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

class PositionCollector(private val viewModel: CommentViewModel) : FlowCollector<Pair<*, *>> {
    override suspend fun emit(value: Pair<*, *>) {
        val (positon, offset) = value
        viewModel.position = (positon as Number).toInt()
        viewModel.offset = (offset as Number).toInt()
    }
}
