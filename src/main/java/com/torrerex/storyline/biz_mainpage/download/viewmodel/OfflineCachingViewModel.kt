/*
 * Tracks the offline-download lifecycle of one series's episodes as three Compose-observable sets
 * of playOrder numbers: selected (downloadpre), in progress (downloading) and finished
 * (downloaded). On creation it registers with EventBus and a Media3DownloadManager global
 * listener, then rebuilds the sets from VideoDownloadCache. download() moves selected orders into
 * downloading and starts each one. The listener moves completed orders into downloaded.
 * EventDeleteDownload events remove orders from all three sets. onCleared undoes both
 * registrations, so each ViewModel instance pairs one register with one unregister.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.downloadcache.FilterFailedEpisodes
import app.downloadcache.VideoDownloadCache
import app.series.ClarityHelper
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.EventDeleteDownload
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_video.cache.impl.media3.DownloadState
import com.torrerex.storyline.biz_video.cache.impl.media3.EpisodeKey
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ViewModel for the offline-caching page: episode selection, download state and progress.
 *
 * Per-item download work is delegated to [Media3DownloadManager].
 */
class OfflineCachingViewModel(
    val oneId: String,
    var videoDetailResult: VideoDetailResult,
) : ViewModel() {

    /** 待下载 — episodes selected for download. */
    val downloadpre = mutableStateSetOf<Int>()

    /** 下载中 — items currently being fetched (resumed playOrders + items the user just started). */
    val downloading = mutableStateSetOf<Int>()

    /** 下载完成 — items fully cached to disk. */
    val downloaded = mutableStateSetOf<Int>()

    /** Download progress keyed by `playOrder`, seeded with 0 in [download]. */
    val downloadProgress = mutableStateMapOf<Int, MutableFloatState>()

    /** The full episode list. */
    val videoList = mutableStateListOf<ShortVideoEpisodeVOEntity>()

    val currentPlayOrder = mutableIntStateOf(1)

    /** Whether all selectable episodes are selected. */
    private val allSelectedState = mutableStateOf(false)
    var isAllSelected: Boolean
        get() = allSelectedState.value
        set(value) { allSelectedState.value = value }

    private val allDownloadState = mutableStateOf(false)
    /** Whether every selectable episode is already downloading or downloaded. */
    var isAllDownloadState: Boolean
        get() = allDownloadState.value
        set(value) { allDownloadState.value = value }

    /** Held as a field so `addGlobalListener` / `removeGlobalListener` use the same instance. */
    private val globalListener = object : Media3DownloadManager.Listener {
        // Only orders that already have a progress entry are updated. download() creates those
        // entries, so orders resumed in init send progress here that is dropped.
        override fun onProgress(key: EpisodeKey, episodeId: Int, fraction: Float) {
            val observer = downloadProgress[key.playOrder] ?: return
            observer.floatValue = fraction
        }

        // Only Completed changes the sets; any other state leaves the order in downloading.
        override fun onState(key: EpisodeKey, episodeId: Int, state: DownloadState) {
            when (state) {
                DownloadState.Completed -> {
                    downloading.remove(key.playOrder)
                    downloaded.add(key.playOrder)
                    updateState()
                }

                else -> Unit
            }
        }
    }

    /**
     * Registration and listener setup happen synchronously; the reconciliation below runs later in
     * viewModelScope, so the sets start empty.
     */
    init {
        EventBus.getDefault().register(this)
        Media3DownloadManager.resumeDownloads()
        Media3DownloadManager.addGlobalListener(globalListener)
        viewModelScope.launch {
            val cachedOrders = VideoDownloadCache.loadCachedEpisodes(oneId).map { it.playOrder }
            val completedOrders = VideoDownloadCache.filterCompletedEpisodes(oneId).map { it.playOrder }
            // The suspend block from FilterFailedEpisodes runs on the IO dispatcher; its
            // playOrders are excluded from downloading below.
            val inFlightOrders = withContext(Dispatchers.IO, FilterFailedEpisodes(oneId)).map { it.playOrder }

            downloaded.addAll(completedOrders)
            // Example: cached {1,2,3,4}, completed {1}, filtered {3} gives downloaded {1} and
            // downloading {2,4}.
            downloading.addAll(cachedOrders - completedOrders.toSet() - inFlightOrders.toSet())

            // Removes any earlier selection that is already downloading or downloaded, so an order
            // never sits in two sets.
            downloadpre.removeAll { downloaded.contains(it) }
            downloadpre.removeAll { downloading.contains(it) }

            // Copies are iterated because downloading is modified inside the loop. If videoList is
            // still empty here, every downloading order is removed.
            val episodesSnapshot = ArrayList(videoList)
            // Resume downloading orders whose key is not tracked yet; drop orders with no matching episode.
            ArrayList(downloading).forEach { playOrder ->
                val ep = episodesSnapshot.firstOrNull { it.playOrder == playOrder }
                if (ep == null) {
                    downloading.remove(playOrder)
                    return@forEach
                }
                // Only orders the manager does not already report as downloading are resumed,
                // avoiding a second resume of the same key.
                val key = VideoDownloadCache.episodeKey(ep)
                if (!Media3DownloadManager.isDownloading(key)) {
                    Media3DownloadManager.resume(key)
                }
            }

            // Episodes with payStatus 2 are not counted. Example: with 10 episodes, 2 of them
            // payStatus 2, the flag is true once 8 orders are downloading or downloaded.
            isAllDownloadState = downloading.size + downloaded.size == episodesSnapshot.count { it.payStatus != 2 }
        }
    }

    /**
     * To update the global 'isAllSelected' state based on the current selection status of all items.
     */
    fun changeAllSelectStates() {
        // Once everything selectable is downloading or downloaded, select-all does nothing.
        if (isAllDownloadState) return
        if (isAllSelected) {
            downloadpre.clear()
        } else {
            downloadpre.clear()
            // Selects every episode whose payStatus is not 2, leaving out orders already
            // downloading or downloaded.
            downloadpre.addAll(
                videoList
                    .asSequence()
                    .filter { it.payStatus != 2 }
                    .map { it.playOrder }
                    .filterNot { downloading.contains(it) }
                    .filterNot { downloaded.contains(it) }
                    .toList()
            )
        }
        // Flipped after the set is rebuilt, so the flag describes the new selection.
        isAllSelected = !isAllSelected
    }


    /**
     * 缓存视频列表
     */
    fun download() {
        viewModelScope.launch {
            // The series detail is saved before any episode starts.
            VideoDownloadCache.saveDetail(oneId, videoDetailResult)
            // The selection is copied, then cleared at once, so the UI shows an empty selection
            // while the starts run.
            val pendingOrders = ArrayList(downloadpre)
            downloadpre.clear()
            val episodesSnapshot = ArrayList(videoList)
            pendingOrders.forEach { playOrder ->
                val episode = episodesSnapshot.firstOrNull { it.playOrder == playOrder }
                val episodeOneId = episode?.oneId
                // An episode that is missing or has no oneId is skipped and never started.
                if (episode == null || episodeOneId == null) {
                    downloading.remove(playOrder)
                    return@forEach
                }
                downloading.add(playOrder)
                // The progress entry is reset to 0 before start so the global listener has an
                // entry to update.
                downloadProgress[playOrder] = mutableFloatStateOf(0f)
                Media3DownloadManager.start(
                    VideoDownloadCache.episodeKey(episode),
                    ClarityHelper.pickClarity(episode.videoClarityList, "1080P")?.url ?: "",
                )
                // The episode is saved to the cache after its download has been started.
                VideoDownloadCache.saveEpisode(episodeOneId, episode)
            }
            isAllDownloadState = downloading.size + downloaded.size == episodesSnapshot.count { it.payStatus != 2 }
        }
    }

    /** Human-readable cache status. */
    fun getDownloadInfoString(): String {
        // Downloading takes priority. Example: 2 downloading and 5 downloaded shows only the
        // downloading message; 0 and 5 with 20 episodes shows the downloaded-of-total message;
        // empty sets give "".
        val pendingCount = downloading.size
        return when {
            pendingCount > 0 -> "${pendingCount} 个内容正在下载中"
            downloaded.isNotEmpty() -> "已下载 ${downloaded.size} 集·共 ${videoList.size} 集"
            else -> ""
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        // Removes the same listener instance that init added.
        globalListener?.let { Media3DownloadManager.removeGlobalListener(it) }
    }

    /**
     * The MAIN thread mode keeps these state mutations on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadDataChange(event: EventDeleteDownload) {
        val orderToRemove = event.playOrder
        // A null playOrder clears all three sets. Neither branch touches downloadProgress.
        if (orderToRemove == null) {
            downloadpre.clear()
            downloaded.clear()
            downloading.clear()
            isAllDownloadState = false
            isAllSelected = false
        } else {
            downloadpre.remove(orderToRemove)
            downloading.remove(orderToRemove)
            downloaded.remove(orderToRemove)
            isAllDownloadState = false
            isAllSelected = false
        }
    }

    /**
     * 单个内容选 / 不选
     */
    fun select(video: ShortVideoEpisodeVOEntity): Result<Boolean> {
        // Result tells the caller why nothing changed: failure for payStatus 2, success(false) for
        // a downloading or downloaded order, and success(true) when the selection toggled.
        if (video.payStatus == 2) {
            return Result.failure(RuntimeException("video.payStatus==2"))
        }
        if (downloading.contains(video.playOrder)) {
            return Result.success(false)
        }
        if (downloaded.contains(video.playOrder)) {
            CustomToastUtil.showTop(Utils.getApp(), "当前剧集已下载")
            return Result.success(false)
        }
        if (downloadpre.contains(video.playOrder)) {
            downloadpre.remove(video.playOrder)
            isAllSelected = false
        } else {
            downloadpre.add(video.playOrder)
            // This compares against every episode in videoList, payStatus 2 included. Example: 10
            // episodes, one with payStatus 2, and the other 9 covered gives 9 ≠ 10, so the flag
            // stays false.
            isAllSelected =
                downloadpre.size + downloading.size + downloaded.size == videoList.size
        }
        return Result.success(true)
    }

    /**
     * To update internal states based on the IDs being downloaded or downloaded.
     */
    fun updateState() {
        // Called from the listener on completion. The count uses the same payStatus-2 exclusion as
        // init and download().
        val episodes = ArrayList(videoList)
        isAllDownloadState =
            downloading.size + downloaded.size == episodes.count { it.payStatus != 2 }
    }
}
