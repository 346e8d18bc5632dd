package app.push2

/** One push message as a vendor channel hands it on: its type, texts, extras and channel name. */
data class PushMessage(
    val type: String,
    val title: String,
    val content: String,
    val params: Map<String, String>,
    val channel: String,
)
