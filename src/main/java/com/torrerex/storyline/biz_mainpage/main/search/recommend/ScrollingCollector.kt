/*
 * Hides the soft keyboard on every emitted value, whether true or false, and does nothing when the
 * controller is null.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.FlowCollector

class ScrollingCollector(private val controller: SoftwareKeyboardController?): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        hideKeyboard(value)
    }

    suspend fun hideKeyboard(value: Boolean) {
        controller?.hide()
    }
}
