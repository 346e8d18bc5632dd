/*
 * Turns a key function that takes an index and an item into one that takes only the index.
 */
package drama.detail.ui

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO

class GridItemsSource(
    private val items: List<RecommendShortVideoVO>,
    private val key: (Int, RecommendShortVideoVO?) -> Any?,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
