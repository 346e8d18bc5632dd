/*
 * Holds shared list-item lambdas that show a loading placeholder: a full-width 81dp box with a
 * small light-gray spinner centered in it.
 */
package selritro.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object SelriTroSingletons {
	val selriTroLoadingItemLambda: @Composable LazyItemScope.() -> Unit = {
		Box(modifier = Modifier
			.fillMaxWidth()
			.height(81.dp),
			contentAlignment = Alignment.TopStart
		) {
			// Align(Center) on the spinner overrides the box's TopStart default, centering the
			// 26dp spinner within the 81dp height.
			CircularProgressIndicator(
				modifier = Modifier.size(26.dp).align(Alignment.Center),
				color = Color.LightGray
			)
		}
	}

	/**
	 * Renders the same layout as the lambda above, but as a separate instance.
	 */
	val selriTroLoadingItemAltLambda: @Composable LazyItemScope.() -> Unit = {
		Box(modifier = Modifier
			.fillMaxWidth()
			.height(81.dp),
			contentAlignment = Alignment.TopStart
		) {
			CircularProgressIndicator(
				modifier = Modifier.size(26.dp).align(Alignment.Center),
				color = Color.LightGray
			)
		}
	}
}
