/*
 * Connects a WebView file-chooser request to either the system photo picker or the camera, and
 * returns the chosen image through the web page's callback. openFileChooser stores the callback,
 * then starts one of two launchers, which registerLaunchers must have created beforehand; if that
 * launcher is missing, the callback gets null at once. Each result handler passes the URI through
 * isValidUri, sends it or null, then calls cleanup so a later request can start. uploadMessage and
 * capturedMedia carry the state from launch to result.
 */
package com.torrerex.storyline.webview

import android.net.Uri
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

/**
 * 文件上传管理器
 * <p>
 * 提供文件选择器功能，支持从相册选择照片，以及使用相机拍摄。
 * <p>
 * 该类保持对 WebChromeClient 上传回调的引用，在用户进行选择后及时将其清除。
 */
@Keep
class UploadHandler(private val activity: ComponentActivity) {
 
    /**
     * Callback of the pending chooser request; while it is non-null, new requests are turned away
     * until cleanup clears it.
     */
    private var uploadMessage: ValueCallback<Array<Uri>?>? = null
    /**
     * Content URI given to the camera, read again in the TakePicture result because that contract
     * reports only success or failure.
     */
    private var capturedMedia: Uri? = null

    /** 相机启动器（延迟初始化） */
    private var cameraLauncher: ActivityResultLauncher<Uri>? = null
    /** 照片选择启动器（延迟初始化） */
    private var photoPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    /**
     * 创建相机输出URI，使用应用内部存储
     */
    private fun createCameraUri(): Uri {
        val tempDir = File(activity.filesDir, "captured_media")
        // mkdirs runs only when the folder is missing, so an existing folder or a successful
        // creation both continue.
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            throw IOException("无法创建临时目录: ${tempDir.absolutePath}")
        }
        // The millisecond timestamp keeps successive captures from sharing one file name.
        val capturedMediaFile = File(tempDir, "camera_${System.currentTimeMillis()}.jpg")
        // The authority is the package name plus ".fileprovider", so it has to match a provider
        // declared for this package or getUriForFile throws.
        return FileProvider.getUriForFile(
            activity,
            "${activity.packageName}$FILE_PROVIDER_AUTHORITY_SUFFIX",
            capturedMediaFile
        )
    }

    /**
     * 初始化文件选择器，根据 WebView 的请求选择相机或图库
     */
    fun openFileChooser(
        callback: ValueCallback<Array<Uri>?>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ) {
        // A second request while one is pending returns here without storing or answering the new
        // callback.
        if (uploadMessage != null) {
            Log.w(TAG, "文件选择器已在运行中")
            return
        }
        uploadMessage = callback

        // isCaptureEnabled picks the camera; every other request, whatever types it asks for, goes
        // to the image-only picker.
        if (fileChooserParams.isCaptureEnabled) {
            openCamera()
        } else {
            openPhotoPicker()
        }
    }

    /**
     * 启动相机拍摄照片
     */
    private fun openCamera() {
        val uri = createCameraUri().also { capturedMedia = it }
        // launch returns Unit, so the elvis branch runs only when the launcher is null, meaning
        // registerLaunchers was not called; the page then receives null and the state is reset.
        cameraLauncher?.launch(uri) ?: run {
            uploadMessage?.onReceiveValue(null)
            cleanup()
        }
    }

    /**
     * 启动系统照片选择器
     */
    private fun openPhotoPicker() {
        val request = PickVisualMediaRequest(PickVisualMedia.ImageOnly)
        photoPickerLauncher?.launch(request) ?: run {
            uploadMessage?.onReceiveValue(null)
            cleanup()
        }
    }

    /**
     * 注册文件选择和相机启动器，必须在 ComponentActivity 初始化早期调用
     */
    fun registerLaunchers(componentActivity: ComponentActivity) {
        // 照片选择器
        photoPickerLauncher = componentActivity.registerForActivityResult(
            PickVisualMedia()
        ) { uri ->
            val result = uri?.takeIf { isValidUri(it) }?.let { arrayOf(it) }
            // A cancelled pick (null URI) or a URI rejected by isValidUri reaches the page as
            // null, not an empty array.
            uploadMessage?.onReceiveValue(result)
            cleanup()
        }

        // 相机拍摄
        cameraLauncher = componentActivity.registerForActivityResult(
            TakePicture()
        ) { success ->
            val result = if (success) {
                // On success the URI is the one openCamera stored before launching; a false result
                // sends null.
                capturedMedia?.takeIf { isValidUri(it) }?.let { arrayOf(it) }
            } else {
                null
            }
            uploadMessage?.onReceiveValue(result)
            cleanup()
        }
    }

    /**
     * 检查 URI 路径是否不指向当前应用的内部数据目录
     */
    private fun isValidUri(uri: Uri): Boolean {
        // A URI without a path is rejected; otherwise it passes only when the path starts with
        // neither the /data/data/<package> prefix nor the data directory from ContextCompat, which
        // falls back to that prefix when null.
        val path = uri.path ?: return false
        val internalPath = "/data/data/${activity.packageName}"
        val externalPath = ContextCompat.getDataDir(activity)?.path
            ?: internalPath
        return !path.startsWith(internalPath) && !path.startsWith(externalPath)
    }

    /**
     * 在流程结束或异常时清理资源
     */
    fun cleanup() {
        // Clearing uploadMessage lets openFileChooser accept the next request; being public, this
        // can also be called outside the result handlers.
        uploadMessage = null
        capturedMedia = null
    }

    private companion object {
        const val TAG = "UploadHandler"
        const val FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider"
    }
}
