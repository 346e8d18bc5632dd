/*
 * Shows one actor's detail page. start() picks the pad or regular activity and passes the actor id
 * as the "aid" extra. onCreate and onNewIntent hand that id to the shared view model and call
 * loadData. The Compose screen renders from that view model. The remote-config dark flag sets both
 * the system bar colors and the surface color.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlaybackTracker

import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Anim

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

open class ActorDetailActivity : WeiGuanActivity() {

    companion object {
        /**
         * The reference is weak so this static field does not keep a destroyed activity alive. It
         * is set in onCreate and never cleared.
         */
        private var instance: WeakReference<ActorDetailActivity>? = null
        /**
         * This is false when there is no instance, when it was collected, or when it is finishing.
         */
        fun isActivityAlive() = getInstance()?.get() != null && getInstance()?.get()?.isFinishing == false
        fun getInstance() = instance
        fun start(context: Context, actorId: Long) {
            PlaybackTracker.isFinished = true
            // Square (pad) screens get their own activity subclass
            Intent(context, if (AppHelper.isSquareScreen()) ActorDetailPadActivity::class.java else ActorDetailActivity::class.java).apply {
                putExtra("aid", actorId)
                // Activities above an existing instance of this class are removed. Either
                // onNewIntent or a fresh onCreate then reloads with the new id.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(this,
                    ActivityOptions.makeCustomAnimation(context, Anim.activity_open_enter, Anim.activity_open_exit).toBundle())
            }
        }
    }

    val viewModel: ActorDetailViewModel by viewModels()

    /**
     * The bars are styled imperatively rather than from Compose, so a theme change must restyle
     * them here.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        applyBarStyle()
    }
    fun applyBarStyle(){
        // In dark mode the status bar stays transparent with light icons, and the navigation bar
        // is black. In light mode the icons are dark and the navigation bar is white.
        val isDark = RemoteConfigManager.instance.isHomeDarkMode
        BarUtils.setStatusBarColor(this, android.graphics.Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, !isDark)
        BarUtils.setNavBarLightMode(this, !isDark)
        BarUtils.setNavBarColor(this, if(isDark) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        applyBarStyle()
        val activity = this
        // If the extra is missing, id 0 is still passed to loadData.
        viewModel.mActorId = intent.getLongExtra("aid", 0L)
        viewModel.loadData()
        setContent {
            val isDark  = RemoteConfigManager.instance.isHomeDarkMode
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if (isDark) Color.Black else Color.White
            ) {
                // Routing back through the dispatcher lets any registered back callbacks run
                // first.
                ActorDetailScreen(activity.viewModel, isDark) { activity.onBackPressedDispatcher.onBackPressed() }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreated page (rotation) reads this id, not the old one.
        setIntent(intent)
        // The reused instance plays the same open animation that start() requests.
        overridePendingTransition(Anim.activity_open_enter, Anim.activity_open_exit)
        viewModel.mActorId = intent.getLongExtra("aid", 0L)
        viewModel.loadData()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including returns from other screens, so each return is
        // logged as a page view.
        lifecycleScope.launch { OneTrackAnalytics.trackPage("actor_info") }
    }
}
