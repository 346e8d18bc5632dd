package brand

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO

// Reads the item at the index; every item gets the same (null) content type
class ItemReader(private val items: List<RecommendShortVideoVO>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, even though the item is unused.
        items[index]
        return null
    }
}
