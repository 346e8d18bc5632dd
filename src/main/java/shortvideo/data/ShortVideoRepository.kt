/*
 * Fetches short-video search results and filter tags from a Retrofit service and returns each
 * request as a cold Flow. The request runs only when that flow is collected. A non-200 code or
 * missing required data throws RuntimeException to the collector, and nothing is emitted.
 */
package shortvideo.data

import search.api.ShortVideoApi
import app.config.EventTracker
import app.home.item.ExposedVideoItem
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.search.SearchReqData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ShortVideoRepository {

    // 使用懒加载初始化 API
    private val api by lazy {
        // The Retrofit service is created the first time api is used, not when the repository is
        // constructed.
        RetrofitClient.retrofit.create(ShortVideoApi::class.java)
    }

    /**
     * 获取短视频列表（网络数据源）
     */
    fun searchShortVideos(
        audience: String,
        tag: String,
        order: String,
        shortPlayTypes: String,
        episodeCount: String,
        page: Int,
        pageSize: Int,
    ): Flow<List<ExposedVideoItem>> = flow {
        // Every search request also carries the recent session events taken from EventTracker.
        val response = api.filter(
            SearchReqData(
                "",
                audience,
                tag,
                shortPlayTypes,
                page,
                pageSize,
                order,
                episodeCount,
                EventTracker.instance.getRecentSessionEvents()
            )
        )

        if (response.code == 200) {
            // A 200 response with null data still fails, so collectors get an error, not an empty
            // list.
            val shortVideoVOList = response.data ?: throw RuntimeException("no data")

            // Each returned entry becomes exactly one ExposedVideoItem, in the server's order.
            val shortVideoList = shortVideoVOList.map {
                ExposedVideoItem(it)
            }

            emit(shortVideoList) // 发送数据到 Flow
        } else {
            throw RuntimeException(response.msg)
        }
    }

    /**
     * 获取筛选标签，依次为：受众、标签、排序、短剧类型、集数
     */
    fun fetchTags(): Flow<List<List<String>>> {
        return flow {
            val response = api.tags()
            if (response.code == 200) {
                val audiences = response.audiences ?: throw RuntimeException("no data")
                val tags = response.tags ?: throw RuntimeException("no data")
                // Only audiences and tags are required. Orders, play types and episode counts fall
                // back to empty lists.
                val orders = response.orders ?: arrayListOf()
                val shortPlayTypes = response.shortPlayTypes ?: arrayListOf()
                val episodeCounts = response.episodeCounts ?: arrayListOf()
                // Callers read the groups by index, so changing this order shifts every category.
                emit(listOf(audiences, tags, orders, shortPlayTypes, episodeCounts))
            } else {
                throw RuntimeException(response.msg)
            }
        }
    }
}
