/*
 * Provides a confirm-button label as one composable lambda held in an object, so each call site
 * reuses that instance.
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

internal object VerifyTeenPasswordSingletons {
    /**
     * The RowScope receiver lets the Text call align(Alignment.CenterVertically), and the 21sp
     * line height gives the 16sp text fixed vertical room.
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
