/*
 * Watches the clipboard for invitation text, turns a match into an invitation dialog, and redeems
 * the invitation once the user is signed in. maybeShow is the entry point. After enableShow arms
 * one attempt, it waits for the activity's window focus and reads the first clipboard item. It
 * sends that text to the server only if it contains a remote-config template and its SHA-256
 * differs from both the last persisted hash and the one in flight. A valid answer opens a Compose
 * dialog, and accepting it either redeems at once or, for a signed-out user, keeps pendingResult
 * and watches for a login.
 */
package app.fission.invitation

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.compose.ui.platform.ComposeView
import com.blankj.utilcode.util.ActivityUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.festival.invitation.CheckClipboardRequest
import com.torrerex.storyline.biz_mainpage.festival.invitation.CheckClipboardResult
import app.config.RemoteConfigManager
import app.foreground.AppForegroundState
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object InvitationClipboardManager {

    /**
     * Activities matched by simple class name on which nothing is shown; while a login is awaited
     * they also pass through consumePendingLogin without ending the wait.
     */
    private val ignoredActivities = setOf(
        "SplashActivity",
        "LoginByPhoneActivity",
        "LoginByPhonePadActivity",
        "TeenModeActivity"
    )

    /**
     * SupervisorJob keeps one failed request from cancelling the others, and Main.immediate runs
     * every coroutine here, with its state writes, on the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val invitationApi by lazy {
        RetrofitClient.retrofit.create(InvitationApi::class.java)
    }

    /**
     * One-shot gate: enableShow sets it and maybeShow clears it once an attempt is scheduled, so
     * each enableShow allows at most one scheduled attempt.
     */
    private var canShow = false
    /**
     * Hash of the clipboard text whose server check is in flight, used to drop a duplicate request
     * for the same text.
     */
    private var pendingHash: String? = null

    /**
     * Checked result kept from the assist tap until it is redeemed or dropped; it is cleared
     * before any redeem request is sent, so each result is redeemed at most once.
     */
    private var pendingResult: CheckClipboardResult? = null
    private var loginListener: AccountManager.OnLoginStateChanged? = null
    /**
     * True from startLoginWatch until the first non-ignored activity reaches consumePendingLogin
     * or a successful login resets the state.
     */
    private var awaitingLogin = false
    private var redeeming = false

    /**
     * consumePendingLogin runs first, and its true return ends this call, so the activity that
     * closes a login wait never starts a new clipboard check in the same call.
     */
    fun maybeShow(activity: Activity) {
        if (consumePendingLogin(activity)) return
        if (!canShow) return
        if (!canShowOn(activity)) return

        val rules = getRules(activity)
        // An empty template list could never match, so nothing is scheduled and canShow stays set
        // for a later call.
        if (rules.isEmpty()) return

        canShow = false

        scheduleShow(activity)

    }

    fun enableShow() {
        canShow = true
    }

    /**
     * Returning false while AppForegroundState.foreground is set keeps a second dialog away; this
     * object's dialog moves that state to foreground after show() and back on dismiss.
     */
    private fun canShowOn(activity: Activity): Boolean {
        val name = activity::class.java.simpleName
        if (!PrivacyUtil.isPrivacyAgree()) return false
        if (SettingUtils.Setting.isTeenagerMode) return false
        if (activity.isFinishing || activity.isDestroyed) return false
        if (ignoredActivities.contains(name)) return false
        if (AppForegroundState.foreground) return false
        return true
    }

    private fun getRules(context: Context): List<String> {
        return RemoteConfigManager.instance.fissionCodeTextTemplates
    }


    /**
     * The activity's liveness is checked again after the 300 ms delay because it may finish
     * meanwhile. The clipboard is read at once if the window has focus; otherwise the read waits
     * for the first focus gain.
     */
    private fun scheduleShow(activity: Activity) {
        scope.launch {
            delay(300L)
            if (activity.isFinishing || activity.isDestroyed) return@launch

            if (activity.hasWindowFocus()) {
                tryShowFromClipboard(activity)
                return@launch
            }

            // 剪贴板需在窗口获得焦点后才能读取
            val observer = activity.window.decorView.viewTreeObserver
            val listener = object : ViewTreeObserver.OnWindowFocusChangeListener {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    if (hasFocus) {
                        if (observer.isAlive) {
                            observer.removeOnWindowFocusChangeListener(this)
                        }
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            tryShowFromClipboard(activity)
                        }
                    }
                }
            }
            // Focus is checked once more after registering because it may have arrived in between.
            // The listener removes itself on its first call with focus.
            observer.addOnWindowFocusChangeListener(listener)
            if (activity.hasWindowFocus()) {
                listener.onWindowFocusChanged(true)
            }
        }
    }

    private fun tryShowFromClipboard(activity: Activity) {
        // The conditions are checked again because focus may come long after maybeShow checked
        // them.
        if (!canShowOn(activity)) {
            return
        }

        val text = readClipboardText(activity) ?: return

        val hash = sha256Hex(text)
        val rules = getRules(activity)

        // 已处理过的剪贴板内容、未命中模板或正在校验中的内容都不再请求
        val last = SettingUtils.getString("invite_clipboard_last_handled_hash", "")
        if (last == hash) return
        if (!containsAnyOf(text, rules)) return
        if (pendingHash == hash) return

        requestCheck(activity, text, hash)
    }

    /**
     * runCatching turns any exception from the clipboard service into null. Only the first clip
     * item is read; coerceToText turns non-text items into text, and blank text gives null.
     */
    private fun readClipboardText(context: Context): String? {
        return runCatching {
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if (!cm.hasPrimaryClip()) return@runCatching null
            val clip = cm.primaryClip
            val count = clip?.itemCount ?: 0
            if (clip == null || count == 0) return@runCatching null
            val item = clip.getItemAt(0)
            val text = item?.coerceToText(context)?.toString()
            text?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    /**
     * Blank templates are skipped: with rules ["ABC", ""] the text "xxABCyy" matches through
     * "ABC", while rules [""] match nothing.
     */
    private fun containsAnyOf(text: String, rules: List<String>): Boolean {
        if (text.isBlank()) return false
        if (rules.isEmpty()) return false
        return rules.any { it.isNotBlank() && text.contains(it) }
    }

    /**
     * The digest of the UTF-8 bytes is 32 bytes, giving 64 lowercase hex characters.
     */
    private fun sha256Hex(text: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { byteToHex(it) }
    }

    private fun byteToHex(b: Byte): CharSequence {
        // %02x on a Byte formats its unsigned value, so byte -1 gives "ff" and 10 gives "0a".
        return String.format("%02x", b)
    }

    private fun getApi(): InvitationApi {
        return invitationApi
    }

    private fun requestCheck(activity: Activity, text: String, hash: String) {
        // Set before the coroutine starts, so a second read of the same text is dropped while this
        // one runs.
        pendingHash = hash
        scope.launch {
            try {
                val resp = getApi().checkClipboard(body = CheckClipboardRequest(clipboardContent = text))
                // Stored as soon as the server answers, before the result is checked, so an
                // invalid or empty answer also keeps this text from being sent again.
                SettingUtils.put("invite_clipboard_last_handled_hash", hash)
                val result = resp.data ?: return@launch
                if (!result.valid) return@launch
                val inviter = result.inviterId
                if (inviter.isNullOrBlank()) {
                    return@launch
                }

                // If the original activity has finished during the request, the dialog goes to the
                // current top activity, provided that one is alive.
                var target: Activity? = if (activity.isFinishing || activity.isDestroyed) null else activity
                if (target == null) {
                    val top = ActivityUtils.getTopActivity()
                    if (top != null && !top.isFinishing && !top.isDestroyed) target = top
                }
                if (target == null) return@launch

                showInvitationDialog(target, result)
            } catch (_: Exception) {
                // ignore
            } finally {
                // Cleared only if no later request has replaced it; exceptions are swallowed, so a
                // failed check stores no hash.
                if (pendingHash == hash) pendingHash = null
            }
        }
    }

    /**
     * Assist with a signed-in user redeems and dismisses; with a signed-out user the dialog stays
     * open and a login watch starts. Each show, confirm, cancel and login is reported through
     * incrementCount, and its failures are ignored.
     */
    private fun showInvitationDialog(activity: Activity, result: CheckClipboardResult) {
        if (AppForegroundState.foreground) {
            return
        }
        // lateinit because the Compose callbacks refer to a dialog built after the content.
        lateinit var dialog: Dialog
        val content = ComposeView(activity).apply {
            setContent {
                FissionInvitationDialogContent(
                    result = result,
                    onAssist = {
                        pendingResult = result
                        if (AccountManager.getUserInfoWithBlock() == null) {
                            startLoginWatch(activity)
                        } else {
                            tryRedeemInvite(activity)
                            dialog.dismiss()
                        }
                        scope.launch {
                            try {
                                getApi().incrementCount(body = IncrementCountRequest("confirm"))
                            } catch (t: Throwable) {

                            }
                        }
                    },
                    onCancel = {
                        dialog.dismiss()
                        scope.launch {
                            try {
                                getApi().incrementCount(body = IncrementCountRequest("cancel"))
                            } catch (t: Throwable) {

                            }
                        }
                    }
                )
            }
        }

        dialog = ComponentDialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(content)
            setCanceledOnTouchOutside(false)
            window?.let { w ->
                w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                val params = w.attributes
                // Dim behind is 0.5 in dark home mode, else 0.3.
                params.dimAmount =
                    if (RemoteConfigManager.instance.isHomeDarkMode) 0.5f else 0.3f
                w.attributes = params
                w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        scope.launch {
            try {
                getApi().incrementCount(body = IncrementCountRequest("show"))
            } catch (t: Throwable) {

            }
        }


        // Undoes the moveToForeground that follows show(), letting canShowOn allow a later dialog.
        dialog.setOnDismissListener {
            AppForegroundState.moveToBackground()
        }

        dialog.show()
        AppForegroundState.moveToForeground()
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    // 登录流程结束回到普通页面时停止监听；仍未登录则放弃待领取的邀请
    private fun consumePendingLogin(activity: Activity): Boolean {
        // Returns false when no login is awaited or the activity is an ignored one, so the wait
        // goes on. Otherwise it ends the wait and returns true.
        if (!awaitingLogin) return false
        val name = activity::class.java.simpleName
        if (ignoredActivities.contains(name)) {
            return false
        }
        val userId = AccountManager.getUserInfoWithBlock()
        awaitingLogin = false
        unregisterLoginListener()
        if (userId == null) {
            pendingResult = null
        }
        return true
    }

    /**
     * Any earlier listener is removed first, so at most one stays registered.
     */
    private fun startLoginWatch(activity: Activity) {
        unregisterLoginListener()
        val listener = loginStateListener()
        AccountManager.registerLoginStateChanged(listener)
        loginListener = listener
        awaitingLogin = true
        scope.launch {
            try {
                getApi().incrementCount(
                    body = IncrementCountRequest("login")
                )
            } catch (t: Throwable) {

            }

        }


    }

    /**
     * On login, a redeem is tried on the top activity, and the watch ends only if pendingResult is
     * gone afterwards. A redeem that could not start (no live top activity, or one already
     * running) keeps the listener. On logout the listener is removed, but pendingResult is kept
     * for consumePendingLogin while a login is awaited.
     */
    private fun loginStateListener(): AccountManager.OnLoginStateChanged {
        return object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                if (userInfo != null) {
                    tryRedeemInvite(ActivityUtils.getTopActivity())
                    if (pendingResult == null) {
                        resetState()
                    }
                } else {
                    if (!awaitingLogin) {
                        pendingResult = null
                    }
                    unregisterLoginListener()
                }
            }
        }
    }

    private fun unregisterLoginListener() {
        loginListener?.let { AccountManager.unRegisterLoginStateChanged(it) }
        loginListener = null
    }

    private fun resetState() {
        awaitingLogin = false
        unregisterLoginListener()
        pendingResult = null
    }

    /**
     * A missing result, a dead activity or a running redeem leave pendingResult as it is. A blank
     * activityUrl, inviteCode or user id drops it.
     */
    private fun tryRedeemInvite(activity: Activity?) {
        if (redeeming) return
        val pending = pendingResult ?: return
        val act = activity ?: return
        if (act.isFinishing || act.isDestroyed) return

        val id = pending.activityUrl?.takeIf { it.isNotBlank() } ?: run {
            pendingResult = null
            return
        }
        val code = pending.inviteCode?.takeIf { it.isNotBlank() } ?: run {
            pendingResult = null
            return
        }
        val invitee = AccountManager.getUserInfoWithBlock()?.userId?.toString()
            ?.takeIf { it.isNotBlank() } ?: run {
            pendingResult = null
            return
        }

        // Cleared before the request, so the result is sent at most once whether the request
        // succeeds or fails; redeeming is reset in finally.
        pendingResult = null
        redeeming = true

        scope.launch {
            try {
                getApi().redeemInvite(
                    body = RedeemInviteRequest(inviteCode = code, inviteeId = invitee)
                )
            } catch (_: Throwable) {
            } finally {
                redeeming = false
            }
        }
    }

}
