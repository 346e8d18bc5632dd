package event

/** Posted when the comment a panel was opened to locate is not in the loaded list. */
class HighlightCommentMissingEvent
