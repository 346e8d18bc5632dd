package com.torrerex.storyline.webview

import android.app.Application
import android.webkit.WebChromeClient
import android.net.Uri
import android.content.Intent
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The web page screen with its JS interface; the WebView loads no real page here, so the
 * interface's methods are called as the page would call them.
 */
@RunWith(AndroidJUnit4::class)
class WebActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun init() {
        Utils.init(app)
        MMKV.initialize(app)
    }

    /**
     * AccountManager's user is process-wide, so it is cleared and the next test starts as a guest.
     */
    @After
    fun loggedOut() {
        AccountManager.mUserInfo = null
    }

    private fun open(): WebActivity {
        WebActivity.start(app, "https://api.service.example/topic/7", "upload")
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    /**
     * The interface is registered under the name "shiquJs". The test calls it directly because no
     * real page loads here.
     */
    private fun js(page: WebActivity) = shadowOf(page.webView).getJavascriptInterface("shiquJs") as ShiQuJsInterface

    /**
     * Collects the text of every TextView in the tree, so a message shown in the page's window can
     * be found.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun loadsTheNamedPageWithTheJsInterface() {
        val page = open()
        assertEquals("https://api.service.example/topic/7", shadowOf(page.webView).lastLoadedUrl)
        assertTrue(page.webView.settings.javaScriptEnabled)
    }

    @Test
    fun jsInterfaceAnswersThePage() {
        val page = open()
        val bridge = js(page)

        val device = GsonUtils.fromJson(bridge.getDeviceInfo(), Map::class.java)
        assertTrue(device.containsKey("deviceId") && device.containsKey("clientInfo"))

        // With no user set, the page is told it is not logged in and gets an empty user name
        // rather than a missing one.
        val guest = GsonUtils.fromJson(bridge.getUserInfo(), Map::class.java)
        assertEquals(false, guest["isLogin"])
        assertEquals("", guest["userName"])
        AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501,\"userName\":\"Reader One\"}", UserInfo::class.java)
        val user = GsonUtils.fromJson(bridge.getUserInfo(), Map::class.java)
        assertEquals(true, user["isLogin"])
        // Gson reads JSON numbers in an untyped Map as Double, so the userId 501 comes back as
        // 501.0.
        assertEquals(501.0, user["userId"])
        assertEquals("Reader One", user["userName"])

        bridge.setCurrentPageName("topic_detail")
        // The page name is recorded asynchronously. The loop polls for up to 5 s, idling the main
        // looper each round in case the work is posted there.
        val end = System.currentTimeMillis() + 5_000
        while (OneTrackAnalytics.lastPageInfo()?.get("page") != "topic_detail" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("topic_detail", OneTrackAnalytics.lastPageInfo()?.get("page"))

        bridge.showToast("已提交")
        // The toast is posted to the main looper and only appears in the window after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("已提交" in texts(page.window.decorView))

        bridge.closeActivity()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aPictureChosenForThePagesFileInputGoesBackToThePage() {
        val page = open()
        var chosen: Array<Uri>? = null
        // These are minimal chooser params for one image. createIntent is given an empty Intent.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        // true means the page kept the callback and will call it with the result.
        assertTrue(page.chromeClient!!.onShowFileChooser(page.webView, { chosen = it }, params))
        val picture = Uri.parse("content://media/external/images/media/7")
        // Robolectric records the chooser launch instead of running it. Answering that recorded
        // intent with RESULT_OK and a picture's URI stands in for the user's pick.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picture))
        assertEquals(listOf(picture), chosen?.toList())
    }
}
