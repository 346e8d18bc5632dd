package app.collect

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import shortvideo.SearchDataSource

/**
 * The Mine tab's history and collections: [local] reads the ones kept on this device, [remote] the
 * account's pages on the server.
 */
class HistoryRepository(
    private val local: SearchDataSource,
    private val remote: SearchDataSource,
) {
    /** The collections kept on this device. */
    fun loadCollectedIds(): Flow<List<ShortVideoVO>> = flow { emit(local.loadCollected(1, Int.MAX_VALUE)) }

    /** One page of the account's collections. */
    fun loadCollectPage(page: Int, size: Int): Flow<List<ShortVideoVO>> = flow { emit(remote.loadCollected(page, size)) }

    /** The watch history kept on this device. */
    fun loadHistoryIds(): Flow<List<ShortVideoVO>> = flow { emit(local.loadHistory(1, Int.MAX_VALUE)) }

    /** One page of the account's watch history. */
    fun loadHistoryPage(page: Int, size: Int): Flow<List<ShortVideoVO>> = flow { emit(remote.loadHistory(page, size)) }
}
