/*
 * Renders a level badge image that, when tapped, opens a centered, focusable popup playing the
 * level-up animation for the given level and logs a medal click event. One remembered Boolean
 * state drives visibility. The click sets it to true. The popup's dismiss request and the callback
 * passed to LevelUpAnimationScreen both set it back to false through the same setter.
 */
package app.upvote.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.torrerex.storyline.biz_mainpage.main.level.LevelUpAnimationScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MessageIdentifyLevelBadgeIcon(
    level: Int,
    @DrawableRes iconRes: Int,
    modifier: Modifier = Modifier
) {
    // Remembered so the flag survives recomposition. A plain local would reset to false on every
    // recomposition, and the popup could never stay open.
    val showLevelUpAnimation: MutableState<Boolean> = remember { mutableStateOf(false) }
    // This scope is tied to the composable's lifetime, so a tracking coroutine still running is
    // cancelled when the badge leaves composition.
    val scope = rememberCoroutineScope()
    val painter = painterResource(iconRes)
    // Paired with indication = null below, so tapping the badge shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Image(
        painter = painter,
        contentDescription = "围观达人等级徽章",
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null) {
                onBadgeClick(scope, showLevelUpAnimation)
            }
    )
    // The Popup exists in the composition only while the flag is true, so clearing the flag
    // removes it.
    if (isBadgeVisible(showLevelUpAnimation)) {
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = { dismissBadgePopup(showLevelUpAnimation) },
            properties = PopupProperties(focusable = true)
        ) {
            LevelUpAnimationScreen(
                level,
                false
            ) {
                // Runs when LevelUpAnimationScreen invokes its trailing callback. It closes the
                // popup the same way a dismiss request does.
                hideLevelUpAnimation(showLevelUpAnimation)
            }
        }
    }
}


private fun isBadgeVisible(showLevelUpAnimation: MutableState<Boolean>): Boolean =
    showLevelUpAnimation.value

private fun hideLevelUpAnimation(showLevelUpAnimation: MutableState<Boolean>) {
    setBadgeVisible(showLevelUpAnimation, false)
}

private fun setBadgeVisible(showLevelUpAnimation: MutableState<Boolean>, visible: Boolean) {
    showLevelUpAnimation.value = visible
}

// Shows the level-up popup and reports the medal click.
private fun onBadgeClick(scope: CoroutineScope, showLevelUpAnimation: MutableState<Boolean>) {
    // The flag is set before the coroutine is launched, so the popup opens without waiting for
    // tracking to finish.
    setBadgeVisible(showLevelUpAnimation, true)
    scope.launch {
        MedalClickTracker().track()
    }

}

private fun dismissBadgePopup(showLevelUpAnimation: MutableState<Boolean>) {
    setBadgeVisible(showLevelUpAnimation, false)
}
