/*
 * Handles the system back press in three stages: leaving results mode also clears the query, an
 * empty field exits through onBack, and otherwise the text is only cleared.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.activity.OnBackPressedCallback

class BackPressHandler(
    private val model: SearchRecommendViewModel,
    private val state: androidx.compose.foundation.text.input.TextFieldState,
    private val onBack: () -> Unit
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when {
            model.isShowingResults -> {
                model.isShowingResults = false
                state.clearText()
            }
            // Reached only when no results are showing.
            state.text.isEmpty() -> { onBack() }
            else -> state.clearText()
        }
    }
}
