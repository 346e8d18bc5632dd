/*
 * Draws one full-screen quad per frame that applies sharpening, contrast, brightness, saturation
 * and noise to the part of the input texture left of a horizontal split, with a thin white line
 * marking the split. The adjustment fields are public and written by SelfColor. drawFrame uploads
 * them, together with the texel size taken from the width and height stored by configure, as
 * uniforms before every draw, so a change shows on the next frame. Output frames keep the input
 * size.
 */
package com.torrerex.storyline.biz_video.effect

import android.annotation.SuppressLint
import android.opengl.GLES20
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.util.GlProgram
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.Size
import androidx.media3.effect.BaseGlShaderProgram

@SuppressLint("UnsafeOptInUsageError")
class SelfColorProgram(useHdr: Boolean) : BaseGlShaderProgram(useHdr, 1) {
    /**
     * Maps quad corners from the -1..1 range to texture coordinates 0..1 before the texture matrix
     * is applied; for example, corner (-1,-1) samples (0,0).
     */
    private val vertexShaderCode =
        """
            #version 100

            attribute vec4 aFramePosition;
            uniform mat4 uTransformationMatrix;
            uniform mat4 uTexTransformationMatrix;
            varying vec2 vTexSamplingCoord;
            void main() {
              gl_Position = uTransformationMatrix * aFramePosition;
              vec4 texturePosition = vec4(aFramePosition.x * 0.5 + 0.5,
                                          aFramePosition.y * 0.5 + 0.5, 0.0, 1.0);
              vTexSamplingCoord = (uTexTransformationMatrix * texturePosition).xy;
            }
        """.trimIndent()

    /**
     * Pixels with x above uOffset keep their source colour. The rest are sharpened, then scaled
     * for contrast around 0.5, shifted by brightness, blended toward luminance for saturation,
     * given noise, and clamped to 0..1. For example, with contrast 1.2 and brightness 0.1, a
     * channel of 0.7 becomes (0.7-0.5)*1.2+0.5+0.1 = 0.84. Sharpening computes centre*(1+4s) minus
     * the four neighbours times s, where s is uSharpness scaled down in flat areas by an edge
     * measure. When uOffset lies strictly between 0.01 and 0.99, pixels within 0.001 of it are
     * blended toward white.
     */
    private val fragmentShaderCode =
        """
            #version 100

            precision mediump float;
            varying vec2 vTexSamplingCoord;
            uniform sampler2D uTexSampler;
            uniform float uBrightness;
            uniform float uContrast;
            uniform float uSaturation;
            uniform float uSharpness;
            uniform float uNoise;
            uniform vec2 texelSize;
            uniform float uOffset;
            
            const vec3 lumWeight = vec3(0.2126, 0.7152, 0.0722);

            float rand(vec2 co){
                return fract(sin(dot(co.xy, vec2(12.9898,78.233))) * 43758.5453);
            }
            
            float roundRectSDF(vec2 p, vec2 size, float radius) {
                vec2 d = abs(p) - size + vec2(radius);
                return length(max(d, vec2(0.0))) - radius;
            }
            
            float sdfAA(float dist, float radius) {
                // 经验抗锯齿宽度（越小越硬边）
                float aa = max(0.002, radius * 0.25);
                return smoothstep(0.0, aa, -dist);
            }
            
            void main() {
                // 先获取基础纹理颜色
                vec3 color = texture2D(uTexSampler, vTexSamplingCoord).rgb;
               
                if (uOffset < 0.99 && uOffset > 0.01) {
                    // 高亮 offset 竖线宽度
                    float highlightWidth = 0.001; // 可调整，值越大，线越宽
                    float dist = abs(vTexSamplingCoord.x - uOffset);
                    if (dist < highlightWidth) {
                        // 高亮颜色，可换成你想要的
                        vec3 highlightColor = vec3(1.0, 1.0, 1.0);
                        // 可混合原色和高亮色
                        float t = smoothstep(0.0, highlightWidth, dist);
                        color = mix(highlightColor, color, t);
                    }
                }
                
                if (vTexSamplingCoord.x > uOffset) {
                    gl_FragColor = vec4(color, 1.0);
                    return;
                }
                
                // 锐化处理 - 使用更高效的锐化算法
                if (uSharpness > 0.0) {
                    // 5点锐化卷积，强调边缘
                    vec3 centerColor = color;
                    vec3 leftColor = texture2D(uTexSampler, vTexSamplingCoord + vec2(-texelSize.x, 0.0)).rgb;
                    vec3 rightColor = texture2D(uTexSampler, vTexSamplingCoord + vec2(texelSize.x, 0.0)).rgb;
                    vec3 topColor = texture2D(uTexSampler, vTexSamplingCoord + vec2(0.0, -texelSize.y)).rgb;
                    vec3 bottomColor = texture2D(uTexSampler, vTexSamplingCoord + vec2(0.0, texelSize.y)).rgb;
                    
                    // 基于边缘检测的自适应锐化
                    float edge = length(vec3(
                        abs(dot(centerColor - leftColor, vec3(1.0, -2.0, 1.0))),
                        abs(dot(centerColor - topColor, vec3(1.0, -2.0, 1.0))),
                        0.0
                    ));
                    
                    // 根据边缘强度调整锐化强度，保留平滑区域
                    float adaptiveSharpness = uSharpness * smoothstep(0.0, 0.1, edge);
                    
                    // 应用锐化
                    color = centerColor * (1.0 + 4.0 * adaptiveSharpness);
                    color -= (leftColor + rightColor + topColor + bottomColor) * adaptiveSharpness;
                }

                // 亮度和对比度调整 - 优化公式以减少白雾感
                if (uContrast != 1.0 || uBrightness != 0.0) {
                    // 使用非线性对比度调整，更好地保留阴影和高光细节
                    float contrastFactor = uContrast;
                    color = (color - 0.5) * contrastFactor + 0.5;
                    color += uBrightness;
                }

                // 饱和度调整
                if (uSaturation != 1.0) {
                    float luminance = dot(color, lumWeight);
                    color = mix(vec3(luminance), color, uSaturation);
                }
                
                // 噪点（保持为0）
                if (uNoise > 0.0) {
                    float noiseValue = (rand(vTexSamplingCoord) - 0.5) * uNoise;
                    color += noiseValue;
                }

                // 确保颜色值在有效范围内
                color = clamp(color, 0.0, 1.0);
                
                gl_FragColor = vec4(color, 1.0);
            }
         """.trimIndent()

    /**
     * Built from both shader sources when this object is constructed.
     */
    private val glProgram: GlProgram = GlProgram(vertexShaderCode, fragmentShaderCode)

    /**
     * Input frame size from configure. It starts at 1 so that the texel size uploaded before
     * configure runs is finite.
     */
    private var width = 1
    private var height = 1

    /**
     * These values are read on every drawFrame. The defaults (brightness 0, contrast 1, saturation
     * 1, sharpness 0, noise 0) leave colours unchanged.
     */
    var brightness = 0f

    var contrast = 1f

    var saturation = 1f

    var sharpness = 0f

    var noise = 0f

    /**
     * Horizontal split in texture coordinates: pixels with x at most offset are adjusted. For
     * example, 0.5 adjusts the left half, and 1 or more adjusts the whole frame.
     */
    var offset = 0f

    /**
     * The quad geometry and both identity matrices are set only here, so every frame is drawn
     * unscaled and untransformed.
     */
    init {
        // 使用(-1, 1)范围的方形顶点坐标
        glProgram.setBufferAttribute(
            "aFramePosition",
            GlUtil.getNormalizedCoordinateBounds(),
            GlUtil.HOMOGENEOUS_COORDINATE_VECTOR_SIZE
        )
        val identityMatrix = GlUtil.create4x4IdentityMatrix()
        glProgram.setFloatsUniform("uTransformationMatrix", identityMatrix)
        glProgram.setFloatsUniform("uTexTransformationMatrix", identityMatrix)

        // 上传调节参数
        glProgram.setFloatUniform("uBrightness", brightness)
        glProgram.setFloatUniform("uContrast", contrast)
        glProgram.setFloatUniform("uSaturation", saturation)
        glProgram.setFloatUniform("uSharpness", sharpness)
        glProgram.setFloatUniform("uNoise", noise)
        glProgram.setFloatUniform("uOffset", offset)
        glProgram.setFloatUniform("uOffset", offset)

        glProgram.setFloatsUniform("texelSize", floatArrayOf(1f / width, 1f / height))
    }

    /**
     * Stores the size used for the sharpening texel step; for example, an input 1920 wide gives a
     * step of 1/1920 in x. The output size equals the input size.
     */
    override fun configure(inputWidth: Int, inputHeight: Int): Size {
        width = inputWidth
        height = inputHeight
        return Size(inputWidth, inputHeight)
    }

    @Throws(VideoFrameProcessingException::class)
    override fun drawFrame(inputTexId: Int, presentationTimeUs: Long) {
        try {
            glProgram.use()
            glProgram.setSamplerTexIdUniform("uTexSampler", inputTexId, /* texUnitIndex= */ 0)

            // 上传调节参数
            glProgram.setFloatUniform("uBrightness", brightness)
            glProgram.setFloatUniform("uContrast", contrast)
            glProgram.setFloatUniform("uSaturation", saturation)
            glProgram.setFloatUniform("uSharpness", sharpness)
            glProgram.setFloatUniform("uNoise", noise)
            glProgram.setFloatUniform("uOffset", offset)
            glProgram.setFloatsUniform("texelSize", floatArrayOf(1f / width, 1f / height))
            // GlProgram's set calls only record values; this call sends them to GL, so it must
            // follow all of them.
            glProgram.bindAttributesAndUniforms()

            // 绘制
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        } catch (e: GlUtil.GlException) {
            // GL errors are rethrown together with the frame's timestamp, so the failing frame can
            // be identified.
            throw VideoFrameProcessingException(e, presentationTimeUs)
        }
    }
}
