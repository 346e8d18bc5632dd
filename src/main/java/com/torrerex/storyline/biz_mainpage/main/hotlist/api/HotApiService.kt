/*
 * Suspending GET for the ranking list; rankType goes into the query string, and the repository
 * sends 1, 2 or 3.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.api

import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface HotApiService {

	@GET("drama/rank/list")
	suspend fun list(
		@Query("rankType") rankType: Int,
	): ApiResponse<List<HotVideoItem>>

}
