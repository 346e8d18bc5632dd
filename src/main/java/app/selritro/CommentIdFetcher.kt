/*
 * Uploads one item and pairs its input index with the reply cut at the first "?", or null;
 * exceptions become a failed Result.
 */
package app.selritro

class CommentIdFetcher(
    private val index: Int,
    private val timeout: Long,
    private val text: String
) {
    suspend fun fetch(): Result<Pair<Int, String?>> {
        return kotlin.runCatching {
            val fetchWithTimeout = SelriTroInputManager.uploadFile(timeout, text)

            // drop any query string
            val identifier = fetchWithTimeout?.split("?")
                ?.first()

            index to identifier
        }
    }
}
