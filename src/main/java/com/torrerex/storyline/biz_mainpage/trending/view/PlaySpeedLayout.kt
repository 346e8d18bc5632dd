/*
 * Hosts the Compose play-speed picker inside an Android view and applies the picked speed. Content
 * draws the screen from the selected speed, a stored default speed and the dark-mode config. A
 * selection calls applySpeed, which updates the player and the shared speed manager, sets the
 * top-bar label, shows a toast, runs the caller's callback and logs an analytics event. The
 * player, top bar and callback are set through setData, setDetailView and setOnSpeedSelected, and
 * any that is left unset is skipped.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.AbstractComposeView

import app.binding.MediaTopBarBinding
import app.config.RemoteConfigManager
import app.res.Strings
import app.series.PlaySpeedManager
import app.ui.showPlaySpeedScreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_video.Player

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 倍速设置布局
 * 使用 Compose 实现 PlaySpeedScreen
 */
class PlaySpeedLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {
    
    private var player: Player? = null
    private var topBarBinding: MediaTopBarBinding? = null
    private var onSpeedSelected: (() -> Unit)? = null
    
    /**
     * Read from shared preferences on every access, so each recomposition picks up the stored
     * value; it is 1.1 when nothing is stored.
     */
    private val remoteDefaultSpeed: Float
        get() {
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            return prefs.getFloat("remote_default_speed", 1.1f)
        }
    
    /**
     * Backed by Compose state, so assigning selectedSpeed recomposes Content with the new value.
     */
    private val selectedSpeedState = mutableStateOf(PlaySpeedManager.getSpeed())
    private var selectedSpeed: Float
        get() = selectedSpeedState.value
        set(value) {
            selectedSpeedState.value = value
        }

    @Composable
    override fun Content() {
        // Keyed on this view, so the same lambda instance is reused across recompositions.
        val onSpeedChanged = remember(this) {
            { speed: Float, displayText: String ->
                applySpeed(speed, displayText)
            }
        }

        showPlaySpeedScreen(
            selectedSpeed = selectedSpeed,
            remoteDefaultSpeed = remoteDefaultSpeed,
            isDarkMode = RemoteConfigManager.instance.isHomeDarkMode,
            onSpeedChanged = onSpeedChanged
        )
    }

    fun applySpeed(speed: Float, displayText: String) {
        player?.setPlayRatio(speed)
        player?.setPlaySpeed(speed)
        PlaySpeedManager.setSpeed(speed)
        selectedSpeed = speed
        topBarBinding?.speedText?.text = displayText
        // Matches exact float values only; any other speed, such as 1.75f, shows the 1x message.
        val msg = when (speed) {
            1.0f -> Strings.play_speed_switch_to_1x
            1.1f -> Strings.play_speed_switch_to_1_1x
            1.25f -> Strings.play_speed_switch_to_1_25x
            1.5f -> Strings.play_speed_switch_to_1_5x
            2.0f -> Strings.play_speed_switch_to_2x
            3.0f -> Strings.play_speed_switch_to_3x
            0.75f -> Strings.play_speed_switch_to_0_75x
            else -> Strings.play_speed_switch_to_1x
        }
        CustomToastUtil.showTop(context, msg, 0)
        onSpeedSelected?.invoke()
        // 埋点：倍速设置点击
        GlobalScope.launch {
            // Runs on GlobalScope, so it is not cancelled along with this view; click_position
            // carries the displayText passed in by the screen.
            OneTrackAnalytics.track("function_popup_click",
                mutableMapOf("popup_type" to "speed_setting").apply { put("click_position", displayText) })
        }
    }

    fun setData(player: Player?) {
        this.player = player
    }

    fun setDetailView(topBarBinding: MediaTopBarBinding) {
        this.topBarBinding = topBarBinding
    }

    fun setOnSpeedSelected(callback: () -> Unit) {
        onSpeedSelected = callback
    }
}
