package com.torrerex.storyline.biz_mainpage.main.main

import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FeatureViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.NewEpsViewModel
import com.torrerex.storyline.biz_mainpage.main.newdrama.NewDramaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** The home feed's featured and new-episodes pages and the new-drama page through their view models and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val standIn = StandInServer()

    @Test
    fun featuredPageShowsTheRecommendedSectionsUntilTheListEnds() {
        val vm = FeatureViewModel().apply { requestList() }
        waitFor { vm.stateList.isNotEmpty() && !vm.stateRequestLoading }
        // Three columns: the first row holds three dramas and the second holds the one left over,
        // 4 in all.
        assertEquals(listOf(listOf("Harbor Lights", "The Last Courier", "Paper Crown"), listOf("Midnight Orchard")),
            vm.stateList.map { row -> (row as HomeListItem.ThreeColumnItem).data.map { it.item.title } })
        // A watch of the first row's first drama marks it there
        runBlocking { CollectAndHistoryManager.fetchShortVideoEpisodes("d1001", 1, 500) }
        // The history mark shows on the row already in the list, with no reload.
        waitFor { (vm.stateList[0] as HomeListItem.ThreeColumnItem).data[0].isHistory }
        vm.loadList()
        waitFor { vm.stateLoadDone && !vm.stateLoadLoading }
        // Still 2 rows after the load ends, because the next page adds nothing.
        assertEquals(2, vm.stateList.size)
    }

    @Test
    fun newEpisodesPageShowsTheDramasTwoARowUntilTheListEnds() {
        val vm = NewEpsViewModel().apply { requestList() }
        waitFor { vm.stateList.isNotEmpty() && !vm.stateRequestLoading }
        // Two columns: the 4 dramas fill 2 complete rows.
        assertEquals(listOf(listOf("Harbor Lights", "The Last Courier"), listOf("Paper Crown", "Midnight Orchard")),
            vm.stateList.map { row -> (row as HomeListItem.TwoColumnItem).data.map { it.item.title } })
        // The list is not done after the first page, so a further load is expected to be asked
        // for.
        assertFalse(vm.stateLoadDone)
        // The next page comes back empty and ends the list.
        vm.loadList()
        waitFor { vm.stateLoadDone && !vm.stateLoadLoading }
        assertEquals(2, vm.stateList.size)
    }

    @Test
    fun newDramaPageListsTheNewestDramasFirst() {
        val vm = NewDramaViewModel()
        // The view model starts loading when it is built, so no request call comes before the
        // wait.
        waitFor { !vm.getStateInitLoading() }
        // Newest first, which here is the exact reverse of the featured order.
        assertEquals(listOf("Midnight Orchard", "Paper Crown", "The Last Courier", "Harbor Lights"), vm.getStateList().map { it.title })
        assertEquals(true, vm.getStateLoadDone())
    }
}
