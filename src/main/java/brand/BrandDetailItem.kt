package brand

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The brand page's footer while the next page of dramas loads. */
@Composable
fun BrandDetailItem() {
    // The fixed 50dp row centres the 28dp spinner, leaving 11dp above and below.
    Box(Modifier.fillMaxWidth().height(50.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), color = Color.LightGray)
    }
}
