/*
 * Shows the search recommendation screen and keeps search state in its companion: a session id, a
 * Compose-observable visibility flag and a weak handle to the open screen. Callers go through
 * launch, which sets the flag and passes the keyword as the "hint" extra. On creation the screen
 * registers itself, starts a new session, clears exposed items and shows SearchPage. Its view
 * model is built lazily from that extra.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanActivity
import app.config.RemoteConfigManager
import app.device.AppHelper
import exposure.exposedItems
import java.lang.ref.WeakReference
import java.util.UUID

open class SearchRecommendActivity : WeiGuanActivity() {

    companion object {

        private var sessionId : String = ""

        /**
         * Compose state, so composables that read isSearchVisible recompose when it changes.
         */
        private val visibleState: MutableState<Boolean> = mutableStateOf(false)

        fun newSessionId() {
            // "<millis>-<uuid>" with its first five characters cut off
            sessionId = "${System.currentTimeMillis()}-${UUID.randomUUID()}".substring(5)
        }

        fun searchSession() = sessionId
        fun isSearchVisible() = visibleState.value
        fun setSearchVisible(searchVisible: Boolean) {
            visibleState.value = searchVisible
        }

        /**
         * Weak, so a finished screen can still be garbage collected; set in onCreate and read by
         * finishExisting.
         */
        private var current: WeakReference<SearchRecommendActivity>? = null

        fun start(context: Context, hint: String? = null) = launch(context, hint ?: "")

        fun startActivity(context: Context, hint: String) = launch(context, hint)

        fun open(context: Context, keyword: String, isFromMine: Boolean) = launch(context, keyword, isFromMine)

        /** Finishes the search page that is open, if any. */
        fun finishExisting() {
            current?.get()?.finish()
            current = null
        }

        fun reset() = finishExisting()

        /**
         * Example: open(ctx, "cat", true) sets the flag to true and starts the phone or pad screen
         * with hint "cat"; start(ctx, null) passes an empty hint.
         */
        fun launch(context: Context, keyword: String = "", isFromMine: Boolean = false) {
            setSearchVisible(isFromMine)
            val intent = if (AppHelper.isSquareScreen()) {
                Intent(context, SearchRecommendPadActivity::class.java)
            } else {
                Intent(context, SearchRecommendActivity::class.java)
            }
            intent.putExtra("hint", keyword)
            context.startActivity(intent)
        }
    }

    /**
     * First accessed inside setContent in onCreate, when the intent and its extra are already set.
     */
    val viewModel: SearchRecommendViewModel by lazy {
        SearchRecommendViewModel(intent.getStringExtra("hint") ?: "")
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        updateSystemBars()
    }

    fun updateSystemBars() {
        val useDarkTheme = RemoteConfigManager.instance.isHomeDarkMode

        // Light bar mode means dark icons, so it is on only over the white background.
        BarUtils.setStatusBarLightMode(this, !useDarkTheme)
        BarUtils.setNavBarLightMode(this, !useDarkTheme)
        BarUtils.setNavBarColor(this, if (useDarkTheme) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
        BarUtils.setStatusBarColor(this, if (useDarkTheme) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = WeakReference(this)
        newSessionId()
        exposedItems.clear()

        updateSystemBars()
        setContent {

            val useDarkTheme = RemoteConfigManager.instance.isHomeDarkMode
            Surface(modifier = Modifier.fillMaxSize(), color = if (useDarkTheme) Color.Black else Color.White) {
                SearchPage(viewModel, onBackPressedDispatcher, { finish() })
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Returning from a stopped state clears the flag, whatever launch set.
        setSearchVisible(false)
    }

    override fun onResume() {
        super.onResume()
        updateSystemBars()
        // Runs on every resume, including the first.
        viewModel.stateRestart++
    }
}
