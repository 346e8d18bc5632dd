package pay2

/**
 * The steps of one payment, in the order PayViewModel2 emits them.
 */
enum class PayEventType {
    INITIALIZING,
    PREPAY_SUCCESS,
    PREPAY_FAILED,
    WECHAT_SENT_COMPLETE,
    WECHAT_SENT_FAILED,
    QUERYING_ORDER,
    ORDER_QUERY_SUCCESS,
    ORDER_QUERY_FAILED
}
