/*
 * Shows a full-screen, swipeable viewer for a list of image URLs with a page counter, a close
 * button and a caption pinned to the bottom. The companion start packs the URLs into one
 * space-joined extra, and onCreate splits it back, picks the starting page and closes the screen
 * early when the extras are missing. A caption longer than 100 characters is cut short behind a
 * tappable expand label, and the full text gets a tappable collapse label. A long press on an
 * image records its URL and opens a confirm dialog; confirming schedules saveImage, which hands
 * the URL to downloadImage on the IO dispatcher.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import androidx.activity.compose.setContent
import effects.clampIndex
import app.selritro.SelriTroPreviewSingletons
import app.mainpage.view.CommonDialog
import app.device.AppHelper
import app.res.Color2
import res.DrawableRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Response

/**
 * Declared open; the companion launcher sends square screens to PreviewImagePadActivity instead,
 * so both activities must read the same intent keys.
 */
open class PreviewImageActivity : WeiGuanFontScaleActivity() {
    companion object PreviewImageLauncher {
        /**
         * URLs must not contain spaces, because the list is joined with single spaces here and
         * onCreate splits it on spaces; for example ["a.jpg","b.jpg"] travels as "a.jpg b.jpg".
         */
        fun start(context: Context, list: List<String>, target: String, comment: String) {
            val intent = Intent(context, 
                if (AppHelper.isSquareScreen()) com.torrerex.storyline.biz_mainpage.main.selritro.PreviewImagePadActivity::class.java else com.torrerex.storyline.biz_mainpage.main.selritro.PreviewImageActivity::class.java)
            // These three keys must match the getStringExtra calls in onCreate, or the screen
            // finishes at once.
            intent.putExtra("key_images", list.joinToString(" "))
            intent.putExtra("key_target_image", target)
            intent.putExtra("key_comment", comment)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the light status bar and navigation bar modes so their icons show light over
        // the black background set below.
        BarUtils.transparentNavBar(this)
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setNavBarLightMode(this, false)
        val images = intent.getStringExtra("key_images")?.split(" ")
        if (images == null) {
            finish()
            return
        }
        
        val targetImage = intent.getStringExtra("key_target_image")
        // indexOfFirst gives -1 when the target extra is absent or not in the list, so the viewer
        // then opens on the first image; with images ["a","b","c"] and target "b" it opens on
        // index 1.
        var initialIndex = images.indexOfFirst { it == targetImage}
        initialIndex = if (initialIndex >= 0) initialIndex else 0
        
        val comment = intent.getStringExtra("key_comment")
        // The caption is required: a launch without it closes the screen before any UI is set.
        if (comment == null) {
            finish()
            return
        }
        if (images.isEmpty()) {
            finish()
            return
        }
        
        setContent {
            val density = LocalDensity.current
            // The starting page goes through clampIndex against the image list; the pageCount
            // lambda reads images.size, which stays fixed for the life of the screen.
            val pagerState = rememberPagerState(initialPage = clampIndex(images, initialIndex), pageCount = { images.size })
            // showDialog and currentUrl connect the pager's long-press handler to the download
            // dialog lower in the same Box.
            var showDialog = remember { mutableStateOf(false) }
            var currentUrl = remember { mutableStateOf("") }
            
            Box(modifier = Modifier
                .background(colorResource(Color2.color_0xFF000000))
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()) {
                    
                // Image pager
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                    AsyncImage(
                        model = images[page],
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxSize()
                            .combinedClickable(
                                interactionSource = null,
                                indication = null,
                                onClick = {  },
                                onLongClick = {
                                    currentUrl.value = images[page]
                                    showDialog.value = true
                                    }
                            ),
                        placeholder = painterResource(DrawableRes.ic_round_image),
                        error = painterResource(DrawableRes.ic_round_broken_image),
                        contentScale = ContentScale.Fit
                    )
                }
                
                // Top bar with close button and page indicator
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    // Closing finishes the activity; the icon content comes from a shared lambda
                    // in SelriTroPreviewSingletons.
                    IconButton(onClick = { finish() }, content = SelriTroPreviewSingletons.closeIconLambda)
                    Spacer(modifier = Modifier.weight(1f))
                    // currentPage is zero-based, so the first of five images shows "1/5".
                    Text(
                        text = "${pagerState.currentPage + 1}/${images.size}",
                        modifier = Modifier.padding(end = 20.dp),
                        color = colorResource(Color2.color_0xFFFFFFFF),
                        fontSize = 13.sp,
                        lineHeight = 21.sp
                        )
                }

                // Text at bottom
                val isExpanded = remember { mutableStateOf(false) }
                // Rebuilt whenever isExpanded changes, so tapping a label recomposes straight into
                // the other branch.
                val annotatedString = buildAnnotatedString {
                    // Only captions over 100 characters get a label; at exactly 100 characters the
                    // plain branch is taken.
                    if (!isExpanded.value && comment.length > 100) {
                        // A 150-character caption becomes its first 100 characters, then "... ",
                        // then the expand label; the zero-width space appended to the label sets
                        // it apart from ordinary text.
                        val truncated = comment.take(100) + "... 展开\u200B"

                        append(truncated)

                        // Every occurrence of the label plus zero-width space is linked, so a
                        // match inside the caption text itself would also become clickable.
                        var startIndex = truncated.indexOf("展开\u200B", 0)
                        while (startIndex != -1) {
                            val endIndex = startIndex + "展开\u200B".length
                            // Each link is drawn in the dim 0x66FFFFFF color, and its listener
                            // sets isExpanded, which switches the caption to full text.
                            this.addLink(
                                clickable = LinkAnnotation.Clickable(
                                    tag = "展开\u200B",
                                    styles = TextLinkStyles(
                                        style = androidx.compose.ui.text.SpanStyle(
                                            color = colorResource(Color2.color_0x66FFFFFF))
                                    ),
                                    linkInteractionListener = {
                                        isExpanded.value = true
                                    }
                                ),
                                start = startIndex,
                                end = endIndex
                            )
                            // Searching again from endIndex moves past the current match, so the
                            // loop always ends.
                            startIndex = truncated.indexOf("展开\u200B", endIndex)
                        }
                    } else if (isExpanded.value && comment.length > 100) {
                        // The full caption is followed by a space and the collapse label, whose
                        // link sets isExpanded back to false.
                        val newString = "$comment 收起\u200B"
                        append(newString)
                        var startIndex = newString.indexOf("收起\u200B", 0)
                        while (startIndex != -1) {
                            val endIndex = startIndex + "收起\u200B".length
                            this.addLink(
                                clickable = LinkAnnotation.Clickable(
                                    tag = "收起\u200B",
                                    styles = TextLinkStyles(style = androidx.compose.ui.text.SpanStyle(
                                        color = colorResource(Color2.color_0x66FFFFFF))
                                        ), 
                                    linkInteractionListener = {
                                        isExpanded.value = false
                                    }
                                ),
                                start = startIndex,
                                end = endIndex
                            )
                            // Same search pattern as the collapsed branch, starting after the last
                            // match.
                            startIndex = newString.indexOf("收起\u200B", endIndex)
                        }
                    } else {
                        // Short captions show as plain text with no link, whatever isExpanded
                        // holds.
                        append(comment)
                    }
                }

                // Placed after the pager in the Box, so the caption is drawn on top of the image
                // at the bottom-left corner.
                Text(
                    text = annotatedString,
                    modifier = Modifier.align(Alignment.BottomStart)
                        .padding(16.dp),
                    color = colorResource(Color2.color_0xFFFFFFFF),
                    fontSize = 13.sp,
                    lineHeight = 21.sp,
                    textAlign = TextAlign.Start
                    )
                // 长按时显示下载弹窗
                if (showDialog.value) {
                    // The first callback hides the dialog by clearing showDialog; the second
                    // schedules the save through AppHelper.runDelayed under the "downloadImage"
                    // key.
                    CommonDialog(showDialog, "下载", "是否下载当前图片？", "取消", "确定",
                        {
                            showDialog.value = false;
                        }, {
                            // 下载
                            AppHelper.runDelayed("downloadImage") {
                                // currentUrl is read when the scheduled task runs, so it holds the
                                // URL of the image last long-pressed.
                                saveImage(currentUrl.value)
                            }
                        })
                }
            }
        }
    }

    /**
     * Draws the text in the bottom-right corner of a mutable ARGB_8888 copy, leaving a 30-pixel
     * margin; for a 1080-pixel-wide bitmap and a 200-pixel-wide text, drawing starts at x = 850.
     */
    internal fun drawWatermark(originalBitmap: Bitmap, watermarkText: String): Bitmap {
        // Copy the original into a mutable ARGB_8888 bitmap
        val watermarkedBitmap = originalBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true)
        // Canvas needs a mutable bitmap, which is why the copy above passes true.
        val canvas = android.graphics.Canvas(watermarkedBitmap)

        // Set up paint for watermark text
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        paint.color = android.graphics.Color.WHITE
        // ConvertUtils.sp2px turns 16sp into pixels for the device's font scale.
        paint.textSize = ConvertUtils.sp2px(16f).toFloat()
        // Alpha 170 of 255 is about 67% opacity; it must come after the color, because setting the
        // color also sets alpha.
        paint.alpha = 170 // Semi-transparent
        paint.style = android.graphics.Paint.Style.FILL

        // Calculate text position (bottom right corner)
        val fontMetrics = paint.fontMetrics
        // Measuring the text is what lets the text end 30 pixels from the right edge.
        val textWidth = paint.measureText(watermarkText)
        val x = watermarkedBitmap.width - textWidth - 30f
        // y is the text baseline; taking away fontMetrics.bottom keeps the descenders 30 pixels
        // above the bottom edge, so with height 1920 and bottom 4 the baseline is at 1886.
        val y = watermarkedBitmap.height - fontMetrics.bottom - 30f

        // Draw text on the bitmap
        canvas.drawText(watermarkText, x, y, paint)

        // The caller gets the copy; originalBitmap is left as it was.
        return watermarkedBitmap
    }

    fun saveImage(imageUrl: String) {
        // Runs on the IO dispatcher inside lifecycleScope, so the work is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            // Passes the activity itself as the Context for the download.
            downloadImage(imageUrl, this@PreviewImageActivity)
        }
    }

    // Picks a file extension from the response's Content-Type, defaulting to .jpg
    internal fun getImageExtension(response: Response): String {
        // An absent header gives ".jpg" at once, without reaching the checks below.
        val contentType = response.header("Content-Type") ?: return ".jpg"
        // Checks run in order, so a type matching several names takes the first: "image/png" gives
        // ".png", while "image/svg+xml" reaches the else branch and gives ".jpg".
        return when {
            contentType.contains("png", ignoreCase = true) -> ".png"
            contentType.contains("webp", ignoreCase = true) -> ".webp"
            contentType.contains("gif", ignoreCase = true) -> ".gif"
            contentType.contains("jpeg", ignoreCase = true) || contentType.contains("jpg", ignoreCase = true) -> ".jpg"
            else -> ".jpg"
        }
    }
}
