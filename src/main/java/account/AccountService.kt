package account

/**
 * The account as the base layer sees it; the app registers its implementation with
 * ServiceRegistry.
 */
interface AccountService {
    /**
     * The three reads suspend, so callers need a coroutine, and each may give null.
     */
    suspend fun getUserId(): String?
    suspend fun getPromoterId(): String?
    suspend fun getToken(): String?

    /** Calls onStateChange after every login or logout. */
    fun observeLoginState(onStateChange: () -> Unit)

    suspend fun logout()

    /** Runs the block once the account can be read; the account store opens with the app. */
    fun whenReady(block: () -> Unit) = block()

    /** Calls the listener after every login or logout. */
    fun addLoginListener(listener: () -> Unit) = observeLoginState(listener)
}
