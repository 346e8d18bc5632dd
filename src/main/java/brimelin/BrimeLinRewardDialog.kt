package brimelin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.common.res.ColorRes
import app.res2.Dimens
import res.R.color as EggColorRes

import coil.compose.AsyncImage

/**
 * The bubble beside the egg panel that shows a reached egg's gift: its title, the gift, and one
 * action; a viewer who is not signed in is told the gift waits for a sign-in.
 */
@Composable
internal fun ReplugBrimeLinRewardDialog(
    title: String,
    rewardName: String,
    message: String,
    giftImageUrl: String?,
    primaryLabel: String,
    secondaryLabel: String?,
    highestReward: Boolean,
    onPrimaryClick: () -> Unit,
    onClose: () -> Unit
) {
    val density = LocalDensity.current
    // One shape is shared by the clip, the border and the background, so they always line up.
    val shape = RoundedCornerShape(dimensionResource(Dimens.progress_egg_reward_corner))
    // The highest reward is framed in the progress colour, the others in a faint white line.
    val frame = colorResource(if (highestReward) EggColorRes.progress_egg_progress else ColorRes.white_10_transparent)
    // Clipping comes before the border and background so both follow the rounded corners. The
    // whole bubble carries the message as its description.
    Column(
        modifier = Modifier
            .width(dimensionResource(Dimens.progress_egg_reward_width))
            .semantics { contentDescription = message }
            .clip(shape)
            .border(1.dp, frame, shape)
            .background(colorResource(ColorRes.black_80_transparent)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(Dimens.progress_egg_reward_header_height))
                .padding(start = dimensionResource(Dimens.progress_egg_reward_margin_end)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The weight gives the title only the width left after the close icon, so a long title
            // cannot push the icon off the bubble.
            Text(
                text = title,
                color = colorResource(ColorRes.white),
                fontSize = with(density) { dimensionResource(Dimens.progress_egg_reward_title_size).toSp() },
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // Padding comes before clickable, so the padding is not part of the tap area. Only the
            // icon closes the bubble.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = null,
                tint = colorResource(ColorRes.white_60_transparent),
                modifier = Modifier
                    .padding(end = dimensionResource(Dimens.progress_egg_reward_enter_margin_end))
                    .clickable(onClick = onClose)
            )
        }
        // The size is fixed, so the layout keeps its place while the image loads or when the url
        // is null. For example, a 40dp gift size gives an 80dp image.
        AsyncImage(
            model = giftImageUrl,
            contentDescription = null,
            modifier = Modifier
                .size(dimensionResource(Dimens.progress_egg_gift_size) * 2)
                .clip(RoundedCornerShape(dimensionResource(Dimens.progress_egg_gift_corner)))
        )
        Text(
            text = rewardName,
            color = colorResource(ColorRes.white),
            fontSize = with(density) { dimensionResource(Dimens.progress_egg_reward_text_size).toSp() },
            modifier = Modifier.padding(horizontal = dimensionResource(Dimens.progress_egg_reward_button_margin_horizontal))
        )
        // With no secondary label the line is left out and nothing takes its space.
        secondaryLabel?.let {
            Text(
                text = it,
                color = colorResource(ColorRes.white_60_transparent),
                fontSize = with(density) { dimensionResource(Dimens.progress_egg_reward_invalid_text_size).toSp() },
                modifier = Modifier.padding(horizontal = dimensionResource(Dimens.progress_egg_reward_button_margin_horizontal))
            )
        }
        // The margins are applied before clip and background, so the pill is drawn inside them. A
        // corner of 50 percent rounds both ends fully, and clickable after the clip keeps the
        // touch and ripple inside the pill.
        Box(
            modifier = Modifier
                .padding(
                    start = dimensionResource(Dimens.progress_egg_reward_button_margin_horizontal),
                    end = dimensionResource(Dimens.progress_egg_reward_button_margin_horizontal),
                    top = dimensionResource(Dimens.progress_egg_node_spacing),
                    bottom = dimensionResource(Dimens.progress_egg_reward_button_margin_bottom)
                )
                .fillMaxWidth()
                .height(dimensionResource(Dimens.progress_egg_reward_button_height))
                .clip(RoundedCornerShape(50))
                .background(colorResource(EggColorRes.progress_egg_progress))
                .clickable(onClick = onPrimaryClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = primaryLabel,
                color = colorResource(EggColorRes.progress_egg_text),
                fontSize = with(density) { dimensionResource(Dimens.progress_egg_reward_button_text_size).toSp() }
            )
        }
    }
}
