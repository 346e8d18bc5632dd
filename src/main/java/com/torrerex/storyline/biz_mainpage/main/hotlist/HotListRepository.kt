/*
 * Fetches ranked video lists as cold flows: each collection calls the ranking endpoint once with
 * rank type 1, 2 or 3 and either emits the list or throws.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.biz_mainpage.main.hotlist.api.HotApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class HotListRepository {

	/**
	 * Created lazily from the shared Retrofit client, once per repository.
	 */
	private val mApi: HotApiService by lazy {
		RetrofitClient.retrofit.create(HotApiService::class.java)
	}

	fun requestHotList(): Flow<List<HotVideoItem>> = flow {
		val resp = mApi.list(1)
		// A non-200 code or null data fails the flow instead of emitting an empty list.
		if (resp.code != 200) {
			throw RuntimeException(resp.msg)
		} else {
			emit(resp.data ?: throw RuntimeException("no data"))
		}
	}

	fun requestSoaringList(): Flow<List<HotVideoItem>> = flow {
		val resp = mApi.list(2)
		if (resp.code != 200) {
			throw RuntimeException(resp.msg)
		} else {
			emit(resp.data ?: throw RuntimeException("no data"))
		}
	}

	fun requestNewList(): Flow<List<HotVideoItem>> = flow {
		val resp = mApi.list(3)
		if (resp.code != 200) {
			throw RuntimeException(resp.msg)
		} else {
			emit(resp.data ?: throw RuntimeException("no data"))
		}
	}
}
