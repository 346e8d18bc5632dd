package share

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.webview.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith

/** The promote share panel, on a phone without WeChat. */
@RunWith(AndroidJUnit4::class)
class SharePanelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // Runs before the rule below starts the activity.
    @get:Rule(order = 0)
    val init = object : ExternalResource() {
        override fun before() {
            Utils.init(app)
            MMKV.initialize(app)
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<WebActivity>()

    @Test
    fun withoutWeChatItOffersSaveAndCopyAndCopyPutsTheLinkOnTheClipboard() {
        // Receives the picked option's number: 3 for save, 4 for copy.
        var picked = 0
        compose.runOnUiThread {
            compose.activity.setContentView(ComposeView(compose.activity).apply {
                setContent { SharePanel("https://api.service.example/share/d1001/1") { picked = it } }
            })
        }

        // Neither WeChat entry may appear; the counts of both are summed.
        assertEquals(0, compose.onAllNodesWithText("微信好友").fetchSemanticsNodes().size + compose.onAllNodesWithText("朋友圈").fetchSemanticsNodes().size)
        compose.onNodeWithText("保存图片").performClick()
        assertEquals(3, picked)
        compose.onNodeWithText("复制链接").performClick()
        assertEquals(4, picked)
        // The !! operators fail the test if the clipboard holds nothing.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("https://api.service.example/share/d1001/1", clip.getItemAt(0).text.toString())
    }
}
