/*
 * Models picker tabs as a closed set of two variants, each pairing an icon resource id with the
 * items that tab lists.
 */
package comment.ui

import app.effects.EmojiManager
import app.res.DrawableRes2
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import app.storyline.EmojiRepository

sealed class TabItem {

    abstract val tabIcon: Int

    /**
     * Default arguments are evaluated at each construction, not once, so each instance takes
     * whatever its source returns at that moment.
     */
    data class ExpTab(
        override val tabIcon: Int = DrawableRes2.ic_favorite_expression,
        val exps: List<ExpressionEntity> = EmojiRepository.expressions
    ) : TabItem()

    data class EmojiTab(
        override val tabIcon: Int = DrawableRes2.ic_emoji,
        val emojis: List<String> = EmojiManager.getPickerEmojis()
    ) : TabItem()
}
