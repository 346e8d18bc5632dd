/*
 * Declares Retrofit suspend calls that all use POST and return an ApiResponse wrapper. The actor's
 * info and dramas are sent as URL query parameters. Fans, followed users and both follow calls
 * send a JSON body instead.
 */
package api

import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.ActorRequestData
import com.torrerex.storyline.base_data.main.entity.ActorShortList
import com.torrerex.storyline.base_data.main.entity.FollowUserRequestData
import com.torrerex.storyline.base_data.main.entity.FollowerItem
import com.torrerex.storyline.base_data.main.entity.FollowerRequestData
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** The actor pages' calls (ActorRepository): an actor, the actor's dramas, follows, fans and followed. */
interface EditUserInfoScreenKt {

    /**
     * Although this is a POST, all five arguments are sent as query parameters and the body stays
     * empty. page and pageSize select one slice of the list, and sort is passed through as a bare
     * int.
     */
    @POST("drama/actor/shortList")
    suspend fun shortListByActor(
        @Query("actorId") actorId: Long,
        @Query("userId") userId: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("sort") sort: Int
    ): ApiResponse<ActorShortList>

    @POST("drama/actor/info")
    suspend fun actorInfo(@Query("actorId") actorId: Long, @Query("userId") userId: Long): ApiResponse<ActorInfo>

    /**
     * Takes the same request body as myFollower and returns the same item type, so the two calls
     * differ only in path.
     */
    @POST("drama/user/myFans")
    suspend fun myFans(@Body data: FollowerRequestData): ApiResponse<List<FollowerItem>>

    @POST("drama/user/myFollower")
    suspend fun myFollower(@Body data: FollowerRequestData): ApiResponse<List<FollowerItem>>

    /**
     * Follows an actor with ActorRequestData, while followUser follows a user with
     * FollowUserRequestData. Both answer with an Int inside ApiResponse.
     */
    @POST("drama/actor/follow")
    suspend fun follow(@Body data: ActorRequestData): ApiResponse<Int>

    @POST("drama/user/follow")
    suspend fun followUser(@Body data: FollowUserRequestData): ApiResponse<Int>
}
