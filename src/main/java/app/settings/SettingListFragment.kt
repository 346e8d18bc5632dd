/*
 * Shows a Compose settings list driven by SettingListViewModel's UI state and sends each row's
 * click to a private handler. Each handler either calls a view-model action, starts another
 * screen, or swaps in a fragment. Data moves one way: uiState is collected in ContentView, while
 * local Compose state holds only the QR dialog flag and a counter raised when the overlay
 * permission is refused. Data is loaded on first composition and again in every onResume. The
 * teen-password flow goes through a result launcher registered at construction; on RESULT_OK it
 * saves the teenager switch and opens a teen-mode screen chosen by screen shape.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.base.BaseComposeFragment
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.permission.OverlayPermissionHelper
import app.res.DrawableRes2
import app.res.Strings
import com.blankj.utilcode.util.PermissionUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.NotificationUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.mine.barcode.QRCodeAlertDialog
import com.torrerex.storyline.biz_mainpage.mine.preference.PreferenceActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingFontSizeActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel.SettingListViewModel
import com.torrerex.storyline.biz_mainpage.teenager.SetTeenPasswordActivity
import com.torrerex.storyline.biz_mainpage.teenager.SetTeenPasswordPadActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.TeenModeActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.TeenModePadActivity
import com.torrerex.storyline.webview.WebActivity
import kotlinx.coroutines.launch
import mine.setting.compose.ConfirmDialog

/**
 * Compose 设置列表页。
 */
class SettingListFragment : BaseComposeFragment() {
    private val viewModel: SettingListViewModel by viewModels()

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. openTeenPasswordSetting launches it, and any result code other than
     * RESULT_OK is ignored.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // 用户输入正确密码，青少年模式已开启
            CustomToastUtil.showTop(requireContext(), "青少年模式已开启")
            
            // 保存青少年模式开关状态
            SettingUtils.put("teenager_switch", true)
            
            // 跳转到青少年模式页面
            val intent = if(AppHelper.isSquareScreen()){//正方形屏幕
                // Square screens get the pad variant, using the same AppHelper.isSquareScreen
                // check that openTeenPasswordSetting uses to pick the password screen.
                Intent(context, TeenModePadActivity::class.java)
            }else{//其他屏幕
                Intent(context, TeenModeActivity::class.java)
            }
            startActivity(intent)
        }
    }
    

    @Composable
    override fun ContentView() {
        val context = LocalContext.current
        val uiState = viewModel.uiState.collectAsState()
        val isDarkMode = RemoteConfigManager.isHomeDarkMode
        // Raised by onOverlayPermissionResult on each refusal and passed to SettingListScreen as a
        // plain Int, so the screen gets a new value each time, for example 0, then 1 after the
        // first refusal.
        val clickCount = remember { mutableIntStateOf(0) }
        val showQrCodeDialog = remember { mutableStateOf(false) }

        // 页面进入时加载数据
        LaunchedEffect(key1 = Unit) {
            viewModel.loadData()
        }
        
        // Restarts whenever the login state or dark mode changes; the previous dispose hides the
        // button before the new registration decides whether to show it again.
        DisposableEffect(key1 = getSettingUiState(uiState).isLogin, key2 = isDarkMode) {
            registerBarcodeEffect(
                fragment = this@SettingListFragment,
                uiState = uiState,
                showQrCodeDialog = showQrCodeDialog,
                scope = this
            )
        }

        val settingUiState = getSettingUiState(uiState)

        SettingListScreen(
            settingUiState.isLogin,
            isDarkMode,
            settingUiState.cacheSize,
            settingUiState.updateHint,
            settingUiState.showUpdateDot,
            settingUiState.fontSizeHint,
            settingUiState.isPipMode,
            settingUiState.isHomeDarkMode,
            clickCount.intValue,
            { openPreferencePage(context) },
            { openFontSizeSetting(context) },
            { openNotificationSettings(context) },
            { openTeenPasswordSetting(this, context) },
            { enabled -> onDarkModeToggled(this, enabled) },
            { enabled -> onPipToggled(context, this, clickCount, enabled) },
            { onClearCacheClicked(this, context) },
            { openFeedback(context) },
            { openOwnFragment(this) },
            { onUpdateRedDotClicked(this) },
            { onLogoutClicked(this) }
        )

        // The dialog's visibility depends only on the view model's showLogoutDialog flag, so
        // closing it relies on logout or dismissLogout updating that flag.
        if (getSettingUiState(uiState).showLogoutDialog) {
            ConfirmDialog(
                title = "退出登录",
                content = "确定要退出当前账号登录吗？",
                confirmText = "确定退出",
                dismissText = "取消",
                onConfirm = {
                    // 点击"确定退出"后再执行真正退出流程
                    onLogoutConfirmed(this, context)
                },
                onDismiss = {
                    onLogoutDismissed(this)
                }
            )
        }

        // Set to true only by the barcode button from registerBarcodeEffect; the dialog receives
        // the MutableState itself rather than a callback.
        if (showQrCodeDialog.value) {
            QRCodeAlertDialog(
                showDialog = showQrCodeDialog
            )
        }
    }
    
    /**
     * Showing the fragment again through a hide/show transaction does not trigger onResume, so the
     * page view is tracked here when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            lifecycleScope.launch {
                OneTrackAnalytics.trackPage("settings")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadData() // 页面显示时刷新
        lifecycleScope.launch(block = TrackSettingsPageAction())//触发设置页面浏览
    }

    override fun getTitle(): String = "设置"

    /**
     * 夜间模式切换。
     */
    private fun onDarkModeToggled(fragment: SettingListFragment, enabled: Boolean) {
        fragment.viewModel.toggleDarkMode(enabled)
        // The theme is refreshed only when the host is SettingActivity; under any other host only
        // the view-model value changes.
        val setting = fragment.activity as? SettingActivity ?: return
        setting.refreshTheme()
    }

    /**
     * 小窗模式切换。
     */
    private fun onPipToggled(context: Context, fragment: SettingListFragment, clickCount: MutableIntState, enabled: Boolean) {
        // Turning the feature on without overlay permission hands off to the permission dialog,
        // and the view model is not toggled until the outcome arrives; turning it off never needs
        // the permission.
        if (enabled && !Settings.canDrawOverlays(context)) {
            OverlayPermissionHelper.showOverlayPermissionDialog(context) { allow ->
                onOverlayPermissionResult(fragment, context, clickCount, allow)
            }
            return
        }
        fragment.viewModel.togglePipMode(enabled)
    }

    /**
     * 悬浮窗权限提示回调。
     */
    private fun onOverlayPermissionResult(
        fragment: SettingListFragment,
        context: Context,
        clickCount: MutableIntState,
        allow: Boolean
    ) {
        // Three outcomes: system grant sets true; system denial sets false, raises the counter and
        // shows a toast; declining the app's own dialog sets false and raises the counter without
        // a toast.
        if (allow) {
            PermissionUtils.requestDrawOverlays(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    fragment.viewModel.togglePipMode(true)
                }

                override fun onDenied() {
                    fragment.viewModel.togglePipMode(false)
                    // Raising the counter, for example from 2 to 3, sends a changed value into
                    // SettingListScreen on the next recomposition.
                    clickCount.intValue += 1
                    CustomToastUtil.showTop(context, "开启小窗需要同意悬浮窗权限")
                }
            })
        } else {
            fragment.viewModel.togglePipMode(false)
            clickCount.intValue += 1
        }
    }

    /**
     * 清理缓存项点击。
     */
    private fun onClearCacheClicked(fragment: SettingListFragment, context: Context) {
        // The toast appears only when the view model invokes the callback; its text is always the
        // fixed clear_cache_success string.
        fragment.viewModel.clearCache { onCacheCleared(context, it) }
    }

    /**
     * 缓存清理成功回调。
     */
    private fun onCacheCleared(context: Context, @Suppress("UNUSED_PARAMETER") text: String) {
        CustomToastUtil.showTop(context, Strings.clear_cache_success, 0)
    }

    /**
     * 打开 H5 反馈页面。
     */
    private fun openFeedback(context: Context) {
        // The feedback page address follows RetrofitClient's staging flag, so the web page matches
        // the backend environment in use.
        val url = if (RetrofitClient.isStaging()) {
            "https://staging-api.feedback-host.example/h5/feedback"
        } else {
            "https://h5.feedback-host.example/h5/feedback"
        }
        WebActivity.start(context, url, "用户反馈")
    }

    /**
     * The helpers sit in a companion object with no instance of their own, so each one receives
     * the fragment explicitly to reach its viewModel and replaceFragment.
     */
    private companion object {
        /** 打开个人信息页。 */
        fun openOwnFragment(fragment: SettingListFragment) {
            fragment.replaceFragment(PrivacySettingFragment())
        }

        /** “更新”红点点击：标记已读并进入更新页面。 */
        fun onUpdateRedDotClicked(fragment: SettingListFragment) {
            // The red dot is marked as seen before navigating, so the view model's state is
            // updated while the about page opens.
            fragment.viewModel.markUpdateRedDotSeen()
            fragment.replaceFragment(AboutWgFragment())
        }

        /** 退出登录入口：显示退出确认弹窗。 */
        fun onLogoutClicked(fragment: SettingListFragment) {
            fragment.viewModel.showLogout()
        }

        /**
         * The toast appears only after the view model's logout calls back; closing the dialog
         * depends on the view model clearing showLogoutDialog.
         */
        fun onLogoutConfirmed(fragment: SettingListFragment, context: Context) {
            fragment.viewModel.logout { showLogoutSuccess(context) }
        }

        fun showLogoutSuccess(context: Context) {
            CustomToastUtil.showTop(context, Strings.has_logout, 0)
        }
        

        fun onLogoutDismissed(fragment: SettingListFragment) {
            fragment.viewModel.dismissLogout()
        }
    }

    /**
     * Reads State.value; when called during composition, this read makes ContentView recompose
     * whenever the view model emits a new UiState.
     */
    private fun getSettingUiState(
        uiStateState: State<SettingListViewModel.UiState>
    ): SettingListViewModel.UiState = uiStateState.value

    /**
     * 注册/取消注册二维码右上角按钮。
     */
    private fun registerBarcodeEffect(
        fragment: SettingListFragment,
        uiState: State<SettingListViewModel.UiState>,
        showQrCodeDialog: MutableState<Boolean>,
        scope: DisposableEffectScope
    ): DisposableEffectResult {
        // If the host is not SettingActivity, setting is null and every ?. call below does
        // nothing, so no button is shown or hidden.
        val setting = fragment.activity as? SettingActivity
        val state = getSettingUiState(uiState)
        if (state.isLogin) {
            setting?.showRightButton(DrawableRes2.ic_barcode_setting, "二维码") {
                showQrCodeDialog.value = true
            }
        } else {
            setting?.hideRightButton()
        }
        // Runs when the effect leaves composition or its keys change, so the button never outlives
        // the page or a change in login state.
        return object : DisposableEffectResult {
            override fun dispose() {
                setting?.hideRightButton()
            }
        }
    }

    /**
     * 个人偏好入口。
     */
    private fun openPreferencePage(context: Context) {
        PreferenceActivity.start(context)
    }

    /**
     * 字体大小入口。
     */
    private fun openFontSizeSetting(context: Context) {
        SettingFontSizeActivity.launch(context)
    }

    /**
     * 消息通知入口。
     */
    private fun openNotificationSettings(context: Context) {
        NotificationUtils.openNotificationSettings(context)
    }

    /**
     * 青少年密码入口。
     */
    private fun openTeenPasswordSetting(fragment: SettingListFragment, context: Context) {
        // The password screen is chosen by screen shape; its result comes back to
        // activityResultLauncher's callback, which enables teen mode only on RESULT_OK.
        fragment.activityResultLauncher.launch(
            Intent(
                context,
                if (AppHelper.isSquareScreen()) SetTeenPasswordPadActivity::class.java else SetTeenPasswordActivity::class.java
            )
        )
    }
}
