/*
 * Holds the playback state of a short-drama detail screen: a list of loaded drama results, each
 * carrying an episode list, and an index into that list onto which pager positions are mapped.
 * requestVideoDetailList fills the list from the download cache, from a one-shot in-memory
 * hand-off or from the repository flow, and posts the first result to videoDetailResult. Later
 * results go to collector objects that are given this model. The flags stateLoading,
 * isRequestingRemainingEpisodes and stateLoadingNextDrama are checked on entry, so a request is
 * skipped while its own flag is set. handle403Error fetches replacement clarities off the main
 * thread and reports back through callbacks.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.collect.CollectAndHistoryManager
import app.crypto.DecryptUrlException
import app.downloadcache.VideoDownloadCache
import app.repository.FinishedRecommendRepository
import app.repository.IdleTracker
import app.repository.StoryRepository
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch

class VideoDetailModel : ViewModel() {
    val TAG = "VideoDetailModel"
    val mRepository = StoryRepository()

    /***
     *  推荐追剧列表数据请求
     * **/
    val mFinishedRecommendRepository = FinishedRecommendRepository()

    /**
     * Only handle403Error uses this tracker.
     */
    val mVideo403Repository = IdleTracker()


    /**
     * Held as Compose state so that recomposition follows its changes; requestVideoDetailList
     * reads it through isLoading as its re-entry guard.
     */
    var stateLoading by mutableStateOf(false)

    private fun isLoading() :Boolean{
        return stateLoading
    }

    internal fun loading(loading: Boolean) {
        stateLoading = loading
    }

    var stateLoadingNextDrama by mutableStateOf(false)

    /**
     * Same-module code posts through this internal mutable copy, and outside callers observe
     * videoDetailResult.
     */
    internal val videoDetailResultData = MutableLiveData<VideoDetailResult>()
    val videoDetailResult: LiveData<VideoDetailResult> = videoDetailResultData

    /**
     * Loaded drama results in pager order. currentDramaIndex, currentDramaOffset and
     * switchDramaByPosition all read it, and requestVideoDetailList clears it at the start of each
     * load.
     */
    val allDramaVideoList = mutableListOf<VideoDetailResult>()


    internal val stateRetryRemainingEpisodesLoadingData: MutableLiveData<Boolean> = MutableLiveData()
    val stateRetryRemainingEpisodesLoading: MutableLiveData<Boolean> = stateRetryRemainingEpisodesLoadingData


    /**
     * 剩余剧集请求信息
     * 包括请求次数和是否成功
     */
    data class RemainingEpisodesRequestInfo(
        /**
         * 剩余剧集请求次数
         */
        var requestTimes: Int,

        /**
         * 剩余剧集是否成功
         */
        var isSucceed: Boolean
    )


    fun addAppraisal(score: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // 使用协程处理异步评价提交
            val oneId = currentDramaInfo?.oneId ?: ""
            // currentDramaInfo is read on the IO dispatcher when the coroutine runs, not at the
            // moment addAppraisal is called.
            mRepository.submitAppraisal(oneId, score)
        }

    }

    /**
     * 剩余剧集请求信息
     * 包括请求次数和是否成功
     */
    val remainingEpisodesRequestInfo = RemainingEpisodesRequestInfo(0, false)

    /**
     *  [剧终推荐]功能 剧终推荐数据
     */
    val recommendDramaDetailResult = MutableStateFlow<VideoDetailResult?>(null)


    /**
     *  清屏模式状态
     */
    private val clearModeData = MutableLiveData<Boolean>(false)
    val isClearMode: LiveData<Boolean> =clearModeData

    /**
     *  错误信息
     */
    internal val errorData = MutableLiveData<Throwable>()
    val error: LiveData<Throwable> = errorData
    /**
     * 当前剧集在翻页查询中的位置
     */
    var currentDramaIndex = 0
        /**
         * Only the switch methods below change the index, and stepping with next or previous keeps
         * it between 0 and the last loaded entry.
         */
        private set
    /**
     * 当前剧集的偏移量。
     * 用于标记当前剧集视频在翻页中的全局位置。
     */
    val currentDramaOffset
        get() = if (currentDramaIndex == 0) {
            // This gives the global position of the first episode of the current drama. For list
            // sizes 3, 10 and 10 with index 2, the offset is 3 + 10 = 13, and a null list counts
            // as 0.
            0  // 如果当前索引为0，则偏移量为0
        } else {
            // 计算前currentIndex个项目中所有元素的总数
            allDramaVideoList.take(currentDramaIndex).sumOf { it.list?.size ?: 0 }
        }

    /**
     * 获取当前剧集信息
     * @return 返回当前剧集的VideoDetailResult对象，如果索引越界则返回null
     */
    val currentDramaInfo: VideoDetailResult?
        get() = allDramaVideoList.getOrNull(currentDramaIndex)

    /**
     * 获取当前剧集的总数量
     *
     * @property currentDramaInfo 当前选中的短剧信息，可为null
     * @return 当前短剧的总集数，如果currentDramaInfo为null或其list为null则返回0
     */
    val currentDramaEpisodeSize
        get() = currentDramaInfo?.list?.size ?: 0

    /**
     * 获取视频数量
     *
     * @return 总共加载的短剧视频数量
     */
    val dramaSize: Int
        get() = allDramaVideoList.size

    /**
     * requestRemainingEpisodes sets this before it launches its coroutine, so a second call made
     * before that coroutine runs is already rejected. The internal setter lets same-module code
     * clear it.
     */
    var isRequestingRemainingEpisodes = false
        internal set

    var traceId: String? = null

    var traceKv: String? = null
    var waitPermission = false


    fun setClearMode(isClearMode: Boolean) {
        // This uses value rather than postValue, so it has to be called on the main thread.
        clearModeData.value = isClearMode
    }


    /**
     * 切换到下一集
     * 当前索引小于总集数减1时，索引加1
     */
    fun switchToNextDrama() {
        Log.d(TAG, "switchToNextDrama")
        // 檢查是否還有下一集
        if (currentDramaIndex + 1 < allDramaVideoList.size) {
            // 更新索引到下一集
            currentDramaIndex += 1
        }
    }

    /**
     * 切换到上一集
     * 如果当前不是第一集，则将当前集数减一
     */
    fun switchToPreviousDrama() {
        Log.d(TAG, "switchToPreviousDrama")
        if (currentDramaIndex <= 0) return
        currentDramaIndex -= 1
    }




    /**
     * 根据给定的位置切换剧集
     *
     * @param position 目标剧集的位置索引，从0开始
     */
    fun switchDramaByPosition(position: Int) {
        Log.d(TAG, "switchDramaByPosition $position")
        // The loop walks the drama results, summing episode counts until the position falls inside
        // one. For sizes 3 and 10 with position 5, the first range is 0..2, so totalCount becomes
        // 3 and index becomes 1; then 5 lies in 3..12 and the loop stops with index 1.
        var totalCount = 0
        var index = 0
        for (video in allDramaVideoList) {
            val size = video.list?.size ?: 0
            if (position in totalCount until totalCount + size) {
                break
            }
            totalCount += size
            index += 1
        }


        currentDramaIndex = if (index > allDramaVideoList.size) {
            allDramaVideoList.size - 1
        } else {
            index
        }
    }




    /**
     *  [剧终推荐]功能
     *  请求追剧数据列表数据
     */
    fun requestNextDramaVideoDetailList(videoId: String) {
        if (stateLoadingNextDrama) {
            // 如果正在请求剧集列表，则不重复请求
            return
        }
        Log.d(TAG, "requestNextDramaVideoDetailList")
        // 协程发起网络请求
        viewModelScope.launch {
            // The flag is raised only inside the coroutine, and this method never lowers it again.
            stateLoadingNextDrama = true
            // Results go to NextDramaListCollector and failures to RequestNextDramaErrorHandler,
            // and both are given this model. catch only covers upstream errors, so an exception
            // thrown inside the collector is not handled here.
            mFinishedRecommendRepository.recommendVideoDetails(videoId, 1, 10,true)
                .catch(RequestNextDramaErrorHandler(this@VideoDetailModel))
                .collect(NextDramaListCollector(this@VideoDetailModel))
        }
    }

    fun requestRemainingEpisodes( oneId: String, showLoading: Boolean = false) {
        if (isRequestingRemainingEpisodes) {
            // 如果正在请求剧集列表，则不重复请求
            return
        }

        isRequestingRemainingEpisodes = true

        // 协程发起网络请求
        viewModelScope.launch(block = RequestRemainingEpisodesAction(showLoading, this, oneId))
    }


    /**
     * 请求视频系列的所有详细列表
     * 此函数会检查是否已经在加载中，如果是则不进行重复请求
     * 优先从缓存加载视频列表，如果缓存为空则从网络请求
     *
     * @param oneId 视频的唯一标识ID
     */
    fun requestVideoDetailList(oneId: String) {

        // 检查是否已经在加载中，如果是则不进行重复请求
        if (isLoading()) {
            return
        }

        // The flag is raised before launching, so a repeated call is dropped by the isLoading
        // check. Within this method, only the cached path below lowers it again.
        loading( true)

        // 使用协程进行网络请求
        viewModelScope.launch {
            // 清空所有短剧视频列表
            allDramaVideoList.clear()

            // 尝试从缓存加载剧集列表
            val cardHeads = VideoDownloadCache.loadCachedEpisodes(oneId)
            // 如果缓存不为空，从缓存构建视频列表
            // 检查视频是否已被收藏
            if (cardHeads.isNotEmpty() && !CollectAndHistoryManager.isCollected(oneId)) {
                // On the cached path, loading is cleared whether or not a cached detail exists.
                val item = VideoDownloadCache.loadDetail(oneId)
                if (item != null) {
                    allDramaVideoList.add(item)
                    videoDetailResultData.also {
                        it.postValue(item)
                        loading( false)
                    }
                } else {
                    loading( false)
                }

                // After serving from cache, the repository flow still runs with arguments (1, 3,
                // false, true). EmptyErrorHandler swallows its errors and its values are
                // discarded, so it changes neither the list nor the posted result here.
                mRepository.streamShortVideoFlow(
                    oneId, 1, 3, false, true
                ).catch(EmptyErrorHandler()).collect { }
                return@launch
            }

            // 如果无法从缓存获取数据，则从内存中获取数据
            val item = DataUtils.getInstance().getData("play_recommend_entity" + oneId)

            if(item is VideoDetailResult){
                // Removing the hand-off entry means it is used once. A later call for the same
                // oneId goes to the repository request below, unless the cache path applies.
                DataUtils.getInstance().removeData("play_recommend_entity" + oneId)
                allDramaVideoList.add(item)
                videoDetailResultData.also {
                    it.postValue(item)
                }

                // With the first result already posted, the flow starts with arguments (2, 10,
                // true, true) and VideoDetailResultCollector receives its items.
                mRepository.streamShortVideoFlow(
                    oneId, 2, 10, true, true
                ).catch(VideoDetailListErrorHandler(this@VideoDetailModel))
                    .collect(VideoDetailResultCollector(this@VideoDetailModel))

            }else{
                // Nothing was found locally, so the whole first load comes from the repository.
                // FirstVideoDetailResultCollector also receives oneId, and failures are passed to
                // VideoDetailListFailureLogger.
                mRepository
                    .streamShortVideoFlow(oneId, 1, 3, false, true)
                    .catch(VideoDetailListFailureLogger(this@VideoDetailModel))
                    .collect(FirstVideoDetailResultCollector(this@VideoDetailModel, oneId))

            }

        }




    }


    fun handle403Error(
        oneId: String,
        playOrder: Int,
        onSuccess: (List<VideoClarity>) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Log.d(TAG, "handle403Error: 开始处理403错误，oneId=$oneId, playOrder=$playOrder")
                // The tracker call runs on Dispatchers.IO with the device id and an empty last
                // argument. Each outcome is handed, together with the callbacks, to an action
                // object run under withContext(Dispatchers.Main).
                val videoClarities = mVideo403Repository.handle403Error(oneId, playOrder,
                    IdUtils.getDeviceId(),"")
                Log.d(TAG, "handle403Error: 403错误处理成功")
                withContext(Dispatchers.Main, DecryptedUrlsSuccessAction(videoClarities, onError, onSuccess))

            } catch (e: DecryptUrlException) {
                // The when needs no else branch, so these two are the only subtypes of
                // DecryptUrlException. The message is used only for the log, and the exception
                // itself goes to the dispatch.
                val errorMessage = when (e) {
                    is DecryptUrlException.UrlFetchException -> "获取视频链接失败，请重试"
                    is DecryptUrlException.EmptyKeyException -> "视频链接不存在"
                }
                Log.e(TAG, "handle403Error: 403错误处理失败 - $errorMessage", e)
                withContext(Dispatchers.Main, DecryptedUrlsResultDispatch(onError, e))

            } catch (e: Exception) {
                // 处理其他异常
                Log.e(TAG, "handle403Error: 403错误处理异常", e)

                // Any other Exception ends up here, including one thrown from the success dispatch
                // at the top of the try.
                withContext(Dispatchers.Main, DecryptedUrlsErrorDispatch(onError, e))
            }
        }
    }

    /**
     * Returns the cold repository flow with arguments (2, 10, true) without collecting it, and
     * without touching this model's list or posted result.
     */
    fun requestVideoDetailListAfterLogin(videoId: String): Flow<VideoDetailResult>{
        return  mRepository.streamShortVideoFlow(
            videoId, 2, 10, true
        )
    }


}
