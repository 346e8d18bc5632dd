/*
 * Renders a poster into a PNG in the device gallery, or hands it to WechatShareUtils for sharing.
 * Every save and share overload first checks that a QR code exists. generateQRCode fills the
 * qrBitmap state flow off the main thread, and until it succeeds each save or share call returns
 * early. So callers must generate the code first. Saving writes the image on the IO dispatcher,
 * then switches to Main to show a success or failure toast.
 */
package com.torrerex.dependencies.viewmodel

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.QRCodeUtil
import com.torrerex.dependencies.utils.WechatShareUtils
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import androidx.core.view.drawToBitmap as toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 海报分享ViewModel
 * 负责二维码生成、海报保存和微信分享功能
 */
class PosterShareViewModel : ViewModel() {
    
    // 二维码图片
    private val mutableQrBitmap = MutableStateFlow<Bitmap?>(null)
    /**
     * Read-only view for UI collectors. It stays null until a generation succeeds.
     */
    val qrBitmap: StateFlow<Bitmap?> = mutableQrBitmap.asStateFlow()
    
    /**
     * 生成二维码
     * 在IO线程中执行
     */
    fun generateQRCode(shareUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Requests a 300-size code. Each success replaces the previous bitmap.
                val bitmap = QRCodeUtil.generateQRCode(shareUrl, 300)
                mutableQrBitmap.value = bitmap
            } catch (exception: Exception) {
                // Failures are only logged and qrBitmap keeps its old value. If it was null, save
                // and share stay blocked.
                exception.printStackTrace()
            }
        }
    }
    
    /**
     * 保存图片到相册
     */
    private fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Uri {
        val filename = "weiguan_poster_${System.currentTimeMillis()}.png"
        // Android 10 and newer write through MediaStore into Pictures. Older versions write a file
        // into the public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                // IS_PENDING set to 1 hides the entry from other apps while its bytes are being
                // written.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { outputStream: OutputStream ->
                    val success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    // Throwing inside use closes the stream first. The exception then reaches the
                    // caller's catch, which shows the failure toast.
                    if (!success) throw Exception("压缩图片失败")
                }
                // Clearing leaves only IS_PENDING in the update. Setting it to 0 publishes the
                // finished image.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
                return uri
            } else {
                // A null insert result is turned into an exception, so the caller reports failure.
                throw Exception("创建URI失败")
            }
        } else {
            val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val file = File(picturesDir, filename)
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }
            // Asks the media scanner to index the new file so gallery apps can list it.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
            return Uri.fromFile(file)
        }
    }

    /**
     * 保存海报到相册
     */
    fun savePoster(composeView: ComposeView?, context: Context) {
        if (mutableQrBitmap.value == null || composeView == null) return
        // The view is drawn to a bitmap on the calling thread before the coroutine starts. If this
        // throws, it happens outside the try below.
        val bitmap = composeView.toBitmap()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val uri = saveBitmapToGallery(context, bitmap)
                // Toasts are shown on Main, because saving runs on IO.
                withContext(Dispatchers.Main) {
                    CustomToastUtil.showTop(context, "保存到相册成功")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    CustomToastUtil.showTop(context, "保存到相册失败")
                }
            }
        }
    }

    /**
     * 分享海报到微信
     */
    fun sharePosterToWechat(composeView: ComposeView?, context: Context, scene: Int) {
        // Unlike savePoster, this tells the user why nothing happened.
        if (mutableQrBitmap.value == null) {
            CustomToastUtil.showTop(context, "二维码尚未生成完成")
            return
        }
        if (composeView == null) return
        val bitmap = composeView.toBitmap()
        // scene is passed through to WechatShareUtils unchanged.
        WechatShareUtils.shareImageToWechat(context, bitmap, scene)
    }

    // Bitmap重载
    fun savePoster(bitmap: Bitmap, context: Context) {
        // Takes an already-rendered bitmap. It uses the same QR check and the same IO
        // save-then-toast flow as the view overload.
        if (mutableQrBitmap.value == null) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val uri = saveBitmapToGallery(context, bitmap)
                withContext(Dispatchers.Main) {
                    CustomToastUtil.showTop(context, "保存到相册成功")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    CustomToastUtil.showTop(context, "保存到相册失败")
                }
            }
        }
    }

    /**
     * Bitmap overload. It skips the view capture and keeps the same QR check and toast.
     */
    fun sharePosterToWechat(bitmap: Bitmap, context: Context, scene: Int) {
        if (mutableQrBitmap.value == null) {
            CustomToastUtil.showTop(context, "二维码尚未生成完成")
            return
        }
        WechatShareUtils.shareImageToWechat(context, bitmap, scene)
    }
}
