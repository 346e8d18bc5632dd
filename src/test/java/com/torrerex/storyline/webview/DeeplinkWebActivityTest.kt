package com.torrerex.storyline.webview

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DeeplinkWebActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun init() {
        Utils.init(app)
        MMKV.initialize(app)
    }

    /**
     * start() only sends an intent. Robolectric records it instead of launching, so the activity
     * is built from that intent to check what start() puts in it.
     */
    private fun open(url: String): DeeplinkWebActivity {
        DeeplinkWebActivity.start(app, url)
        val started = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(DeeplinkWebActivity::class.java, started).setup().get()
    }

    @Test
    fun loadsTheWebPageTheCallerNames() {
        val page = open("https://api.service.example/topic/1")
        assertEquals("https://api.service.example/topic/1", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun aLinkThatIsNoWebPageClosesThePage() {
        // A non-web scheme and an intent with no URL both finish the activity during setup.
        assertTrue(open("duohua://HotList").isFinishing)
        val withoutUrl = Robolectric.buildActivity(DeeplinkWebActivity::class.java, Intent(app, DeeplinkWebActivity::class.java)).setup().get()
        assertTrue(withoutUrl.isFinishing)
    }

    @Test
    fun linksOfOtherSchemesGoToTheSystem() {
        val page = open("https://api.service.example/topic/1")
        val client = shadowOf(page.webView).webViewClient
        // false lets the WebView load an http(s) link itself. true means the link went to another
        // activity, whose intent carries it as data.
        assertEquals(false, client.shouldOverrideUrlLoading(page.webView, "https://api.service.example/topic/2"))
        assertEquals(true, client.shouldOverrideUrlLoading(page.webView, "market://details?id=x"))
        assertEquals("market://details?id=x", shadowOf(page).nextStartedActivity.dataString)
    }
}
