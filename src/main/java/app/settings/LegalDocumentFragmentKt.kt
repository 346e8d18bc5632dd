/*
 * Renders a full-screen list of three tappable legal entries (privacy policy, user agreement,
 * record filing) and hands each tap to the matching callback from the caller. The screen keeps no
 * state of its own and does no navigation.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.res.Strings
import mine.setting.compose.SettingGroup
import mine.setting.compose.SettingItem

@Composable
internal fun LegalDocumentScreen(
    onPrivacyPolicyClick: () -> Unit,
    onUserAgreementClick: () -> Unit,
    onRecordFilingClick: () -> Unit
) {
    val darkMode = RemoteConfigManager.isHomeDarkMode
    // The dark-mode choice comes from RemoteConfigManager.isHomeDarkMode, not from the system
    // theme. When it is true the background is pure black; otherwise it uses the light grey color
    // resource.
    val backgroundColor = if (darkMode) {
        Color.Black
    } else {
        colorResource(id = ColorRes.c_bg_F7F7F7)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The items appear inside the group in the order they are declared here.
        SettingGroup {
            SettingItem(
                title = stringResource(id = Strings.privacy_policy_text),
                onClick = onPrivacyPolicyClick
            )
            SettingItem(
                title = stringResource(id = Strings.privacy_user_agreement),
                onClick = onUserAgreementClick
            )
            // Unlike the two items above, this one also passes a value string: the record filing
            // code.
            SettingItem(
                title = stringResource(id = Strings.record_filing_no),
                value = stringResource(id = Strings.record_filing_code),
                onClick = onRecordFilingClick
            )
        }
    }
}
