/*
 * Switches a cooperation entry button between an image-only mode and an image-with-text mode, and
 * exposes the mode as a read-only StateFlow. Each time the page becomes visible, the text is shown
 * while a stored counter in SettingUtils is below MAX_SHOW_COUNT, and the counter goes up by one.
 * A five-second coroutine then collapses the button back to Image. At most one collapse job is
 * tracked, and collapseText or onCleared cancels it.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.dependencies.utils.SettingUtils
import cooperation.CooperationButtonMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CreatorCooperationEntryViewModel : ViewModel() {
    private val buttonModeState = MutableStateFlow(CooperationButtonMode.Image)
    val buttonMode: StateFlow<CooperationButtonMode> = buttonModeState.asStateFlow()
    private var collapseJob: Job? = null

    /**
     * With a stored count of 2, the text shows once more and the count becomes 3, so every later
     * call stays in Image mode.
     */
    private fun expandTextIfAllowed() {
        val showCooperation = SettingUtils.getInt(KEY_SHOW_COOPERATION, 0)
        if (showCooperation >= MAX_SHOW_COUNT) {
            buttonModeState.value = CooperationButtonMode.Image
            return
        }
        SettingUtils.put(KEY_SHOW_COOPERATION, showCooperation + 1)
        buttonModeState.value = CooperationButtonMode.ImageText
        startCollapseTimer()
    }

    private fun startCollapseTimer() {
        // Cancelling first restarts the full delay, so an older timer cannot collapse the text
        // early.
        collapseJob?.cancel()
        collapseJob =
            viewModelScope.launch {
                delay(COLLAPSE_DELAY_MS)
                buttonModeState.value = CooperationButtonMode.Image
                collapseJob = null
            }
    }

    fun collapseText() {
        collapseJob?.cancel()
        collapseJob = null
        buttonModeState.value = CooperationButtonMode.Image
    }

    public override fun onCleared() {
        collapseJob?.cancel()
        collapseJob = null
        super.onCleared()
    }

    fun onPageVisible() {
        // If the text is already showing, becoming visible only restarts the timer and does not
        // use up another show from the counter.
        if (buttonModeState.value == CooperationButtonMode.ImageText) {
            startCollapseTimer()
        } else {
            expandTextIfAllowed()
        }
    }

    companion object {
        private const val KEY_SHOW_COOPERATION = "showCooperation"
        private const val COLLAPSE_DELAY_MS = 5_000L
        private const val MAX_SHOW_COUNT = 3
    }
}
