package app.effects

/** A viewer's choice in a PK vote: none yet, yes or no. */
enum class VoteState {
    /**
     * The state before the viewer has picked yes or no.
     */
    UNSELECTED,
    SELECTED_YES,
    SELECTED_NO,
}
