package app.upvote.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2 as RankDrawables

// ==================== 评论空状态 ====================

@Composable
fun MessageEmptyView(content: String) {
    val density = LocalDensity.current
    // Dark mode picks the caption's colour resource; the value is read when this composes.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    // Bias -0.3 puts the group 35% down the free height instead of 50%: with 400dp free, its top
    // sits 140dp down rather than 200dp.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = BiasAbsoluteAlignment(0f, -0.3f)
    ) {
        Column(modifier = Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(id = RankDrawables.ic_message_empty),
                contentDescription = "暂无互动",
                modifier = Modifier.size(66.dp)
            )
            // The 8dp gap separates the 66dp illustration from the caption. The whole group is
            // biased above center by the -0.3 vertical alignment.
            Spacer(modifier = Modifier.size(8.dp))
            // The 14dp is converted to sp, so the caption keeps the same size whatever font scale
            // the user sets.
            Text(
                text = content,
                color = colorResource(id = if (isDarkMode) Color2.color_0x99FFFFFF else Color2.color_0x99000000),
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * A 9dp dot placed 10dp below and 10dp in from the end of the point the caller aligns it to.
 */
@Composable
fun MessageRedDot(modifier: Modifier) {
    Image(
        painter = painterResource(id = RankDrawables.ic_message_reddot),
        contentDescription = "未读消息红点",
        modifier = modifier
            .padding(top = 10.dp, end = 10.dp)
            .size(9.dp)
    )
}
