/*
 * Keeps one saved copy of the home feed's first page (items, banners and save time) as JSON under
 * a single MMKV key. load reads it on the caller's thread. save and removeByOneId write on a
 * background IO scope, so a load made right after them may still see the earlier copy.
 */
package com.torrerex.storyline.biz_mainpage.main.main

import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 首页第一页数据缓存管理器（使用 MMKV 持久化存储）
 * 
 * 功能：
 * 1. 缓存第一页的 items 和 banners 数据
 * 2. 使用 MMKV 实现持久化，应用重启后数据仍然存在
 */
object HomePageCacheManager {
    /**
     * Opened lazily on first use in single-process mode, so the store is created only when a cache
     * method first runs.
     */
    private val mmkv: MMKV by lazy { MMKV.mmkvWithID("home_page_cache", MMKV.SINGLE_PROCESS_MODE) }
    private val gson = Gson()

    private const val KEY_PAGE1 = "page1_data"

    /**
     * SupervisorJob means one failed write does not cancel later launches on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    data class CacheData(
        val items: List<HomeListV2Item>,
        val banners: List<BannerVO>,
        val timestamp: Long
    )

    fun load(): Pair<List<HomeListV2Item>, List<BannerVO>>? {
        return try {
            val json = mmkv.decodeString(KEY_PAGE1) ?: return null
            val type = object : TypeToken<CacheData>() {}.type
            val data = gson.fromJson<CacheData>(json, type)
            
            // A copy with an empty items list gives null, the same as a missing key; banners alone
            // are never returned.
            if (data.items.isNotEmpty()) {
                Pair(data.items, data.banners)
            } else {
                null
            }
        } catch (e: Exception) {
            // Parse failures are logged and reported as null rather than thrown.
            e.printStackTrace()
            null
        }
    }
    /**
     * 从首页缓存中移除指定 oneId 的视频。
     */
    fun removeByOneId(oneId: String) {
        if (oneId.isEmpty()) return
        scope.launch {
            val json = mmkv.decodeString(KEY_PAGE1) ?: return@launch
            // Any parse error is swallowed, leaving the stored JSON unchanged.
            try {
                val type = object : TypeToken<CacheData>() {}.type
                val data = gson.fromJson<CacheData>(json, type)
                // Rows whose item is null always survive, because null never equals oneId; for
                // oneId "a", only rows with item.oneId "a" are dropped.
                val filteredItems = data.items.filter { it.item?.oneId != oneId }
                // copy keeps the original banners and timestamp.
                val updated = data.copy(items = filteredItems)
                mmkv.encode(KEY_PAGE1, gson.toJson(updated))
            } catch (e: Throwable) {
                // 忽略缓存解析异常
            }
        }
    }

    fun save(items: List<HomeListV2Item>, banners: List<BannerVO>) {
        scope.launch {
            try {
                // The timestamp is taken when the coroutine runs, not when save is called.
                val cacheData = CacheData(items, banners, System.currentTimeMillis())
                val json = gson.toJson(cacheData)
                mmkv.encode(KEY_PAGE1, json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
