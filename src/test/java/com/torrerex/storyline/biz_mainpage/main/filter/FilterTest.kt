package com.torrerex.storyline.biz_mainpage.main.filter

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** The filter page, and the drama library's filter rows and result list through FilterViewModel, ShortVideoRepository and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class FilterTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val standIn = StandInServer()

    /**
     * Titles of the result list in their current order, so the asserts compare whole lists and not
     * only counts.
     */
    private fun FilterViewModel.titles() = stateList.map { it.item.title }

    @Test
    fun filterPageOpensOnTheGivenTagWithItsDramas() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // DEFAULT_TAG names the tag the page opens on. The test passes once a drama of that tag
        // shows within 20 seconds.
        ActivityScenario.launch<FilterActivity>(Intent(app, FilterActivity::class.java).putExtra("DEFAULT_TAG", "suspense")).use {
            compose.waitUntil(20_000) { compose.onAllNodesWithText("The Last Courier").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun theNamedTagIsSelectedAndAnotherTagReloadsTheListFromItsFirstPage() {
        val vm = FilterViewModel().apply { init("suspense") }
        // All three must hold. An empty list or a set loading flag means the first page has not
        // arrived yet.
        waitFor { !vm.stateInitLoading && !vm.stateRequestLoading && vm.stateList.isNotEmpty() }
        assertEquals(listOf("romance", "city", "suspense", "costume", "family", "rural"), vm.tagsStateList.toList())
        assertEquals("suspense", vm.tagsStateList[vm.tagsStateIndex])
        assertEquals(listOf("The Last Courier"), vm.titles())
        // One short page: the list is complete and asking for more sends nothing.
        assertTrue(vm.stateLoadDone)
        vm.loadList()
        assertEquals(false, vm.stateLoadLoading)

        // selectTheme takes an index into tagsStateList, not the tag text.
        vm.selectTheme(vm.tagsStateList.indexOf("city"))
        // stateChange is waited on as well, so the list is read only after the switch has
        // finished.
        waitFor { !vm.stateRequestLoading && !vm.stateChange }
        // The city list starts again from its first page. The suspense result is not kept ahead of
        // it, since The Last Courier comes back second.
        assertEquals(listOf("Harbor Lights", "The Last Courier"), vm.titles())
    }
}
