package com.torrerex.storyline.biz_mainpage.main.comment

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The drama's comment page, opened as the splash link opens it, lists the critics' appraisals. */
@RunWith(RobolectricTestRunner::class)
class ShortPlayCommentsActivityTest {

    @get:Rule
    val standIn = StandInServer()

    @Test
    fun linkOpensThePageWithTheDramaAndItsAppraisals() {
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShortPlayCommentsActivity.start(splash, "d1001", 0xFF203040.toInt(), null, false)
        val intent = shadowOf(splash).nextStartedActivity
        val activity = Robolectric.buildActivity(ShortPlayCommentsActivity::class.java, intent).setup().get()
        val vm = activity.commentsViewModel
        val deadline = System.currentTimeMillis() + 20_000
        while (vm.stateVideoDetailResult == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals("Harbor Lights", vm.stateVideoDetailResult!!.title)
        assertEquals(listOf("Gentle and well paced."), vm.stateList.map { it.appraisalContent })
    }
}
