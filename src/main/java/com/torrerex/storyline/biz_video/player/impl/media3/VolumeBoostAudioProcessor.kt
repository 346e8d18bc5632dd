/*
 * Audio processor that multiplies each PCM sample by a gain that can be changed from another
 * thread, clamping the result to the sample format's range. Only 16-bit and float PCM are handled.
 * Each input buffer is copied into a fresh output buffer, either unchanged or scaled.
 */
package com.torrerex.storyline.biz_video.player.impl.media3

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import java.nio.Buffer
import java.nio.ByteBuffer

@UnstableApi
internal class VolumeBoostAudioProcessor : BaseAudioProcessor() {

    /**
     * 当前增益倍率。1.0 = 原音；>1.0 = 加大。
     * 用 @Volatile 保证跨线程可见。
     */
    @Volatile
    var gain: Float = 1f

    override fun onConfigure(inputFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        return when (inputFormat.encoding) {
            // Returning NOT_SET for any other encoding leaves the processor inactive, so that
            // audio skips it instead of being scaled.
            C.ENCODING_PCM_16BIT, C.ENCODING_PCM_FLOAT -> inputFormat
            else -> AudioProcessor.AudioFormat.NOT_SET
        }
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        val remaining = inputBuffer.remaining()
        if (remaining == 0) return

        // The gain is read once so that a concurrent change cannot apply to only part of a buffer.
        val g = gain
        if (g == 1f) {
            // 快速旁路：直接透传，不做增益处理
            val out = replaceOutputBuffer(remaining)
            out.put(inputBuffer)
            (out as Buffer).flip()
            return
        }

        val out = replaceOutputBuffer(remaining)
        if (inputAudioFormat.encoding == C.ENCODING_PCM_FLOAT) {
            // float 样本：乘以增益并 clamp 到 [-1, 1] 防止溢出
            while (inputBuffer.hasRemaining()) {
                val sample = inputBuffer.getFloat()
                out.putFloat((sample * g).coerceIn(-1f, 1f))
            }
        } else {
            // 16bit 样本：读取 short 后乘以增益、四舍五入并裁剪
            while (inputBuffer.hasRemaining()) {
                val sample = inputBuffer.getShort().toFloat()
                // Adding 0.5 before toInt rounds the value. For example, sample 20000 with gain 2
                // gives 40000.5, then 40000, which is clamped to 32767.
                val boosted = (sample * g + 0.5f).toInt().coerceIn(
                    Short.MIN_VALUE.toInt(),
                    Short.MAX_VALUE.toInt()
                )
                out.putShort(boosted.toShort())
            }
        }
        (out as Buffer).flip()
    }
}
