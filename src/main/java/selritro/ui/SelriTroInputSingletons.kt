/*
 * Keeps one shared grid-item composable that fills the row width with 50dp of blank space.
 */
package selritro.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SelriTroInputSingletons {
	/**
	 * Created once, so every caller gets the same lambda instance.
	 */
	val spacerItemLambda: @Composable LazyGridItemScope.() -> Unit = {
		Spacer(modifier = Modifier.fillMaxWidth().height(50.dp),)
	}
}
