package com.torrerex.storyline.biz_video

import android.media.MediaCodecList
import android.media.MediaFormat

/**
 * The MIME type match ignores case. Each call builds a new codec list, so do not call this per
 * frame.
 */
object CodecUtils {
    /** Whether the device lists a decoder for H.265 (HEVC) video. */
    @JvmStatic
    fun isH265DecoderSupport(): Boolean =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, true) }
        }
}
