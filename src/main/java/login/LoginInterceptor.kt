package login

/** Hooks of the app into login; the app registers its implementation with ServiceRegistry. */
interface LoginInterceptor {
    /** Called as a login starts. */
    fun onLogin()

    /** True while one-key login is blocked for all but LoginSource.NORMAL. */
    fun isBlocked(): Boolean

    /** The HDR mode to use while the user has not chosen one. */
    fun isHdrModeEnabled(): Boolean
}
