/*
 * Handles a WebView's file-chooser requests and forwards load progress to an optional callback.
 * onShowFileChooser stores the WebView's callback and params. Capture requests first pass a
 * camera-permission step, while all other requests go straight to UploadHandler. Permission
 * results come back through the launcher registered in init, which removes the Huawei-only notice
 * overlay and then either opens the chooser or answers the callback with null. The pending
 * callback and params are shared state, cleared after each hand-off or cancel.
 */
package com.torrerex.storyline.webview

import android.Manifest
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import res.IdRes
import res.LayoutRes
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RomUtils
import com.torrerex.dependencies.utils.CustomToastUtil

/**
 * purpose is inserted into the text of the camera permission notice.
 */
@Keep
class ShiquWebChromeClient(private val activity: ComponentActivity, val purpose: String?) : WebChromeClient() {

    private val uploadHandler: UploadHandler
    /**
     * Non-null only while a chooser request is waiting for a permission result or a hand-off to
     * UploadHandler.
     */
    private var pendingFilePathCallback: ValueCallback<Array<Uri>?>? = null
    private var pendingFileChooserParams: FileChooserParams? = null
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var progressCallback: WebProgressCallback? = null
    private var customPermissionView: android.view.ViewGroup? = null
    private var rootView: android.view.ViewGroup? = null

    /**
     * registerForActivityResult must run before the activity reaches STARTED, so this client has
     * to be constructed early, for example in onCreate.
     */
    init {
        uploadHandler = UploadHandler(activity)
        uploadHandler.registerLaunchers(activity)
        // 注册权限请求启动器
        permissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { _ ->
            // 移除自定义权限视图
            removeCustomPermissionView()
            // 检查权限结果
            handlePermissionResult()
        }
        // 获取根视图
        rootView = activity.window.decorView.findViewById(android.R.id.content)
    }

    private fun handlePermissionResult() {
        // With no pending params there is no request left to serve, so only a toast is shown.
        if (pendingFileChooserParams == null) {
            CustomToastUtil.showTop(activity, "需要权限才能使用此功能", 0)
            return
        }
        // CAMERA is checked because it is the only permission this client requests.
        val allGranted = PermissionUtils.isGranted(Manifest.permission.CAMERA)
        // On denial the callback is answered with null, which the WebView treats as a cancel; a
        // callback that is left unanswered can block later chooser requests.
        if (allGranted) {
            // 权限被授予，打开文件选择器
            openFileChooser()
        } else {
            // 权限被拒绝，取消回调并显示提示
            pendingFilePathCallback?.onReceiveValue(null)
            pendingFilePathCallback = null
            pendingFileChooserParams = null
            CustomToastUtil.showTop(activity, "需要相机权限才能拍照", 0)
        }
    }

    private fun openFileChooser() {
        // Does nothing unless both pending values are set.
        val callback = pendingFilePathCallback ?: return
        val params = pendingFileChooserParams ?: return
        removeCustomPermissionView()
        uploadHandler.openFileChooser(callback, params)
        // 清除pending状态
        pendingFilePathCallback = null
        // Cleared after the hand-off so a later permission result or request cannot reuse this
        // callback.
        pendingFileChooserParams = null
    }

    /**
     * 移除自定义权限视图
     */
    private fun removeCustomPermissionView() {
        if (customPermissionView != null) {
            rootView?.removeView(customPermissionView)
            customPermissionView = null
        }
    }

    /**
     * Only calls UploadHandler.cleanup; the pending state and any overlay are left as they are.
     */
    fun destory() {
        uploadHandler.cleanup()
    }


    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progressCallback?.onProgressChanged(newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>?>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Returning false with missing arguments leaves the request to the WebView's default
        // behaviour.
        if (filePathCallback == null || fileChooserParams == null) {
            return false
        }
        // 保存回调和参数
        pendingFilePathCallback = filePathCallback
        pendingFileChooserParams = fileChooserParams

        // 优先检查是否需要相机权限
        val isCameraRequest = fileChooserParams.isCaptureEnabled == true
        // Only capture requests need the camera, so only they go through the permission step.
        if (isCameraRequest) {
            // 请求相机权限
            requestCameraPermission()
        } else {
            // 直接打开文件选择器
            openFileChooser()
        }
        // 必须返回true，表示我们已处理了文件选择请求
        return true
    }

    /**
     * 请求相机权限
     */
    private fun requestCameraPermission() {
        // 如果权限已经被授予，直接打开文件选择器
        if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
            // An already granted permission skips both the overlay and the system dialog.
            openFileChooser()
            return
        }

        // 华为设备显示自定义权限提示视图
        if (RomUtils.isHuawei()) {
            // 在根视图上叠加自定义权限视图
            val layoutInflater = LayoutInflater.from(activity)
            // On Huawei a notice overlay is placed on the content view while the system dialog
            // shows; the launcher callback or openFileChooser removes it.
            customPermissionView = layoutInflater.inflate(
                LayoutRes.custom_permission_view, null
            ) as android.view.ViewGroup
            
            // 设置视图参数
            customPermissionView?.layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                (116 * activity.resources.displayMetrics.density).toInt() // 转换为像素
            )
            
            // 将自定义视图添加到根视图
            rootView?.addView(customPermissionView)

            // 设置权限提示文本
            customPermissionView?.let { permissionView ->
                val messageText = permissionView.findViewById<TextView>(IdRes.permission_message_text)
                // A null purpose is rendered as the text null by the string template.
                messageText?.text = "使用拍照权限: 拍图片上传用作$purpose"
            }
        }

        // 使用保存的权限启动器请求权限
        permissionLauncher?.launch(arrayOf(Manifest.permission.CAMERA)) ?: run {
            // 如果权限启动器为null，直接打开文件选择器
            openFileChooser()
        }
    }


    /**
     * Receives each newProgress value from onProgressChanged; passing null stops the forwarding.
     */
    fun setProgressCallback(progressCallback: WebProgressCallback?) {
        this.progressCallback = progressCallback
    }
}
