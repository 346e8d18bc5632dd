/*
 * Shrinks a poster bitmap by the sampling factor and blurs the smaller copy with a RenderScript
 * intrinsic blur, as a Coil transformation. The downscaled bitmap is drawn first and then blurred
 * in place. All RenderScript objects are released in a finally block. The cache key is built from
 * radius and sampling, while equality also compares the context.
 */
package trending.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import coil.size.Size
import coil.transform.Transformation

/**
 * Aplica um blur nas imagens de poster usando RenderScript.
 */
public class BlurPosterTransformation(
  private val context: Context,
  private val radius: Float,
  private val sampling: Float
) : Transformation {

  init {
    require(radius in 0.0..25.0) { "radius must be in [0, 25]." }
    require(sampling > 0) { "sampling must be > 0." }
  }

  /**
   * The context is not part of the key, so transformations that differ only by context share
   * cached results.
   */
  override val cacheKey: String = "${BlurPosterTransformation::class.java.name}-$radius-$sampling"

  override suspend fun transform(input: Bitmap, size: Size): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    // Dimensions are truncated, so a 1000x1501 input with sampling 4 gives a 250x375 output; a
    // null input config falls back to ARGB_8888.
    val output = Bitmap.createBitmap((input.width / sampling).toInt(), (input.height / sampling).toInt(), input.config ?: Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    // Scaling the canvas lets the full-size input be drawn at origin and land exactly inside the
    // smaller bitmap.
    canvas.scale(1 / sampling, 1 / sampling)
    canvas.drawBitmap(input, 0f, 0f, paint)

    var rs: RenderScript? = null
    var input: android.renderscript.Allocation? = null
    var outputAllocation: android.renderscript.Allocation? = null
    var blur: ScriptIntrinsicBlur? = null
    try {
      rs = RenderScript.create(context)
      // Both allocations wrap the downscaled bitmap, so the blur works on fewer pixels than the
      // input.
      input = android.renderscript.Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
      outputAllocation = android.renderscript.Allocation.createTyped(rs, input.type)
      blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)).apply {
        setRadius(radius)
        setInput(input)
      }
      blur.forEach(outputAllocation)
      // Copying back overwrites the downscaled pixels, so the returned bitmap is the blurred one.
      outputAllocation.copyTo(output)
    } finally {
      // Each object is destroyed only if it was created, so a failure partway through releases
      // whatever exists.
      rs?.destroy()
      input?.destroy()
      outputAllocation?.destroy()
      blur?.destroy()
    }
    return output
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BlurPosterTransformation) return false
    return context == other.context && radius == other.radius && sampling == other.sampling
  }

  override fun hashCode(): Int {
    var result = context.hashCode()
    result = 31 * result + radius.hashCode()
    result = 31 * result + sampling.hashCode()
    return result
  }

  override fun toString(): String {
    return "BlurTransformation(context=$context, radius=$radius, sampling=$sampling)"
  }

  companion object
}

/** The input's own config, or ARGB_8888 when it has none. */
private fun configOf(bitmap: Bitmap): Bitmap.Config = bitmap.config ?: Bitmap.Config.ARGB_8888
