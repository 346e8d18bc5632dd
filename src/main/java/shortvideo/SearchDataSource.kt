package shortvideo

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * Where the Mine tab's search finds one's watch history and collections.
 */
interface SearchDataSource {
    /**
     * Both loaders take a page number and a page size.
     */
    suspend fun loadHistory(page: Int, size: Int): List<ShortVideoVO>

    suspend fun loadCollected(page: Int, size: Int): List<ShortVideoVO>
}
