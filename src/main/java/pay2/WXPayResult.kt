package pay2

/**
 * Pairs an event type with optional text, such as an error reason.
 */
data class WXPayResult(
    val state: PayEventType,
    val message: String?
)
