package serviceimpl

import app.config.RemoteConfigManager
import login.LoginInterceptor

/** The app's hooks into login, registered by App with ServiceRegistry. */
class LoginInterceptorImpl : LoginInterceptor {
    /** The app has no work of its own when a login starts. */
    override fun onLogin() {
    }

    /** Nothing in the app blocks one-key login. */
    override fun isBlocked(): Boolean = false

    /** The index config's "hd" switch, stored by RemoteConfigManager. */
    override fun isHdrModeEnabled(): Boolean = RemoteConfigManager.isHdrDefault
}
