/*
 * Runs a camera preview that decodes only QR codes and sends the first non-blank decoded text to
 * the account view model's bind request. The returned code decides what follows: tracking events,
 * a toast, opening the festival page, and finishing the screen. onCreate sets up the decoder. If
 * camera permission is held, it starts continuous decoding and a CaptureManager; if not, it
 * requests permission and shows a lazily inflated hint. The lifecycle overrides pass resume,
 * pause, save and destroy to the CaptureManager and view, and the permission callback starts
 * decoding once access is granted.
 */
package com.torrerex.storyline.biz_mainpage.mine.barcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import app.config.RemoteConfigManager
import app.device.AppHelper
import com.google.zxing.BarcodeFormat
import androidx.core.app.ActivityCompat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.R
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DefaultDecoderFactory

open class BarcodeScanActivity : WeiGuanFontScaleActivity() {

    companion object {

        /**
         * Picks the pad subclass when AppHelper.isSquareScreen is true, so callers never choose
         * between the two screens.
         */
        fun start(context: Context) {
            val intent = Intent(
                context, when {
                    AppHelper.isSquareScreen -> BarcodeScanPadActivity::class.java
                    else -> BarcodeScanActivity::class.java
                }
            )
            context.startActivity(intent)
        }
    }

    private var barcodeView: DecoratedBarcodeView? = null

    private var barcodeHelper: CaptureManager? = null
    /**
     * Set by the first usable result and never cleared here, so later frames from continuous
     * decoding are ignored.
     */
    private var resultHandled = false
    /**
     * Null until the permission ViewStub is first inflated; after that the same group is reused
     * and only its visibility and text change.
     */
    private var permissionView: ViewGroup? = null
    private val viewModel by viewModels<AccountViewModel>()

    private val resultCallback = BarcodeCallback { result ->
        if (resultHandled) return@BarcodeCallback
        
        // A null text becomes empty and blank text returns before the flag is set, so the scanner
        // keeps trying.
        val resultText = result.text?.trim() ?: ""
        if (resultText.isEmpty()) return@BarcodeCallback
        
        resultHandled = true
        
        // The request runs in the view model scope rather than the activity's, and each response
        // emitted by the flow is handled below.
        viewModel.viewModelScope.launch {
            viewModel.requestBindPromote(resultText, null)
                .collect { response ->
                    if (response != null && !response.msg.isNullOrEmpty()) {
                        // Codes 6001 and 6003 send a tracking event; the toast below is shown for
                        // every response carrying a non-empty msg.
                        if (response.code == 6001 || response.code == 6003) {
                            CoroutineScope(Dispatchers.Main).launch {
                                OneTrackAnalytics.track(
                                    "campus_bind",
                                    emptyMap()
                                )
                            }
                        }

                        CustomToastUtil.showTop(Utils.getApp(), response.msg)
                        if(response.code == 6001){
                            // For code 6001 the festival page opens only when remote config
                            // supplies a banner config with a non-empty link.
                            val map = RemoteConfigManager.campusNewUserBannerConfig
                            map?.let {
                                val link = map.linkAddress
                                if (!link.isNullOrEmpty()) {
                                    FestivalActivity.start(this@BarcodeScanActivity, link)
                                }
                            }
                        }else if(response.code == 6010){
                            // For code 6010 the scanned text is parsed as a URL, and its query
                            // parameters feed a tracking event before that same text is opened in
                            // the festival page.
                            CoroutineScope(Dispatchers.Main).launch {
                                // 解析resultText中的参数
                                val uri = Uri.parse(resultText)
                                // Missing parameters become empty strings, e.g. a text whose query
                                // holds only channel_code=a gives channelCode "a" and activityId
                                // "".
                                val channelCode = uri.getQueryParameter("channel_code") ?: ""
                                val activityId = uri.getQueryParameter("activity_id") ?: ""

                                // Formats the current instant in UTC with milliseconds, e.g. a
                                // time part of "T14:05:09.042Z"; Locale.US keeps ASCII digits.
                                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                                val scanTime = sdf.format(java.util.Date())

                                val params = mapOf(
                                    "redirect_url" to resultText,
                                    "scan_time" to scanTime,
                                    "redirect_status" to "success",
                                    "channel_code" to channelCode,
                                    "activity_id" to activityId
                                )
                                OneTrackAnalytics.track(
                                    "qr_scan_event",
                                    params
                                )
                            }
                            FestivalActivity.start(this@BarcodeScanActivity, resultText)
                        }
                    } else {
                        // A null response, or one without a message, shows the network-error toast
                        // on the main thread.
                        withContext(Dispatchers.Main) {
                            CustomToastUtil.showTop(this@BarcodeScanActivity, "网络异常，请稍后再试")
                        }
                    }
                    // Runs after every response, whatever its code.
                    finish()
                }
        }
        // 返回二维码结果
        setResult(RESULT_OK, Intent().putExtra("extra_qr_text", resultText))
    }

    /**
     * Request code 2001 is what onRequestPermissionsResult matches to restart decoding.
     */
    fun requestCameraPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CAMERA),
            2001
        )
    }

    /**
     * If permission is held and the stub was never inflated, permissionView is null and nothing
     * happens.
     */
    fun showPermissionMessage(message: String) {
        if (AppHelper.hasCameraPermission()) {
            permissionView?.visibility = View.GONE
        } else {
            // ViewStub延迟加载
            if (permissionView == null) {
                // A ViewStub can inflate only once, so the null check makes every later call reuse
                // the inflated group.
                permissionView =
                    findViewById<ViewStub>(R.id.vsPermission)!!.inflate() as ViewGroup
            }

            permissionView?.visibility = View.VISIBLE
            permissionView?.findViewById<TextView>(R.id.permission_message_text)?.text = message
        }
    }

    fun showCameraPermissionHint() {
        showPermissionMessage("使用拍照权限: 用于识别二维码中的关键词")
    }

    // 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 沉浸式设置
        BarUtils.setStatusBarColor(this, Color.BLACK)

        setContentView(R.layout.activity_barcode)

        // 初始化 barcodeHelper
        barcodeView = findViewById<DecoratedBarcodeView>(R.id.barcodeView)!!.also { barcodeView ->
            // 隐藏预览页面扫码状态
            barcodeView.setStatusText("")

            // 设置解码器QR_CODE
            barcodeView.barcodeView.decoderFactory =
                DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))


            // 检查权限
            if (!AppHelper.hasCameraPermission()) {
                // Returning here skips both decodeContinuous and CaptureManager creation, so
                // barcodeHelper stays null in this instance and its safe-call lifecycle forwards
                // do nothing.
                requestCameraPermission()
                showCameraPermissionHint()
                return@also
            }

            barcodeView.decodeContinuous(resultCallback)

            // 创建BarcodeHelper
            barcodeHelper = CaptureManager(this, barcodeView)
            barcodeHelper?.also { helper ->
                helper.initializeFromIntent(intent, savedInstanceState)
                // Turns off CaptureManager's own missing-permission dialog, since this screen
                // shows its own hint view.
                helper.setShowMissingCameraPermissionDialog(false)
            }
        }

        // Cancel closes the screen without setting a result.
        this.findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        barcodeHelper?.onDestroy() // 生命周期：onDestroy
        barcodeHelper = null
        barcodeView = null
        super.onDestroy()
    }

    override fun onPause() {
        // Pause is forwarded only when permission is held, mirroring onResume.
        if (AppHelper.hasCameraPermission()) {
            barcodeHelper?.onPause()
            barcodeView?.pause()
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The hint is refreshed first, which hides it when permission is now held. Decoding and
        // the preview then start; otherwise the settings message replaces the hint.
        if (requestCode == 2001) {
            showCameraPermissionHint()
            if (AppHelper.hasCameraPermission()) {
                barcodeView?.decodeContinuous(resultCallback)
                barcodeView?.resume()
                barcodeHelper?.onResume() // 生命周期：onResume
            } else {
                showPermissionMessage("请在设置页面授予相机权限：用于识别二维码中的关键词")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Checks permission again on every resume, so a grant made in system settings hides the
        // hint when the user returns.
        showCameraPermissionHint()

        if (AppHelper.hasCameraPermission()) {
            // 检查是否有相机权限
            barcodeView?.resume()
            barcodeHelper?.onResume() // 生命周期：onResume
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // CaptureManager writes its state after the activity's, and initializeFromIntent reads it
        // back on recreation.
        barcodeHelper?.onSaveInstanceState(outState) // 生命周期：onSaveInstanceState
    }
}
