package com.torrerex.storyline.biz_mainpage.topics

import android.app.Application
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A topic page opens from its entry in the topics screen; links to other hosts are refused. */
@RunWith(RobolectricTestRunner::class)
class TopicsActivityTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        MMKV.initialize(app)
    }

    private fun open(url: String): TopicsActivity {
        // A plain activity is used as the caller, so launch's start is recorded by its shadow
        // rather than carried out.
        val from = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        TopicsActivity.launch(from, url)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(TopicsActivity::class.java.name, intent.component?.className)
        // Built from the captured intent, so the page gets exactly what launch put in it.
        return Robolectric.buildActivity(TopicsActivity::class.java, intent).setup().get()
    }

    @Test
    fun topicPageLoadsItsLinkAndOtherHostsAreRefused() {
        val page = open("https://topics.content-host.example/t/7")
        // Relies on the WebView being webview_root's first child; anything else there fails the
        // cast.
        val web = page.findViewById<FrameLayout>(res.R.id.webview_root)!!.getChildAt(0) as WebView
        assertEquals("https://topics.content-host.example/t/7", shadowOf(web).lastLoadedUrl)
        assertFalse(page.isFinishing)

        // A host that differs makes the page finish during setup.
        assertTrue(open("https://elsewhere.example/t/7").isFinishing)
    }
}
