package app.mine.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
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
