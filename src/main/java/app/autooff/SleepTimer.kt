/*
 * Runs one shared sleep timer for playback: a bottom-sheet menu offers off, end of episode, 15, 30
 * or 60 minutes, or a custom span, and each pick ends in a call to startTimer or cancelTimer. The
 * custom option first opens a time picker and only starts the timer once a span comes back. Shared
 * state is the status string read by isTiming and isEpisodeEnd, the selectedOption that highlights
 * the menu, the countdown job and the onTimeUp callback that show installs. cancelTimer clears
 * that callback, so it must be set again, as show does, before a later timer can report its end.
 */
package app.autooff

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.WindowManager

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import app.res.Color2
import app.res.Style

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object SleepTimer {
    /**
     * Acts on the window of whatever activity is on top at call time; if there is none, the safe
     * calls make this a no-op.
     */
    fun keepScreenOn() {
        ActivityUtils.getTopActivity()?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Clears the same flag keepScreenOn sets, again on the current top activity, which may differ
     * from the one that set it.
     */
    fun allowScreenOff() {
        ActivityUtils.getTopActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * True for every status other than "未开启", including the open-ended "播完本剧" state that has no
     * countdown.
     */
    fun isTiming() = status != "未开启"

    val isEpisodeEnd: Boolean get() = status == "播完本剧"

    /**
     * Invoked by startTimer when asked for a zero or negative span, and reset to null by
     * cancelTimer.
     */
    internal var onTimeUp: (() -> Unit)? = null
    /**
     * Read-only view of onTimeUp for code outside this object; callers replace the callback
     * through setOnTimeUpCallback.
     */
    val onTimeUpCallback: (() -> Unit)? get() = onTimeUp

    fun setOnTimeUpCallback(callback: (() -> Unit)?) {
        onTimeUp = callback
    }

    /**
     * Holds only the fixed-length countdown; startTimer cancels it before starting another, and
     * the "播完本剧" mode never assigns it.
     */
    private var timerJob: Job? = null

    /**
     * Volatile so a write from one thread is seen by readers on others; the setter is internal, so
     * only this module can change it.
     */
    @Volatile
    var status: String = "未开启"
        internal set

    /**
     * Starts equal to status ("未开启"), which the menu treats as "不开启". It is a plain field, not
     * Compose state, so changing it does not recompose an open sheet; each preset dismisses the
     * sheet anyway, and the next show reads the new value.
     */
    private var selectedOption: String = status

    /**
     * Forwards the dismissal to the caller's optional callback; the DialogInterface argument is
     * not used.
     */
    private fun onDismiss(onDismiss: (() -> Unit)?, di: DialogInterface) {
        onDismiss?.invoke()
    }

    /**
     * Called from the time picker with the chosen span in milliseconds; the timer starts before
     * the sheet closes.
     */
    private fun onCustomTimeSet(dialog: BottomSheetDialog, millis: Long) {
        startTimer(millis)
        // Integer division rounds the minutes down, e.g. 90,000 ms shows 1 minute and 59,999 ms
        // shows 0.
        CustomToastUtil.showTop(Utils.getApp(), "${millis / 1000 / 60}分钟后停止播放")
        dialog.dismiss()
        // Marks "自定义" as selected so it is highlighted the next time the sheet opens.
        selectedOption = "自定义"
    }

    /**
     * Maps a menu label to its action. Every option except "自定义" updates the timer, shows a toast,
     * closes the sheet and records the label as selected.
     */
    private fun onOptionSelected(
        option: String, dialog: BottomSheetDialog, dialogIsShowDateTime: MutableState<Boolean>
    ) {
        // Labels must match the list built in show exactly; an unknown label falls to the empty
        // else branch and does nothing.
        when (option) {
            "不开启" -> {
                cancelTimer()
                CustomToastUtil.showTop(Utils.getApp(), "已取消定时关闭")
                dialog.dismiss()
                selectedOption = option
            }

            "15分钟" -> {
                startTimer(15 * 60 * 1000)
                CustomToastUtil.showTop(Utils.getApp(), "15分钟后停止播放")
                dialog.dismiss()
                selectedOption = option
            }

            "30分钟" -> {
                startTimer(30 * 60 * 1000)
                CustomToastUtil.showTop(Utils.getApp(), "30分钟后停止播放")
                dialog.dismiss()
                selectedOption = option
            }

            "60分钟" -> {
                startTimer(60 * 60 * 1000)
                CustomToastUtil.showTop(Utils.getApp(), "60分钟后停止播放")
                dialog.dismiss()
                selectedOption = option
            }

            "播完本剧" -> {
                // Long.MAX_VALUE is the marker startTimer uses for "end of episode": it sets the
                // status and skips the countdown.
                startTimer(Long.MAX_VALUE)
                CustomToastUtil.showTop(Utils.getApp(), "播完本剧后停止播放")
                dialog.dismiss()
                selectedOption = option
            }

            "自定义" -> {
                // Does not close the sheet; flipping this state makes the composition show the
                // TimePicker on top of the menu.
                dialogIsShowDateTime.value = true
            }

            else -> {}
        }
    }

    /**
     * isPlayer selects the dark palette (player screen) instead of the light one, and is passed to
     * the picker as its light flag.
     */
    fun show(
        context: Context,
        onTimeUp: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
        isPlayer: Boolean,
    ) {
        // Installed before the sheet opens, replacing any earlier callback, since cancelTimer may
        // have cleared it.
        setOnTimeUpCallback(onTimeUp)
        val composeView = ComposeView(context)
        val bottomSheetDialog = BottomSheetDialog(context, Style.BottomSheetDialog)
        // Removes the dim layer so the content behind the sheet keeps its normal brightness.
        bottomSheetDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        bottomSheetDialog.setContentView(
            composeView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Opening fully expanded, and skipping the collapsed state, means the sheet is either
        // fully shown or hidden, never half open.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog.behavior.skipCollapsed = true
        bottomSheetDialog.show()
        // Registered after show(), so the dismissal of every path through onOptionSelected and
        // onCustomTimeSet reaches the caller's onDismiss.
        bottomSheetDialog.setOnDismissListener { di -> this@SleepTimer.onDismiss(onDismiss, di) }
        composeView.setContent {
            // The density scope allows dp.toSp(), which divides by the font scale, so text keeps
            // the same on-screen size whatever the system font setting.
            with(LocalDensity.current) {
                // Remembered per composition of this sheet, so each new show starts with the
                // picker hidden.
                val dialogIsShowDateTime = remember { mutableStateOf(false) }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            colorResource(
                                if (isPlayer) {
                                    Color2.color_0xFF1A1A1A
                                } else {
                                    Color2.color_0xFFFFFFFF
                                }
                            ), shape = RoundedCornerShape(24.dp, 24.dp, 0.dp, 0.dp)
                        )
                ) {
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)) {
                        Spacer(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(top = 9.dp)
                                .width(60.dp)
                                .height(3.dp)
                                .background(
                                    colorResource(
                                        if (isPlayer) {
                                            Color2.color_0x1AFFFFFF
                                        } else {
                                            Color2.color_0x1A000000
                                        }
                                    ), RoundedCornerShape(2.dp)
                                )
                        )
                    }
                    Text(
                        text = "定时关闭",
                        fontSize = 18.dp.toSp(),
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center,
                        lineHeight = 24.dp.toSp(),
                        color = colorResource(
                            if (isPlayer) {
                                Color2.color_0xFFFFFFFF
                            } else {
                                Color2.color_0xFF000000
                            }
                        ),
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp, bottom = 24.dp)
                    ) {
                        // Order here is the order of rows on screen, and each label is the key
                        // onOptionSelected matches on.
                        listOf(
                            "不开启",
                            "播完本剧",
                            "15分钟",
                            "30分钟",
                            "60分钟",
                            "自定义",
                        ).forEach { text ->
                            Box(modifier = Modifier
                                .fillMaxWidth()
                                .height((55).dp)
                                .clickable(
                                    indication = ripple(
                                        color = colorResource(
                                            if (isPlayer) {
                                                Color2.color_0x0DFFFFFF
                                            } else {
                                                Color2.color_0x0D000000
                                            }
                                        )
                                    ),
                                    interactionSource = remember { MutableInteractionSource() },
                                    onClick = {
                                        onOptionSelected(text, bottomSheetDialog, dialogIsShowDateTime)
                                    }
                                )) {
                                // While the timer is off, the "不开启" option counts as selected
                                Text(
                                    text = text,
                                    fontSize = 17.dp.toSp(),
                                    fontWeight = if (selectedOption == text || (selectedOption == "未开启" && text == "不开启")) {
                                        FontWeight.Medium
                                    } else {
                                        FontWeight.Normal
                                    },
                                    color = if (selectedOption == text || (selectedOption == "未开启" && text == "不开启")) {
                                        colorResource(Color2.color_0xFFFF002B)
                                    } else {
                                        colorResource(
                                            if (isPlayer) {
                                                Color2.color_0xCCFFFFFF
                                            } else {
                                                Color2.color_0xFF000000
                                            }
                                        )
                                    },
                                    modifier = Modifier.align(Alignment.Center),
                                    textAlign = TextAlign.Center,
                                    lineHeight = 23.dp.toSp()
                                )
                            }
                        }
                    }
                }
                // Drawn after the Column inside the same scope, so the picker composes above the
                // option list while this flag is true.
                if (dialogIsShowDateTime.value) {
                    TimePicker(
                        dialogState = dialogIsShowDateTime,
                        light = isPlayer,
                        onSelectMs = { millis -> onCustomTimeSet(bottomSheetDialog, millis) }
                    )
                }
            }
        }
    }

    /**
     * Example: 3,725,000 ms gives 3725 s, so 5 seconds, 125 % ... 3725 % 3600 = 125 then /60 = 2
     * minutes, 1 hour, giving "01:02:05".
     */
    internal fun formatTime(millis: Long): String {
        val totalSeconds = millis / 1000
        val seconds = totalSeconds % 60
        // Takes the remainder within the hour first, so minutes stay within 0 to 59. Hours are not
        // wrapped, and 100 hours or more prints three or more digits.
        val minutes = totalSeconds % 3600 / 60
        val hours = totalSeconds / 3600
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Zero or negative spans end at once. Long.MAX_VALUE starts an open-ended "播完本剧" mode. Any
     * other value starts a countdown job.
     */
    fun startTimer(millis: Long) {
        // Cancels the previous countdown before each branch, so starting a new timer never leaves
        // two countdowns running.
        timerJob?.cancel()
        // The callback fires before cancelTimer, because cancelTimer sets onTimeUp to null.
        if (millis <= 0) {
            onTimeUp?.invoke()
            cancelTimer()
            return
        }
        // Launched on each call and not stored, so cancelTimer does not cancel it. Main.immediate
        // runs it at once when already on the main thread.
        CoroutineScope(Dispatchers.Main.immediate).launch(block = AutoOffTrackTask())
        if (millis == Long.MAX_VALUE) {
            status = "播完本剧"
            return
        }
        // This branch leaves status unchanged; only the returned job is kept so that cancelTimer
        // or the next startTimer can stop it.
        timerJob = CoroutineScope(Dispatchers.Main).launch(block = CountdownTask(millis))
    }

    /**
     * Resets the job, status, selection and callback together, so isTiming becomes false and the
     * menu highlights "不开启" next time.
     */
    fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
        status = "未开启"
        selectedOption = status
        // After this, a countdown can no longer reach the earlier listener until show or
        // setOnTimeUpCallback installs one again.
        onTimeUp = null
    }
}
