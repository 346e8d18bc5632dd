/*
 * Compares an item's time with a fixed timestamp, giving negative when earlier, zero when equal
 * and positive when later.
 */
package danmaku.ui

import com.torrerex.storyline.base_data.video.entity.DanmakuItem

class DanmakuTimeComparator(
    private val timestamp: Long
) : (DanmakuItem) -> Int {
    override fun invoke(item: DanmakuItem): Int {
        return compareValues(item.time, timestamp)
    }
}
