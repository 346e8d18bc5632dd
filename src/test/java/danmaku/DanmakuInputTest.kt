package danmaku

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.webview.WebActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import standin.StandInServer
import java.util.concurrent.TimeUnit

/** The play screen's bullet input sheet (DanmakuInputManager, DanmakuInputScreen) sending through the view model. */
@RunWith(AndroidJUnit4::class)
class DanmakuInputTest {
    private val standIn = StandInServer()
    private val compose = createAndroidComposeRule<WebActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(object : ExternalResource() {
        override fun before() {
            // Only userId is given; the other UserInfo fields are left unset.
            AccountManager.mUserInfo = Gson().fromJson("{\"userId\":501}", UserInfo::class.java)
        }

        override fun after() {
            AccountManager.mUserInfo = null
        }
    }).around(compose)

    private val vm by lazy { DanmakuViewModel("d1001", "d1001_e1") }

    private fun openInput() = compose.runOnUiThread {
        // 8_000L is the playback time the bullet is stored at, as the last assertion checks.
        DanmakuInputManager.showInputSheet(compose.activity, vm, 8_000L, 10, null) {}
    }

    @Test
    fun aBulletWrittenWithAnEmojiIsSentAndComesBack() {
        val arrived = mutableListOf<DanmakuItem>()
        // Started before the send, so the emission that the send triggers is collected.
        vm.viewModelScope.launch { vm.newDanmakuFlow.collect { arrived += it } }
        openInput()
        compose.onNode(hasSetTextAction()).performTextInput("好看")
        compose.onAllNodesWithText("😂").onFirst().performClick()
        compose.onNodeWithText("发送").performClick()
        // Waits up to 20 s of wall time for the round trip; if the list is still empty, single()
        // fails.
        val end = System.currentTimeMillis() + 20_000
        while (arrived.isEmpty() && System.currentTimeMillis() < end) {
            compose.waitForIdle()
            Thread.sleep(50)
        }
        assertEquals("好看😂", arrived.single().content)
        // The window starting at 0 and spanning 30 s holds the 8 s bullet.
        val stored = runBlocking { DanmakuRepository().loadDanmakuList("d1001_e1", 0L, 30_000L).first() }
        assertEquals(8_000L, stored.single { it.content == "好看😂" }.time)
    }

    @Test
    fun blankTextIsNotSent() {
        openInput()
        compose.onNode(hasSetTextAction()).performTextInput("  \n ")
        compose.onNodeWithText("发送").performClick()
        compose.waitForIdle()
        Thread.sleep(500)
        compose.waitForIdle()
        // Drains every recorded request without waiting; a null from takeRequest ends the
        // sequence.
        val paths = generateSequence { standIn.server.server.takeRequest(0, TimeUnit.SECONDS) }.map { it.path.orEmpty() }.toList()
        assertTrue(paths.none { "danmaku/submit" in it })
    }
}
