package repository

import app.drama.repository.DramaRepository
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import kotlinx.coroutines.flow.Flow

/**
 * The rank lists of the main page's sort tab: the first page of the hot (1), soaring (2) and new
 * (3) ranks.
 */
class VideoRepository(private val dramaRepository: DramaRepository = DramaRepository()) {

    fun getHotList(): Flow<List<HotVideoItem>> = dramaRepository.getDramaList(1, 1, 30)

    fun getSoaringList(): Flow<List<HotVideoItem>> = dramaRepository.getDramaList(2, 1, 30)

    fun hotNewList(): Flow<List<HotVideoItem>> = dramaRepository.getDramaList(3, 1, 30)
}
