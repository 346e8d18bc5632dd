/*
 * Returns true only if the captured feed state is a danmaku item at the captured index.
 */
package app.homescreen

internal class MediaWinnerPlayHandler(
    private val mediaWinner: FeedItemState,
    private val index: Int
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return (mediaWinner is FeedItemState.DanmakuItem && mediaWinner.index == index)
    }
}
