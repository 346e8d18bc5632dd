package com.torrerex.storyline.widget

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import app.effects.VoteState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PkVoteTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theFirstTapVotesAndALaterTapOnTheOtherSideCountsNothing() {
        // The view needs a host activity for its Compose content, which the empty compose rule
        // then finds by text.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var heard = 0
        val view = PkVoteBottomView(activity).apply {
            yesText.value = "甜"
            noText.value = "虐"
            yes.value = 3
            no.value = 1
            onVoteYesListener = { heard++ }
            onVoteNoListener = { heard++ }
        }
        activity.setContentView(view)

        rule.onNode(hasText("甜")).performClick()
        // This tap on the other side comes after a vote. It must change neither the vote, the
        // counts nor the listeners.
        rule.onNode(hasText("虐")).performClick()

        assertEquals(VoteState.SELECTED_YES, view.voteState.value)
        // The first tap turns 3 into 4. The second leaves no at 1, and only one listener call is
        // heard.
        assertEquals(4, view.yes.value)
        assertEquals(1, view.no.value)
        assertEquals(1, heard)
    }
}
