package level

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import app.res.DrawableRes2

/**
 * The content of the level page's back button: the back arrow in white over the dark page.
 */
object PlayerManager {
    /**
     * Each call returns a new lambda; hold it if a stable reference across recompositions is
     * needed.
     */
    fun backButtonContent(): @Composable () -> Unit = {
        Icon(
            painter = painterResource(DrawableRes2.ic_back),
            contentDescription = "back",
            tint = Color.White,
            modifier = Modifier.size(28.dp)
        )
    }
}
