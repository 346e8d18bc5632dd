/*
 * Holds wrapped text lines with flags for a button, an ellipsis and per-line justification.
 */
package comment.ui

data class JustifiedLines(
    val lines: List<String>,
    val showButton: Boolean,
    val hasEllipsis: Boolean = false,
    val justifyFlags: List<Boolean> = emptyList()
)
