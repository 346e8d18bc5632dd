/*
 * Keeps the list of episodes that are still downloading for a Compose screen, built from
 * VideoDownloadCache entries and filtered by Media3DownloadManager completion state. requestList
 * rebuilds stateList, and it runs at init and whenever an EventDeleteDownload without a playOrder
 * arrives. The EventBus registration and the global download listener are added at init and
 * removed in onCleared. Edit mode keeps selected episodeOneId values in selectedIdStateSet, and
 * reportSelected deletes those downloads. The pause and resume methods act on each key, then
 * re-read every row's state string after a 500 ms delay; pauseByEdit and resumeByEdit share
 * pausedEntities under editMutex.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import android.annotation.SuppressLint
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.EventDeleteDownload
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import app.downloadcache.VideoDownloadCache
import app.device.TaskThrottler
import app.repository.IdleTracker
import download.DownloadManagerBaseViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@SuppressLint("UnsafeOptInUsageError")
class DownloadManagerDoingViewModel : ViewModel(), DownloadManagerBaseViewModel {

    /**
     * Holds one DownloadEntity per unfinished episode. updateDownloadingList replaces its contents
     * as a whole; reportSelected removes single rows.
     */
    override val stateList = mutableStateListOf<DownloadEntity>()
    override var stateRequestLoading by mutableStateOf(false)
    override var stateLoadLoading by mutableStateOf(false)
    override var stateLoadDone by mutableStateOf(false)
    /**
     * Only the bulk pause and resume methods set this: 0 after pausing, or the number of resumed
     * entries after resuming.
     */
    var downloadingCount by mutableIntStateOf(0)
    internal val requestThrottle =
        TaskThrottler(1000L, CoroutineScope(Dispatchers.Main.immediate))

    internal val listHelper = IdleTracker()
    /**
     * Holds only the entities that pauseByEdit actually paused, so resumeByEdit does not restart
     * downloads that were already paused before editing began.
     */
    internal val pausedEntities = mutableListOf<DownloadEntity>()
    private val editMutex = Mutex()

    /**
     * Marks loading as done at once, because requestList loads the whole list in one pass.
     */
    override fun loadList() {
        stateLoadLoading = false
        stateLoadDone = true
    }

    /**
     * This is declared above the init block, so it is already set when init reads it; if it were
     * declared after init, init would see null and skip the listener.
     */
    private var globalListener: Media3DownloadManager.Listener? = DownloadStateListener(this)

    init {
        EventBus.getDefault().register(this)
        globalListener?.let { Media3DownloadManager.addGlobalListener(it) }
        requestList()
    }

    /**
     * Undoes both registrations from init, so EventBus and the manager stop holding a cleared view
     * model.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        globalListener?.let { Media3DownloadManager.removeGlobalListener(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadDataChange(event: EventDeleteDownload) {
        // reportSelected posts each event with the episode's playOrder and removes those rows
        // itself, so only events without a playOrder trigger a full reload.
        if (event.playOrder == null) {
            requestList()
        }
    }


    override var isEditingState by mutableStateOf(false)
    private var _isFullSelectedState by mutableStateOf(false)
    override val selectedIdStateSet = mutableStateSetOf<String>()

    /**
     * Setting true with three rows adds their three episodeOneId values to the set; setting false
     * empties it.
     */
    override var isFullSelectedState: Boolean
        get() = _isFullSelectedState
        set(value) {
            if (value) {
                selectedIdStateSet.addAll(stateList.map { it.data.episodeOneId })
            } else {
                selectedIdStateSet.clear()
            }
            _isFullSelectedState = value
        }

    /**
     * Changes only the flag and leaves selectedIdStateSet as it is.
     */
    override fun onlyResetFullSelectedChangeState(full: Boolean) {
        _isFullSelectedState = full
    }

    override fun cancel() {
        isEditingState = false
        isFullSelectedState = false
        selectedIdStateSet.clear()
    }

    /**
     * Maps each selected id back to its row. Ids with no matching row, or whose episode has a null
     * oneId, are dropped. Each remaining episode is removed from the manager and the cache, its
     * rows are removed, and an event is posted; then a toast is shown and edit mode ends.
     */
    override fun reportSelected() {
        viewModelScope.launch {
            // Lookups use this snapshot while the loop below removes rows from stateList.
            val copyList = stateList.toList()
            val selectedList = selectedIdStateSet.mapNotNull {
                copyList.find { item -> item.data.episodeOneId == it }?.data?.let { episode ->
                    episode.oneId?.let { id -> Pair(id, episode) }
                }
            }
            selectedList.forEach {
                Media3DownloadManager.remove(VideoDownloadCache.episodeKey(it.second))
                VideoDownloadCache.removeEpisodeFromCache(it.first, it.second)
                stateList.removeAll { entity -> entity.data.episodeOneId == it.second.episodeOneId }
                EventBus.getDefault()
                    .post(EventDeleteDownload(it.first, it.second.playOrder))
            }
            CustomToastUtil.showTop(Utils.getApp(), "删除成功")
            cancel()
        }
    }

    override fun requestList() {
        // Drops overlapping calls while a load is running; the flag is cleared only after the
        // coroutine finishes.
        if (stateRequestLoading) return
        stateRequestLoading = true
        viewModelScope.launch {
            val allList = VideoDownloadCache.loadSortedEntries()
            updateDownloadingList(allList)
            stateRequestLoading = false
            stateLoadDone = true
        }
    }

    /**
     * For groups [[ep2, ep1], []], the empty group is dropped, the other is sorted by
     * PlayOrderComparator, all groups are flattened into one list, and completed downloads are
     * filtered out.
     */
    private fun updateDownloadingList(allList: List<List<ShortVideoEpisodeVOEntity>>) {
        val downloadingList = allList.filter { episodes ->
            episodes.isNotEmpty()
        }.map { episodes ->
            episodes.sortedWith(PlayOrderComparator())
        }.flatten().filter { episode ->
            !Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(episode))
        }.map {
            // Each row gets observable state: the state string, the downloaded and total sizes (0
            // when the manager has no download record), and the progress clamped to at least 0.
            DownloadEntity(
                it, null, DownloadEntity.Downloading(
                    mutableStateOf(
                        Media3DownloadManager.getStateString(
                            Media3DownloadManager.getDownloadState(
                                VideoDownloadCache.episodeKey(it)
                            )
                        )
                    ), mutableStateOf(
                        Media3DownloadManager.formatFileSize(
                            Media3DownloadManager.getDownload(VideoDownloadCache.episodeKey(it))?.bytesDownloaded
                                ?: 0L
                        )
                    ), mutableStateOf(
                        Media3DownloadManager.formatFileSize(
                            Media3DownloadManager.getDownload(VideoDownloadCache.episodeKey(it))?.contentLength
                                ?: 0L
                        )
                    ), mutableFloatStateOf(
                        Media3DownloadManager.getDownloadProgress(VideoDownloadCache.episodeKey(it))
                            .coerceAtLeast(0f)
                    )
                )
            )
        }
        // Replaces the contents of the same observed list instead of assigning a new one.
        stateList.clear()
        stateList.addAll(downloadingList)
    }

    fun pause(video: DownloadEntity) {
        viewModelScope.launch(block = PauseDownloadSuspend(video, this))
    }

    fun pauseByEdit() {
        viewModelScope.launch {
            // Under the lock, pauses only keys that are not already paused and records them in
            // pausedEntities.
            val copyList = editMutex.withLock(pausedEntities) {
                val copyList = stateList.toList()
                copyList.forEach {
                    val key = VideoDownloadCache.episodeKey(it.data)
                    if (!Media3DownloadManager.isPaused(key)) {
                        Media3DownloadManager.pause(key)
                        pausedEntities.add(it)
                    }
                }
                downloadingCount = 0
                copyList
            }
            // Waits 500 ms, then reads each row's state string again from the manager.
            delay(500)
            copyList.forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                it.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    /**
     * Pauses every row in both the manager and VideoDownloadCache, whatever its current state.
     * Nothing is recorded in pausedEntities.
     */
    fun pauseAll() {
        viewModelScope.launch {
            stateList.toList().forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                Media3DownloadManager.pause(key)
                VideoDownloadCache.pauseDownload(key)
            }
            downloadingCount = 0
            delay(500)
            stateList.forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                it.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    fun resume(video: DownloadEntity) {
        viewModelScope.launch(block = ResumeDownloadSuspend(video, this))
    }

    fun resumeByEdit() {
        // Returns early if pauseByEdit paused nothing.
        if (pausedEntities.isEmpty()) return
        viewModelScope.launch {
            editMutex.withLock(pausedEntities) {
                pausedEntities.toList().forEach {
                    val key = VideoDownloadCache.episodeKey(it.data)
                    Media3DownloadManager.resume(key)
                }
                // The count is taken before the list is cleared: two entries paused by edit give a
                // downloadingCount of 2.
                downloadingCount = pausedEntities.size
                pausedEntities.clear()
            }
            delay(500)
            stateList.toList().forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                it.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    fun resumeAll() {
        // Cleared so that a later resumeByEdit does not resume these entries a second time.
        pausedEntities.clear()
        viewModelScope.launch {
            val copyList = stateList.toList()
            copyList.forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                Media3DownloadManager.resume(key)
                VideoDownloadCache.resumeDownload(key)
            }
            // Reads the live list size, not the size of the copyList snapshot.
            downloadingCount = stateList.size
            delay(500)
            copyList.forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                it.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    fun retry(video: DownloadEntity) {
        viewModelScope.launch(block = DownloadStartTask(video, this))
    }

}
