package com.torrerex.storyline.base_data.video.entity

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * 下载的实体类
 */
data class DownloadEntity(
    val data: ShortVideoEpisodeVOEntity,
    val downloaded: Downloaded?,
    val downloading: Downloading?,
) {

    /**
     * 下载完成的实体类
     */
    data class Downloaded(
        val allCount: Int,
        val downloadCount: MutableIntState,
        val downloadSizeString: MutableState<String>
    )

    /**
     * 正在下载的实体类
     */
    data class Downloading(
        val stateString: MutableState<String>,
        val bytesString: MutableState<String>,
        val totalBytesString: MutableState<String>,
        val progress: MutableFloatState,
    )
}
