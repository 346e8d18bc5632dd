package standin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull

/** This view and every view under it, depth first. */
fun View.all(): Sequence<View> = sequenceOf(this) +
    (if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).all() } else emptySequence())

/** The shallowest view of type [T] under this view (level by level). */
inline fun <reified T> View.first(): T = generateSequence(listOf(this)) { views ->
    views.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
}.flatten().filterIsInstance<T>().first()

/** The first TextView under this view that shows exactly [text] (the app's toasts lie over the window as TextViews). */
fun View.findText(text: String): View? = all().firstOrNull { it is TextView && it.text.toString() == text }

/** Taps the Compose node under this view whose merged texts are exactly [text]. */
fun View.tapCompose(text: String): Boolean = when (this) {
    is RootForTest -> semanticsOwner.getAllSemanticsNodes(true).firstOrNull { node ->
        node.config.getOrNull(SemanticsActions.OnClick) != null && node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } == text
    }?.config?.get(SemanticsActions.OnClick)?.action?.invoke() == true
    is ViewGroup -> (0 until childCount).any { getChildAt(it).tapCompose(text) }
    else -> false
}
