package com.torrerex.storyline.biz_mainpage.main.actor.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Holds the actor page state: actor info, the loaded dramas and the loading flags the screen
 * reads. Compose state fields trigger recomposition; the plain Int fields do not.
 */
class ActorDetailViewModel @Inject constructor(
    val mRepository: IActorInfoRepository
) : ViewModel() {
    var mActorId: Int = 0
    val TAG     = ActorDetailViewModel::class.java.simpleName
    var actorInfo       : ActorInfoVO? by mutableStateOf(null)
    var videosStateList = SnapshotStateList<RecommendShortVideoVO>()
    /**
     * Taken from the server's total, not from the list size; falls back to 0 when the total is
     * null.
     */
    var videosCount     : Int   = 0//过滤后的演员作品总数
    /**
     * Only reset to 1 on refresh; nothing shown here advances it, so load-more requests reuse the
     * current page value.
     */
    var mPage   : Int   = 1
    var dramaSortState : Int = 0   //创建时间排序
    var stateLoadingInfo by mutableStateOf(false)
    var stateLoadingDrama by mutableStateOf(false)
    var stateMoreLoading by mutableStateOf(false)
    var stateMoreDone    by mutableStateOf(false)

    //全部（default）时间排序
    fun setDramaTimeSort(sortState: Int,actorId: Int) {
        // Any value other than 1 or 2 falls back to 0, the default time sort.
        when(sortState){
            1 -> dramaSortState = 1
            2 -> dramaSortState = 2
            else -> dramaSortState = 0
        }
        // A sort change always reloads as a refresh, so the page resets to 1 and the old list is
        // replaced.
        loadDramas(actorId,true)
    }

    /**
     * Stores the id first because the loaders read mActorId rather than taking it as a parameter.
     */
    fun loadData(actorId: Int) { this.mActorId = actorId
        viewModelScope.launch {
            stateLoadingInfo = true
            // coroutineScope waits for both parallel requests; a failure in either one cancels the
            // other.
            coroutineScope(LoadActorDataCoroutine(this@ActorDetailViewModel))
        }
    }

    fun loadActorInfo(actorId: Int) {
        viewModelScope.launch {
            stateLoadingInfo = true
            coroutineScope {
                val actorInfoDef = async {
                    mRepository.requestActorInfo(actorId)
                }
                // stateLoadingInfo is cleared on every emission, even a failed code, but not if
                // the flow throws.
                actorInfoDef.await().collect { result ->
                    if (result.code == GlobalConstants.SUCCESS_CODE){
                        this@ActorDetailViewModel.actorInfo = result.data
                    }
                    stateLoadingInfo = false
                }
            }
        }
    }

    fun loadDramas(actorId: Int,isRefresh: Boolean) {
        // actorId is ignored here; the loader uses mActorId set by loadData.
        viewModelScope.launch(block = LoadDramasCoroutine(isRefresh, this))
    }
    fun loadMoreDrama(actorId: Int) {
        viewModelScope.launch {
            stateMoreLoading = true
            // No page increment before the request, so the same page can come back; duplicates are
            // filtered by oneId in the collector.
            mRepository.requestDramasByActorId(actorId, dramaSortState, mPage)
                .catch(MoreLoadErrorHandler(this@ActorDetailViewModel))
                .collect(UniqueShortsCollector(this@ActorDetailViewModel))
        }
    }


}
