/*
 * Builds one 4×5 color matrix, as the flat array Compose's ColorMatrix uses, by multiplying
 * brightness, contrast, saturation and hue-rotation matrices into an identity matrix in that
 * sequence; clampIndex is a separate helper that pins an index into a list's range.
 */
package app.effects

import androidx.compose.ui.graphics.ColorMatrix
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

fun createAdjustmentMatrix(
    brightness: Float,
    contrast: Float,
    saturation: Float,
    hue: Float,
): FloatArray {
    // Brightness 0.1 adds 25.5 to each color channel and nothing to alpha.
    val matrix = ColorMatrix()

    // Brightness (add offset)
    val brightnessMatrix = ColorMatrix(
        floatArrayOf(
            1f, 0f, 0f, 0f, 255f * brightness,
            0f, 1f, 0f, 0f, 255f * brightness,
            0f, 0f, 1f, 0f, 255f * brightness,
            0f, 0f, 0f, 1f, 0f
        )
    )
    matrix.timesAssign(brightnessMatrix)

    // Contrast (scale + offset)
    val contrastOffset = (1.0f - contrast) * 128f // Centered around 128
    // Scaling each channel by contrast and adding (1 - contrast) * 128 keeps mid-gray fixed: with
    // contrast 1.5 the offset is -64, so 128 maps to 128 * 1.5 - 64 = 128.
    val contrastMatrix = ColorMatrix(
        floatArrayOf(
            contrast, 0f, 0f, 0f, contrastOffset,
            0f, contrast, 0f, 0f, contrastOffset,
            0f, 0f, contrast, 0f, contrastOffset,
            0f, 0f, 0f, 1f, 0f
        )
    )
    matrix.timesAssign(contrastMatrix)

    // Saturation
    val inverseSat = 1f - saturation
    // The three weights sum to 1, so saturation 0 gives every row the same weights and outputs
    // gray, while saturation 1 leaves the identity.
    val r = 0.2126f * inverseSat
    val g = 0.7152f * inverseSat
    val b = 0.0722f * inverseSat
    val saturationMatrix = ColorMatrix(
        floatArrayOf(
            r + saturation, g, b, 0f, 0f,
            r, g + saturation, b, 0f, 0f,
            r, g, b + saturation, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
    )
    matrix.timesAssign(saturationMatrix)

    // Hue rotation (around color wheel), hue in degrees
    val hueCos = cos(hue * PI.toFloat() / 180f)
    val hueSin = sin(hue * PI.toFloat() / 180f)
    // With hue 0, cos is 1 and sin is 0, so each diagonal entry is 1 and the off-diagonal terms
    // cancel, giving the identity.
    val hueMatrix = ColorMatrix(
        floatArrayOf(
            0.213f + hueCos * 0.787f - hueSin * 0.213f,
            0.715f - hueCos * 0.715f - hueSin * 0.715f,
            0.072f - hueCos * 0.072f + hueSin * 0.928f, 0f, 0f,
            0.213f - hueCos * 0.213f + hueSin * 0.143f,
            0.715f + hueCos * 0.285f + hueSin * 0.140f,
            0.072f - hueCos * 0.072f - hueSin * 0.283f, 0f, 0f,
            0.213f - hueCos * 0.213f - hueSin * 0.787f,
            0.715f - hueCos * 0.715f + hueSin * 0.715f,
            0.072f + hueCos * 0.928f + hueSin * 0.072f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
    )
    matrix.timesAssign(hueMatrix)

    return matrix.values
}

/**
 * For size 3, index 5 gives 2 and -1 gives 0; an empty list returns 0 even though no index is
 * valid there.
 */
fun List<*>.clampIndex(index: Int): Int {
    if (this.isEmpty()) return 0
    return when {
        index < 0 -> 0
        index >= this.size -> this.size - 1
        else -> index
    }
}
