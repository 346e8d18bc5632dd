package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import actor.FanCountProvider
import app.comment.CommentReportManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import login.LoginSource
import java.util.TreeSet
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import nh.EventHub

class DramaDetailActViewModel : BaseHttpViewModel<HasLoading>() {
    val TAG = "DramaDetailActViewModel"

    var stateRequestLoading by mutableStateOf(true)//请求状态
    var stateVideoDetail by mutableStateOf(ShortVideoDetail())//视频详情
    val stateTopCommentsList = mutableStateListOf<CommentDisplayItem>() //热门评论 优先选用热门评论  不足的话在获取全部评论进行添加补充
    var stateCommentsCount by mutableIntStateOf(0)
    var stateSupportCount by mutableIntStateOf(0) //点赞总数
    var stateDisSupportCount by mutableIntStateOf(0)
    var stateHasCommit by mutableStateOf(false)//是否点赞过 （通过ID去匹配 是否在点赞列表中）
    var stateFirstPageTopCommentCount by mutableIntStateOf(0)//第一页前nxx热评数量
    var showMoreCommentBtn = false //点击跳转到 更多评论页
    var initSupportCount = 0
    var initDisSupportCount = 0

    //推荐影视
    var page = 1
    var loadLoading: Boolean = true
    var loadError: Boolean = false
    var loadDone: Boolean = false

    /**
     * Json 系列详情数据
     * */
    private var seriesDetailJson: String = ""

    //关注 取关
    val paymentJob = Channel<ActorEvent>(Channel.Factory.CONFLATED)

    //专家点评
    var expertAppraisalList = mutableStateListOf<ExpertAppEntity>()

    private var mActorId = DEFAULT_LONG_MINUS_ONE
    var mOneId = DEFAULT_LONG_ZERO
    var addedReviewIds = mutableSetOf<Long>()

    val actorItems = mutableStateListOf<ActorInfo>()

    fun init(
        oneId: Long,
        recentWorkSeries: String,
        actorId: Long
    ) {
        mActorId = actorId
        mOneId = oneId
        seriesDetailJson = recentWorkSeries
        page = 1
        requestShortVideoDetail(oneId)
        // seriesDetailJson is a non-null String, so this check is always false.
        if (seriesDetailJson == null) {
            Log.d(TAG, "Series detail from detail, do not requestSeriesDetail")
        }
        if (MmapTransport.DETAIL_RECOMMEND_VISIBLE) {
            requestRecommendVideoList(oneId)
        }
    }


    /**
     * @param oneId item one ID
     * 加载点击item的推荐列表
     * */
    private fun requestRecommendVideoList(oneId: Long) {
        // Only runs while loadLoading is true and loadDone is false. loadLoading starts true.
        // After any result or error it becomes false, so later calls return here until something
        // sets it true again.
        if (!loadLoading || loadDone) {
            return
        }

        viewModelScope.launch {
            loadLoading = true
            loadError = false
            Router.Home.repository.requestRecommendList("$oneId", page).catch {
                Log.e(
                    TAG,
                    "requestRecommendVideoList: ", it
                )
                loadLoading = false
                loadError = true
                // Steps page back on failure. page is never raised in this class, so a failure at
                // page 1 leaves it at 0.
                page--
            }.collect {
                loadLoading = false
                // An empty page marks the list as done. A non-empty page clears loadDone again.
                if (it.isEmpty()) {
                    Log.w(TAG, "requestRecommendVideoList: no data")
                    loadDone = true
                    return@collect
                }
                items.addAll(it)
                loadDone = false
            }
        }
    }


    /**
     * @param oneId item one ID
     * 获取item详情
     * @summary
     * <P>  如果路由携带了详情data的一部分  deepLink进来：携带{@link FeedItem}数据的一部分
     * <P>                            feedItem.id 该数据必须携带 用作请求剩余详情参数（requestDetailOther）
     * <P>                            feedItem.recentWorks 该数据必须携带 用作展示（requestDetailOther前展示数据）
     * */
    private fun requestShortVideoDetail(oneId: Long) {
        viewModelScope.launch {
            require(
                Router.Home.repository
                    .requestShortVideoDetail(oneId, seriesId = null, type = null)
            ) {
                // When the flag is set and a stored series object exists, the result comes from
                // that object. Title, cover and seriesDramaId are filled from it only where the
                // detail leaves them empty or null.
                if (MmapTransport.DETAIL_MACRO_REDUCTION) {
                    val series = MacroReductionReader.readSeriesObject(ApplicationContext)
                    if (series != null) {
                        val d = series.detail ?: ShortVideoDetail()
                        if (d.title.isNullOrEmpty()) d.title = series.name
                        if (d.coverUrl.isNullOrEmpty()) d.coverUrl = series.cover
                        if (d.seriesDramaId == null) d.seriesDramaId = series.id
                        return@require d
                    }
                }
                // Otherwise the repository result itself is passed through unchanged.
                this
            }

            if (seriesDetailJson == null) {
                Log.d(TAG, "Series detail from detail, do not requestSeriesDetail")
            }
        }
    }


    /**
     * 序列详情作品所有集数
     * @param seriesDramaId 接口请求入参（作品ID）
     * @param oneId item one ID
     * */
    fun requestSeriesWorks(seriesDramaId: Long, oneId: Long) {
        viewModelScope.launch {
            require(
                apiRequest = {
                    Router.Home.repository.requestSeriesWorks(seriesDramaId, oneId, 1, 10)
                },
                onSuccess = {
                    it.items.let { workList ->
                        stateVideoDetail.recentWorks = workList
                        // totalCount and isShowAllCount are updated only when they are not null.
                        stateVideoDetail.totalCount?.value = it.total
                        stateVideoDetail.isShowAllCount?.value = it.hasAllComponent == true
                    }
                },
                onError = {
                    Log.w(TAG, "requestSeriesWorks:: $it ")
                },
            )
        }
    }

    /**
     * @param oneId item oneId
     * */
    fun requestDetail(oneId: Long) {
        viewModelScope.launch {
            Router.Home.repository.requestDetail(oneId, TreeSet()).catch {
                // On failure the loading state stays on for one more second before it is turned
                // off.
                delay(1000)
                stateRequestLoading = false
            }.collect {
                expertAppraisalList.clear()
                expertAppraisalList.addAll(it.appraisalList)
                stateTopCommentsList.clear()
                it.commentData?.let { comments ->
                    val reportedIds = CommentReportManager.loadReportedFilmReviews(mOneId)
                    val hotList = filterBlockedCommentThreads(comments.hot ?: emptyList(), reportedIds)
                    val allList = filterBlockedCommentThreads(comments.allComments ?: emptyList(), reportedIds)

                    // addedReviewIds is never cleared in this class. A later requestDetail call
                    // therefore skips hot comments shown before, even though stateTopCommentsList
                    // was just cleared.
                    if (hotList.isNotEmpty()) {
                        hotList.forEach { selriTro ->
                            if (!addedReviewIds.contains(selriTro.reviewId)) {
                                addedReviewIds.add(selriTro.reviewId)
                                stateTopCommentsList.add(CommentDisplayItem.Comment(selriTro))
                                // isHot is set only on hot comments that are newly shown. A review
                                // whose ID is already in addedReviewIds is left unchanged.
                                selriTro.isHot = true
                            }
                        }
                    }
                    // Comments not already in addedReviewIds fill the list only up to 3 items in
                    // total. They are never added to addedReviewIds. Example: with 2 new hot
                    // comments, only the first new comment from allList is shown.
                    allList.forEach { selriTro ->
                        if (!addedReviewIds.contains(selriTro.reviewId)) {
                            val commentItem = CommentDisplayItem.Comment(selriTro)
                            if (stateTopCommentsList.size < 3) {
                                stateTopCommentsList.add(commentItem)
                            }
                        }
                    }
                    initSupportCount = comments.supportCount
                    initDisSupportCount = comments.disSupportCount
                    stateCommentsCount = comments.count
                    stateSupportCount = comments.supportCount
                    stateDisSupportCount = comments.disSupportCount
                    // This counts filtered hot plus all comments, including duplicates and ones
                    // not shown. Example: 2 hot and 5 all gives 7, so the more-comments button
                    // shows.
                    stateFirstPageTopCommentCount = hotList.size + allList.size
                    showMoreCommentBtn = stateFirstPageTopCommentCount > 3
                    stateHasCommit = comments.hasCommit
                }

                // weiguanScoreState wraps the score as Compose state, with 0 when the score is
                // null. This happens before the detail is published to stateVideoDetail.
                it.shortVideoDetail.weiguanScoreState = mutableIntStateOf(it.shortVideoDetail.weiguanScore ?: 0)
                stateVideoDetail = it.shortVideoDetail
                // A missing seriesDramaId is sent as 0 rather than skipping the request.
                requestSeriesWorks(
                    it.shortVideoDetail.seriesDramaId ?: 0L,
                    stateVideoDetail.oneId ?: DEFAULT_LONG_ZERO,
                )

                /*
                * '关注'状态需要通过接口查询
                * */
                it.shortVideoDetail.actorItems?.takeIf { it.isNotEmpty() }?.let { actors ->
                    actors.forEach {
                        // The fan state is overwritten only when FanCountProvider returns a value.
                        // Otherwise the flag from the response is kept. A null actorId is looked
                        // up as 0.
                        FanCountProvider.get(it.actorId ?: 0L)?.let { isFans -> it.isFans = isFans }
                    }
                    // Actors are appended, not replaced, so each requestDetail call adds its
                    // actors again.
                    actorItems.addAll(actors)
                }

                stateRequestLoading = false
            }
        }
    }

    fun followActor(context: Context, actor: ActorInfo, follow: Boolean, fromLastPage: Boolean?) {
        val actorId = actor.actorId ?: 0L
        viewModelScope.launch {
            // A user who is not logged in is sent to login, and no follow request is made.
            if (!AccountManager.isLogin()) {
                AccountManager.login(context, source = LoginSource.FOLLOW)
                return@launch
            }
            Router.Home.repository.followActor(actorId, follow).catch {}.collect {
                // Only a positive result counts as success. Errors are swallowed with no message.
                if (it > 0) {
                    EventHub.getInstance().post(EventFollowActor(actor.actorId ?: 0, follow))
                    AccountManager.updateFollowCount(follow)
                    val index = actorItems.indexOfFirst { it.actorId == actor.actorId }
                    if (index != -1 && actorItems[index].isFans != follow) {
                        // The item is replaced with a copy, not changed in place. This lets the
                        // state list notice the change and redraw.
                        actorItems[index] = actorItems[index].copy(isFans = follow)
                    }
                    // paymentJob is conflated, so only the newest message is kept if the UI has
                    // not read the last one.
                    paymentJob.send(if (follow) ActorEvent.ActorStateMessage("关注成功") else ActorEvent.ActorStateMessage("已取消关注"))
                    val lastPage = lastPageInfo(OneTrackAnalytics)
                    OneTrackAnalytics.track(
                        "actor_follow",
                        mutableMapOf<String, Any?>(
                            "page" to if (fromLastPage == true) lastPage?.get("page") else "detail",
                            "click_type" to if (follow) "follow" else "unfollow",
                            "actor_name" to actor.name, "actor_id" to actor.actorId, "card_id" to "content_intro_rec"
                        )
                    )
                }
            }
        }
    }
}
