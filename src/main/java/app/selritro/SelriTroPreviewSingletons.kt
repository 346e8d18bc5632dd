/*
 * Holds one composable lambda that draws the ic_close drawable as a 20dp icon, inset 20dp from its
 * start edge and tinted with the color_0xFFFFFFFF resource.
 */
package app.selritro

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.res.Color2
import app.res.DrawableRes2

object SelriTroPreviewSingletons {
    /**
     * Because this is a val on an object, every caller that reads it gets the same lambda
     * instance.
     */
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            painterResource(
                id = DrawableRes2.ic_close
            ),
            "",
            Modifier
                .padding(
                    start = 20.dp
                )
                .size(20.dp),
            colorResource(
                id = Color2.color_0xFFFFFFFF
            )
        )
    }
}
