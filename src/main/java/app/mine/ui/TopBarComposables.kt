package app.mine.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.upvote.compose.MessageRedDot
import app.upvote.compose.MessageUtil

/**
 * 顶栏 BadgedBox 的 badge 内容。
 */
object TopBarComposables {
    /** 不带数量的角标 */
    val badgeDotLambda: @Composable BoxScope.() -> Unit = {
        MessageBadge(
            paddingTop = (-16).dp,
            paddingEnd = 5.dp
        )
    }

    /** 数量取自 MessageUtil.brimeLinCount 的角标 */
    val badgeWithCountLambda: @Composable BoxScope.() -> Unit = {
        val count = MessageUtil.brimeLinCount.intValue
        MessageBadge(
            paddingTop = (-4).dp,
            paddingEnd = 4.dp,
            0,
            count = count
        )
    }
}

/** [count] as a number while above 0, else a red dot while [dot] (unread messages unless given) is above 0. */
@Composable
fun MessageBadge(paddingTop: Dp, paddingEnd: Dp, dot: Int = MessageUtil.messageCount.intValue, count: Int = 0) {
    val modifier = Modifier.offset(x = -paddingEnd, y = paddingTop)
    when {
        count > 0 -> Badge(modifier) { Text(count.toString()) }
        dot > 0 -> MessageRedDot(modifier)
    }
}
