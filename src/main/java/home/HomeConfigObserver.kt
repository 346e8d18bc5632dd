package home

import androidx.compose.runtime.mutableIntStateOf

/** Counts the index configs applied, so that Compose readers of the home config recompose. */
object HomeConfigObserver {
    val appliedCount = mutableIntStateOf(0)

    fun onIndexDataApplied() {
        // The value itself means nothing; each increment makes its readers recompose.
        appliedCount.intValue++
    }
}
