package comment.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The reminder of the community rules shown above a text the user writes or reports. */
@Composable
fun CommunityBox(modifier: Modifier = Modifier, isDark: Boolean) {
    // Colors depend only on isDark. The text's 0x99 alpha is 153/255, about 60% opacity.
    Text(
        text = "请遵守社区公约，文明发言",
        modifier = modifier
            .background(if (isDark) Color(0xFF262626) else Color(0xFFF5F5F5), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (isDark) Color(0x99FFFFFF) else Color(0x99000000),
        fontSize = 12.sp
    )
}
