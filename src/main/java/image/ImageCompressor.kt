package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/** 图片压缩：评论与短评的图片在上传前经此转存为 WebP。 */
object ImageCompressor {

  /**
   * 功能：压缩并转存图片，向业务侧提供进度回调与结果路径。
   * 主要执行流程：
   * 1) 先读取原始图片尺寸（进度：0.1）
   * 2) 根据最长边上限（默认 1080px）计算 inSampleSize（进度：0.2）
   * 3) 正式解码，生成 Bitmap（进度：0.3）
   * 4) 生成输出文件路径并写入 WebP 压缩产物（进度：0.4 → 0.9）
   * 5) 回收 Bitmap，回传 1.0 表示完成，并返回 webp 文件路径。
   *
   * 参数说明：[context] 用于访问缓存目录；[maxRequest] 最长边像素上限；[callback]：0~1 的进度通知；
   * 无法读取尺寸或解码失败时返回 callback(1.0) 的结果。
   */
  fun compress(
    context: Context,
    inputPath: String,
    maxRequest: Int = 1080,
    callback: (Float) -> String
  ): String {
    // The callback's return value is used only on the two failure paths; on success the file path
    // is returned.
    callback(0.0f)

    val options = BitmapFactory.Options().apply {
      // 只请求尺寸，不解码实际的位图数据，适合计算inSampleSize
      inJustDecodeBounds = true
    }
    // 预读取尺寸
    BitmapFactory.decodeFile(inputPath, options)
    callback(0.1f)

    val width = options.outWidth
    val height = options.outHeight
    // 异常兜底：无法取到尺寸时直接结束
    if (width <= 0 || height <= 0) {
      // When the size cannot be read, the caller gets whatever callback(1.0f) returns instead of a
      // file path.
      return callback(1.0f)
    }

    // 取长边，按 maxRequest 计算采样率
    val longestSide = max(width, height)
    // Integer division only ever rounds the sample size down, so the decoded longest side can stay
    // above maxRequest. For example, longestSide 3000 with maxRequest 1080 gives 3000 / 1080 = 2,
    // which decodes to about 1500px.
    val sampleSize = if (longestSide > maxRequest) longestSide / maxRequest else 1
    callback(0.2f)
    //开启真正解码，ARGB_8888保留透明度和色彩还原度
    val decodeOptions = BitmapFactory.Options().apply {
      // The decoder rounds inSampleSize down to a power of two. For example, 4000px with
      // maxRequest 1080 gives 3, which is decoded as 2, giving about 2000px.
      inSampleSize = sampleSize
      inPreferredConfig = Bitmap.Config.ARGB_8888
    }

    //通过采样率降低解码内存
    val bitmap = BitmapFactory.decodeFile(inputPath, decodeOptions)
    if (bitmap == null) {
      //解码失败：直接结束
      return callback(1.0f)
    }
    callback(0.3f)

    // The file name uses a millisecond timestamp so that each output gets its own cache file.
    val outputPath =
      File(context.cacheDir, "img_${System.currentTimeMillis()}.webp")
    callback(0.4f)
    // use closes the stream even if compress throws. Quality is 80; WEBP_LOSSY is chosen from API
    // 30, where plain WEBP is deprecated.
    FileOutputStream(outputPath).use { fos ->
      bitmap.compress(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else
          Bitmap.CompressFormat.WEBP, 80, fos
      )
    }
    callback(0.9f)
    // The bitmap is recycled only after compression has finished writing to the stream.
    bitmap.recycle()
    callback(1.0f)
    // A new file in cacheDir on every success; nothing here deletes it.
    return outputPath.absolutePath
  }
}
