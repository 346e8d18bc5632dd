/*
 * Keeps the Compose-observable list of courses that have at least one fully downloaded episode,
 * plus the total bytes those downloads use and the free space in the download directory. On
 * creation it registers a global listener with Media3DownloadManager and then loads the list.
 * requestList rebuilds every row from VideoDownloadCache's sorted entries, while loadList only
 * marks loading as done. In editing mode the selected course oneIds live in selectedIdStateSet;
 * reportSelected deletes their completed downloads, posts one delete event per episode and then
 * calls cancel. onCleared unregisters the listener.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import android.annotation.SuppressLint
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.EventDeleteDownload
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.base_data.video.entity.DownloadEntity.Downloaded
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import app.downloadcache.VideoDownloadCache
import download.DownloadManagerBaseViewModel
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.device.TaskThrottler

@SuppressLint("UnsafeOptInUsageError")
class DownloadManagerDoneViewModel : ViewModel(), DownloadManagerBaseViewModel {

    /**
     * One row per course with at least one completed episode; updateDownloadedList replaces the
     * whole list and reportSelected removes rows by oneId.
     */
    override val stateList = mutableStateListOf<DownloadEntity>()

    private val requestLoadingState = mutableStateOf(false)
    private val loadLoadingState = mutableStateOf(false)
    private val loadDoneState = mutableStateOf(false)

    internal val debouncer = TaskThrottler(3000, CoroutineScope(Dispatchers.Main.immediate))

    private val downloadedSizeState = mutableStateOf("")
    private val allSizeState = mutableStateOf("")

    /**
     * Kept so onCleared can remove the same instance that init registered; it is built with this
     * ViewModel.
     */
    private var listener: Media3DownloadManager.Listener? = null

    init {
        // The listener is registered before the first requestList, so download changes that happen
        // while the list loads also reach this ViewModel.
        listener = DoneListener(this).also {
            Media3DownloadManager.addGlobalListener(it)
        }
        requestList()
    }

    override val selectedIdStateSet: SnapshotStateSet<String> = mutableStateSetOf()
    override fun requestList() {
        // Ignores repeat calls while a load runs: the flag is set before launching and cleared
        // only after the list is rebuilt.
        if (stateRequestLoading) return

        setStateRequestLoading(true)
        viewModelScope.launch {
            val allBeanList = VideoDownloadCache.loadSortedEntries()
            updateDownloadedList(allBeanList)
            setStateRequestLoading(false)
            setStateLoadDone(true)
        }
    }

    private fun updateDownloadedList(allList: List<List<ShortVideoEpisodeVOEntity>>) {
        // 1️⃣ 只保留非空的课程（一个 oneId 一组）
        val oneIdGroupList = allList.filter { it.isNotEmpty() }

        // Summed over all courses; becomes totalDownloadedBytes and the used-space text.
        var downloadedBytes = 0L

        // 2️⃣ 遍历这些课程组，构建 DownloadEntity
        val list = oneIdGroupList.mapNotNull { episodes ->
            val firstEpisode = episodes.first()

            // Completion is checked per episode key; episodes still downloading are not counted.
            val downloadedEpisodes = episodes.filter {
                Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(it))
            }

            // Courses with no completed episode yield null and are dropped. Example: 5 episodes, 2
            // completed with contentLength 100 and 50, gives downloadCount 2, a size text for 150
            // bytes, and adds 150 to downloadedBytes.
            if (downloadedEpisodes.isNotEmpty()) {
                val totalSize = downloadedEpisodes.sumOf {
                    Media3DownloadManager.getDownload(VideoDownloadCache.episodeKey(it))?.contentLength
                        ?: 0L
                }
                downloadedBytes += totalSize

                // The first episode stands for the course; its totalEpisodeCount must be non-null,
                // or the !! throws.
                DownloadEntity(firstEpisode, downloaded = Downloaded(
                    allCount = firstEpisode.totalEpisodeCount!!,
                    downloadCount = mutableIntStateOf(downloadedEpisodes.size),
                    downloadSizeString = mutableStateOf(
                        Media3DownloadManager.formatFileSize(
                            totalSize
                        )
                    )
                ), null)
            } else null
        }

        // 3️⃣ 更新列表和占用空间 UI

        stateList.clear()
        // Clear then addAll replaces the rows, so courses that no longer have completed episodes
        // disappear.
        stateList.addAll(list)
        totalDownloadedBytes = downloadedBytes

        // ✅ 已下载总空间
        setDownloadedSizeString(Media3DownloadManager.formatFileSize(totalDownloadedBytes))
        // ✅ 设备可用空间
        setAllSizeString(
            Media3DownloadManager.formatFileSize(Media3DownloadManager.getDownloadDirectory().freeSpace)
        )
    }

    override var isEditingState by mutableStateOf(false)
    private var _isFullSelectedState by mutableStateOf(false)
    override var isFullSelectedState: Boolean
        get() = _isFullSelectedState
        set(isFull) {
            if (isFull) {
                // Adds the oneId of every current row; each row's oneId must be non-null.
                selectedIdStateSet.addAll(stateList.map { it.data.oneId!! })
            } else {
                selectedIdStateSet.clear()
            }
            _isFullSelectedState = isFull
        }

    internal var totalDownloadedBytes = 0L

    override fun loadList() {
        //已下载列表不用再请求接口了，数据已在本地
        setStateLoadLoading(false)
        setStateLoadDone(true)
    }

    override val stateRequestLoading: Boolean
        get() = requestLoadingState.value

    fun setStateRequestLoading(isLoading: Boolean) {
        (requestLoadingState as MutableState).value = isLoading
    }

    override val stateLoadLoading: Boolean
        get() = loadLoadingState.value

    fun setStateLoadLoading(isLoading: Boolean) {
        (loadLoadingState as MutableState).value = isLoading
    }

    override val stateLoadDone: Boolean
        get() = loadDoneState.value

    fun setStateLoadDone(isLoading: Boolean) {
        (loadDoneState as MutableState).value = isLoading
    }

    fun setDownloadedSizeString(string: String) {
        (downloadedSizeState as MutableState).value = string
    }

    fun getDownloadedSizeString(): String {
        return downloadedSizeState.value
    }

    fun setAllSizeString(string: String) {
        (allSizeState as MutableState).value = string
    }

    fun getAllSizeString(): String {
        return allSizeState.value
    }

    override fun cancel() {
        // Setting isFullSelectedState to false through its setter also clears selectedIdStateSet.
        isEditingState = false
        isFullSelectedState = false
        selectedIdStateSet.clear()
    }

    /**
     * 删除选中
     */
    override fun reportSelected() {
        viewModelScope.launch {
            selectedIdStateSet.forEach { oneId ->
                // 取本地记录里该 oneId 的所有下载剧集
                val episodes = VideoDownloadCache.loadCachedEpisodes(oneId)

                episodes.forEach { ep ->
                    val key = VideoDownloadCache.episodeKey(ep)

                    // Only completed downloads are removed and broadcast; other episodes of the
                    // same course are left alone.
                    if (Media3DownloadManager.isDownloadCompleted(key)) {
                        Media3DownloadManager.remove(key)
                        VideoDownloadCache.removeEpisodeFromCache(oneId, ep)
                        // 广播删除
                        val playOrder = VideoDownloadCache.playOrderOfKey(key)
                        EventBus.getDefault().post(
                            EventDeleteDownload(
                                oneId, playOrder
                            )
                        )
                    }
                }

                // 更新 UI 列表
                stateList.removeAll { it.data.oneId == oneId }
            }

            // One toast after all selected courses are processed, whatever number of episodes was
            // removed.
            CustomToastUtil.showTop(Utils.getApp(), "删除成功")

            // Leaves editing mode and clears the selection once the deletions finish.
            cancel()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters the listener so the download manager stops calling into this ViewModel after
        // it is cleared.
        listener?.let {
            Media3DownloadManager.removeGlobalListener(it)
        }
    }

    /**
     * Changes only the flag and leaves the selected set untouched, unlike isFullSelectedState.
     */
    override fun onlyResetFullSelectedChangeState(isFull: Boolean) {
        _isFullSelectedState = isFull
    }

}
