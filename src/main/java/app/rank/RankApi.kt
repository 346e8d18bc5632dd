package app.rank

import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.RankIndex
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

// 获取榜单列表
public interface RankApi {
    /**
     * 获取榜单索引列表
     */
    @GET("drama/rank/index")
    public suspend fun titleList(): ApiResponse<List<RankIndex>>

    /**
     * 获取榜单内容列表
     */
    @GET("drama/rank/list")
    public suspend fun list(
        @Query("rankType") rankType: Int,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): ApiResponse<List<HotVideoItem>>
}
