package app.telranix

/** Posted when a comment the user went to is no longer there; the play screen's adapter then says so. */
class CommentDeletedEvent
