package app.comment

import com.torrerex.storyline.base_data.video.entity.TopicVoteRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

// Flow body that submits a topic vote for the current user and emits whether the server accepted it.
class VoteTopicCollector(
    private val topicId: String,
    private val voteName : String,
    private val voteType: Int,
    private val voteValue: Int,
    private val repository: CommentRepository
) : suspend (FlowCollector<Boolean>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Boolean>){

        val userInfo = AccountManager.getUserInfo()
        // With no logged-in user the vote is still sent, with userId 0 (sent as "0"), rather than
        // being skipped.
        val userId=userInfo?.userId?:0L
        val response = repository.api.topicVote(
            TopicVoteRequestData(
                userId.toString(), topicId, voteName, voteType, voteValue
            )
        )
        // Only a response code of exactly 200 counts as accepted; any other code emits false
        // instead of throwing.
        collector.emit(response.code == 200)
    }
}
