/*
 * Holds one reusable composable lambda for lazy grid items that only emits a vertical spacer 12 dp
 * tall.
 */
package drama.detail.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object DramaSpacerSingletons {
    val `lambda-1`: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }
}
