/*
 * Backs a screen of cached episodes for one oneId. requestList loads them from VideoDownloadCache,
 * sorted by play order, into a Compose state list. Edit mode tracks the selected episodeOneIds,
 * and reportSelected removes each selected episode from the cache and from the download manager,
 * posts a delete event, reloads and leaves edit mode. Construction registers a global listener
 * that queues a reload when one of this oneId's downloads completes, and the pendingTasks queue
 * throttles these reloads. onCleared unregisters the listener and drops the queue.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.downloadcache.VideoDownloadCache
import app.mine.ui.FilterOptions
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.EventDeleteDownload
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import download.DownloadManagerBaseViewModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.LinkedList

// 基础管理型 ViewModel
class DownloadPreviewViewModel(val oneId : String) : ViewModel(),
    DownloadManagerBaseViewModel {

    /**
     * requestList replaces its contents wholesale.
     */
    override val stateList: SnapshotStateList<ShortVideoEpisodeVOEntity> = mutableStateListOf<ShortVideoEpisodeVOEntity>()

    private val requestLoadingState: MutableState<Boolean> = mutableStateOf(false)
    private val loadLoadingState: MutableState<Boolean> = mutableStateOf(false)
    private val loadDoneState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Leaves edit mode and drops every selection; reportSelected calls it last.
     */
    override fun cancel() {
        isEditingState = false
        isFullSelectedState = false
        selectedIdStateSet.clear()
    }

    override val stateLoadDone: Boolean
        get() = loadDoneState.value

    override val stateLoadLoading: Boolean
        get() = loadLoadingState.value

    override val stateRequestLoading: Boolean
        get() = requestLoadingState.value

    /**
     * Loads nothing; it only sets the flags to not-loading and done.
     */
    override fun loadList() {
        setStateLoadLoading(false)
        setStateLoadDone(true)

    }

    override fun onCleared() {
        super.onCleared()

        stopSelfAssistance()
    }

    override fun reportSelected() {

        viewModelScope.launch {
            val list = ArrayList(stateList)
            val selectors = ArrayList<ShortVideoEpisodeVOEntity>()
            // Selected ids with no matching episode in the list are skipped.
            selectedIdStateSet.forEach { selectedId ->
                val one = list.firstOrNull { it.episodeOneId == selectedId }
                if (one != null) {
                    selectors.add(one)
                }
            }
            // map runs every cache removal before forEach removes any download; a null oneId is
            // passed as an empty string.
            selectors.map { shortVideoEpisodeVOEntity ->
                VideoDownloadCache.removeEpisodeFromCache(
                    shortVideoEpisodeVOEntity.oneId?:"",shortVideoEpisodeVOEntity)
                VideoDownloadCache.episodeKey(shortVideoEpisodeVOEntity) }
                .forEach { downloadKey ->
                    Media3DownloadManager.remove(downloadKey)

                    // The event carries this view model's oneId and the play order taken from the
                    // download key.
                    EventBus.getDefault().post(EventDeleteDownload(oneId, VideoDownloadCache.playOrderOfKey(downloadKey))) }

            // If a request is already in flight, requestList returns at once, so this reload can
            // be skipped.
            requestList()
            CustomToastUtil.showTop(Utils.getApp(),"删除成功")
            cancel()
        }
    }

    override fun requestList() {
        // A call made while a load is running does nothing; it is not queued.
        if (stateRequestLoading){
            return
        }
        setStateRequestLoading(true)

        viewModelScope.launch {
           val list = VideoDownloadCache.loadCachedEpisodes(oneId).sortedBy {

                it.playOrder
            }
            // Clearing and then adding replaces the contents of the same state list instance.
            stateList.clear()
            stateList.addAll(list)

            setStateRequestLoading(false)
            setStateLoadDone(true)
        }
    }

    /**
     * Only forwards to the interface's default.
     */
    override val currentFilterOptions: FilterOptions?
        get() = super.currentFilterOptions

    override var isEditingState: Boolean
        get() = editingState.value
        set(value) {
            editingState.value = value
        }
    private val editingState = mutableStateOf(false)

    override var isFullSelectedState: Boolean
        get() = fullSelectedState.value
        set(value) {
            // Setting true adds every episodeOneId now in stateList; setting false clears all
            // selections, not only the ones select-all added.
            if (value) {
                selectedIdStateSet.addAll(stateList.map { it.episodeOneId })
            }else{
                selectedIdStateSet.clear()
            }
            fullSelectedState.value = value
        }

    /**
     * Changes only the flag and leaves selectedIdStateSet untouched, avoiding the setter's add-all
     * or clear side effect.
     */
    override fun onlyResetFullSelectedChangeState(full: Boolean) {
        fullSelectedState.value = full
    }

    private val fullSelectedState = mutableStateOf(false)

    override val selectedIdStateSet: SnapshotStateSet<String> = mutableStateSetOf()

    // --- 内部属性 ---
    private val pendingTasks = LinkedList<Runnable>()

    // =================== 监听器 (精简) ===================

    private var globalListener: Media3DownloadManager.Listener? = null

    // =================== 生命周期 ===================

    init {
        startSelfAssistance()
        requestList()
    }

    private fun startSelfAssistance() {
        // The instance is kept so that stopSelfAssistance removes this same object.
        globalListener = PreviewListener()
        Media3DownloadManager.addGlobalListener(globalListener!!)
    }

    private fun stopSelfAssistance() {
        globalListener?.let {
            Media3DownloadManager.removeGlobalListener(it)
        }
        // A delayed runPendingTask that is already posted still fires, but it finds the queue
        // empty and runs nothing.
        pendingTasks.clear()
    }

    /**
     * 只监听完成事件，其他一律不管
     */
    private inner class PreviewListener : Media3DownloadManager.Listener by (Proxy.newProxyInstance(
        Media3DownloadManager.Listener::class.java.classLoader,
        arrayOf(Media3DownloadManager.Listener::class.java),
        InvocationHandler { _, _, _ -> }
    ) as Media3DownloadManager.Listener
        ) {

        override fun onComplete(key: String) {
            // 只有当前剧集完成时，才触发更新
            if (VideoDownloadCache.oneIdOfKey(key) == oneId) {
                pendingTasks.add(ReloadTask())
                // A task runs at once only when the queue was empty; while the queue is non-empty,
                // further completions are only added. Example: completions at 0 s, 1 s and 2 s
                // mean the first reloads at once, and at 3 s the newest runs while the rest are
                // discarded. With a single completion, that task is still the last entry, so it
                // runs again at 3 s.
                if (pendingTasks.size == 1) {
                    pendingTasks.last().run()
                }
            }
        }
    }

    // =================== 任务队列 ===================

    /**
     * 任务类：封装具体的数据加载逻辑
     */
    private inner class ReloadTask : Runnable {
        override fun run() {
            requestList()
            // 延迟 3秒 执行下一个
            ThreadUtils.runOnUiThreadDelayed({
                runPendingTask(this@DownloadPreviewViewModel)
            }, 3000)
        }
    }

    /**
     * Takes only the newest task, so any reloads queued in between collapse into one.
     */
    private fun DownloadPreviewViewModel.runPendingTask(viewModel: DownloadPreviewViewModel) {
        // 1. 获取下一个任务 (只拿，不删)
        val nextTask = viewModel.pendingTasks.lastOrNull()

        // 2. 清空所有等待中的任务
        viewModel.pendingTasks.clear()

        // 3. 执行任务 (如果有)
        nextTask?.run()
    }

    fun setStateLoadDone(value: Boolean) {
        loadDoneState.value = value
    }

    fun setStateLoadLoading(value: Boolean) {
        loadLoadingState.value = value
    }

    /**
     * These public setters write the backing states that the read-only overrides expose.
     */
    fun setStateRequestLoading(value: Boolean) {
        requestLoadingState.value = value
    }
}
