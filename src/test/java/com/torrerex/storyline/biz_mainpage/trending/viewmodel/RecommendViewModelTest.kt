package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** The feed's view model: a pull-to-refresh offers again only what lies past the last card seen. */
@RunWith(RobolectricTestRunner::class)
class RecommendViewModelTest {

    @get:Rule
    val standIn = StandInServer()

    @Test
    fun refreshKeepsOnlyTheDramasPastTheLastOneSeen() {
        val feed = RecommendViewModel()
        feed.requestVideoList()
        waitFor { feed.videoListLiveData.value?.size == 4 }

        // Cards 0 and 1 are seen, so the refresh keeps the server's dramas from index 2 on: 4
        // become 2, and the seen index restarts at 0.
        feed.onLastViewExposed(1)
        feed.refresh()
        waitFor { feed.videoListLiveData.value?.size == 2 }
        assertEquals(standIn.server.dramas.drop(2).map { it.oneId }, feed.videoListLiveData.value!!.map { it.oneId })
        assertEquals(0, feed.lastViewIndex)
    }

    @Test
    fun aPageInsertedAfterTheCurrentCardLeavesOutADislikedDrama() {
        // The live-action category's feed hands out every drama on each page
        val feed = RecommendViewModel().apply { bindCategory(1) }
        feed.requestVideoList()
        waitFor { feed.videoListLiveData.value?.size == 4 }
        val disliked = feed.videoListLiveData.value!![3].oneId
        // Marked with the card's position, 3.
        feed.markDisliked(disliked, 3)

        // Asks for four after card 0; the page comes back with every drama but the disliked one.
        feed.fetchAndInsertAfter(0, 4)
        waitFor { feed.sessionInsertEvent.value != null }
        assertEquals(standIn.server.dramas.map { it.oneId } - disliked, feed.sessionInsertEvent.value!!.videos.map { it.oneId })
    }
}
