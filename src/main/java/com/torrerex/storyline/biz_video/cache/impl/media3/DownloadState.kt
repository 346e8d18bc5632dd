package com.torrerex.storyline.biz_video.cache.impl.media3

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download

/**
 * The state of one media3 download, as the download listeners receive it.
 */
enum class DownloadState {
    Queued, Stopped, Downloading, Completed, Failed, Removing, Restarting;

    companion object {
        /**
         * Download.STATE_RESTARTING and any code not listed above map to Restarting, so a state
         * that media3 adds later would also read as Restarting.
         */
        @OptIn(UnstableApi::class)
        fun of(state: Int): DownloadState = when (state) {
            Download.STATE_QUEUED -> Queued
            Download.STATE_STOPPED -> Stopped
            Download.STATE_DOWNLOADING -> Downloading
            Download.STATE_COMPLETED -> Completed
            Download.STATE_FAILED -> Failed
            Download.STATE_REMOVING -> Removing
            else -> Restarting
        }
    }
}
