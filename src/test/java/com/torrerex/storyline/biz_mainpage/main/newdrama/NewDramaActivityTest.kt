package com.torrerex.storyline.biz_mainpage.main.newdrama

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.shows
import standin.StandInServer

/** The new-drama page with the stand-in's dramas. */
@RunWith(RobolectricTestRunner::class)
class NewDramaActivityTest {
    @get:Rule
    val standIn = StandInServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun newDramaPageListsTheNewDramas() {
        ActivityScenario.launch<NewDramaActivity>(Intent(app, NewDramaActivity::class.java)).use {
            // The title, the newest drama and the oldest drama must all show, so both ends of the
            // list have rendered.
            compose.waitUntil(20_000) { compose.shows("新剧推荐") && compose.shows("Midnight Orchard") && compose.shows("Harbor Lights") }
        }
    }
}
