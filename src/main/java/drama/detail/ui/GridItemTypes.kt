package drama.detail.ui

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO

class GridItemTypes(
    private val items: List<RecommendShortVideoVO>,
) : (Int) -> Any? {

    // Every item has the same (null) content type
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index, even though every type is null.
        items[index]
        return null
    }
}
