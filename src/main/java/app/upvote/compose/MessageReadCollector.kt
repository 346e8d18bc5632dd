/*
 * Takes lists of message ids and calls the mark-as-read callback once for each id that matches an
 * entity in its fixed item list.
 */
package app.upvote.compose

import com.torrerex.storyline.base_data.main.entity.MessageEntity
import kotlinx.coroutines.flow.FlowCollector

class MessageReadCollector(
    private val items: List<MessageEntity>,
    private val markAsRead: (MessageEntity) -> Unit
) : FlowCollector<List<String>> {

    override suspend fun emit(value: List<String>) {
        markEntitiesAsRead(value)
    }

    private suspend fun markEntitiesAsRead(ids: List<String>) {
        // An id with no matching entity is skipped. Each id is matched by a linear search of the
        // items.
        ids.forEach { id ->
            items.find { it.id == id }?.let(markAsRead)
        }
    }
}
