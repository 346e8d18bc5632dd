/*
 * Downloads an image over HTTP and decodes it to a bitmap. The activity then stamps the app name
 * on it as a watermark, and the result is written to the public Downloads folder. The file name is
 * the MD5 hex of the URL plus the extension the activity takes from the response, so the same URL
 * always maps to the same file. Any exception, including a non-2xx status or data that can't be
 * decoded, ends in a failure toast. On success a success toast is shown, and both toasts are shown
 * on the main thread.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment

import app.res.Strings

import com.blankj.utilcode.util.EncryptUtils
import com.torrerex.dependencies.utils.CustomToastUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun downloadImage(url: String, activity: PreviewImageActivity) {
    try {
        // 使用协程进行网络请求
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        // Call the client to get a response
        val response = client.newCall(request).execute()
        // A non-2xx status is turned into an exception, so it takes the same catch path and
        // failure toast.
        if (!response.isSuccessful) throw IOException("Unexpected code $response")

        //准备好要保存的地址
        val suffixName = activity.getImageExtension(response)
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            EncryptUtils.encryptMD5ToString(url) + suffixName
        )

        // get the input stream as byte stream from the response body
        val inputStream: InputStream = response.body!!.byteStream()
        // decodeStream returns null for data it can't read, and the elvis turns that null into an
        // exception.
        val originalBitmap = BitmapFactory.decodeStream(inputStream) ?: throw IllegalStateException("Bitmap decode failed")
        response.body!!.close()


        // add watermark on the original bitmap
        val waterMarkName = activity.getString(Strings.app_name)
        val watermarkedBitmap = activity.drawWatermark(originalBitmap,waterMarkName)

        FileOutputStream(file).use { os ->
            val format = when(suffixName){
                ".png"-> Bitmap.CompressFormat.PNG
                ".webp"->Bitmap.CompressFormat.WEBP
                else->Bitmap.CompressFormat.JPEG
            }
            watermarkedBitmap.compress(format, 100, os)
        }
        // 切换回主线程更新 UI
        withContext(Dispatchers.Main) {
            CustomToastUtil.showTop(activity,"下载成功")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Handle the error on the main thread
        withContext(Dispatchers.Main) {
            CustomToastUtil.showTop(activity,"下载失败")
        }
    }
}
