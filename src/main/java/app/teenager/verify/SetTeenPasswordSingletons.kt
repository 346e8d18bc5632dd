/*
 * Holds the label content for a confirm button as one shared composable lambda, so every use
 * passes the same instance.
 */
package app.teenager.verify

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

internal object SetTeenPasswordSingletons {
    /**
     * The RowScope receiver is what makes align(Alignment.CenterVertically) available, which
     * centres the text in the row's height.
     */
    val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "确认",
            modifier = Modifier
                .align(Alignment.CenterVertically),
            color = Color.White,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )
    }
}
