/*
 * Hosts the new-drama screen. start opens the pad subclass on square screens. onCreate sets dark
 * system bars and draws NewDramaScreen on a full-size black surface with the activity-scoped view
 * model. Back presses from the screen go through the activity's back dispatcher. Each resume logs
 * a page view, and onDestroy passes null to the network observer under the "NewDramaScreen" key.
 */
package com.torrerex.storyline.biz_mainpage.main.newdrama

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import compose.ComposeContentHost
import kotlinx.coroutines.launch
import mainpage.newdrama.ui.NewDramaScreen
import app.device.AppHelper

open class NewDramaActivity : WeiGuanFontScaleActivity() {

    companion object {
        fun start(context: Context) {
            // Square screens get NewDramaPadActivity, which inherits everything here unchanged.
            context.startActivity(
                Intent(
                    context,
                    if (AppHelper.isSquareScreen()) NewDramaPadActivity::class.java
                    else NewDramaActivity::class.java
                )
            )
        }
    }

    /**
     * viewModels() creates it lazily on first access and keeps it across configuration changes.
     */
    val viewModel: NewDramaViewModel by viewModels()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 状态栏、导航栏使用浅色图标，导航栏背景设为黑色
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.transparentNavBar(this)
        BarUtils.setNavBarLightMode(this, false)
        // The black bar matches the black Surface below, so content and navigation area look
        // continuous.
        BarUtils.setNavBarColor(this,  android.graphics.Color.BLACK)

        ComposeContentHost.setContent(this) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = androidx.compose.ui.graphics.Color.Black
            ) {

                NewDramaScreen(
                    viewModel = viewModel,
                    onBackPress = ::handleBackPress,
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkConnectivityReceiver.observer("NewDramaScreen", null)
    }

    override fun onResume() {
        super.onResume()
        // The coroutine is tied to the lifecycle, so tracking is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("new_drama_page")
        }
    }
    
    /**
     * 处理返回按钮
     */
    private fun handleBackPress() {
        // Going through the dispatcher lets registered back callbacks run before the default
        // finish.
        onBackPressedDispatcher.onBackPressed()
    }
}
