/*
 * Fixes the base Y, track height and size so that getTrackY needs only the track index.
 */
package danmaku.ui

class TrackYFunction(
    private val baseY: Float,
    private val trackHeight: Float,
    private val sizePx: Float
) : (Int) -> Float {
    override fun invoke(index: Int): Float {
        return getTrackY(baseY, trackHeight, sizePx, index)
    }
}
