/*
 * Holds one payment event type with an optional text message.
 */
package pay2

data class WxPayResult(
    val state: PayEventType,
    val message: String?
)
