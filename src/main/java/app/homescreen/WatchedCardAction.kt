/*
 * Returns true only if the view model's active media winner is a danmaku item whose index equals
 * the target.
 */
package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

internal class WatchedCardAction(
    private val model: CommunityContentViewModel,
    private val target: Int
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        // Fetched on every call rather than captured, so the answer follows the current winner.
        val activeMediaWinner = model.getActiveMediaWinner()
        return (activeMediaWinner is FeedItemState.DanmakuItem && activeMediaWinner.index == target)
    }
}
