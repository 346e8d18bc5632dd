/*
 * Sends content to WeChat through its open SDK: image shares, webpage shares with a thumbnail, and
 * a login authorization request. Each public entry point creates an IWXAPI for the given context,
 * registers APP_ID, stores the client in the shared api field, builds a request and sends it;
 * share requests go through shareToWechatInner. Thumbnails come from compressImageToTargetSize,
 * which limits the longer side to 320 pixels and lowers JPEG quality until the bytes fit a KB
 * limit. The third shareToWechat loads its cover asynchronously with Glide, so its request is sent
 * later from a callback, with a bundled resource used if loading fails.
 */
package com.torrerex.dependencies.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import androidx.core.graphics.scale
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

object WechatShareUtils {

    const val APP_ID = "YOUR_WECHAT_APP_ID"
    const val TRADE_ID = "YOUR_TRADE_ID"

    const val TAG = "WechatShare"
    const val STATE_ID = "wechat_sdk"
    /**
     * Overwritten by every entry point; the Glide callbacks read this field when they fire, so
     * another call made before the image loads changes which client they send through.
     */
    var api: IWXAPI? = null
    fun shareImageToWechat(context: Context, bitmap: Bitmap, scene: Int) {
        // 注册到微信
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api!!.registerApp(APP_ID)

        val imgObj = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        // The thumbnail is forced to 150x150 whatever the aspect ratio, then compressed to fit 32
        // KB; the scaled copy is recycled once its bytes are taken.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        msg.thumbData = compressImageToTargetSize(thumbBmp, 32)
        thumbBmp.recycle()
        shareToWechatInner(api, msg, scene)
    }

    private fun bmpToByteArray(thumbBmp: Bitmap, compress: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // Quality is 80 when compress is true, otherwise 100.
        val quality = if (compress) 80 else 100
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, output)
        return output.toByteArray()
    }

    fun shareToWechat(
        context: Context, title: String, desc: String,
        shareUrl: String, scene: Int, iconResId: Int
    ) {

        // 注册到微信
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        val result = api!!.registerApp(APP_ID)
        Log.d(TAG, "App registered: $result")

        val webpageObject = WXWebpageObject()
        webpageObject.webpageUrl = shareUrl

        val msg = WXMediaMessage(webpageObject)
        msg.title = title
        msg.description = desc

        // The decoded bitmap is asserted non-null, so an iconResId that does not decode to a
        // bitmap throws here before anything is sent.
        val bitmap = BitmapFactory.decodeResource(context.resources, iconResId)
        msg.thumbData = compressImageToTargetSize(bitmap!!, 50)
        shareToWechatInner(api, msg, scene)
    }

    fun wechatAuth(context: Context) {
        // 注册到微信
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api!!.registerApp(APP_ID)

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = STATE_ID
        api!!.sendReq(req)
    }

    /**
     * scene selects the WeChat destination; when api is null the send is skipped without error.
     */
    private fun shareToWechatInner(api: IWXAPI?, msg: WXMediaMessage, scene: Int) {
        val req = SendMessageToWX.Req()
        req.message = msg
        req.scene = scene
        api?.sendReq(req)
    }

    fun shareToWechat(
        context: Context,
        title: String?,
        tag: MutableList<String?>?,
        desc: String?,
        shareUrl: String?,
        vertPos: String?,
        scene: Int,
        iconResId: Int
    ) {

        // 注册到微信
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        val result = api!!.registerApp(APP_ID)
        Log.d(TAG, "App registered: $result")

        val webpageObject = WXWebpageObject()
        webpageObject.webpageUrl = shareUrl

        val msg = WXMediaMessage(webpageObject)
        msg.title = "跟我一起免费看「${title}」"
        // The first tag is used only when the list is non-empty, and desc is appended after a
        // comma only when it is non-empty; tags ["A"] with an empty desc yields just the fixed
        // text around "A".
        msg.description =
            "超好看${if (tag?.isNotEmpty() == true) tag[0] else ""}短剧${if (TextUtils.isEmpty(desc)) "" else ("，$desc")}"

        // This method returns before anything is sent: the request goes out only from
        // onResourceReady or onLoadFailed, each of which sets thumbData first.
        Glide.with(context)
            .asBitmap()
            .load(vertPos)
            .placeholder(iconResId)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Log.d(TAG, "onResourceReady: ")
                    msg.thumbData = compressImageToTargetSize(resource, 50)
                    shareToWechatInner(api, msg, scene)
                }

                // The loaded bitmap is only compressed in onResourceReady and never kept, so
                // clearing needs no cleanup.
                override fun onLoadCleared(placeholder: Drawable?) {
                    Log.d(TAG, "onLoadCleared: ")
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    Log.e(TAG, "Failed to load image, using default")
                    val bitmap = BitmapFactory.decodeResource(context.resources, iconResId)
                    msg.thumbData = compressImageToTargetSize(bitmap!!, 50)
                    shareToWechatInner(api, msg, scene)
                }
            })

    }

    /**
     * 将 Bitmap 压缩到接近目标字节大小以内
     * @param originalBitmap 原始图片
     * @param maxSizeKB 最大允许大小 (Kilobytes)
     * @return 压缩后的字节数组, 或在失败时返回 null
     */
    fun compressImageToTargetSize(originalBitmap: Bitmap, maxSizeKB: Int): ByteArray? {
        // Example: 640x480 gives ratio 0.5 and a 320x240 result; a 200x100 bitmap keeps its size.
        var width = originalBitmap.width
        var height = originalBitmap.height

        // 可选：如果图片太大，先进行一次大致的缩放
        if (width > 320 || height > 320) {
            val ratio = 320f / Math.max(width, height)
            width = (width * ratio).toInt()
            height = (height * ratio).toInt()
        }
        val scaledBitmap = originalBitmap.scale(width, height)

        val baos = ByteArrayOutputStream()
        // Quality drops before the first attempt, so tries run 95, 90, down to 0, twenty in all;
        // the reset at the top of each pass means only the current attempt's bytes are measured.
        var quality = 100
        do {
            baos.reset()
            // 降低质量继续尝试
            quality -= 5
            if (quality < 0) {
                Log.w(TAG, "质量已降至最低，仍无法达到目标大小。")
                break // 已无法进一步压缩
            }

            // 尝试压缩
            val success = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            if (success) {
                // 1024 bytes per KB: 51,712 bytes is 50.5 KB, which fails a 50 KB limit and moves
                // on to the next lower quality.
                val currentSizeKB = baos.size() / 1024.0
                Log.i(TAG, "质量: $quality, 当前大小: ${String.format("%.2f", currentSizeKB)} KB")

                if (currentSizeKB <= maxSizeKB) {
                    Log.d(TAG, "成功压缩至 ${String.format("%.2f", currentSizeKB)} KB")
                    return baos.toByteArray()
                }
            }
        } while (quality > 0)

        // Reached only when no quality fit the limit, so the caller gets null and its thumbData is
        // set to null.
        baos.close()
        return null
    }
}
