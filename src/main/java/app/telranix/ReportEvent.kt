package app.telranix

/** Posted when the user acts in the comment report panel; the play screen's adapter then stops its autoplay tip. */
class ReportEvent
