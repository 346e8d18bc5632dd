/*
 * Keeps a local follow flag for each actor in an MMKV store named "follow_actor_cache", keyed by
 * the actor id as a string. Flags are written by setFollowState, either directly or from
 * EventFollowActor events delivered on the main thread once register has subscribed this object.
 * Reads return null for actors never written. A logout, seen as a null UserInfo, wipes the whole
 * store.
 */
package actor

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.biz_account.util.AccountManager
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 演员关注
 * 本地维护
 */
object FanCountProvider : AccountManager.OnLoginStateChanged {

    /**
     * The store is opened on first access, not when the object loads.
     */
    private val storeLazy = lazy {
        createStore()
    }

    private val store: MMKV by storeLazy

    fun clearCache() {
        this.store.clear()
    }

    fun getFollowState(actorId: Long): Boolean? {
        // containsKey separates "never recorded" (null) from a stored false, so the false default
        // below is never what gets returned.
        return if (store.containsKey(actorId.toString())) {
            this.store.getBoolean(actorId.toString(), false)
        } else null
    }

    private fun createStore(): MMKV = MMKV.mmkvWithID("follow_actor_cache", MMKV.SINGLE_PROCESS_MODE)

    /**
     * 登录状态变化，退出登录时清空缓存
     *
     * @param it 用户信息`UserInfo?`
     */
    override fun onChanged(it: UserInfo?) {
        // Only a logout clears the store; a login with a non-null user keeps every flag.
        if (it == null) clearCache()
    }

    /** Called by App.onCreate; a host that creates the Application again in one process finds it registered. */
    fun register(){
        // A repeated call returns here, so the login listener is not added twice and EventBus does
        // not throw on a second registration.
        if (EventBus.getDefault().isRegistered(this)) return
        AccountManager.registerLoginStateChanged(this)
        EventBus.getDefault().register(this)
    }

    fun setFollowState(actorId: Long, follow: Boolean) {
        this.store.encode(actorId.toString(), follow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFollowActor(event: EventFollowActor){
        setFollowState(event.actorId, event.follow)
    }

}
