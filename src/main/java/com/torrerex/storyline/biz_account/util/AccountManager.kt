/*
 * Process-wide account singleton that keeps the signed-in user and routes every login, logout and
 * profile change through one UserRepository. initialize() must run first, because mRepository and
 * mContext are lateinit and most calls touch them. The current user and login flag are cached in
 * volatile fields and filled lazily from the local store. login() chooses between carrier one-tap
 * auth through JVerificationInterface and LoginByPhoneActivity, based on a remote flag, a
 * LoginInterceptor and SDK readiness. Each successful change is pushed to the registered
 * OnLoginStateChanged listeners, and background work runs in mInitScope.
 */
package com.torrerex.storyline.biz_account.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PrivacyBean
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.WechatShareUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.db.AppDatabase
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import config.RemoteConfig
import account.db.UserRepository as LocalUserRepository
import app.device.AppHelper
import login.LoginInterceptor
import login.LoginSource
import account.data.AccountRepository
import app.account.UserRepository
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import app.services.ServiceRegistry
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 登录相关功能管理
 */
@SuppressLint("StaticFieldLeak")
object AccountManager {
    private const val AVATAR_CACHE_TTL_MS = 300000L
    private const val BTN_MARGIN = 16
    private const val KEY_LAST_REFRESH_TOKEN_TIME = "last_refresh_token_time"
    /**
     * The login button's width, height and vertical offset are passed straight to
     * JVerifyUIConfig.Builder in loginJiGuang.
     */
    private const val LOGIN_BTN_HEIGHT = 48
    private const val LOGIN_BTN_OFFSET_Y = 264
    private const val LOGIN_BTN_WIDTH = 300
    private const val PRIVACY_MARGIN_TOP = 24

    /**
     * Set only by initialize(); any suspend call that touches it earlier throws
     * UninitializedPropertyAccessException, which getUserInfoWithBlock avoids by checking
     * isInitialized.
     */
    internal lateinit var mRepository: UserRepository
    internal lateinit var mContext: Context

    /**
     * In-memory copy of the current user, read without locking by both suspend and blocking
     * getters; null means either not loaded yet or nobody is signed in.
     */
    @Volatile
    internal var mUserInfo: UserInfo? = null

    /**
     * 是否已登录
     */
    @Volatile
    internal var mIsLogin: Boolean? = null

    /**
     * Maps the numeric identifyType to a display label: 1 to 4 have their own labels, and null or
     * any other value falls to the ordinary-user label, so 7 yields "普通用户".
     */
    fun getUserIdentity(id: Int?) =
        when (id) {
            1 -> "围观小管家"
            2 -> "剧评家"
            3 -> "围观达人"
            4 -> "围观达人(外部)"
            else -> "普通用户"
        }

    suspend fun getUserIdentity(): String = getUserIdentity(getUserInfo()?.identifyType)

    @Volatile
    private var cachedAvatars: List<String>? = null
    @Volatile
    private var cachedAvatarsAtMs: Long = 0L
    private val avatarMutex = kotlinx.coroutines.sync.Mutex()

    /**
     * Shared scope on Dispatchers.Default for tracking, SDK init and wechat work; nothing in this
     * object cancels it, so launched jobs live as long as the process.
     */
    internal val mInitScope = CoroutineScope(Dispatchers.Default)

    // 根据远程配置得到极光登录开关
    private var isUseJGLogin: Boolean? = null

    /**
     * Iteration works on a snapshot, so a listener that registers or unregisters inside onChanged
     * does not disturb the loop; the same listener added twice is notified twice.
     */
    internal val mOnLoginStateChangedList = CopyOnWriteArrayList<OnLoginStateChanged>()

    /**
     * Stores the application context rather than the caller's, so the static field does not pin an
     * Activity.
     */
    fun initialize(context: Context) {
        mContext = context.applicationContext
        val localRepository =
            LocalUserRepository(AppDatabase.getInstance(mContext))
        val remoteRepository = AccountRepository()
        mRepository =
            UserRepository(
                remoteRepository,
                localRepository,
            )
        // This listener is added before any caller can register, so it is always the first
        // notified.
        mOnLoginStateChangedList.add(AccountManagerInitializeClosure())
    }

    suspend fun getUserInfo(): UserInfo? {
        // Falls back to the local store only while the cache is empty; a null result is not
        // cached, so with no user every call queries the repository again.
        return mUserInfo ?: mRepository.getLocalUserInfo()?.also { mUserInfo = it }
    }

    fun getUserInfoWithBlock(): UserInfo? {
        return mUserInfo ?: if (::mRepository.isInitialized) {
            // runBlocking blocks the calling thread until the local lookup finishes, so calling
            // this on the main thread stalls the UI for that time.
            runBlocking(block = AccountManagerGetUserInfoWithBlockClosure())
        } else {
            null
        }
    }

    /**
     * Computes the flag once from getUserInfo() and caches it; after that the cached value is
     * returned and the repository is not asked again.
     */
    suspend fun isLogin(): Boolean {
        return mIsLogin ?: run {
            getUserInfo() != null
        }.also { mIsLogin = it }
    }

    fun isLoginWithBlock(): Boolean {
        // Same as isLogin() but blocking; unlike getUserInfoWithBlock it does not check that
        // initialize() has run.
        return mIsLogin ?: runBlocking(block = AccountManagerIsLoginWithBlockClosure())
    }

    /**
     * 是否使用极光登录
     */
    fun isUseJGLogin(): Boolean {
        // The remote value is read once and then kept for the rest of the process, so later config
        // updates are not seen here.
        if (isUseJGLogin == null) {
            isUseJGLogin = RemoteConfig.getBoolean("jg_login_exp", false)
        }
        return isUseJGLogin!!
    }

    /**
     * 初始化极光登录相关
     */
    fun initJVerification(context: Context) {
        // Runs asynchronously and is not awaited, so isInitSuccess() may still be false right
        // after this returns.
        mInitScope.launch(block = AccountManagerInitJVerificationClosure(context))
    }

    /**
     * 一键登录页底部的其他登录方式（其他手机号、微信）
     */
    private fun initOtherPhoneNumberView(
        context: Context,
        wechatNickname: String? = null,
        wechatOpenId: String? = null,
        wechatUnionId: String? = null,
        wechatAvatar: String? = null,
    ): View {
        // Bottom strip of the one-tap page: 86dp high, pinned to the parent bottom with a 24dp
        // margin, holding up to two centered entries.
        val layout = LinearLayout(context)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            ConvertUtils.dp2px(86f),
        )
        params.bottomMargin = ConvertUtils.dp2px(24f)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layout.layoutParams = params
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

        val otherPhoneTextView = AppCompatTextView(context).apply {
            text = context.resources.getString(Strings.text_login_with_other_mobile_phone_numbers)
            setTextColor(context.getColor(Color2.color_0x66000000))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setCompoundDrawablesWithIntrinsicBounds(0, DrawableRes2.login_other_phone, 0, 0)
            compoundDrawablePadding = ConvertUtils.dp2px(8f)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )
            gravity = Gravity.CENTER
            setOnClickListener {
                val pageInfo = OneTrackAnalytics.lastPageInfo()
                // Tracking runs in the background with the page info captured at click time, so
                // later navigation does not change what is reported.
                mInitScope.launch(block = AnotherNumberClickTrack(pageInfo))
                LoginByPhoneActivity.startGuided(
                    context,
                    wechatNickname,
                    wechatOpenId,
                    wechatUnionId,
                    wechatAvatar,
                )
                // Closes the one-tap page after the phone-login screen is started; runCatching
                // keeps an SDK failure here from crashing the click handler.
                runCatching { JVerificationInterface.dismissLoginAuthActivity() }
            }
        }
        layout.addView(otherPhoneTextView)

        // 已有微信授权信息时不再展示微信登录入口
        if (!wechatOpenId.isNullOrEmpty()) {
            // With an openId present only the other-phone entry is shown, and the wechat fields
            // are carried into LoginByPhoneActivity.
            return layout
        }

        val wechatTextView = AppCompatTextView(context).apply {
            text = context.resources.getString(Strings.text_login_wechat)
            setTextColor(context.getColor(Color2.color_0x66000000))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setCompoundDrawablesWithIntrinsicBounds(0, DrawableRes2.login_wechat, 0, 0)
            compoundDrawablePadding = ConvertUtils.dp2px(8f)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                leftMargin = ConvertUtils.dp2px(60f)
            }
            gravity = Gravity.CENTER
            setOnClickListener {
                val topActivity = ActivityUtils.getTopActivity()
                // The dialog is shown over whatever activity is on top at click time, which is
                // normally the SDK's auth page.
                agreeDialog(topActivity, WechatLoginClick())
            }
        }
        layout.addView(wechatTextView)
        return layout
    }

    /**
     * 先检测是否可以一键登录
     */
    suspend fun login(
        context: Context,
        isFullScreen: Boolean = false,
        authAvatarPath: String? = null,
        authNickname: String? = null,
        authOpenId: String? = null,
        authUnionId: String? = null,
        loginSource: LoginSource = LoginSource.NORMAL,
    ) {
        // The interceptor is optional; when none is registered, onLogin() is skipped.
        val loginInterceptor = ServiceRegistry.instance.getImplementation(LoginInterceptor::class.java)
        loginInterceptor?.onLogin()
        val reqUseJGLogin = shouldUseJGLogin(loginSource)
        val userInfo = getUserInfo()
        // SDK init starts only when nobody is signed in and one-tap is wanted; since init is not
        // awaited, the check below usually routes this call to the phone screen.
        if (userInfo == null && reqUseJGLogin && !JVerificationInterface.isInitSuccess()) {
            initJVerification(context)
        }
        // Any one failing condition, or a full-screen request, sends the user to the phone-number
        // screen with the auth data passed through.
        if (!reqUseJGLogin || !JVerificationInterface.isInitSuccess() ||
            !JVerificationInterface.checkVerifyEnable(context) || isFullScreen
        ) {
            LoginByPhoneActivity.startGuided(
                context,
                authNickname,
                authOpenId,
                authUnionId,
                authAvatarPath,
                loginSource,
            )
            return
        }
        // A valid prelogin cache goes straight to the auth page. Otherwise preLogin runs with a
        // 5000 ms timeout, and this function stays suspended until PreLoginResultListener
        // resumes cont.
        if (JVerificationInterface.isValidePreloginCache(context)) {
            // Returns right after starting the auth page; the login itself finishes later in the
            // loginAuth callback, not in this coroutine.
            loginJiGuang(context, authAvatarPath, authNickname, authOpenId, authUnionId)
            return
        } else {
            // 一键登录流程，preLogin接口调用
            return suspendCoroutine { cont ->
                JVerificationInterface.preLogin(
                    context,
                    5000,
                    PreLoginResultListener(
                        context, authAvatarPath, authNickname,
                        authOpenId, authUnionId, loginSource, cont
                    )
                )
            }
        }
    }

    /**
     * 极光一键登录
     */
    internal fun loginJiGuang(
        context: Context,
        wechatAvatar: String? = null,
        wechatNickname: String? = null,
        wechatOpenId: String? = null,
        wechatUnionId: String? = null,
    ) {
        // Logo and button images are named by resource name strings that the SDK looks up.
        val builder = JVerifyUIConfig.Builder()
            .setStatusBarColorWithNav(true)
            .setStatusBarDarkMode(true)
            .setNavColor(Color.WHITE)
            .setLogoImgPath("ic_launcher_radius")
            .setLogoWidth(87)
            .setLogoHeight(87)
            .setLogBtnWidth(LOGIN_BTN_WIDTH)
            .setLogBtnOffsetY(LOGIN_BTN_OFFSET_Y)
            .setNumberSize(32)
            .setNumberColor(Color.BLACK)
            .setNumberTextBold(true)
            .setLogBtnHeight(LOGIN_BTN_HEIGHT)
            .setLogBtnImgPath("bg_login_jg_background")
            .setPrivacyTextCenterGravity(true)
            .setPrivacyMarginL(if (AppHelper.isLargeScreen()) 60 else 55)
            .setPrivacyMarginR(if (AppHelper.isLargeScreen()) 60 else 55)
            .setPrivacyTextSize(13)
            .setCheckedImgPath("ic_checkbox_select_jiguang")
            .setUncheckedImgPath("ic_checkbox_unselect")
            .setPrivacyCheckboxSize(13)
            .setPrivacyMarginT(336)
        // The three entries form the agreement sentence shown next to the checkbox; the third
        // string is the separator placed before each entry.
        val privacyList = ArrayList<PrivacyBean>()
        privacyList.add(PrivacyBean("隐私政策", "https://legal.example/h5/privacy", "、"))
        privacyList.add(PrivacyBean("用户协议", "https://legal.example/h5/terms", "、"))
        privacyList.add(
            PrivacyBean(
                context.getString(Strings.community_convention),
                "https://legal.example/community-guidelines",
                "和",
            )
        )
        // The bottom view from initOtherPhoneNumberView is added with false as the second argument
        // and a no-op click handler, since its own views handle clicks.
        val config = builder
            .setPrivacyNameAndUrlBeanList(privacyList)
            .setAppPrivacyColor(Color.parseColor("#99000000"), Color.parseColor("#FF3A5EA6"))
            .addCustomView(
                initOtherPhoneNumberView(context, wechatNickname, wechatOpenId, wechatUnionId, wechatAvatar),
                false,
                NoOpCustomViewClick(),
            )
            .setLoginActionListener { _, activity, _, callback ->
                if (activity != null) {
                    // The SDK hands over its callback, and agreeDialog gets it so that login goes
                    // on only after the user agrees; a null activity means no dialog and no login.
                    agreeDialog(activity, callback)
                }
            }
            .build()
        JVerificationInterface.setCustomUIWithConfig(config)

        // With autoFinish off the auth page stays open after the callback, and the other-phone
        // click closes it explicitly; the SDK gives up after 15000 ms.
        val settings = LoginSettings()
        settings.setAutoFinish(false)
        settings.setTimeout(15000)
        // Uses the stored application context, not the caller's, so this works even if the
        // caller's activity goes away.
        JVerificationInterface.loginAuth(mContext, settings) { code, content, operator, operatorReturn ->
            // 成功时 content 为登录 token，不写入日志
            LogUtils.iTag(
                "AccountViewModel",
                "loginAuth : code=$code, content=${if (code == 6000) "***" else content}, " +
                    "operator=$operator, operatorReturn=$operatorReturn"
            )
            // 6002 为用户取消，不上报也不提示
            if (code != 6002) {
                val pageInfo = OneTrackAnalytics.lastPageInfo()
                mInitScope.launch(block = OneTouchLoginClickTrack(pageInfo))
            }
            // The token in content is exchanged off the main thread by JiGuangTokenLogin together
            // with any wechat data gathered earlier.
            if (code == 6000) {
                // 授权成功，用返回的 token 登录
                mInitScope.launch(
                    block = JiGuangTokenLogin(
                        content, wechatAvatar, wechatNickname, wechatOpenId, wechatUnionId
                    )
                )
            } else if (code != 6002) {
                // The callback thread is not guaranteed to be main, so the toast is posted to the
                // UI thread.
                ThreadUtils.runOnUiThread {
                    CustomToastUtil.showTop(mContext, Strings.text_account_login_failed, 0)
                }
            }
        }
        // Page exposure is tracked as soon as the auth request is made, before any result arrives.
        mInitScope.launch(block = LoginPageTrack())
    }

    /**
     * A blocked interceptor disables one-tap only for non-NORMAL sources: blocked with NORMAL
     * gives true, blocked with another source gives false, and the remote flag off always gives
     * false.
     */
    internal fun shouldUseJGLogin(loginSource: LoginSource = LoginSource.NORMAL): Boolean {
        val loginInterceptor = ServiceRegistry.instance.getImplementation(LoginInterceptor::class.java)
        val isBlocked = loginInterceptor?.isBlocked() ?: false
        return isUseJGLogin() && (!isBlocked || loginSource == LoginSource.NORMAL)
    }

    /**
     * The repository result is destructured, and its first component is sent to every listener;
     * the whole result is returned to the caller.
     */
    internal suspend fun loginByCode(
        phone: String,
        smsCode: String,
        wechatAvatar: String? = null,
        wechatNickname: String? = null,
        wechatOpenId: String? = null,
        wechatUnionId: String? = null
    ) = mRepository.refreshUserInfo(phone, smsCode, wechatAvatar, wechatNickname, wechatOpenId, wechatUnionId)
        .also { (userInfo) ->
            mOnLoginStateChangedList.forEach {
                it.onChanged(userInfo)
            }
        }

    /**
     * Opens the phone-login screen with an optional title and never tries one-tap.
     */
    fun loginByDialog(
        context: Context,
        title: String? = null,
    ) {
        LoginByPhoneActivity.startWithTitles(
            context, title
        )
    }

    /**
     * 使用Token登录
     */
    internal suspend fun loginByToken(
        token: String,
        wechatAvatar: String? = null,
        wechatNickname: String? = null,
        wechatOpenId: String? = null,
        wechatUnionId: String? = null
    ) =
        mRepository.updateDeviceStatus(token, wechatAvatar, wechatNickname, wechatOpenId, wechatUnionId)
            .also { userInfo ->
                mOnLoginStateChangedList.forEach {
                    it.onChanged(userInfo)
                }
            }

    suspend fun logout() {
        // Logged at error level with a fresh Throwable's stack trace to record which caller
        // triggered the logout.
        LogUtils.eTag(
            "AccountManager", android.util.Log.getStackTraceString(Throwable())
        )
        mRepository.logout()
        mOnLoginStateChangedList.forEach {
            it.onChanged(null)
        }
    }

    /**
     * Local logout and listener notification happen only when the server reports success; on false
     * the local session is kept.
     */
    suspend fun logoutOnServer(): Boolean {
        val result = mRepository.logoutDevice()
        if (result) {
            logout()
        }
        return result
    }

    /**
     * Refreshes at most once per 30 days (2,592,000,000 ms); with no stored time the default 0
     * makes the gap huge, so the first call always refreshes.
     */
    suspend fun refreshToken() {
        // 三十天内调用token刷新
        val nowTime = System.currentTimeMillis()
        // 获取上次刷新token的时间
        val lastRefreshTokenTime = SettingUtils.getLong(KEY_LAST_REFRESH_TOKEN_TIME, 0L)
        // 检查是否超过30天
        if (nowTime - lastRefreshTokenTime < 30L * 24 * 60 * 60 * 1000) {
            // 未超过30天，不执行刷新token操作
            return
        }
        val refreshToken = mRepository.refreshToken()
        // 如果刷新失败，需要清除账户信息后重新登录
        if (!refreshToken) {
            // When refresh fails the account is cleared, and listeners are then notified a second
            // time below.
            logout()
        }
        // Listeners get whatever the local store holds after the refresh or logout, and the
        // timestamp is saved whatever the outcome.
        mOnLoginStateChangedList.forEach { it.onChanged(mRepository.getLocalUserInfo()) }
        // 更新上次执行刷新的时间
        SettingUtils.put(KEY_LAST_REFRESH_TOKEN_TIME, nowTime)
    }

    suspend fun refreshUserInfo(): UserInfo? {
        // Needs both a userId and a token; missing either returns null without a network call.
        val localUserInfo = getUserInfo() ?: return null
        val localUserId = localUserInfo.userId ?: return null

        val localUserInfo1 = getUserInfo() ?: return null
        val localToken = localUserInfo1.token
        if (localToken == null) return null
        val userInfo =
            mRepository.getUserInfoByUserId(localUserId, userToken = localToken)
        // Listeners are notified only when the server returned a user, and a null result is passed
        // back unchanged.
        if (userInfo != null) {
            mOnLoginStateChangedList.forEach {
                it.onChanged(userInfo)
            }
        }
        return userInfo
    }

    /**
     * 注册登录状态监听
     */
    fun registerLoginStateChanged(onLoginStateChanged: OnLoginStateChanged) {
        mOnLoginStateChangedList.add(onLoginStateChanged)
    }

    /**
     * Sends the phone number to the repository and returns its result as is.
     */
    internal suspend fun requestCode(phone: String) = mRepository.fetchUserByToken(
        phone
    )

    /**
     * The flag is sent with userId 0 when no user is cached, and the cached user's showCollection
     * is set to the Long truncated to Int whatever the server result.
     */
    suspend fun showCollect(collect: Long): Boolean {
        val result = mRepository.isBound(
            mUserInfo?.userId ?: 0L,
            collect,
        )
        mUserInfo?.showCollection = collect.toInt()
        return result
    }

    /**
     * 解注册登录状态监听
     */
    fun unRegisterLoginStateChanged(onLoginStateChanged: OnLoginStateChanged) {
        // Removes one occurrence only; a listener registered twice stays registered once.
        mOnLoginStateChangedList.remove(onLoginStateChanged)
    }

    /**
     * 根据关注同步userInfo关注人数
     * @param add true:关注成功，false:取消关注
     */
    suspend fun updateFollowCount(add: Boolean): UserInfo? {
        val userInfo = getUserInfo()
        return if (userInfo != null) {
            // A null followCount becomes 0 without the +1 or -1 applied, so 5 with add gives 6,
            // and 0 without add gives -1.
            val count = userInfo.followCount?.let { if (add) it + 1 else it - 1 } ?: 0
            // A negative count returns the cached user unchanged, with no repository call and no
            // listener notice.
            if (count < 0) {
                return userInfo
            }

            try {
                val result = mRepository.updateUserGender(
                    userInfo, count
                )
                mOnLoginStateChangedList.forEach {
                    it.onChanged(result)
                }
                result
            } catch (e: Exception) {
                null
            }
        } else {
            userInfo
        }
    }

    suspend fun updateUserInfo(
        userName: String?, desc: String?, gender: Int?, path: String?
    ): UserInfo? {
        val userInfo = getUserInfo()
        return if (userInfo != null) {
            try {
                val userId = userInfo.userId ?: 0L
                // A path starting with "http" is kept; any other path goes to removeDeviceBinding,
                // whose empty result keeps the old avatar and whose null result yields "".
                val newAvatarUrl = if (path != null && path.startsWith("http")) {
                    path
                } else if (path != null) {
                    mRepository.removeDeviceBinding(userId, path)?.let {
                        if (it.isEmpty()) userInfo.avatarUrl else it
                    } ?: ""
                } else {
                    userInfo.avatarUrl ?: ""
                }

                // Each null argument keeps the current value, and if that is also null it falls
                // back to "" or gender 0.
                val newUserName = userName ?: userInfo.userName ?: ""
                val newDesc = desc ?: userInfo.userInfo ?: ""
                val newGender = gender ?: userInfo.gender ?: 0
                LogUtils.iTag(
                    "AccountManager",
                    "newAvatarUrl=$newAvatarUrl, newUserName=$newUserName, newDesc=$newDesc, newGender=$newGender"
                )

                val result = mRepository.updateUserProfile(
                    userId,
                    newUserName,
                    newAvatarUrl.split("?").first(),
                    newDesc,
                    newGender,
                )
                // Tracked after the update call whatever its result, with gender mapped to a
                // label: 0 unset, 1 male, 2 female, anything else prefer-not-to-say.
                OneTrackAnalytics.track(
                    "personal_info",
                    mapOf(
                        "nickname" to newUserName,
                        "signature" to newDesc,
                        "sex" to when (newGender) {
                            0 -> "未设置"
                            1 -> "男"
                            2 -> "女"
                            else -> "不愿透露"
                        }
                    )
                )
                // A null result skips the listeners but is still returned.
                result?.let {
                    mOnLoginStateChangedList.forEach {
                        it.onChanged(result)
                    }
                }
                result
            } catch (e: Exception) {
                null
            }
        } else {
            userInfo
        }
    }

    /**
     * 解绑微信
     */
    fun unbindWechat() {
        // Fire-and-forget on mInitScope; callers get no result or completion signal.
        mInitScope.launch(block = AccountManagerUnbindWechatClosure())
    }

    /**
     * 微信号绑定
     */
    fun bindWechat(code: String) {
        mInitScope.launch(block = AccountManagerBindWechatClosure(code))
    }

    /**
     * 微信授权
     */
    fun authWechat() {
        // Starts wechat authorization with the application context; the result comes back through
        // wechatCallback.
        WechatShareUtils.wechatAuth(Utils.getApp())
    }

    /**
     * 微信授权后的回调
     */
    fun wechatCallback(code: String) {
        // Receives the code from the wechat auth flow and handles it asynchronously in mInitScope.
        mInitScope.launch(block = AccountManagerWechatCallbackClosure(code))
    }

    /**
     * 获取用户的头像
     */
    suspend fun refreshAvatar(): List<String>? {
        // Goes straight to the repository on each call, with no caching here.
        return mRepository.fetchRemoteUser()
    }

    /**
     * 获取用户的名称
     */
    suspend fun refreshName(): String? {
        return mRepository.fetchRemoteUserProfile()
    }

    /**
     * Called after login, logout, refresh and profile updates; null means no user is signed in.
     */
    interface OnLoginStateChanged {
        fun onChanged(userInfo: UserInfo?)
    }
}
