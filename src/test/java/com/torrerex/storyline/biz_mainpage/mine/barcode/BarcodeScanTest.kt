package com.torrerex.storyline.biz_mainpage.mine.barcode

import android.Manifest
import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.waitFor

/** The scan screen binds a scanned promote link and opens it; a code that is no such link is reported. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScanTest {
    @get:Rule
    val standIn = StandInServer()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // The scan screen opens with camera permission already granted, so no permission request
        // gets in the way.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Hands [text] to the screen as its decoder would, then waits for the screen to finish. */
    private fun scan(text: String): BarcodeScanActivity {
        val scenario = ActivityScenario.launch(BarcodeScanActivity::class.java)
        lateinit var activity: BarcodeScanActivity
        scenario.onActivity { activity = it }
        // The decoder's callback is a private field. Reflection reaches it, so a scan can be
        // handed in without a camera.
        val callback = BarcodeScanActivity::class.java.getDeclaredField("resultCallback")
            .apply { isAccessible = true }.get(activity) as BarcodeCallback
        // Only the text and the QR_CODE format are set. The raw bytes, the points and the source
        // image are null.
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        // The screen finishes in both tests, after a good link and after an unreadable code, so
        // both wait the same way.
        waitFor { activity.isFinishing }
        return activity
    }

    @Test
    fun aPromoteLinkIsBoundAndOpened() {
        val link = "https://api.service.example/h5/promote?channel_code=c1&activity_id=a1"
        val activity = scan(link)
        assertEquals("扫码成功", ShadowToast.getTextOfLatestToast())
        // The started activity is read from the scan screen itself, not from the application.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(FestivalActivity::class.java.name, opened.component?.className)
        // The whole scanned link, query included, is passed on as url.
        assertEquals(link, opened.getStringExtra("url"))
    }

    @Test
    fun aCodeThatIsNoLinkIsReported() {
        val activity = scan("hello")
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast())
        // Nothing is started for a code that is no link.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
