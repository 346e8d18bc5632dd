/*
 * Supplies a per-index value for a lazy list. The value is always null after the item at that
 * index is read.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO

internal class ListItemKeyFunction(
    private val list: List<RecommendShortVideoVO>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = itemKey(index)
    private fun itemKey(index: Int): Any? {
        // 读取对应项，内容类型统一为 null
        list[index]
        return null
    }
}
