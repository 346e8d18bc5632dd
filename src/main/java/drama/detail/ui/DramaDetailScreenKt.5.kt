package drama.detail.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import comment.ui.BadgeIcon
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import app.res.DrawableRes2

// A private composable that draws one comment row: the name, the level badge, the vote icon and the badge.
// Members used here but declared elsewhere in this file:
//   private fun DetailIdentifyLevelBadgeIcon(level: Int, levelStyle: Int, modifier: Modifier = Modifier)
//   fun getUserLevelColor(isHighlighted: Boolean, identifyLevel: Int?): Color
@Composable
private fun BoxWithConstraintsScope.CommentNameRow(
    entity: CommentEntity,
    density: Density,
    isHighlighted: Boolean,
    showBadge: Boolean,
    levelStyle: Int?,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leave room for the badge or the level icon that follow the name
        val nameMaxWidth = if (showBadge) {
            // Widest reserve applies whenever the badge shows, even if a level icon also follows.
            // On a 360dp-wide box the name gets at most 200dp.
            maxWidth - 160.dp
        } else if (levelStyle != null) {
            maxWidth - 100.dp
        } else {
            maxWidth - 50.dp
        }
        Text(
            text = entity.name,
            modifier = Modifier.wrapContentSize().widthIn(max = nameMaxWidth),
            color = getUserLevelColor(isHighlighted, entity.identifyLevel),
            fontSize = with(density) { 14.dp.toSp() },
            fontWeight = FontWeight.Normal,
            lineHeight = with(density) { 19.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        if (levelStyle != null) {
            DetailIdentifyLevelBadgeIcon(
                entity.identifyLevel ?: 1,
                levelStyle,
                Modifier.padding(start = 2.dp)
            )
        }
        // Only 1 and -1 draw a vote icon; any other value, including 0, draws nothing.
        if (entity.vote == 1) {
            Image(
                painter = painterResource(DrawableRes2.ic_review_ins_border),
                contentDescription = "",
                modifier = Modifier.padding(start = 6.dp).wrapContentSize()
            )
        } else if (entity.vote == -1) {
            // Padding on both sides here keeps a 6dp gap before the spacer, unlike the vote == 1
            // icon, which pads only at the start.
            Image(
                painter = painterResource(DrawableRes2.ic_review_des_border),
                contentDescription = "",
                modifier = Modifier.padding(horizontal = 6.dp).wrapContentSize()
            )
        }
        // The weighted spacer takes all leftover width, so the name, level icon and vote icon stay
        // packed at the start and the badge is pushed to the far end despite Arrangement.End.
        Spacer(modifier = Modifier.weight(1f))
        if (showBadge) {
            BadgeIcon(entity.badgeLogoNameStr, entity.badgeId)
        }
    }
}
