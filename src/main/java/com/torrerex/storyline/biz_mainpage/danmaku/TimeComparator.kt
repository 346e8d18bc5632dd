/*
 * Orders danmaku by time ascending, e.g. 3000 before 5000; equal times compare as zero.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import com.torrerex.storyline.base_data.video.entity.DanmakuItem

/**
 * 弹幕时间比较器，按时间升序排列
 */
class TimeComparator : Comparator<DanmakuItem> {
    override fun compare(o1: DanmakuItem, o2: DanmakuItem): Int {
        return compareValues(o1.time, o2.time)
    }
}
