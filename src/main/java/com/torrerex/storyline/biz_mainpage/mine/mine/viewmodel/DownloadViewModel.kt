/*
 * Builds and drives the download management screen: it reads cached playlists from
 * VideoDownloadCache and checks each episode's status in Media3DownloadManager. From these it
 * keeps two lists, one card per playlist with completed episodes and one row per unfinished
 * episode. The Compose-observed stateList is refilled from one of the two lists whenever the tab
 * changes, and selection ids, edit mode and deletion all act on that same tab choice. A nested
 * listener registered in init pushes progress, error and completion events back into these lists
 * until onCleared unregisters it. Bulk pause and resume calls share editPausedList, and those that
 * touch it lock listMutex.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import android.annotation.SuppressLint
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.downloadcache.VideoDownloadCache
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.EventDeleteDownload
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import download.DownloadManagerBaseViewModel
import app.mine.ui.FilterOptions
import app.mine.state.BatchSelectionCallback
import app.mine.state.ExposeState
import app.repository.IdleTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.greenrobot.eventbus.EventBus
import app.device.TaskThrottler
import androidx.media3.common.util.UnstableApi
import app.device.AppHelper
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Opts into Media3's unstable API, which is reached through Media3DownloadManager, and silences
 * the matching lint warning.
 */
@SuppressLint("UnsafeOptInUsageError")
@OptIn(UnstableApi::class)
class DownloadViewModel : DownloadManagerBaseViewModel, ViewModel(), BatchSelectionCallback, ExposeState {

    // region ExposeState

    override val exposedPosition: MutableList<String> = mutableListOf()
    /**
     * Suspend callbacks that receive a list of ints; any code that walks this list should hold
     * scrollIdleListenerListLock.
     */
    override val scrollIdleListenerList: MutableList<suspend (List<Int>) -> Unit> = mutableListOf()
    /**
     * Plain monitor object; onIdle synchronizes on it before notifying listeners.
     */
    override val scrollIdleListenerListLock: Any = Any()

    // endregion

    // region DownloadManagerBaseViewModel

    private val tabIndex = mutableIntStateOf(0)
    /**
     * Becomes true after the first successful requestList and never resets, so auto-resume of
     * downloads happens once per ViewModel.
     */
    var hasLoadedOnce = false
    /**
     * One entity per non-empty playlist that has at least one completed episode; shown when
     * tabIndexState is 0.
     */
    private val downloadedList = mutableListOf<DownloadEntity>()
    /**
     * One entity per unfinished episode, flattened across playlists; internal so the nested
     * listener can read and remove from it.
     */
    internal val downloadingList = mutableListOf<DownloadEntity>()
    /**
     * The list the UI renders; updateStateList fills it with the same entity objects held by
     * downloadedList or downloadingList.
     */
    override val stateList = mutableStateListOf<DownloadEntity>()
    private val requestLoadingState = mutableStateOf(false)
    private val loadLoadingState = mutableStateOf(false)
    private val loadDoneState = mutableStateOf(false)
    private val downloadingCount = mutableIntStateOf(0)
    /**
     * Throttles completion bookkeeping to a 3000 ms window on the main dispatcher.
     */
    private val slowThrottle = TaskThrottler(3000L, CoroutineScope(Dispatchers.Main.immediate))
    /**
     * Throttles recounting of active downloads to a 1000 ms window, because progress events can
     * arrive very often.
     */
    private val fastThrottle = TaskThrottler(1000L, CoroutineScope(Dispatchers.Main.immediate))
    internal val idleTracker = IdleTracker()
    /**
     * Entities that pauseByEdit actually paused, so resumeByEdit restarts only those and not ones
     * the user had paused before.
     */
    private val editPausedList = mutableListOf<DownloadEntity>()
    /**
     * Guards editPausedList inside pauseByEdit and resumeByEdit.
     */
    private val listMutex = Mutex()
    /**
     * Held so onCleared can pass the same instance to removeGlobalListener.
     */
    var globalListener: Media3DownloadManager.Listener? = null

    /**
     * Resumes pending downloads and then subscribes to global events; onCleared undoes the
     * subscription.
     */
    init {
        Media3DownloadManager.resumeDownloads()

        globalListener = ViewModelDownloadListener(this)
        Media3DownloadManager.addGlobalListener(globalListener!!)
    }

    /**
     * Makes one card per playlist. For example, a playlist of 3 episodes where 2 are complete,
     * with content lengths of 10 MB and 5 MB, yields downloadCount 2, a size string for 15 MB, and
     * allCount taken from the first episode's totalEpisodeCount.
     */
    private fun updateDownloadedList(allList: List<List<ShortVideoEpisodeVOEntity>>) {
        // 去掉播单为空的项
        val filterList = allList.filter { it.isNotEmpty() }
        // 检查每一项播单中的剧，是有已完成下载项
        val downloaded = filterList.mapNotNull { list ->
            val firstOne = list.first()

            // Completion is decided per episode key, so a playlist with no completed episode is
            // dropped by mapNotNull.
            val completedList = list.filter { episode ->
                val key = VideoDownloadCache.episodeKey(episode)
                Media3DownloadManager.isDownloadCompleted(key)
            }
            // totalEpisodeCount is force-unwrapped, so a first episode with a null count throws
            // here.
            if (completedList.isNotEmpty()) {
                DownloadEntity(
                    data = firstOne,
                    downloaded = DownloadEntity.Downloaded(
                        allCount = firstOne.totalEpisodeCount!!,
                        downloadCount = mutableIntStateOf(completedList.size),
                        downloadSizeString = mutableStateOf(
                            Media3DownloadManager.formatFileSize(
                                completedList.sumOf { episode ->
                                    val key = VideoDownloadCache.episodeKey(episode)
                                    // A download that cannot be found adds 0 bytes to the total.
                                    Media3DownloadManager.getDownload(key)?.contentLength ?: 0L
                                }
                            )
                        )
                    ),
                    downloading = null
                )
            } else null
        }
        // Replaces the list's contents in place instead of reassigning, so holders of the list
        // reference see the new entries.
        downloadedList.clear()
        downloadedList.addAll(downloaded)
    }

    /**
     * Makes one row per unfinished episode. Each playlist is first sorted with PlayOrderComparator
     * and then flattened, so rows stay grouped by playlist in play order.
     */
    private fun updateDownloadingList(allList: List<List<ShortVideoEpisodeVOEntity>>) {
        // 去掉播单为空的项
        val filterList = allList.filter { it.isNotEmpty() }
        // 播单内排序后拉平
        val sortedList = filterList.map { it.sortedWith(PlayOrderComparator()) }.flatten()
        // 过滤已完成项
        val incompleteList = sortedList.filter { episode ->
            val key = VideoDownloadCache.episodeKey(episode)
            // Episodes that are complete belong to the downloaded tab instead and are excluded
            // here.
            !Media3DownloadManager.isDownloadCompleted(key)
        }

        // 包装下载数据
        val newDownloadingList = incompleteList.map { episode ->
            val key = VideoDownloadCache.episodeKey(episode)
            // A missing download shows 0 bytes, and a negative progress value such as -1 is
            // clamped to 0.
            val download = Media3DownloadManager.getDownload(key)
            val preDownload = Media3DownloadManager.getDownload(key)
            DownloadEntity(
                data = episode,
                downloaded = null,
                downloading = DownloadEntity.Downloading(
                    stateString = mutableStateOf(
                        Media3DownloadManager.getStateString(
                            Media3DownloadManager.getDownloadState(key)
                        )
                    ),
                    bytesString = mutableStateOf(
                        Media3DownloadManager.formatFileSize(download?.bytesDownloaded ?: 0L)
                    ),
                    totalBytesString = mutableStateOf(
                        Media3DownloadManager.formatFileSize(preDownload?.contentLength ?: 0L)
                    ),
                    progress = mutableFloatStateOf(
                        Media3DownloadManager.getDownloadProgress(key).coerceAtLeast(0f)
                    )
                )
            )
        }

        // Cleared and refilled in place, the same way as downloadedList.
        downloadingList.clear()
        downloadingList.addAll(newDownloadingList)
    }

    /**
     * 0 selects the downloaded tab; any other value selects the downloading tab, while the
     * listener tests for exactly 1.
     */
    override var tabIndexState: Int
        get() = tabIndex.intValue
        set(value) {
            tabIndex.intValue = value
        }

    override val tabListSizeState: Int
        get() = stateList.size

    override var stateRequestLoading: Boolean
        get() = requestLoadingState.value
        set(value) {
            requestLoadingState.value = value
        }

    override var stateLoadLoading: Boolean
        get() = loadLoadingState.value
        set(value) {
            loadLoadingState.value = value
        }

    override var stateLoadDone: Boolean
        get() = loadDoneState.value
        set(value) {
            loadDoneState.value = value
        }

    /**
     * Number of active downloads shown by the UI; set by pause/resume actions and by the throttled
     * recount in the listener.
     */
    fun getDownloadingCount(): Int = downloadingCount.intValue

    fun setDownloadingCount(value: Int) {
        downloadingCount.intValue = value
    }

    /**
     * Rebuilds both lists from the cache and republishes the current tab. The request-loading flag
     * is the guard, so a second call while a load is in flight returns at once.
     */
    override fun requestList() {
        // 防治列表重复刷新
        if (stateRequestLoading) return
        stateRequestLoading = true
        viewModelScope.launch {
            val allList = VideoDownloadCache.loadSortedEntries()

            // Both lists must be rebuilt before updateStateList copies from them.
            updateDownloadedList(allList)
            updateDownloadingList(allList)
            updateStateList(tabIndexState)

            stateRequestLoading = false
            stateLoadDone = true
            // Later refreshes stop here, so downloads are auto-resumed only after the first load.
            if (hasLoadedOnce) return@launch
            hasLoadedOnce = true
            // 首次加载时恢复未被跳过的下载任务
            val allDownloading = downloadingList.toList()
            // Iterates over a snapshot, because listener callbacks can remove entries from
            // downloadingList while this loop runs.
            allDownloading.forEach { dl ->
                val key = VideoDownloadCache.episodeKey(dl.data)
                // Keys marked as paused are left alone, so a download the user stopped
                // is not restarted when the list is first loaded.
                if (!VideoDownloadCache.isDownloadPaused(key)) {
                    // Only keys that VideoDownloadCache reports as not paused are resumed;
                    // pauseAll marks keys through VideoDownloadCache.pauseDownload.
                    Media3DownloadManager.resume(key)
                }
            }
        }
    }
    // endregion

    // region ExposeState

    override fun loadList() {
        // 此项目无需分页加载，重写父类方法添加终止行为
        this.stateLoadLoading = false
        this.stateLoadDone = true
    }

    override fun onCleared() {
        super.onCleared()
        globalListener?.let { Media3DownloadManager.removeGlobalListener(it) }
    }

    /**
     * Blocks the calling thread under scrollIdleListenerListLock until the ScrollIdleNotifier
     * block, given the grid state, this ViewModel and the top padding, has finished.
     */
    override fun onIdle(lazyGridState: LazyGridState, topPadding: Int) {
        synchronized(scrollIdleListenerListLock) {
            runBlocking(
                block = ScrollIdleNotifier(lazyGridState, this@DownloadViewModel, topPadding) // this@DownloadViewModel 表示DownloadViewModel
            )
        }
    }

    // endregion

    // region BatchSelectionCallback

    private val editingState = mutableStateOf(false)
    private val fullSelectedState = mutableStateOf(false)

    override var isEditingState: Boolean
        get() = editingState.value
        set(value) {
            editingState.value = value
        }

    /**
     * Setting true selects every visible item and setting false clears the whole selection, so the
     * flag and selectedIdStateSet change together.
     */
    override var isFullSelectedState: Boolean
        get() = fullSelectedState.value
        set(value) {
            if (value) {
                // The downloaded tab selects by playlist oneId, which is force-unwrapped and
                // throws if null; the downloading tab selects by episodeOneId.
                val list = if (tabIndexState == 0) {
                    stateList.map{ it.data.oneId!!}
                } else {
                    stateList.map { it.data.episodeOneId }
                }
                selectedIdStateSet.addAll(list)
            } else {
                selectedIdStateSet.clear()
            }
            fullSelectedState.value = value
        }


    /**
     * Changes only the flag and leaves the selection untouched, unlike the isFullSelectedState
     * setter.
     */
    override fun onlyResetFullSelectedChangeState(full: Boolean) {
        fullSelectedState.value = full
    }


    /**
     * Holds oneIds on tab 0 and episodeOneIds on other tabs; updateStateList empties it whenever
     * the tab is refilled.
     */
    private val selectedIdSet = mutableStateSetOf<String>()

    override val selectedIdStateSet: SnapshotStateSet<String> get() = selectedIdSet

    /**
     * Setting isFullSelectedState to false already clears the selection, so after this call edit
     * mode is off and nothing is selected.
     */
    override fun cancel() {
        isEditingState = false
        isFullSelectedState = false
        selectedIdStateSet.clear()
    }

    /**
     * Clears the selection along with the list, because the ids kept in it differ between tabs.
     */
    override fun updateStateList(index: Int) {
        tabIndexState = index
        stateList.clear()
        selectedIdStateSet.clear()
        if (tabIndexState == 0) {
            stateList.addAll(downloadedList)
        } else {
            stateList.addAll(downloadingList)
        }
    }

    /**
     * Works on a snapshot of the selected ids taken at launch. It then rebuilds the visible list,
     * shows a toast and leaves edit mode.
     */
    override fun reportSelected() {
        viewModelScope.launch {
            val list = selectedIdStateSet.toList()
            // On the downloaded tab each selected id is a playlist oneId. Only its completed
            // episodes are removed, each one posting an EventDeleteDownload with the play order
            // derived from its key.
            if (tabIndexState == 0) {
                // 已完成项删除逻辑: 可能选中多个Card
                list.forEach { oneId ->
                    val allList = VideoDownloadCache.loadDetail(oneId)?.list.orEmpty()
                    allList.forEach { episode ->
                        val key = VideoDownloadCache.episodeKey(episode)
                        if (Media3DownloadManager.isDownloadCompleted(key)) {
                            Media3DownloadManager.remove(key)
                            VideoDownloadCache.removeEpisodeFromCache(oneId, episode)
                            EventBus.getDefault().post(EventDeleteDownload(oneId, VideoDownloadCache.playOrderOfKey(key)))
                        }
                    }
                    // The whole card is dropped even if some of its episodes are still
                    // downloading; those stay in downloadingList.
                    downloadedList.removeAll { it.data.oneId == oneId }
                }
            } else {
                // 下载中项删除逻辑: 考虑播单多集情况
                val nowDownloadingItem = downloadingList.toList()
                // Maps each selected episodeOneId to its playlist oneId and episode. Ids with no
                // matching row, or whose row has a null oneId, are skipped by mapNotNull.
                val oneIdAndEpisode = list.mapNotNull { episodeOneId ->
                    val item = nowDownloadingItem.find { it.data.episodeOneId == episodeOneId }
                    item?.data?.oneId?.let { it to item.data }
                }
                // Removes the download, the cache entry and the row, then posts the episode's own
                // playOrder in the delete event.
                oneIdAndEpisode.forEach { (oneId, episode) ->
                    val key = VideoDownloadCache.episodeKey(episode)
                    Media3DownloadManager.remove(key)
                    VideoDownloadCache.removeEpisodeFromCache(oneId, episode)
                    downloadingList.removeAll { it.data.episodeOneId == episode.episodeOneId }
                    EventBus.getDefault().post(EventDeleteDownload(oneId, episode.playOrder))
                }
            }
            // Republishes the same tab so the UI reflects the shrunk lists.
            updateStateList(tabIndexState)
            CustomToastUtil.showTop(
                context = Utils.getApp(),
                title = "删除成功"
            )
            // Runs after the deletions finish, so edit mode ends only once the lists are updated.
            cancel()
        }
    }

    override val currentFilterOptions: FilterOptions? get() = super<DownloadManagerBaseViewModel>.currentFilterOptions


    // endregion

    // region SwipeToDelete

    fun swipeToDelete(video: DownloadEntity) {
        // An item whose playlist oneId is null is ignored; the tab decides whether one episode or
        // a whole card is deleted.
        viewModelScope.launch {
            val oneId = video.data.oneId ?: return@launch
            // On the downloading tab only the swiped episode is removed, matched by episodeOneId.
            if (tabIndexState != 0) {
                // 下载中: 只删除对应的一集
                val key = VideoDownloadCache.episodeKey(video.data)
                Media3DownloadManager.remove(key)
                VideoDownloadCache.removeEpisodeFromCache(oneId, video.data)
                downloadingList.removeAll { it.data.episodeOneId == video.data.episodeOneId }
            } else {
                // 已完成: 批量删除所有已完成 episodes
                val allList = VideoDownloadCache.loadDetail(oneId)?.list.orEmpty()
                // On the downloaded tab every completed episode of the playlist is removed and
                // announced, as in reportSelected.
                allList.forEach { episode ->
                    val key = VideoDownloadCache.episodeKey(episode)
                    if (Media3DownloadManager.isDownloadCompleted(key)) {
                        Media3DownloadManager.remove(key)
                        VideoDownloadCache.removeEpisodeFromCache(oneId, episode)
                        EventBus.getDefault().post(EventDeleteDownload(oneId, VideoDownloadCache.playOrderOfKey(key)))
                    }
                }
                // 从全量列表中删除
                downloadedList.removeAll { it.data.oneId == oneId }
            }
            // Refreshes the visible list and confirms with a toast, without touching edit mode or
            // the selection.
            updateStateList(tabIndexState)
            CustomToastUtil.showTop(
                context = Utils.getApp(),
                title = "删除成功"
            )
        }
    }

    // endregion

    // region Resume / Pause

    /** 管理模式：暂停所有下载中项（仅已运行的转移到 editPausedList）。 */
    fun pauseByEdit() {
        // Pauses, under the mutex, only downloads that are not already paused and records them. It
        // sets the active count to 0, then updates the state labels of all snapshotted rows after
        // 500 ms.
        viewModelScope.launch {
            val allDownloading: List<DownloadEntity>
            // The lock keeps this collect step from interleaving with resumeByEdit's
            // resume-and-clear step.
            listMutex.withLock(editPausedList) {
                allDownloading = downloadingList.toList()
                allDownloading.forEach { dl ->
                    val key = VideoDownloadCache.episodeKey(dl.data)
                    // Skipping already-paused keys keeps downloads paused by the user out of
                    // editPausedList, so leaving edit mode will not restart them.
                    if (!Media3DownloadManager.isPaused(key)) {
                        Media3DownloadManager.pause(key)
                        editPausedList.add(dl)
                    }
                }
                // The listener's recount also reports 0 while editPausedList is non-empty, so the
                // count stays at 0 during edit mode.
                setDownloadingCount(0)
            }
            // State labels are re-read from the manager 500 ms after the pause calls instead of
            // immediately.
            delay(500)
            allDownloading.forEach { entity ->
                val key = VideoDownloadCache.episodeKey(entity.data)
                entity.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    /** 管理模式：从 editPausedList 恢复下载中项。 */
    fun resumeByEdit() {
        // Returns at once when edit mode paused nothing, or when resumeAll has already cleared the
        // list.
        if (editPausedList.isEmpty()) return
        viewModelScope.launch {
            // Resumes exactly the recorded entities and sets the count to their number; for
            // example, 3 recorded entities give a count of 3. The list is then cleared.
            listMutex.withLock(editPausedList) {
                val shouldResume = editPausedList.toList()
                shouldResume.forEach { dl ->
                    val key = VideoDownloadCache.episodeKey(dl.data)
                    Media3DownloadManager.resume(key)
                }
                // Read before clear() on the next line, which is why the clear comes after.
                setDownloadingCount(editPausedList.size)
                editPausedList.clear()
            }
            delay(500)
            downloadingList.toList().forEach { entity ->
                val key = VideoDownloadCache.episodeKey(entity.data)
                entity.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    /**
     * Runs PauseDownloadTask as the coroutine body with this ViewModel.
     */
    fun pause(video: DownloadEntity) {
        viewModelScope.launch(block = PauseDownloadTask(video, this@DownloadViewModel))
    }

    /**
     * Runs ResumeDownloadTask as the coroutine body with this ViewModel.
     */
    fun resume(video: DownloadEntity) {
        viewModelScope.launch(block = ResumeDownloadTask(video, this@DownloadViewModel))
    }

    // endregion

    fun refresh() = requestList()

    // region Start / Resume / Pause
    fun pauseAll() {
        // Pauses every downloading row, whatever its current state, and sets the count to 0.
        viewModelScope.launch {
            val allDownloading = downloadingList.toList()
            allDownloading.forEach { dl ->
                val key = VideoDownloadCache.episodeKey(dl.data)
                Media3DownloadManager.pause(key)
                // Also records the pause in VideoDownloadCache, which is what the first-load
                // auto-resume in requestList checks.
                VideoDownloadCache.pauseDownload(key)
            }
            // The state labels are refreshed from the manager 500 ms later, as in pauseByEdit.
            setDownloadingCount(0)
            delay(500)
            allDownloading.forEach { entity ->
                val key = VideoDownloadCache.episodeKey(entity.data)
                entity.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    /**
     * Resumes every row and clears any paused mark in the cache.
     */
    fun resumeAll() {
        // Clearing first makes a later resumeByEdit return early instead of resuming the same
        // downloads again.
        editPausedList.clear()
        viewModelScope.launch {
            val allDownloading = downloadingList.toList()
            allDownloading.forEach { dl ->
                val key = VideoDownloadCache.episodeKey(dl.data)
                Media3DownloadManager.resume(key)
                VideoDownloadCache.resumeDownload(key)
            }
            // Count becomes the full row count; for example, 4 rows give 4, even if some of them
            // fail later.
            setDownloadingCount(downloadingList.size)
            delay(500)
            allDownloading.forEach { entity ->
                val key = VideoDownloadCache.episodeKey(entity.data)
                entity.downloading?.stateString?.value =
                    Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            }
        }
    }

    /**
     * Runs StartDownloadTask as the coroutine body for the given entity.
     */
    fun retry(video: DownloadEntity) {
        viewModelScope.launch(block = StartDownloadTask(video, this@DownloadViewModel))
    }

    // endregion

    @OptIn(UnstableApi::class)
    class ViewModelDownloadListener(private val viewModel: DownloadViewModel) : Media3DownloadManager.Listener {
        
        // delegate for lifecycle methods that do no work
        private val delegate: Media3DownloadManager.Listener = Proxy.newProxyInstance(
            Media3DownloadManager.Listener::class.java.classLoader,
            arrayOf(Media3DownloadManager.Listener::class.java),
            object : InvocationHandler {
                private fun handle(proxy: Any, method: Method, args: Array<out Any?>?) {}
                // Handles every call made through the proxy: it does nothing and returns Unit, so
                // the delegate is a no-op listener.
                override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any? {
                    handle(proxy, method, args)
                    return Unit
                }
            }  // noop
        ) as Media3DownloadManager.Listener

        /**
         * Start, resume, pause and remove events only go to the no-op delegate, so they change
         * none of the ViewModel's state.
         */
        override fun onStart(key: String) { delegate.onStart(key) }
        override fun onResume(key: String) { delegate.onResume(key) }
        override fun onPause(key: String) { delegate.onPause(key) }
        override fun onRemove(key: String) { delegate.onRemove(key) }
        
        /**
         * Each progress event submits a throttled recount and a delayed UI update keyed by the
         * episode key plus a fixed suffix.
         */
        override fun onProgress(key: String, progress: Float) {
            viewModel.fastThrottle.submit { countDownloading(viewModel) }
            AppHelper.runDelayed(key + "mine_download") {
                updateDownloadProgress(viewModel, key, progress)
            }
        }
        
        /**
         * Resets the matching row to its current state label with zero progress and empty byte
         * strings. An unknown key returns early.
         */
        override fun onError(key: String, error: Exception) {
            val item = viewModel.downloadingList.toList().firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }?.downloading ?: return
            item.stateString.value = Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            item.progress.floatValue = 0f
            item.bytesString.value = ""
            item.totalBytesString.value = ""
            
            // Sync cached items
            if (viewModel.tabIndexState == 1) {
                // On the downloading tab the matching visible entity is given the same values.
                val cached = viewModel.stateList.firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }
                cached?.downloading?.stateString?.value = item.stateString.value
                cached?.downloading?.progress?.floatValue = item.progress.floatValue
                cached?.downloading?.bytesString?.value = item.bytesString.value
                cached?.downloading?.totalBytesString?.value = item.totalBytesString.value
            }
        }
        
        /**
         * Schedules a throttled refresh of the playlist card, then drops the episode from
         * downloadingList at once.
         */
        override fun onComplete(key: String) {
            viewModel.slowThrottle.submit { refreshDownloadStats(viewModel,key) }
            // Remove from downloading list when completed
            viewModel.downloadingList.removeAll { key == VideoDownloadCache.episodeKey(it.data) }
            // On the downloading tab the completed episode's id is removed from the selection
            // before its row is removed, because the id lookup needs the row still present.
            if (viewModel.tabIndexState == 1){
                // Deselect the completed episode while it is still in the list
                viewModel.selectedIdStateSet.removeAll { episodeOneId ->
                    episodeOneId == viewModel.stateList.toList()
                        .firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }?.data?.episodeOneId
                }
                viewModel.stateList.removeAll { key == VideoDownloadCache.episodeKey(it.data) }
            }
        }

        /**
         * Updates the card of the playlist that owns the key. When no card exists yet, such as a
         * playlist's first completed episode, it reloads everything through requestList.
         */
        private suspend fun refreshDownloadStats(viewModel: DownloadViewModel, episodeKey: String) {
            val allDownloaded = viewModel.downloadedList.toList()
            val downloadedItem = allDownloaded.firstOrNull {
                VideoDownloadCache.oneIdOfKey(episodeKey) == it.data.oneId
            } ?: run {
                viewModel.requestList()
                return
            }
            
            val oneId = downloadedItem.data.oneId ?: return
            val downloaded = downloadedItem.downloaded ?: return

            // Recounts from the cached episodes; for example, a card showing 2 completed episodes
            // gets 3 after a third one completes, and the size string is summed again.
            val allEpisodes = VideoDownloadCache.loadCachedEpisodes(oneId)
            val validEpisodes = allEpisodes.filter {
                Media3DownloadManager.isDownloadCompleted(VideoDownloadCache.episodeKey(it))
            }

            downloaded.downloadCount.intValue = validEpisodes.size
            downloaded.downloadSizeString.value = Media3DownloadManager.formatFileSize(
                validEpisodes.sumOf {
                    Media3DownloadManager.getDownload(VideoDownloadCache.episodeKey(it))?.contentLength ?: 0L
                }
            )
            
            // On the downloaded tab the visible card for the same oneId is given the same values.
            if (viewModel.tabIndexState == 0) {
                val cached = viewModel.stateList.toList().firstOrNull { VideoDownloadCache.oneIdOfKey(episodeKey) == it.data.oneId }
                cached?.downloaded?.downloadCount?.intValue = downloaded.downloadCount.intValue
                cached?.downloaded?.downloadSizeString?.value = downloaded.downloadSizeString.value
            }
        }

        /**
         * Sets the active count to the number of rows whose download is not complete.
         */
        private suspend fun countDownloading(viewModel: DownloadViewModel) {
            // While edit mode holds paused downloads, the count is pinned at 0, matching
            // pauseByEdit.
            if (viewModel.editPausedList.isNotEmpty()) {
                viewModel.setDownloadingCount(0)
                return
            }
            val currentList = viewModel.downloadingList.toList()
            if (currentList.isEmpty()) {
                viewModel.setDownloadingCount(0)
                return
            }
            var count = 0
            currentList.forEach {
                val key = VideoDownloadCache.episodeKey(it.data)
                if (!Media3DownloadManager.isDownloadCompleted(key)) {
                    count++
                }
            }
            viewModel.setDownloadingCount(count)
        }
        
        /**
         * Refreshes the row's state label, progress and byte strings from the manager. Rows no
         * longer in downloadingList are ignored.
         */
        private fun updateDownloadProgress(viewModel: DownloadViewModel, key: String, progress: Float) {
            val item = viewModel.downloadingList.toList().firstOrNull { key == VideoDownloadCache.episodeKey(it.data) }?.downloading ?: return
            item.stateString.value = Media3DownloadManager.getStateString(Media3DownloadManager.getDownloadState(key))
            item.progress.floatValue = progress
            // Negative byte values are clamped to 0 before formatting, and a missing download also
            // shows 0.
            item.bytesString.value = Media3DownloadManager.formatFileSize(
                (Media3DownloadManager.getDownload(key)?.bytesDownloaded ?: 0L).coerceAtLeast(0L)
            )
            item.totalBytesString.value = Media3DownloadManager.formatFileSize(
                (Media3DownloadManager.getDownload(key)?.contentLength ?: 0L).coerceAtLeast(0L)
            )
        }
    }
}
