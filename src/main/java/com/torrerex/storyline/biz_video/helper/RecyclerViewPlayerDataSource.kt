package com.torrerex.storyline.biz_video.helper

/**
 * Supplies per-position video details as a string-keyed map.
 */
interface RecyclerViewPlayerDataSource {
    /**
     * 根据 position 获取视频相关信息
     *
     * @param position 视频索引
     */
    fun getVideoInfo(position: Int): Map<String, Any>
}
