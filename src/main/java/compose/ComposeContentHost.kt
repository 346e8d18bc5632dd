package compose

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable

/** Puts a page's Compose content into its activity. */
object ComposeContentHost {
    fun setContent(activity: ComponentActivity, content: @Composable () -> Unit) {
        activity.setContent(content = content)
    }

    /**
     * invoke lets callers write ComposeContentHost(activity) { ... }. It does exactly what
     * setContent does.
     */
    operator fun invoke(activity: ComponentActivity, content: @Composable () -> Unit) = setContent(activity, content)
}
