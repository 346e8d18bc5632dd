/*
 * Defines video display modes, each tied to a string key used for lookup.
 */
package com.torrerex.storyline.biz_video.attach

/**
 * 视频显示模式
 */
enum class VideoDisplayMode(val key: String) {
    DEFAULT("default"), // 默认模式
    FILL("fill"),       // 填充模式
    ;
    companion object {
        /**
         * Any key matching no entry falls back to FILL, not DEFAULT.
         */
        fun fromKey(key: String): VideoDisplayMode = entries.firstOrNull { it.key == key } ?: FILL
    }
}
