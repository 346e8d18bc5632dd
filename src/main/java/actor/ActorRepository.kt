/*
 * Wraps each call on a Retrofit-built service in a cold Kotlin flow, covering an actor's info and
 * short list, the fan and follower lists, and follow requests. At collection time, each flow reads
 * the logged-in user from AccountManager, sends that id with its request, and emits the response
 * body at most once. All methods share one service instance. Nothing is sent until a flow is
 * collected, and each new collection sends the request again.
 */
package actor

import api.EditUserInfoScreenKt
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.ActorRequestData
import com.torrerex.storyline.base_data.main.entity.ActorShortList
import com.torrerex.storyline.base_data.main.entity.FollowUserRequestData
import com.torrerex.storyline.base_data.main.entity.FollowerItem
import com.torrerex.storyline.base_data.main.entity.FollowerRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Each flow throws on a non-200 response and emits only non-null data.
class ActorRepository {

    /**
     * Built on first access, which is the first flow collected, then reused by every method.
     */
    private val api : EditUserInfoScreenKt by lazy {
        RetrofitClient.retrofit.create(EditUserInfoScreenKt::class.java)
    }

    fun getShortList(id: Long,type: Int,index: Int): Flow<ActorShortList> = flow {
        val user = AccountManager.getUserInfo()
        // With no logged-in user the id falls back to 0L and the request is still sent.
        val userId: Long = user?.userId ?: 0L
        // Page size is fixed at 20; index and type are passed through unchanged.
        val response = api.shortListByActor(id,userId,index,20,type)
        // The exception ends the flow, so collectors see it through catch or their own handler.
        if (response.code != 200) throw RuntimeException(response.msg)
        // A null body completes the flow without emitting anything.
        response.data?.let {
            emit(it)
        }
    }

    fun getActorInfo(actorId: Long): Flow<ActorInfo> = flow {
        val user = AccountManager.getUserInfo()
        val userId: Long = user?.userId ?: 0L
        val response = api.actorInfo(actorId,userId)
        if (response.code != 200) throw RuntimeException(response.msg)
        response.data?.let {
            emit(it)
        }
    }

    fun getFans(index:Int): Flow<List<FollowerItem>> = flow {
        val user = AccountManager.getUserInfo()
        val userId: Long = user?.userId ?: 0L
        val response = api.myFans(FollowerRequestData(userId,index,20))
        if (response.code != 200) throw RuntimeException(response.msg)
        response.data?.let {
            emit(it)
        }
    }

    fun getFollowers(index: Int): Flow<List<FollowerItem>> = flow {
        val user = AccountManager.getUserInfo()
        val userId: Long = user?.userId ?: 0L
        val response = api.myFollower(FollowerRequestData(userId,index,20))
        if (response.code != 200) throw RuntimeException(response.msg)
        response.data?.let {
            emit(it)
        }
    }

    fun follow(actorId: Long,isFollow: Boolean): Flow<Int> = flow {
        val user = AccountManager.getUserInfo()
        val userId: Long = user?.userId ?: 0L
        val response = api.follow(ActorRequestData(userId, actorId,isFollow))
        if (response.code != 200) throw RuntimeException(response.msg)
        response.data?.let {
            emit(it)
        }
    }

    fun followUser(userId: Long,isFollow: Boolean): Flow<Int> = flow {
        val user = AccountManager.getUserInfo()
        // Named loginId because the userId parameter here holds the target user.
        val loginId: Long = user?.userId ?: 0L
        val response = api.followUser(FollowUserRequestData(loginId, userId,isFollow))
        if (response.code != 200) throw RuntimeException(response.msg)
        response.data?.let {
            emit(it)
        }
    }

}
