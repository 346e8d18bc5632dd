package trending.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The round "write a review" button that the drama sheet floats over its bottom-right corner, in the
 * drama's theme colour.
 */
@Composable
fun EditDramaButton(themeColor: Color) {
    // It has no size of its own: it fills whatever the drama sheet gives it and clips to a circle,
    // with the 24dp icon centred.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(CircleShape)
            .background(themeColor),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = "写剧评",
            tint = Color.White,
            modifier = Modifier.size(24.dp)
        )
    }
}
