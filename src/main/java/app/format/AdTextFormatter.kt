package app.format

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * The line under a drama card's title: its slogan when there is one to show, otherwise its type
 * tags and actors, each tag and each known actor tappable.
 */
object AdTextFormatter {

    /** The card's slogan when [withSlogan] is set, else "" (the line then lists tags and actors). */
    fun formatSubtitle(vo: ShortVideoVO, withSlogan: Boolean): String =
        if (withSlogan) vo.dramaSlogan.orEmpty() else ""

    /**
     * Tags and actors are joined with spaces: ["Romance","CEO"] and ["A"] give "Romance CEO · A".
     */
    fun buildHighlight(
        highlight: String,
        starring: List<String>?,
        actors: List<String>?,
        actorItems: List<ActorInfo>?,
        onTagClick: (String) -> Unit,
        onActorClick: (ActorInfo) -> Unit
    ): AnnotatedString = buildAnnotatedString {
        // A non-blank highlight replaces the whole tags and actors line.
        if (highlight.isNotBlank()) {
            append(highlight)
            return@buildAnnotatedString
        }
        // Blank tags are dropped so no stray spaces appear.
        val tags = starring.orEmpty().filter { it.isNotBlank() }
        tags.forEachIndexed { i, tag ->
            if (i > 0) append(" ")
            // The tag: and actor: prefixes keep a tag and an actor with the same text apart.
            withLink(LinkAnnotation.Clickable("tag:$tag") { onTagClick(tag) }) { append(tag) }
        }
        val names = actors.orEmpty().filter { it.isNotBlank() }
        // The dot goes in only when both sides have entries.
        if (tags.isNotEmpty() && names.isNotEmpty()) append(" · ")
        names.forEachIndexed { i, name ->
            if (i > 0) append(" ")
            // Matched by name, and the first match wins for duplicates; a name with no ActorInfo
            // stays plain text.
            val actor = actorItems?.firstOrNull { it.name == name }
            if (actor == null) {
                append(name)
            } else {
                withLink(LinkAnnotation.Clickable("actor:$name") { onActorClick(actor) }) { append(name) }
            }
        }
    }
}
