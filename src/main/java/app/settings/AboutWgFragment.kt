/*
 * Builds the about screen as a Compose settings list with four rows: a privacy page, a
 * legal-document fragment, the community guidelines web page and a version row. The fragment keeps
 * the tap state in remembered Compose state and passes it to the stateless AboutWgScreen, which
 * draws the list and sends each click back through callbacks. The version row's red dot and the
 * update dialog both read the same stored update config string. The dot needs only a non-blank
 * value, while the dialog also needs it to parse into a valid AppUpdateInfo. Fast repeated taps on
 * the version row are counted to reveal a hidden path line or to open a debug screen.
 */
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
import mine.setting.compose.SettingGroup
import mine.setting.compose.SettingItem
import app.res.Strings

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.res.ColorRes
import app.common.res.DrawableRes2 as CommonDrawableRes2
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2

class AboutWgFragment : BaseComposeFragment() {

    companion object

    @Composable
    override fun ContentView() {
        val context = LocalContext.current
        // Remembered state survives recomposition but starts over when this content leaves
        // composition, so the tap count and the revealed line reset whenever the screen content is
        // recreated.
        var clickCount by remember { mutableIntStateOf(0) }
        var lastClickTime by remember { mutableLongStateOf(0L) }
        var showHiddenButton by remember { mutableStateOf(false) }
        // Holds the text shown under the list once the hidden line is revealed; it stays empty
        // until then.
        var apkPath by remember { mutableStateOf("") }

        val versionName = AppUtils.getAppVersionName()
        // Checks only that the stored JSON is non-blank, so a malformed or invalid config still
        // shows the red dot.
        val isShowReport = SettingUtils.getString("update_dialog_config", "").isNotBlank()

        AboutWgScreen(
            versionName = versionName,
            hasNewVersion = isShowReport,
            showCheckingIndicator = showHiddenButton,
            checkingIndicatorText = apkPath,
            onCommunityConventionClick = { openCommunityGuidelines(context) },
            onVersionUpdateClick = {
                // Taps less than a second apart are counted as one series
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime - lastClickTime < 1000) {
                    clickCount++
                } else {
                    // A gap of 1000 ms or more starts a new series. On the first tap,
                    // lastClickTime is 0 and elapsedRealtime is far above 1000 in normal use, so
                    // the count starts at 1.
                    clickCount = 1
                }
                lastClickTime = currentTime

                // Five taps on the xiaomirom channel reveal the channel file path,
                // ten open the debug page, a single tap checks for an update
                if (clickCount == 5 && SourceUtil.getChannel() == "xiaomirom") {
                    showHiddenButton = true
                    apkPath = SourceUtil.getChannelFilePath()
                } else if (clickCount == 10) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("duohua://Debug"))
                    context.startActivity(intent)
                    // Resetting to 0 means that a next tap within a second increments the count to
                    // 1 and runs the update check below again.
                    clickCount = 0
                } else if (clickCount == 1) {
                    // The check runs in the fragment's lifecycle scope, so a pending check is
                    // cancelled if the fragment is destroyed during the delay.
                    lifecycleScope.launch {
                        delay(200L)

                        // clickCount is read through its state delegate, so this sees taps made
                        // during the delay. With taps at 0 ms and 150 ms the count is already 2
                        // here, so nothing is shown. With a second tap at 300 ms the check has
                        // already run.
                        if (clickCount > 1) {
                            return@launch
                        }

                        // The config is read again at check time instead of reusing isShowReport,
                        // so the check sees a value stored after the last composition.
                        val json = SettingUtils.getString("update_dialog_config", "")
                        if (json.isNotBlank()) {
                            val type = object : TypeToken<AppUpdateInfo?>() {}.type
                            // A null result, or data that fails isValid, falls through to the
                            // up-to-date toast.
                            val data = GsonUtils.fromJson<AppUpdateInfo?>(json, type)
                            if (data != null && data.isValid) {
                                // The dialog is filled from the parsed fields, and data.force sets
                                // whether it is forced. The return after show keeps the toast
                                // below from also appearing.
                                UpdateDialog(requireActivity())
                                    .setVersion(data.dialog_title)
                                    .setContent(data.content)
                                    .setTitle(data.remark)
                                    .setSubtitle(title = data.app_name, subtitle = data.app_info)
                                    .setForced(data.force)
                                    .bindButtons(data)
                                    .show()
                                return@launch
                            }
                        }
                        // The toast reports that the app is already up to date. It appears when
                        // the config is blank or does not parse into a valid update.
                        CustomToastUtil.showTop(context, "已是最新版本", 0)
                    }
                }
            },
            onDataCollectionClick = { openPrivacyPage() },
            onLawFilesClick = { openFeedbackPage() },
        )
    }

    override fun getTitle(): String {
        return "关于围观"
    }

    /**
     * Opens the guidelines in the in-app WebViewActivity under the localized community convention
     * title, while openPrivacyPage goes through openUrl.
     */
    private fun openCommunityGuidelines(context: Context) {
        WebViewActivity.start(
            context = context,
            title = context.getString(Strings.community_convention),
            url = "https://web.example/community-guidelines"
        )
    }

    private fun openPrivacyPage() {
        openUrl("https://web.example/h5/pisl")
    }

    /**
     * Backs the legal files row by replacing the current fragment with LegalDocumentFragment.
     */
    private fun openFeedbackPage() {
        replaceFragment(LegalDocumentFragment())
    }

}

/**
 * Keeps no state of its own: every value and callback comes from ContentView, so all tap logic
 * stays in the fragment.
 */
@Composable
private fun AboutWgScreen(
    versionName: String,
    hasNewVersion: Boolean,
    showCheckingIndicator: Boolean,
    checkingIndicatorText: String,
    onDataCollectionClick: () -> Unit,
    onLawFilesClick: () -> Unit,
    onCommunityConventionClick: () -> Unit,
    onVersionUpdateClick: () -> Unit
) {
    val density = LocalDensity.current
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    // Dark mode comes from remote config, not the system theme. It selects either a black
    // background or a color resource.
    val backgroundColor = if (isDarkMode) Color.Black else colorResource(ColorRes.c_bg_F7F7F7)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 设置项列表
        SettingGroup {
            SettingItem(title = "个人信息收集与使用清单", onClick = onDataCollectionClick)
            SettingItem(title = "法律文件", onClick = onLawFilesClick)
            SettingItem(title = stringResource(Strings.community_convention), onClick = onCommunityConventionClick)
            VersionUpdateItem(
                versionName = versionName,
                hasNewVersion = hasNewVersion,
                onClick = onVersionUpdateClick
            )
        }
        
        // 底部提示文字
        if (showCheckingIndicator) {
            // Appears only after the hidden tap sequence sets showCheckingIndicator, and it uses
            // the same secondary color as the version text.
            Text(
                text = checkingIndicatorText,
                color = if (isDarkMode) colorResource(ColorRes.white_50_transparent) else colorResource(Color2.color_0x66000000),
                fontSize = with(density) { 14.dp.toSp() },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 28.dp)
            )
        }
    }
}

/**
 * Draws the version row with its own click handling, the version text, an optional red dot and a
 * trailing arrow.
 */
@Composable
private fun VersionUpdateItem(
    versionName: String,
    hasNewVersion: Boolean,
    onClick: () -> Unit
) {
    val density = LocalDensity.current
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    // Remembered so that the same interaction source, and with it the ripple state, lasts across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // The whole row is the click target. Padding comes after clickable, so the ripple covers the
    // padded area. The title takes weight 1f, which pushes the version text, dot and arrow to the
    // end and ellipsizes a long title.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    color = colorResource(if (isDarkMode) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000)
                ),
                onClick = onClick
            )
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 标题文字
        Text(
            text = "版本更新",
            color = colorResource(if (isDarkMode) ColorRes.white else ColorRes.black),
            fontSize = with(density) { 16.dp.toSp() },
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        
        // 版本号文字
        Text(
            text = versionName,
            color = if (isDarkMode) colorResource(ColorRes.white_50_transparent) else colorResource(Color2.color_0x66000000),
            fontSize = with(density) { 14.dp.toSp() },
            modifier = Modifier.padding(end = 5.dp),
            maxLines = 1
        )
        
        // 新版本指示点
        if (hasNewVersion) {
            // The dot appears whenever the stored config is non-blank, as computed in ContentView.
            Box(
                modifier = Modifier.padding(end = 5.dp)
            ) {
                // 绘制红点
                Icon(
                    painter = painterResource(DrawableRes2.ic_red_point),
                    contentDescription = null,
                    modifier = Modifier.size(8.dp),
                    tint = Color.Unspecified // 不着色，保留图标原色
                )
            }
        }
        
        // 右箭头图标
        Icon(
            painter = painterResource(CommonDrawableRes2.ic_preference_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colorResource(if (isDarkMode) ColorRes.c_white_40 else ColorRes.c_alpha_40)
        )
    }
}
