/*
 * Declares decoder capability queries (H265, software decoding) and a hard/soft decoding switch.
 */
package com.torrerex.storyline.biz_video.player

interface IDecoder {
    /**是否支持H265**/
    val isSupportH265: Boolean

    /**是否支持软解**/
    val isSupportSoftDecode: Boolean

    /**设置解码类型(硬解/软解)**/
    fun setDecoderType(type: Type)

    enum class Type {
        HARD, SOFT
    }
}
