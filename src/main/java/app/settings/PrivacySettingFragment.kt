/*
 * Builds a privacy settings screen in Compose from the view model's uiState flow and loads its
 * data once when composition starts. Revoking consent goes through two countdown confirm dialogs
 * whose visibility follows view-model flags. The revoke button raises the first dialog, confirming
 * it raises the second, and confirming that calls revokePrivacy behind a progress dialog. On
 * success the activity stack is finished and the process exits; on failure only a toast appears.
 * Page views are tracked on resume and whenever the hidden fragment is shown again.
 */
package app.settings

import android.app.ProgressDialog
import android.content.Context

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import app.base.BaseComposeFragment
import app.config.RemoteConfigManager
import app.res.Strings

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel.PrivacySettingViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.system.exitProcess

import mine.setting.compose.CountDownConfirmDialog

class PrivacySettingFragment : BaseComposeFragment() {

    private val viewModel: PrivacySettingViewModel by viewModels<PrivacySettingViewModel>()


    @androidx.compose.runtime.Composable
    override fun ContentView() {
        val context = LocalContext.current
        // collectAsState recomposes the screen on every new state the view model emits, so the
        // toggle and both dialog flags stay in step with it.
        val uiState by viewModel.uiState.collectAsState()
        val scope = rememberCoroutineScope()

        RemoteConfigManager.isHomeDarkMode

        // Load initial data
        LaunchedEffect(Unit) {
            viewModel.loadData()
        }

        PrivacySettingScreen(
            isLoggedIn = uiState.isLogin,
            isFavoritePublic = uiState.openCollectChecked,
            onPermissionClick = { openAppSettings() },
            onLogoutClick = { navigateToOtherPage() },
            onRevokeClick = { onWithdrawClick(scope) },
            onFavoritePublicChange = { checked -> onCollectToggle(scope, context, checked) }
        )
        // Each dialog is gated by its own flag, so whether one or both appear depends only on how
        // the view model sets them.
        if (uiState.showFirstDialog) {
            // The first dialog passes a 10-second countdown, while the second leaves
            // countdownSeconds at the dialog's default.
            CountDownConfirmDialog(
                title = "撤销同意",
                message = "　　若您撤回对围观短剧的隐私政策的同意，我们将会停止收集您的个人信息，并按照适用法律规定的期限内删除该应用所收集的个人信息。因为围观短剧所提供的基础服务需要收集必要的个人信息，若您撤回同意，则视为您不同意我们继续向您提供基于收集数据的基础服务，是否确定撤回同意？",
                countdownSeconds = 10,
                onConfirm = { onShowSecondDialogClick() },
                onDismiss = { onDismissFirstDialog() }
            )
        }
        if (uiState.showSecondDialog) {
            CountDownConfirmDialog(
                title = "无法继续使用应用",
                message = "　　由于您不同意我们继续向您提供基于收集数据的基础服务，您将无法使用围观短剧。是否确定撤回对围观短剧的政策同意？",
                onConfirm = { onRevokeClick() },
                onDismiss = { onDismissSecondDialog() }
            )
        }
    }

    /**
     * The view model changes state first, and the toast is launched in the composition scope, so
     * it is cancelled if the screen leaves composition.
     */
    private fun onCollectToggle(scope: CoroutineScope, context: Context, checked: Boolean) {
        // 更新本地状态
        viewModel.toggleOpenCollect(checked)
        // 显示提示
        scope.launch {
            CustomToastUtil.showTop(
                context,
                if (checked) "已公开我的收藏" else "已关闭公开我的收藏"
            )
        }
    }

    private fun onShowSecondDialogClick() {
        viewModel.showSecondDialog()
    }

    private fun onDismissFirstDialog() {
        viewModel.dismissFirstDialog()
    }

    private fun onRevokeClick() {
        revokePrivacyConsent()
    }

    private fun onDismissSecondDialog() {
        viewModel.dismissSecondDialog()
    }

    /**
     * Builds a package URI for this app, such as package:<name>, and opens the system app details
     * page, where permissions can be changed.
     */
    private fun openAppSettings() {
        val packageName = requireActivity().packageName;
        val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = android.net.Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    // Navigation helper
    private fun navigateToOtherPage() {
        replaceFragment(CancelAccountFragment())
    }

    /**
     * The analytics event is launched without waiting, so the withdraw dialog flag is set at once
     * regardless of how tracking completes.
     */
    private fun onWithdrawClick(scope: CoroutineScope) {
        // 显示确认弹窗
        scope.launch {
            OneTrackAnalytics.track(
                "function_button_click",
                mapOf(
                    "button" to "withdraw_privacy_consent",
                    "page" to "settings_privacy"
                )
            )
        }
        viewModel.showWithdrawDialog()
    }

    /**
     * finishAffinity closes this activity and the ones below it in the same task before
     * exitProcess(0) ends the process.
     */
    private fun onRevokeSuccess(loading: ProgressDialog, context: Context) {
        loading.dismiss()
        CustomToastUtil.showTop(context, Strings.withdraw_privacy_success, 0)
        // 执行完整的退出流程
        val activity = activity
        activity?.finishAffinity()
        exitProcess(0)
    }

    private fun onRevokeFailure(loading: ProgressDialog, context: Context, message: String?) {
        loading.dismiss()
        CustomToastUtil.showTop(context, Strings.withdraw_privacy_failed, 0)
    }

    /**
     * The context and loading dialog are captured here so both callbacks can dismiss the same
     * dialog and show their toast.
     */
    private fun revokePrivacyConsent() {
        val context: Context = requireContext()
        val loading = ProgressDialog(context)
        loading.setMessage("正在撤回授权中...")
        loading.show()
        viewModel.revokePrivacy(
            onSuccess = { onRevokeSuccess(loading, context) },
            onError = { msg -> onRevokeFailure(loading, context, msg) }
        )
    }

    /**
     * Track page visibility when fragment is shown/hidden
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Track showing the page
            lifecycleScope.launch {
                OneTrackAnalytics.trackPage("settings_privacy")
            }
        }
    }

    /**
     * Track page when resumed
     */
    override fun onResume() {
        super.onResume()
        // Track entering the page
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("settings_privacy")
        }
    }

    override fun getTitle(): String {
        return "隐私设置"
    }
}
