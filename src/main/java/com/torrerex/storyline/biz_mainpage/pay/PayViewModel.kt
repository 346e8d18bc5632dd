/*
 * Runs the paid-unlock flow for a video identified by a oneId. It shows a pay sheet built from
 * fetched pay details and, when the user confirms a package and payment method, records the
 * request in the pending fields and starts a WeChat or "zhifubao" payment. It then collects the
 * merged payment events: success stores the decrypt key for decryptAfterPay, posts the oneId on
 * payOneId and drops cached detail entries, while failure may offer the add-to-desktop dialog. A
 * login listener lets handleLoginSuccess reopen the guide from the pending fields, and AppHelper
 * delay keys stop dialogs from popping up again right after screen rotation.
 */
package com.torrerex.storyline.biz_mainpage.pay

import android.app.Activity
import android.content.Context
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.AESUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.MarketUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.PayDetailInfo
import com.torrerex.storyline.base_data.main.entity.UnlockData
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.google.gson.reflect.TypeToken

import app.repository.VideoDetailCacheManager
import app.device.AppHelper
import pay.PayBottomSheetManager
import pay2.PayEventType
import pay2.PayManager
import pay2.PayState
import pay2.WxPayManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

class PayViewModel : ViewModel() {

    /**
     * Holds the only payment-event collector; handlePaymentFlow cancels the previous job before
     * launching a new one, so a second payment never leaves two collectors reacting to the same
     * event.
     */
    private var paymentJob: Job? = null

    // 持久化参数
    internal var pendingOneId: String? = null
    /**
     * The pending fields are written together in the pay-sheet confirm callback and reset together
     * by clearPersistParams; handleLoginSuccess needs both this and pendingOneId non-null to
     * reopen the guide.
     */
    internal var pendingContext: Context? = null
    internal var pendingPlayOrder: Int? = null
    internal var pendingProgress: Long? = null
    internal var pendingVertPoster: String? = null
    /**
     * Read only on a failure event, to decide whether the add-to-desktop dialog is offered instead
     * of nothing.
     */
    internal var pendingFreeUnlock: Boolean = false


    /**
     * Called after a handled failure event and from onCleared, so a later login no longer reopens
     * the guide for the abandoned payment.
     */
    internal fun clearPersistParams() {
        pendingContext = null
        pendingOneId = null
        pendingPlayOrder = null
        pendingProgress = null
        pendingVertPoster = null
        pendingFreeUnlock = false
    }


    // 支付状态管理器
    internal val paymentRepository = PayState()

    // 弹窗控制器
    internal var dialogController = PayBottomSheetManager()


    // 支付后解锁视频的one_id
    var payOneId: MutableLiveData<String> = MutableLiveData("")

    /**
     * Registered at most once per ViewModel by initLoginListener and unregistered in onCleared.
     */
    private var accountLoginListener: AccountManager.OnLoginStateChanged? = null
    private var onLoginCallback: ((com.torrerex.storyline.base_data.account.entity.UserInfo?) -> Unit)? =
        null

    /**
     * Empty until an ORDER_QUERY_SUCCESS event arrives with its message as the key; a null message
     * leaves it empty, so canDecrypt stays false.
     */
    var decryptKey: String = ""

    companion object {
        /**
         * Passed to AppHelper.markKeyDelayed for the "PayGuide" key each time the guide is shown,
         * so the isKeyDelayed check skips repeat calls while the key stays marked.
         */
        private const val TIME_KEY_PAY_GUIDE = 1000L // 付费引导弹窗限频间隔
        /**
         * Only onConfigurationChanged marks "AddDesktop", so the add-to-desktop dialog is
         * suppressed after rotation, not after each showing.
         */
        private const val TIME_KEY_ADD_DESK_TOP = 1000L // 添加到桌面弹窗限频间隔

    }

    /**
     *获取支付详情
     */
    internal suspend fun fetchPaymentDetail(context: Context,oneId: String): PayDetailInfo? {
        try {
            // 获取用户信息和支付详情
            val user = AccountManager.getUserInfo()
            // A missing user sends userId 0 in the request rather than aborting.
            val userId = user?.userId ?: 0L
            val payDetailInfo = paymentRepository.getPayDetail(
                UnlockData(userId, oneId)
            ).catch {
                // Handle error
                it.printStackTrace()
                // Rethrowing after logging makes first() throw, so the outer catch handles flow
                // errors the same way as request errors.
                throw  it
            }.first()

            return payDetailInfo
        } catch (e: Exception) {
            // Any failure, including first() throwing NoSuchElementException on an empty flow,
            // closes the current sheet, shows the top toast and returns null.
            e.printStackTrace()
            //展示顶部toast提示：网络请求失败，下次再付
            dialogController.dismissCurrentSheet()
            CustomToastUtil.showTop(context,"网络请求失败，下次再付")
            return null
        }
    }


    // 监听微信和支付宝的支付结果
    private fun handlePaymentFlow(context: Context) {

        paymentJob?.cancel()
        // Runs on Main so the toasts and dialogs raised by events are on the UI thread; the
        // collector keeps running until the next call or onCleared cancels it.
        paymentJob = viewModelScope.launch(Dispatchers.Main) {
            merge(
                WxPayManager.eventFlow,
                PayManager.eventFlow
            ).collect { event ->
                println("PayViewModel - 收到状态: ${event.state}, 消息: ${event.message}")

                when (event.state) {
                    PayEventType.PREPAY_FAILED -> {

                        //展示顶部toast提示：网络请求失败，下次再付
                        CustomToastUtil.showTop(context,"网络请求失败，下次再付")

                    }
                    PayEventType.ORDER_QUERY_SUCCESS -> {
                        // 处理支付成功逻辑
                        decryptKey = event.message ?: ""
                        // With no pending oneId, success only stores the key and shows the toast.
                        pendingOneId?.let {
                            payOneId.postValue(it)
                            // Two cached detail entries for this oneId are dropped (offset 1,
                            // limit 3, forward, as the prefetch stores it, and offset 2, limit 10,
                            // backward), so the next load fetches the unlocked data instead of
                            // the cached locked copy.
                            VideoDetailCacheManager.clearCache(
                                key = VideoDetailCacheManager.buildCacheKey(
                                    oneId = it,
                                    offset = 1,
                                    limit = 3,
                                    backward = false
                                )
                            )
                            VideoDetailCacheManager.clearCache(
                                key = VideoDetailCacheManager.buildCacheKey(
                                    oneId = it,
                                    offset = 2,
                                    limit = 10,
                                    backward = true
                                )
                            )
                        }
                        // Uses the application context, so the success toast does not depend on
                        // the context passed in.
                        CustomToastUtil.showTop(Utils.getApp(),"付费成功，内容已解锁")

                    }
                    // Acts only when oneId, play order and progress are all set; the dialog is
                    // offered just for free-unlock items, and the pending fields are cleared
                    // either way.
                    PayEventType.WECHAT_SENT_FAILED, PayEventType.ORDER_QUERY_FAILED -> {
                        // 处理支付失败逻辑
                        pendingOneId?.let { targetOneId ->
                            pendingPlayOrder?.let { playOrder ->
                                pendingProgress?.let { progress ->

                                    if (pendingFreeUnlock){
                                        showAddDesktopDialog(
                                            context, targetOneId,
                                            playOrder, progress,pendingVertPoster
                                        )
                                    }


                                    clearPersistParams()
                                }

                            }
                        }
                    }

                    else -> {
                        //noting to do

                    }
                }


            }
        }
    }


    /**
     *展示"将番剧添加到手机桌面"弹窗
     */
    internal fun showAddDesktopDialog(
        context: Context,
        oneId: String,
        playOrder: Int,
        progress: Long,
        vertPoster: String?
    ) {
        // True only within the delay set by onConfigurationChanged, so a rotation does not re-show
        // this dialog.
        if (AppHelper.isKeyDelayed("AddDesktop")) {
            // 频繁切换横竖屏，不反复推出弹窗
            return
        }
        // Set by the confirm callback so that, if onDismiss runs after a confirm, no close click
        // is tracked.
        var isClickConfirm = false
        dialogController.showAddDeskTop(
            context, oneId,
            vertPoster,
            onDismiss = {
                if (!isClickConfirm) {
                    // A standalone scope, not viewModelScope, so the tracking coroutine is not
                    // cancelled when the ViewModel is cleared.
                    CoroutineScope(Dispatchers.Main).launch(block = TrackPopupCloseClick())
                }
            }
        ) { posterInfoList ->
            //展示toast提示：已尝试添加到桌面，若添加失败请在App权限设置中打开"桌面快捷方式"权限
            isClickConfirm = true
            // One unbound scope carries the confirm tracking on Default, the shortcut update on
            // Main and the unlock request on IO, so the three run independently of each other.
            val job: CoroutineScope = CoroutineScope(Dispatchers.Default)
            job.launch(block = TrackPopupConfirmClick())

            Toast.makeText(
                context,
                "已尝试添加到桌面，若添加失败请在App权限设置中打开\"桌面快捷方式\"权限",
                Toast.LENGTH_SHORT
            ).show()

            // 添加到桌面
            job.launch(Dispatchers.Main, block = UpdateShortcutWidgets(posterInfoList, this@PayViewModel, context))
            // 解锁
            job.launch(Dispatchers.IO, block = UnlockRequest(this@PayViewModel, oneId))

        }

        // Exposure is tracked as soon as showAddDeskTop is called, before any user action.
        CoroutineScope(Dispatchers.Main).launch(block = TrackPopupExpose())

    }

    /**
     *显示支付底部弹窗
     */
    internal fun showPayBottomSheet(
        context: Context,
        oneId: String,
        freeUnlock: Boolean,
        playOrder: Int,
        progress: Long,
        vertPoster: String?,
        payDetailInfo: PayDetailInfo
    ) {
        // 显示底部弹窗
        dialogController.showPayBottomSheet(
            context,
            payDetailInfo,
            onDismiss = {
                if (pendingOneId.isNullOrEmpty() && freeUnlock) {
                    // 未发起支付且可免费解锁时，展示添加到桌面弹窗
                    showAddDesktopDialog(
                        context,
                        oneId,
                        playOrder,
                        progress,
                        vertPoster
                    )

                }
            }
        ) { selectedPackage, selectedPayment, discountInfo ->

            pendingOneId = oneId
            // Recorded before a payment starts, so the failure handler and handleLoginSuccess can
            // rebuild the dialogs later, and a non-empty pendingOneId stops onDismiss from
            // offering the desktop dialog.
            pendingContext = context
            pendingPlayOrder = playOrder
            pendingProgress = progress
            pendingVertPoster = vertPoster
            pendingFreeUnlock = freeUnlock

            // Clears the previous unlock id while this payment is pending; success posts the new
            // oneId.
            payOneId.postValue("")

            // Only an Activity context starts a payment and the event collector; any other context
            // leaves the pending fields set with nothing launched.
            when (context) {
                is Activity -> {
                    when (selectedPayment) {
                        "wechat" -> {
                            // Without WeChat installed it returns before handlePaymentFlow, so no
                            // collector is started for this attempt.
                            if (MarketUtils.isInstalled("com.tencent.mm", context)) {
                                WxPayManager.startWxPay(
                                    context,
                                    oneId,
                                    1,
                                    discountInfo
                                )
                            } else {
                                CustomToastUtil.showTop(context, "请先安装微信")
                                return@showPayBottomSheet
                            }
                        }

                        "zhifubao" -> {
                            PayManager.launchPay(
                                context,
                                oneId,
                                1,
                                discountInfo
                            )
                        }
                    }

                    // Starts collecting for any selectedPayment value, including one that launched
                    // no payment.
                    handlePaymentFlow(context)
                }
            }


        }
    }


    fun canDecrypt(): Boolean = decryptKey.isNotEmpty()

    /**
     *支付成功后，url解密
     */
    fun decryptAfterPay(encryptedUrl: String): List<VideoClarity>? {
        // Needs decryptKey from a successful payment; the decrypted text is parsed by Gson as a
        // JSON list of VideoClarity.
        val urlDecrypt = AESUtils.decrypt(encryptedUrl, decryptKey)
        return GsonUtils.fromJson(urlDecrypt, object : TypeToken<List<VideoClarity?>?>() {}.type)
    }

    /**
     * 登录成功后：展示支付弹窗（半屏弹窗）
     */
    fun handleLoginSuccess() {
        // Both the context and oneId must still be pending, so a failure event or onCleared having
        // cleared them makes this a no-op; a missing play order or progress falls back to 1 and 0.
        pendingContext?.let { targetContext ->
            pendingOneId?.let { targetOneId ->
                showPayGuideDialog(
                    targetContext,
                    targetOneId,
                    pendingFreeUnlock,
                    pendingPlayOrder ?: 1,
                    pendingProgress ?: 0L,
                    pendingVertPoster
                )
            }
        }
    }

    /**
     * 隐藏支付弹窗
     */
    fun hidePayDialog() {
        dialogController.dismissCurrentSheet()
    }


    /**
     * 注册登录状态监听
     */
    fun initLoginListener(callback: ((UserInfo?) -> Unit)? = null) {


        // A null callback keeps the earlier one, and the listener reads onLoginCallback at each
        // change, so later calls swap the callback without registering again.
        if (callback != null) {
            onLoginCallback = callback
        }

        if (accountLoginListener != null) {
            return
        }

        // 初始化登录状态监听器
        accountLoginListener = object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                onLoginCallback?.invoke(userInfo)
            }
        }

        // 注册监听器
        AccountManager.registerLoginStateChanged(accountLoginListener!!)
    }

    /**
     * Unregisters the listener, drops the pending fields and callback, and stops the payment
     * collector; coroutines launched in standalone scopes are not cancelled here.
     */
    override fun onCleared() {
        super.onCleared()
        accountLoginListener?.let {
            AccountManager.unRegisterLoginStateChanged(it)
        }

        // 清除保存的参数
        clearPersistParams()
        onLoginCallback = null

        // 取消支付结果监听协程
        paymentJob?.cancel()
    }

    fun onConfigurationChanged() {
        // Marks "AddDesktop" before dismissing, so a dismiss callback triggered by this rotation
        // cannot immediately re-show the desktop dialog.
        AppHelper.markKeyDelayed("AddDesktop", TIME_KEY_ADD_DESK_TOP)
        dialogController.dismissCurrentSheet()
    }

    /**
     * 限频展示付费引导弹窗
     *
     */
    fun showPayGuideDialog(
        context: Context,
        oneId: String,
        freeUnlock: Boolean,
        playOrder: Int = 1,
        progress: Long = 0L,
        vertPoster: String? = null
    ) {
        if (AppHelper.isKeyDelayed("PayGuide")) {
            // 频繁切换横竖屏，不反复推出弹窗
            return
        }
        // Marked before loading, so a second call within the interval returns early; LoadPayDetail
        // runs in viewModelScope and is cancelled when the ViewModel is cleared.
        AppHelper.markKeyDelayed("PayGuide", TIME_KEY_PAY_GUIDE)
        // 展示付费引导弹窗
        viewModelScope.launch(
            block = LoadPayDetail(
                context,
                this@PayViewModel,
                oneId,
                playOrder,
                progress,
                vertPoster,
                freeUnlock
            )
        )
    }
}
