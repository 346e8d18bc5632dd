/*
 * Returns a suspend block that sets the loading flag, waits 100 ms, captures the current carousel
 * page as a bitmap, then clears loading whether or not the capture succeeded.
 */
package account.presentation.sms

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 抓取当前海报模板为临时位图，成功后展示全屏预览。
 */
fun PosterCaptureBitmap(
    context: Context,
    isLoading: MutableState<Boolean>,
    carouselIndex: MutableState<Int>,
    capturedBitmap: MutableState<Bitmap?>,
    showFullscreenPreview: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    isLoading.value = true
    delay(100) // 稍候再截取
    val bitmap = captureScreenshot(context, carouselIndex.value)
    isLoading.value = false
    if (bitmap != null) {
        // Only a non-null capture reaches here, so a failed capture leaves any earlier bitmap and
        // the preview flag unchanged.
        capturedBitmap.value = bitmap
        // The bitmap is stored before the preview is switched on.
        showFullscreenPreview.value = true
    }
}
