package com.torrerex.storyline.biz_account.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import resources.R
import java.io.File

/**
 * 头像裁剪：显示 "path" 指向的图片和方形裁剪框，确认后把框内（图片居中的最大正方形）存成新文件，
 * 以 "path" 返回给调用方；返回键或取消则以 RESULT_CANCELED 结束。
 */
open class ClipImageActivity : WeiGuanFontScaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or an unreadable file gives null, and the activity then ends at once
        // with RESULT_CANCELED, showing nothing.
        val source = intent.getStringExtra("path")?.let { BitmapFactory.decodeFile(it) }
        if (source == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        setContent {
            Column(
                modifier = Modifier.fillMaxSize().background(Color.Black),
                verticalArrangement = Arrangement.Center,
            ) {
                // Full width with aspect ratio 1 makes the frame square, its height equal to the
                // screen width.
                Box(
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f).border(2.dp, Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    // Crop scales the image to fill the square and centres it, so the visible area
                    // is the same centred square that finishWithClip cuts out.
                    Image(
                        bitmap = source.asImageBitmap(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    TextButton(onClick = {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }) {
                        Text(stringResource(R.string.cancel), color = Color.White)
                    }
                    TextButton(onClick = { finishWithClip(source) }) {
                        Text(stringResource(R.string.clip_image_confirm), color = Color.White)
                    }
                }
            }
        }
    }

    private fun finishWithClip(source: Bitmap) {
        val side = minOf(source.width, source.height)
        // The cut is the largest centred square: for a 4000x3000 bitmap, side is 3000 and it
        // starts at x=500, y=0.
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        // A timestamped name keeps each clip from overwriting an earlier one; files go to
        // cacheDir, which the system may clear.
        val out = File(cacheDir, "clip_${System.currentTimeMillis()}.jpg")
        // JPEG at quality 90; use closes the stream even if compress throws.
        out.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result goes back under the same "path" key the input came in on.
        setResult(Activity.RESULT_OK, Intent().putExtra("path", out.absolutePath))
        finish()
    }
}
