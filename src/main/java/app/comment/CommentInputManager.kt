package app.comment

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import login.LoginSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.catch

object CommentInputManager {

    private suspend fun saveTextPreference(text: String, oneId: String, episodeId: String, reviewId: String?) {
        // Blank text removes the stored draft instead of saving an empty entry; the key embeds
        // reviewId, so a null reviewId becomes the literal "null".
        if (text.trim().isNotBlank()) {
            mmkvFrom(CommentInputManager).encode(
                "${oneId}_${episodeId}_${reviewId}",
                text.trim()
            )
        } else {
            mmkvFrom(CommentInputManager).remove(
                "${oneId}_${episodeId}_${reviewId}"
            )
        }
    }

    private suspend fun saveEmojiPreference(emojis: List<String>, oneId: String, episodeId: String, reviewId: String?) {
        // Emojis are joined with commas, so an emoji containing a comma would split on read.
        if (emojis.isNotEmpty()) {
            mmkvFrom(CommentInputManager).encode(
                "${oneId}_${episodeId}_${reviewId}_emoji",
                emojis.joinToString(",")
            )
        } else {
            mmkvFrom(CommentInputManager).remove(
                "${oneId}_${episodeId}_${reviewId}_emoji"
            )
        }
    }

    private suspend fun savePicturePreference(pictures: Set<String>, oneId: String, episodeId: String, reviewId: String?) {
        if (pictures.isNotEmpty()) {
            mmkvFrom(CommentInputManager).encode(
                "${oneId}_${episodeId}_${reviewId}_picture",
                pictures
            )
        } else {
            mmkvFrom(CommentInputManager).remove(
                "${oneId}_${episodeId}_${reviewId}_picture"
            )
        }
    }

    /**
     * 使用当前的oneId、episodeId和reviewId（为空时取""）调用saveText，并返回其结果。
     */
    private suspend fun queryDefaultSession(): Any? {
        val oneId = getOneId()
        val episodeId = getEpisodeId()
        val reviewId = getReviewId() ?: ""
        return saveText(oneId, episodeId, reviewId)
    }

    private suspend fun applyStateValue(mutableState: MutableState<*>) {
        // Casting fails unless the state holds a String.
        val text = mutableState.value as String

        saveTextWithDefault(text = text)
    }

    class PlayDetailLoader(
        val context: Context,
        val isPic: Boolean,
        val localUris: SnapshotStateList<String>,
        val text: String
    ) {

        suspend fun CoroutineScope.load() {

            val isPlayLandscape =
                Utils.getApp().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            // Returns early while input is already shown, which keeps a second load from sending a
            // duplicate comment.
            if (isInputShown()) {
                return
            }

            // A PlayDetailActivity context only switches orientation here, and login is started
            // only when the cast fails.
            if (!AccountManager.isLogin()) {
                (context as? PlayDetailActivity)?.switchOrientation()
                    ?: AccountManager.login(context, loginSource = LoginSource.COMMENT)
                return
            }

            if (!NetworkUtils.isConnected()) {
                CustomToastUtil.showTop(context, "网络异常，请稍后再试")
                return
            }

            // Falls back to 0 when no user info is available.
            val userId = AccountManager.getUserInfo()?.userId ?: 0L

            // When isPic is true no fetch runs and urls stays empty; the local paths go through
            // uris instead.
            val urls = if (!isPic) {
                supervisorScope {
                    fetchPairs(pictures = localUris, userId = userId)
                }
            } else emptyList()

            val uris = if (isPic) localUris.toList() else emptyList()

            // Set only after the login and network checks pass, so an early return never leaves
            // the input flagged as shown.
            setInputShown(true)

            getEventHolder().sendComment(
                getOneId(),
                getEpisodeId(),
                getReviewId(),
                text.trim(),
                getEpisodeUrl(),
                getEpisodeTitle(),
                urls.map { it.split("/").last() },
                uris.map { it.split("/").last() }
            ).catch(SendErrorHandler(isPlayLandscape, context)).collect(
                CommentSendCollector(
                    text,
                    urls,
                    uris,
                    isPlayLandscape,
                    context,
                    this@load
                )
            )
        }

        /**
         * 以最多5个并发任务处理本地路径列表，依次等待结果，丢弃失败或为空的结果，
         * 排序后返回各结果中非空的第二项。
         */
        private suspend fun CoroutineScope.fetchPairs(
            pictures: List<String>,
            userId: Long
        ): List<String> {

            // Caps concurrent fetches at 5 on IO; with 12 pictures at most 5 run at once and the
            // rest queue.
            val dispatcher = Dispatchers.IO.limitedParallelism(5)

            // Each picture keeps its list index, so results can be re-sorted after concurrent
            // completion; failures become null through runCatching and are dropped, so the
            // returned list may be shorter than the input.
            return pictures.mapIndexed { index, pic ->
                async(dispatcher) {
                    runCatching {
                        fetchPairTask(index, userId, pic)
                    }
                }
            }.map { it.await().getOrNull() }.filterNotNull()
                .sortedWith(PairFirstComparator())
                .mapNotNull { it.second }
        }
    }
}
