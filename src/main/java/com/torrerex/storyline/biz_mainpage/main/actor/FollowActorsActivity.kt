/*
 * Shows a Compose screen driven by FollowActorsViewModel, whose content depends on the
 * "params_type" extra. onCreate reads the dark-mode flag from remote config, styles the system
 * bars, passes the type to the view model, starts the request and then sets the content. Theme
 * changes restyle only the bars. onResume reports a page code derived from the same extra, and
 * start picks the pad subclass on square screens.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import compose.ComposeContentHost
import app.config.RemoteConfigManager
import app.device.AppHelper
import kotlinx.coroutines.launch

open class FollowActorsActivity : WeiGuanFontScaleActivity() {
    /**
     * Scoped to this activity through viewModels(), so it is created once and kept across
     * configuration changes.
     */
    val viewModel: FollowActorsViewModel by viewModels()

    override fun onThemeChanged() {
        super.onThemeChanged()
        // Reads the flag again instead of reusing the value captured in onCreate, so the bars
        // follow a theme switch.
        val isDark = RemoteConfigManager.instance.isHomeDarkMode
        applyBarStyle(isDark)
    }

    fun applyBarStyle(isDark: Boolean) {
        BarUtils.transparentStatusBar(this)
        BarUtils.transparentNavBar(this)
        BarUtils.setStatusBarLightMode(this, !isDark)
        BarUtils.setNavBarLightMode(this, !isDark)
        BarUtils.setNavBarColor(this, if (isDark) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isDark = RemoteConfigManager.instance.isHomeDarkMode
        applyBarStyle(isDark)
        // A missing extra defaults to 1, the same default onResume uses, so both agree on the
        // type.
        viewModel.initType(intent.getIntExtra("params_type", 1))
        viewModel.requestFollowActors()
        ComposeContentHost.setContent(this) {
            Surface(modifier = Modifier.fillMaxSize(),
                color = if (isDark) Color.Black else Color.White,) {
                FollowActorsScreen(viewModel, isDark){
                    // Going through the dispatcher lets any registered back callbacks run before
                    // the activity finishes.
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // For example, type 2 gives "fans_list", and any value other than 1 does the same.
            val pageCode = if (intent.getIntExtra("params_type", 1) == 1) "actor_follow" else "fans_list"
            OneTrackAnalytics.trackPage(pageCode)
        }
    }

    companion object {
        fun start(context: Context,type:Int){
            // Square screens get the pad layout
            val intent = Intent(context, if(AppHelper.isSquareScreen()){
                FollowActorsPadActivity::class.java
            }else{
                FollowActorsActivity::class.java
            })
            intent.putExtra("params_type",type)
            context.startActivity(intent)
        }
    }
}
