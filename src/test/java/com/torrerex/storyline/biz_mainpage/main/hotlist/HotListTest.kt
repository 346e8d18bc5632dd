package com.torrerex.storyline.biz_mainpage.main.hotlist

import android.app.Application
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankTitleListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

@RunWith(RobolectricTestRunner::class)
class HotListTest {

    @get:Rule
    val standIn = StandInServer()

    /** Runs the main looper until [done] holds; the answers arrive on okhttp's threads. */
    @Test
    fun eachRankTabListsItsOwnOrder() {
        val titles = RankTitleListViewModel()
        titles.requestList()
        waitFor { titles.stateList.isNotEmpty() }
        assertEquals(listOf("Hot", "Top rated"), titles.stateList.map { it.rankTitle })

        val lists = RankListViewModel()
        // One request per rank type from the title list. Each type's list is kept separately and
        // read back through getStateList.
        titles.stateList.forEach { lists.requestList(it.rankType) }
        // The requests may answer in any order, so this waits until every tab's list has arrived.
        waitFor { titles.stateList.all { lists.getStateList(it.rankType).isNotEmpty() } }
        // Different first titles show the types do not share one list: type 1 leads with The Last
        // Courier, type 2 with Harbor Lights.
        assertEquals("The Last Courier", lists.getStateList(1).first().title)
        assertEquals("Harbor Lights", lists.getStateList(2).first().title)
        // Only rank type 6 pages; the others load once.
        assertFalse(lists.hasMore(1))
    }
}
