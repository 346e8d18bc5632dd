/*
 * Wraps the rank service in flows that fetch the title list and one page of drama items. A non-200
 * code or null data becomes a RuntimeException thrown to the collector. The Retrofit service is
 * built lazily on first access through service.
 */
package app.drama.repository

import config.RemoteConfig
import app.rank.RankApi
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.RankIndex
import com.torrerex.dependencies.net.RetrofitClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DramaRepository {
    private val rankService: Lazy<RankApi>

    private val service: RankApi
        get() = rankService.value

    /**
     * The service is only wrapped here, so creating the repository does not create the Retrofit
     * service.
     */
    init {
        rankService = lazy { createService() }
    }

    /**
     * 获取标题列表数据
     */
    fun getTitleList(): Flow<List<RankIndex>> {
        // The flow is cold, so the request is sent again each time it is collected.
        return flow {
            val resp = service.titleList()
            if (resp.code != 200) {
                throw RuntimeException(resp.msg)
            }
            val data = resp.data ?: throw RuntimeException("no data")
            emit(data)
        }
    }

    /**
     * 获取分页数据
     */
    fun getDramaList(rankId: Int, page: Int, rows: Int): Flow<List<HotVideoItem>> {
        return flow {
            val resp = service.list(rankId, page, rows)
            if (resp.code != 200) {
                throw RuntimeException(resp.msg)
            }
            // expId is stored before the null-data check, so it is recorded even when the flow
            // then fails with "no data".
            RemoteConfig.setExpId(resp.expId)
            val data = resp.data ?: throw RuntimeException("no data")
            emit(data)
        }
    }

    private fun createService(): RankApi {
        return RetrofitClient.retrofit
            .create(RankApi::class.java)
    }
}
