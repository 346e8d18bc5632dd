/*
 * Renders text into a square black-and-white QR bitmap and can stamp a logo into its center.
 * generateQRCode encodes with ZXing and copies the module matrix into an ARGB pixel array. It then
 * builds the bitmap and, only when a logo is passed, hands it to addLogoToQR, which draws onto
 * that same bitmap.
 */
package com.torrerex.dependencies.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeUtil {

    /**
     * 添加 Logo 到二维码
     */
    private fun addLogoToQR(qrBitmap: Bitmap, logo: Bitmap) {
        val qrWidth = qrBitmap.width
        val qrHeight = qrBitmap.height

        // Logo 大小（不超过二维码的 20%）
        val logoMaxWidth = qrWidth / 5
        // Integer division sizes the logo to a fifth of each side and ignores the logo's own
        // aspect ratio; a 300×300 code gets a 60×60 logo.
        val logoMaxHeight = qrHeight / 5

        // 缩放 Logo
        val scaledLogo = Bitmap.createScaledBitmap(logo, logoMaxWidth, logoMaxHeight, true)

        // 画布
        val canvas = Canvas(qrBitmap)

        // Logo位置（居中）
        val logoLeft = (qrWidth - logoMaxWidth) / 2
        // Centres the logo: (300 - 60) / 2 = 120, so it covers 120..180 on both axes.
        val logoTop = (qrHeight - logoMaxHeight) / 2
        val logoRect = Rect(logoLeft, logoTop, logoLeft + logoMaxWidth, logoTop + logoMaxHeight)

        // 画背景（白色圆角矩形）
        val bgPaint = Paint().apply {
            color = Color.WHITE
        }
        val padding = 10f // Logo周围白边
        // The white pad reaches 10 pixels past the logo (110..190 in the example) and is drawn
        // first, so the logo lands on top.
        val bgRect = RectF(
                (logoRect.left - padding),
                (logoRect.top - padding),
                (logoRect.right + padding),
                (logoRect.bottom + padding)
        )
        canvas.drawRoundRect(bgRect, 15f, 15f, bgPaint)

        // 绘制Logo
        canvas.drawBitmap(scaledLogo, null, logoRect, null)
    }

    /**
     * 生成二维码（支持中心Logo）
     */
    fun generateQRCode(content: String, size: Int = 300, logo: Bitmap? = null): Bitmap {
        val writer = QRCodeWriter()
        try {
            // High error correction keeps the code readable with its center covered by the logo;
            // margin 1 keeps the quiet zone narrow.
            val hints = mapOf(
                    EncodeHintType.CHARACTER_SET to "UTF-8",
                    EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                    EncodeHintType.MARGIN to 1
            )

            val matrix: BitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            // Size is read back from the matrix instead of assumed, and both the pixel array and
            // the bitmap follow it.
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)

            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Row-major layout: module (x, y) lands at y * width + x, matching the stride
                    // given to setPixels.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }

            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                // 如果传入 logo，就添加
                if (logo != null) {
                    addLogoToQR(bitmap, logo)
                }
            }
        } catch (e: WriterException) {
            e.printStackTrace()
            // On an encoding failure the caller still gets a size×size bitmap, but with no pixels
            // set.
            return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }
    }
}
