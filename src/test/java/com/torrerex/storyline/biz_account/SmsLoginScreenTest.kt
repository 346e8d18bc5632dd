package com.torrerex.storyline.biz_account

import standin.findText
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.analytics.MineFragment
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.presentation.screen.LoginByPhoneActivity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import java.time.Duration

/** The phone page of LoginByPhoneActivity as a user meets it. */
@RunWith(RobolectricTestRunner::class)
class SmsLoginScreenTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @After
    fun tearDown() {
        // The same store that AccountTest clears: the login screens record events there, and the
        // process is shared across test classes.
        MMKV.mmkvWithID("one_track_cache_db", 1).clearAll()
    }

    /** CustomToastUtil lays its toast over the activity's window as a TextView. */
    private fun toastShown(scenario: ActivityScenario<LoginByPhoneActivity>, text: String): Boolean {
        var found = false
        // The toast's TextView is laid over the activity, so it is searched for under the decor
        // view.
        scenario.onActivity { found = it.window.decorView.findText(text) != null }
        return found
    }

    @Test
    fun aBadNumberIsRefusedAndAGoodOneAsksForTheAgreementBeforeTheCodeIsSent() {
        ActivityScenario.launch(LoginByPhoneActivity::class.java).use { scenario ->
            val field = rule.onAllNodes(hasSetTextAction()).onFirst()
            field.performTextInput("12345")
            rule.onNode(hasText("Check login")).performClick()
            rule.waitForIdle()
            assertTrue(toastShown(scenario, "Invalid phone number"))
            assertNull(standIn.server.smsCode("12345"))

            val phone = "13900139000"
            field.performTextReplacement(phone)
            rule.onNode(hasText("Check login")).performClick()
            // Nothing is sent until the agreement is accepted.
            rule.onNode(hasText("Dialog title")).assertExists()
            assertNull(standIn.server.smsCode(phone))
            rule.onNode(hasText("Agree login")).performClick()
            rule.waitUntil(20_000) { standIn.server.smsCode(phone) != null }
            // The code page follows, with its resend countdown.
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("Resend in", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** The Mine tab's default avatar asks for a login; the phone page's SMS login then shows the user there. */
    @Test
    fun anSmsLoginFromTheMineTabEndsLoggedInWithTheStandInsUser() {
        // A bare FragmentActivity hosts MineFragment, so the tab runs without the main screen.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Set before the fragment is added, so the fragment starts with tab 3 as the current tab.
        ViewModelProvider(host)[MainViewModel::class.java].currentMainTab = 3
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        rule.onNodeWithContentDescription("默认头像").performClick()
        rule.waitUntil(10_000) { shadowOf(host).peekNextStartedActivity() != null }
        val phone = "13600136000"
        // Launched from the intent that the avatar tap recorded, so it carries whatever extras
        // MineFragment set.
        ActivityScenario.launch<LoginByPhoneActivity>(shadowOf(host).nextStartedActivity).use {
            rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(phone)
            rule.onNode(hasText("Check login")).performClick()
            rule.onNode(hasText("Agree login")).performClick()
            rule.waitUntil(20_000) { rule.onAllNodes(hasText("Resend in", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(standIn.server.smsCode(phone)!!)
            rule.onNode(hasText("Check login")).performClick()
            // Polled with pauses: the user is stored on Room's thread, which the rule's busy wait starves.
            val end = System.currentTimeMillis() + 20_000
            while (AccountManager.mUserInfo == null && System.currentTimeMillis() < end) {
                // Advances the main looper in 100 ms steps, and the real 20 ms sleep lets Room's
                // thread run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }
        // The !! fails here if 20 s passed with no user stored.
        val user = AccountManager.getUserInfoWithBlock()!!
        assertEquals(phone, user.phone)
        // The Mine tab now shows the user's avatar in place of the default one.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription(user.userName!!)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The WeChat entry shows only where WeChat is installed; a tap asks for the agreement, then hands the auth request to the WeChat SDK. */
    @Test
    fun weChatLoginShowsOnlyWithWeChatAndAsksForTheAgreementFirst() {
        ActivityScenario.launch(LoginByPhoneActivity::class.java).use {
            // With no WeChat package installed, the entry is absent.
            rule.onNode(hasText("Login wechat")).assertDoesNotExist()
        }
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A package under WeChat's name that the SDK's signature check then refuses.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature("00")) })
        // The WeChat SDK logs under this tag; a line starting with sendReq shows that the request
        // reached the SDK.
        val sent = { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") } }
        // Launched again after the install, so the screen sees the package.
        ActivityScenario.launch(LoginByPhoneActivity::class.java).use {
            rule.onNode(hasText("Login wechat")).performClick()
            rule.onNode(hasText("Dialog title")).assertExists()
            assertFalse(sent())
            rule.onNode(hasText("Agree login")).performClick()
            rule.waitForIdle()
            assertTrue(sent())
        }
    }

    /** Each of the agreement line's three words is a link to its page: the two agreements in the browser, the convention in the app's web page. */
    @Test
    fun eachWordOfTheAgreementLineOpensItsPage() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registers an activity that handles https VIEW intents, so the two agreement links have
        // somewhere to open.
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        ActivityScenario.launch(LoginByPhoneActivity::class.java).use { scenario ->
            rule.waitForIdle()
            scenario.onActivity { activity ->
                fun find(v: View): TextView? = (v as? TextView)?.takeIf { it.text is Spanned } ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
                val line = find(activity.window.decorView)!!
                val text = line.text as Spanned
                // Keys each ClickableSpan by the words it covers.
                val links = text.getSpans(0, text.length, ClickableSpan::class.java).associateBy { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
                assertEquals(setOf("Privacy policy", "Privacy user agreement", "Community convention"), links.keys)
                links.getValue("Privacy policy").onClick(line)
                assertEquals("https://h5.app.example/privacy-policy", shadowOf(app).nextStartedActivity.dataString)
                links.getValue("Privacy user agreement").onClick(line)
                assertEquals("https://h5.app.example/user-agreement", shadowOf(app).nextStartedActivity.dataString)
                links.getValue("Community convention").onClick(line)
                // Unlike the two agreements, the convention is passed to the app's web page as the
                // "URL" extra, not as intent data.
                assertEquals("https://h5.app.example/community-guidelines", shadowOf(app).nextStartedActivity.getStringExtra("URL"))
            }
        }
    }
}
