/*
 * Holds fixed-height vertical spacers as lazy-list item content, each lambda created once and kept
 * in an object so that every use of a property gets the same instance.
 */
package mine.preference

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object DividerItems {
    val spacer32ContentA: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }
    val spacer32ContentB: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }
    val spacer55Content: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(55.dp))
    }
    /**
     * Draws the same 32 dp gap as spacer32ContentA and spacer32ContentB, but it is a separate
     * lambda instance.
     */
    val spacer32ContentC: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }
    val spacer20Content: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
    }
}
