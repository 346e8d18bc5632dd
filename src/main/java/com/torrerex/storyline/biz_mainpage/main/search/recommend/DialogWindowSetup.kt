package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.view.View
import androidx.compose.ui.window.DialogWindowProvider
import kotlinx.coroutines.CoroutineScope

class DialogWindowSetup(private val view: View) : suspend (CoroutineScope) -> Unit {
    // Walks up to the hosting dialog window and makes it full-size without dimming
    override suspend fun invoke(scope: CoroutineScope) {
        // The sequence starts at the view itself, so its own parent is checked first; null windows
        // are skipped.
        generateSequence(seed = view) { it.parent as? View }
            .mapNotNull { (it.parent as? DialogWindowProvider)?.window }
            .firstOrNull()
            ?.apply {
                setDimAmount(0f)
                // -1 is MATCH_PARENT for both width and height.
                setLayout(-1, -1)
            }
    }
}
