package drama.detail.ui

import android.content.Context
import app.selritro.SelriTroManager
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import comment.ui.BadgeIcon
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

/**
 * The launch is fire-and-forget; cancellation follows the given scope.
 */
fun launchCoroutine(scope: CoroutineScope, context: Context, manager: SelriTroManager, value: Int) {
    scope.launch {
        loadItems(context, manager, value)
    }
}

@Composable
private fun ReplyItem(
    replyEntity: CommentReplyEntity,
    commentEntity: CommentEntity,
    isHidden: Boolean,
    fallbackLevel: Int? = null
) {
    val density = LocalDensity.current

    // Show "name ▸ target" only when replying to someone other than the comment's author
    val user = replyEntity.name + if (replyEntity.sourceUserName != null && replyEntity.sourceId != commentEntity.reviewId) " ▸ ${replyEntity.sourceUserName}" else ""

    val effectiveLevel = replyEntity.identifyLevel

    // A badge is drawn only when both its id and logo are present and the reply is not hidden;
    // hidden replies also get no badge width reserved.
    val hasBadge = !isHidden && replyEntity.badgeId != null && replyEntity.badgeLogoNameStr != null

    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = user,
                modifier = Modifier.widthIn(max = when {
                    // The badge case reserves the most room (120.dp) because the badge icon also
                    // carries a 16.dp end padding; the name is capped so the trailing icons are
                    // never pushed off the row.
                    hasBadge -> maxWidth - 120.dp
                    // Without a badge, 60.dp is left for the level icon drawn right after the
                    // name.
                    fallbackLevel != null -> maxWidth - 60.dp
                    else -> maxWidth - 16.dp
                }),
                fontSize = with(density) { 14.dp.toSp() },
                color = getUserLevelColor(isHidden, effectiveLevel),
                maxLines = 1,
                lineHeight = with(density) { 19.dp.toSp() },
                overflow = TextOverflow.Ellipsis
            )
            if (fallbackLevel != null) {
                DetailIdentifyLevelBadgeIcon(
                    effectiveLevel ?: 1,
                    fallbackLevel,
                    modifier = Modifier.padding(start = 2.dp, top = 2.dp)
                )
            }
            // The weighted spacer pushes the badge to the row's end, whatever the name's width.
            Spacer(Modifier.weight(1f))
            if (hasBadge) {
                BadgeIcon(
                    url = replyEntity.badgeLogoNameStr,
                    level = replyEntity.badgeId,
                    modifier = Modifier.padding(top = 2.dp, end = 16.dp)
                )
            }
        }
    }
}
