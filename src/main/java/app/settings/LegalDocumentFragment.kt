/*
 * Shows a titled Compose screen of legal-document rows, each opening a fixed web address through
 * openUrl.
 */
package app.settings

import androidx.compose.runtime.Composable
import app.base.BaseComposeFragment

class LegalDocumentFragment : BaseComposeFragment() {
    override fun getTitle(): String = "法律文件"

    @Composable
    override fun ContentView() {
        // The screen only reports clicks, and each lambda here decides which address opens.
        LegalDocumentScreen(
            onPrivacyPolicyClick = { openUrl("https://h5.app.example/h5/privacy") },
            onUserAgreementClick = { openUrl("https://h5.app.example/h5/terms") },
            onRecordFilingClick = { openUrl("https://beian.miit.gov.cn/") }
        )
    }
}
