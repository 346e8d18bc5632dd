package app.push2

/** Receives the messages that a vendor push channel delivers. */
interface PushListener {
    /**
     * Called with each message that a channel hands on.
     */
    fun onMessage(msg: PushMessage)
}
