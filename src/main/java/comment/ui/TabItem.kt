package comment.ui

import app.effects.EmojiManager
import app.res.DrawableRes
import app.storyline.EmojiRepository

sealed class TabItem {

    abstract val tabIcon: Int

    /**
     * Default arguments run on every construction without explicit values, so each new tab fetches
     * its list afresh.
     */
    data class ExpTab(
        override val tabIcon: Int = DrawableRes.ic_favorite_expression,
        val exps: List<String> = EmojiRepository.getExpressions()
    ) : TabItem()

    data class EmojiTab(
        override val tabIcon: Int = DrawableRes.ic_emoji,
        val emojis: List<String> = EmojiManager.getPickerEmojis()
    ) : TabItem()
}
