/*
 * Shows a bottom sheet for picking a video display mode from two choices, saves the pick through
 * SettingUtils and reports it to analytics. showSetting reads the saved mode, puts a ComposeView
 * inside an expanded BottomSheetDialog and sets the shared showing flag. Tapping a row goes
 * through onModeSelected, which saves the mode, notifies the caller and dismisses the sheet.
 * Dismissal goes through onDismiss, which clears the flag and then calls the caller's callback.
 * The flag belongs to the object, so every caller shares it.
 */
package trending.view

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_video.attach.VideoDisplayMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.config.RemoteConfigManager
import res.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DisplayModeSetting {
    /**
     * Set to true right after the dialog is shown and set back to false only by the dismiss
     * listener; isShowing reads it.
     */
    internal var showing = false

    /**
     * The key is saved before the callback runs, so a callback that calls getSavedMode sees the
     * new mode. dismiss() then fires the listener that resets showing. Main.immediate runs the
     * tracking call at once when already on the main thread, as a click handler is.
     */
    private fun onModeSelected(mode: VideoDisplayMode, onModeSelected_let: ((VideoDisplayMode) -> Unit)?, dialog: BottomSheetDialog) {
        SettingUtils.put("video_display_mode", mode.key)
        onModeSelected_let?.invoke(mode)
        dialog.dismiss()

        CoroutineScope(Dispatchers.Main.immediate).launch {
            OneTrackAnalytics.track("setting_click", mutableMapOf<String, Any>().apply {
                put("display_mode", mode.key)
            })
        }
    }

    /**
     * The flag is cleared before the caller's callback runs, so isShowing returns false inside
     * that callback.
     */
    private fun onDismiss(onDismiss: (() -> Unit)?, it: DialogInterface?) {
        showing = false
        onDismiss?.invoke()
    }

    // 获取当前保存的显示模式
    internal fun getSavedMode(): VideoDisplayMode {
        // When no value has been saved yet, the remote-config videoSizeType string is used as the
        // default, and fromKey maps either string to a mode.
        val savedMode = SettingUtils.getString("video_display_mode", RemoteConfigManager.instance.videoSizeType)
        return VideoDisplayMode.fromKey(savedMode)
    }

    fun isShowing(): Boolean {
        return showing
    }

    fun showSetting(
        context: Context,
        onModeSelected: ((VideoDisplayMode) -> Unit)?,
        onDismiss: (() -> Unit)?,
        isDarkBackground: Boolean
    ) {
        // The mode is read once, when the sheet opens, so the highlighted row is fixed for the
        // life of this sheet.
        val currentMode = getSavedMode()
        val contentView = ComposeView(context)
        val dialog = BottomSheetDialog(context, R.style.BottomSheetDialog).apply {
            // With the dim flag cleared, the content behind the sheet stays at full brightness.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setContentView(contentView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            // Opening expanded with skipCollapsed set means the sheet never rests half-open, and a
            // drag down hides it.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            show()
        }
        dialog.setOnDismissListener { onDismiss(onDismiss, it) }

        // Set only after show() has been called.
        showing = true

        contentView.setContent {
            // Sizes go through dp-to-sp conversion so text keeps a fixed size whatever the user's
            // font scale. For example, at fontScale 1.3, 18.dp becomes about 13.85.sp, which still
            // renders at 18dp.
            val density = LocalDensity.current

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth().background(
                    color = if (isDarkBackground) colorResource(R.color.color_0xFF1A1A1A) else  colorResource(R.color.color_0xFFFFFFFF),
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            ) {
                // 顶部指示条
                Box(modifier = Modifier.fillMaxWidth().height(24.dp)) {
                    // Drag handle, 60×3dp, placed 9dp below the top of its 24dp box.
                    Spacer(
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = 9.dp).width(60.dp).height(3.dp)
                            .background(color = if (isDarkBackground) colorResource(R.color.color_0x1AFFFFFF)  else colorResource(R.color.color_0x1A000000), shape = RoundedCornerShape(2.dp))
                    )
                }

                Text(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    text = "画面尺寸",
                    color = if (isDarkBackground) Color.White else Color.Black,
                    fontSize = with(density) { 18.dp.toSp() },
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = with(density) { 24.dp.toSp() },
                )

                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth().padding(top = 36.dp, bottom = 24.dp)) {
                    // Each pair gives one 55dp row, and the rows appear in list order.
                    listOf("默认" to VideoDisplayMode.DEFAULT, "全屏" to VideoDisplayMode.FILL).forEach { (label, mode) ->
                        Box(modifier = Modifier.fillMaxWidth().height(55.dp).clickable(indication = ripple(color = colorResource(if (isDarkBackground) R.color.color_0x0DFFFFFF else R.color.color_0x0D000000)), interactionSource = remember { MutableInteractionSource() }) {
                            // With three arguments, this call resolves to the private
                            // onModeSelected function, not to the nullable lambda parameter of the
                            // same name, which it passes along.
                            onModeSelected(mode, onModeSelected, dialog)
                        }) {
                            Text(
                                modifier = Modifier.align(Alignment.Center),  // 居中对齐
                                text = label,
                                color = when {
                                    // The selected check comes first, so the selected row is
                                    // highlighted on both dark and light backgrounds.
                                    currentMode == mode -> colorResource(R.color.color_0xFFFF002B)
                                    isDarkBackground -> colorResource(R.color.color_0xCCFFFFFF)
                                    else -> colorResource(R.color.color_0xFF000000)
                                },
                                fontSize = with(density) { 17.dp.toSp() },
                                fontWeight = if (currentMode == mode) FontWeight.Medium else FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                lineHeight = with(density) { 23.dp.toSp() }
                            )
                        }
                    }
                }
            }
        }
    }
}
