/*
 * Draws one avatar in a lazy list: a circular image loaded from the name string, a thin border
 * whose color depends on selected, and a check badge when nameState holds this name. Tapping the
 * image runs ClearInputAction, which empties inputState and stores the name, so the badge moves on
 * the next recomposition.
 */
package app.mine.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import app.res.Color2
import app.res.DrawableRes2

/**
 * Serves as a lazy item content lambda; idx must be a valid index into names or the lookup throws.
 */
class AvatarItemContent(
    private val names: List<String>,
    private val selected: Boolean,
    private val inputState: MutableState<String>,
    private val nameState: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, idx: Int) {
        val name = names[idx]
        Box(modifier = Modifier.size(56.dp)) {
            val imagePlaceholder = painterResource(DrawableRes2.ic_user_default)
            val crop = ContentScale.Crop
            // The selected flag only picks the border color; the badge below is decided
            // separately, by comparing against nameState.
            val borderColorId = if (selected) {
                Color2.color_0x1AFFFFFF
            } else {
                Color2.color_0x1A000000
            }
            // Padding 4dp inside the 56dp box leaves a 48dp circle, clipped before the border is
            // drawn so both follow CircleShape.
            val withBorder = Modifier
                .padding(4.dp)
                .fillMaxSize()
                .clip(CircleShape)
                .border(0.5.dp, colorResource(borderColorId), CircleShape)

            // The action is rebuilt only when inputState or name changes; nameState is not a
            // remember key.
            val clickAction = remember(inputState, name) {
                ClearInputAction(inputState, name, nameState)
            }
            // Null indication turns off the press ripple.
            val clickModifier = withBorder.clickable(
                interactionSource = null,
                indication = null,
                onClick = clickAction
            )
            // The name string itself is the model Coil loads, and the default user placeholder
            // shows while it loads.
            AsyncImage(
                model = name,
                contentDescription = "",
                modifier = clickModifier,
                placeholder = imagePlaceholder,
                contentScale = crop
            )
            // Mark the currently chosen avatar
            val isSelected = readStringState(nameState) == name
            if (isSelected) {
                val checkOverlay = painterResource(DrawableRes2.ic_avatar_takephoto_select)
                // Pins a 20dp badge to the box's bottom end corner, drawn over the image because
                // it comes later in the Box.
                val overlayModifier = Modifier.align(Alignment.BottomEnd).size(20.dp)
                Image(
                    painter = checkOverlay,
                    contentDescription = "",
                    modifier = overlayModifier,
                    contentScale = crop
                )
            }
        }
    }
}
