/*
 * Shows a full-screen promote page for a link passed in the launch intent and saves the bitmap
 * that page hands back as a poster. start() chooses this class or the pad subclass and stores the
 * link under the extra_url key, which onCreate reads back. The poster view model is resolved
 * lazily through the three provider classes, so it comes from this activity's own store and
 * default factory.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import ui.WindowStyler
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.viewmodel.PosterShareViewModel
import androidx.activity.compose.setContent
import app.device.AppHelper
import kotlinx.coroutines.launch
import account.presentation.sms.PromotePage

open class PromoteActivity : WeiGuanFontScaleActivity() {

    /**
     * Created on first access and held in this activity's store, so it outlives configuration
     * changes.
     */
    private val viewModel: PosterShareViewModel by ViewModelLazy(
        PosterShareViewModel::class,
        ViewModelStoreProvider(this),
        DefaultFactoryProvider(this),
        CreationExtrasProvider(null, this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowStyler.applyStyle(this)
        setContent {
            Surface(modifier = Modifier.Companion.fillMaxSize(), color = Color.Companion.White) {
                // A missing extra becomes an empty link rather than null.
                val url = intent.getStringExtra("extra_url") ?: ""
                val model = viewModel
                PromotePage(link = url, posterShareViewModel = model) { bitmap ->
                    onBitmapReady(bitmap)
                }
            }
        }
    }

    private fun onBitmapReady(bitmap: Bitmap) {
        // Saving is cancelled if the activity is destroyed before it finishes.
        lifecycleScope.launch {
            viewModel.savePoster(bitmap = bitmap, context = this@PromoteActivity)
        }
    }

    companion object {
        fun start(context: Context, url: String) {
            val intent =
                Intent(context, if (AppHelper.isSquareScreen()) PromotePadActivity::class.java else PromoteActivity::class.java).apply {
                    putExtra("extra_url", url)
                }
            context.startActivity(intent)
        }
    }
}
