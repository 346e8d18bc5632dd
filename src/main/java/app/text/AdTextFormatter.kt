package app.text

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * The line under a drama card's title: its tags and, when asked, its actors, joined by "·"; the
 * tag and actor names in it can be tapped.
 */
object AdTextFormatter {
    private const val SEPARATOR = "·"

    /**
     * Tags come first, then actors. When both are empty the description stands in, and it may
     * itself be empty.
     */
    fun subtitleFor(item: ShortVideoVO, withActors: Boolean): String {
        val tags = item.shortPlayTag.orEmpty().filter { it.isNotBlank() }
        val actors = if (withActors) actorNames(item.actors, item.actorItems) else emptyList()
        val parts = tags + actors
        return if (parts.isEmpty()) item.description.orEmpty() else parts.joinToString(SEPARATOR)
    }

    fun format(
        text: String,
        tags: List<String>?,
        actors: List<String>?,
        actorItems: List<ActorInfo>?,
        onTagClick: (String) -> Unit,
        onActorClick: (ActorInfo) -> Unit
    ): AnnotatedString = buildAnnotatedString {
        val tagSet = tags.orEmpty().filter { it.isNotBlank() }.toSet()
        val actorByName = actorItems.orEmpty().filter { !it.name.isNullOrBlank() }.associateBy { it.name!! }
        val names = actors.orEmpty().filter { it.isNotBlank() }.toSet()
        // Splits on the same separator that subtitleFor joins with, so each part is one tag or one
        // name.
        text.split(SEPARATOR).forEachIndexed { i, part ->
            if (i > 0) append(SEPARATOR)
            // A name found in actors but not in actorItems gets an ActorInfo that holds only that
            // name.
            val actor = actorByName[part] ?: if (part in names) ActorInfo(null, part, null, null, null) else null
            when {
                // A part that is both a tag and an actor links as a tag.
                part in tagSet -> withLink(LinkAnnotation.Clickable(part) { onTagClick(part) }) { append(part) }
                actor != null -> withLink(LinkAnnotation.Clickable(part) { onActorClick(actor) }) { append(part) }
                else -> append(part)
            }
        }
    }

    /**
     * Names from actorItems take precedence. The plain actors list is used only when actorItems is
     * null, not when it is empty.
     */
    private fun actorNames(actors: List<String>?, actorItems: List<ActorInfo>?): List<String> =
        (actorItems?.mapNotNull { it.name } ?: actors.orEmpty()).filter { it.isNotBlank() }
}
