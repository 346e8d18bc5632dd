package com.torrerex.dependencies.viewmodel

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosterShareViewModelTest {
    @Test
    fun thePostersQrCodeReadsBackAsTheShareLink() {
        val url = "https://h5.app.example/share?oneId=110000056744962761"
        val model = PosterShareViewModel()
        // The bitmap arrives later in qrBitmap, so it is polled every 20 ms for up to 10 s.
        model.generateQRCode(url)
        var bitmap: Bitmap? = null
        val end = System.currentTimeMillis() + 10_000
        while (bitmap == null && System.currentTimeMillis() < end) {
            bitmap = model.qrBitmap.value
            Thread.sleep(20)
        }
        val qr = bitmap ?: throw AssertionError("no QR code was made")
        val pixels = IntArray(qr.width * qr.height)
        qr.getPixels(pixels, 0, qr.width, 0, 0, qr.width, qr.height)
        // Decoding with ZXing checks the encoded text, not the exact pixels.
        val read = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))
        )
        // The whole link, query included, must survive encoding.
        assertEquals(url, read.text)
    }
}
