/*
 * Applies a like or unlike result to one danmaku, ignoring the emitted value and using the liked
 * flag it was built with.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * 弹幕点赞的结果收集器
 */
class LikeResultCollector(
    private val item: DanmakuItem,
    private val liked: Boolean,
    private val context: Context
    ) : FlowCollector<Int>{
    override suspend fun emit(value: Int) {
        item.liked = liked
        // The count moves by one in the liked direction, e.g. 3 becomes 2 on unlike.
        item.likeCount +=if (liked)  1 else  - 1
        item.isLikeState.value = liked
        item.isLikesState.intValue = item.likeCount
        if (liked)
            CustomToastUtil.showTop(context,"点赞成功")
    }
}
