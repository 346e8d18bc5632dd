/*
 * Pairs a speed with its display text; label falls back to valueText when omitted.
 */
package trending.view

data class SpeedOption(
    val speed: Float,
    val valueText: String,
    val label: String = valueText
)
