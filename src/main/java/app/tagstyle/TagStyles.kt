package app.tagstyle

/** The tag that a card's tracking reports for its poster's upper-left corner badge. */
object TagStyles {
    /** The badge's description, else the corner label, else empty (no tag). */
    fun pickTag(badgeDesc: String?, label: String?): String =
        badgeDesc?.takeIf { it.isNotBlank() } ?: label.orEmpty()
}
