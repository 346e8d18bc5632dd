/*
 * Holds six colour adjustment values for a Media3 GlEffect and forwards each change to the shader
 * program it last created. Values set before toGlShaderProgram are copied into the new program,
 * and later changes reach it through the setters.
 */
package com.torrerex.storyline.biz_video.effect

import android.annotation.SuppressLint
import android.content.Context
import androidx.media3.effect.GlEffect
import androidx.media3.effect.GlShaderProgram

@SuppressLint("UnsafeOptInUsageError")
class SelfColor : GlEffect {
    /**
     * Assigned by toGlShaderProgram; until then it is null and each setter only stores its value.
     */
    var program : SelfColorProgram? = null
    var selfBrightness : Float = 0.0f
        set(value) {
            program?.brightness = value
            field = value
        }
    var selfNoise : Float = 0.0f
        set(value) {
            program?.noise = value
            field = value
        }
    var selfOffset : Float = 0.0f
        set(value) {
            program?.offset = value
            field = value
        }
    var selfSharpness : Float = 0.0f
        set(value) {
            program?.sharpness = value
            field = value
        }
    var selfContrast : Float = 1.0f
        set(value) {
            program?.contrast = value
            field = value
        }
    var selfSaturation : Float = 1.0f
        set(value) {
            program?.saturation = value
            field = value
        }

    /**
     * The shader adjusts only pixels whose sampling x is at most offset, so an offset of 0 or
     * below leaves the frame almost untouched.
     */
    override fun isNoOp(inputWidth: Int, inputHeight: Int): Boolean {
        return selfOffset <= 0
    }

    override fun toGlShaderProgram(context: Context, useHdr: Boolean): GlShaderProgram {
        val p = SelfColorProgram(useHdr).apply {
            brightness = selfBrightness
            contrast = selfContrast
            saturation = selfSaturation
            sharpness = selfSharpness
            noise = selfNoise
            offset = selfOffset
            offset = selfOffset
        }
        program = p
        return p
    }

}
