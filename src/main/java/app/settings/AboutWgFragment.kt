package app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.torrerex.storyline.base_data.main.entity.AppUpdateInfo
import com.torrerex.storyline.biz_account.view.WebViewActivity
import com.google.gson.reflect.TypeToken

import app.base.BaseComposeFragment
import app.mine.retention.UpdateDialog
import app.res.Strings

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Settings screen that shows the app version and links, and turns a run of taps on the
 * check-update row into a single update check or a hidden action.
 */
class AboutWgFragment : BaseComposeFragment() {

    companion object

    @Composable
    override fun ContentView() {
        val context = LocalContext.current
        // Number of taps in the current series; it resets to 1 once a gap of a second or more is
        // seen, and to 0 after the tenth tap.
        var clickCount by remember { mutableIntStateOf(0) }
        // Elapsed-realtime timestamp of the previous tap, so device clock changes cannot split or
        // merge a series.
        var lastClickTime by remember { mutableLongStateOf(0L) }
        var showHiddenButton by remember { mutableStateOf(false) }
        var apkPath by remember { mutableStateOf("") }

        val versionName = AppUtils.getAppVersionName()
        // The report entry is shown only while a non-blank update config is stored.
        val isShowReport = SettingUtils.getString("update_dialog_config", "").isNotBlank()

        showAboutWgScreen(
            versionName = versionName,
            isShowReport = isShowReport,
            showHiddenButton = showHiddenButton,
            apkPath = apkPath,
            onCommunityClick = { openCommunityGuidelines(context) },
            onCheckUpdateClick = {
                // Taps less than a second apart are counted as one series
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime - lastClickTime < 1000) {
                    clickCount++
                } else {
                    clickCount = 1
                }
                lastClickTime = currentTime

                // Five taps on the xiaomirom channel reveal the channel file path,
                // ten open the debug page, a single tap checks for an update
                if (clickCount == 5 && SourceUtil.channel == "xiaomirom") {
                    showHiddenButton = true
                    apkPath = SourceUtil.getChannelFilePath()
                } else if (clickCount == 10) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("duohua://Debug"))
                    context.startActivity(intent)
                    clickCount = 0
                } else if (clickCount == 1) {
                    // Only the first tap of a series starts the check, so a quick run of taps
                    // shows at most one dialog or toast.
                    lifecycleScope.launch {
                        // Waits 200 ms so that a second tap can arrive first. The state read below
                        // is shared with the tap handler, so a later tap cancels this check.
                        delay(200L)

                        // More taps came within the wait, so this is part of a hidden-action
                        // series and the update check is skipped.
                        if (clickCount > 1) {
                            return@launch
                        }

                        val json = SettingUtils.getString("update_dialog_config", "")
                        if (json.isNotBlank()) {
                            // The type token allows a null result, so malformed or empty-object
                            // JSON falls through to the "latest version" toast.
                            val type = object : TypeToken<AppUpdateInfo?>() {}.type
                            val data = GsonUtils.fromJson<AppUpdateInfo?>(json, type)
                            if (data != null && data.isValid()) {
                                UpdateDialog(requireActivity())
                                    .setVersion(data.dialog_title)
                                    .setContent(data.content)
                                    .setTitle(data.remark)
                                    .setSubtitle(app = data.app_name, info = data.app_info)
                                    .setDismissible(data.force)
                                    .bindButtons(data)
                                    .show()
                                // A shown dialog replaces the toast; every other path ends in the
                                // toast below.
                                return@launch
                            }
                        }
                        CustomToastUtil.showTop(context, "已是最新版本", 0)
                    }
                }
            },
            onPrivacyClick = { openPrivacyPage() },
            onFeedbackClick = { openFeedbackPage() },
        )
    }

    override fun getTitle(): String {
        return "关于围观"
    }

    private fun openCommunityGuidelines(context: Context) {
        WebViewActivity.start(
            context = context,
            title = context.getString(Strings.community_convention),
            webUrl = "https://web.example/community-guidelines"
        )
    }

    private fun openPrivacyPage() {
        openUrl("https://web.example/h5/pisl")
    }

    private fun openFeedbackPage() {
        replaceFragment(LegalDocumentFragment())
    }

}
