/*
 * Shows a reward dialog inside a classic Android view. Callers push data through bind into Compose
 * state fields, which recomposes Content. Content turns that state into localized title, reward
 * and button text and passes clicks to the two constructor callbacks.
 */
package com.torrerex.storyline.biz_mainpage.trending.eggs

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import brimelin.ReplugBrimeLinRewardDialog
import res.R.string as StringIds

class BrimeLinRewardView(
    context: Context,
    private val onAction: () -> Unit,
    private val onClose: () -> Unit
) : AbstractComposeView(context) {

    private var rewardCount by mutableIntStateOf(1)
    private var giftName by mutableStateOf<String?>(null)
    private var giftImageUrl by mutableStateOf<String?>(null)
    /**
     * Only bind changes this, and Content uses it to choose the button labels.
     */
    var loggedIn by mutableStateOf(false)
        private set
    var highestReward by mutableStateOf(false)
        private set

    fun bind(
        count: Int,
        name: String?,
        imageUrl: String?,
        logged: Boolean,
        isHighest: Boolean
    ) {
        // A count of 0 or below becomes 1, so Content picks the generic single-reward name instead
        // of the count-based one.
        rewardCount = count.coerceAtLeast(1)
        giftName = name
        giftImageUrl = imageUrl
        loggedIn = logged
        highestReward = isHighest
    }

    @Composable
    override fun Content() {
        val title = context.getString(StringIds.progress_egg_reward_title)
        // Fall back to a generic or count-based name when no gift name is set
        val rewardSummary = (giftName?.takeIf { it.isNotBlank() }
            ?: if (rewardCount == 1) context.getString(StringIds.progress_egg_reward_generic_name)
            else context.getString(StringIds.progress_egg_reward_count_name, rewardCount))
        // Both parts are non-null here, so the message is the title and the summary joined by a
        // full-width comma.
        val message = listOfNotNull(title, rewardSummary).joinToString("，")

        // When logged out, the primary button shows the login text and a secondary label is added;
        // when logged in, secondaryLabel is null.
        ReplugBrimeLinRewardDialog(
            title = title,
            rewardName = rewardSummary,
            message = message,
            giftImageUrl = giftImageUrl,
            primaryLabel = context.getString(
                if (loggedIn) StringIds.progress_egg_reward_action
                else StringIds.progress_egg_reward_login_action
            ),
            secondaryLabel = if (loggedIn) null else context.getString(StringIds.progress_egg_reward_login_invalid),
            highestReward = highestReward,
            onPrimaryClick = onAction,
            onClose = onClose
        )
    }
}
