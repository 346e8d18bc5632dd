package com.torrerex.storyline.biz_mainpage.mine.mine

import app.drama.api.DramaApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.CollectAddReqData
import com.torrerex.storyline.base_data.main.entity.HistoryReqData
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import app.res.Strings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.analytics.MineFragment
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.mine.search.MineSearchActivity
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.shows
import standin.StandInServer
import standin.waitFor

/**
 * The Mine tab: its user and lists, its search, the new user's profile dialog; watch history newest
 * first and collections, each emptied of what is selected and deleted in edit mode.
 */
@RunWith(RobolectricTestRunner::class)
class MineListsTest {
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun logIn() {
        // A number of its own for each test: the code request is guarded per number for 3 s.
        standIn.signIn("139" + (20_000_000 + serial++))
    }

    /**
     * Static, so numbers run on across tests, e.g. "13920000000", "13920000001".
     */
    companion object {
        private var serial = 0
    }

    private val api get() = RetrofitClient.retrofit.create(DramaApi::class.java)
    /**
     * Read after sign-in; the !! fails the test if there is no user.
     */
    private val userId get() = runBlocking { AccountManager.getUserInfo() }!!.userId!!

    @Test
    fun theMineTabShowsTheListsAndItsSearchFindsAWatchedDrama() {
        runBlocking {
            // The second argument is the episode: the history test below reads it back as
            // recommendEpisodeNumber.
            api.addHistory(HistoryReqData("d1001", 2, userId, IdUtils.getDeviceId(), 30))
            api.addCollect(CollectAddReqData("d1003", "d1003_e1", userId, 1, IdUtils.getDeviceId()))
        }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ViewModelProvider(host)[MainViewModel::class.java].currentMainTab = 3
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        val name = runBlocking { AccountManager.getUserInfo() }!!.userName!!
        // Waits on both the user's name and a listed drama, so the lists have loaded as well as
        // the user.
        compose.waitUntil(20_000) { compose.shows(name) && compose.shows("Harbor Lights") }
        compose.onNodeWithContentDescription("搜索").performClick()
        ActivityScenario.launch<MineSearchActivity>(shadowOf(host).nextStartedActivity).use {
            compose.onNode(hasSetTextAction()).performTextInput("Harbor")
            // The query must filter the list; a title without "Harbor" must not show.
            compose.waitUntil(20_000) { compose.shows("历史1") && compose.shows("Harbor Lights") }
            assertFalse(compose.shows("Paper Crown"))
        }
    }

    @Test
    fun aNewUserCompletesTheProfileInTheMineTabsDialog() {
        // Signed out before the tab is built, so the tab first shows with no user.
        runBlocking { AccountManager.logout() }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ViewModelProvider(host)[MainViewModel::class.java].currentMainTab = 3
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        // A new number registers while the tab shows.
        logIn()
        compose.waitUntil(20_000) { compose.shows(host.getString(Strings.text_complete_personal_information)) }
        compose.onNodeWithText(host.getString(Strings.text_change)).performClick()
        // The change action fills in a generated name that starts "Viewer " (with the space).
        compose.waitUntil(20_000) { compose.shows("Viewer ") }
        compose.onNodeWithText(host.getString(Strings.text_complete)).performClick()
        // Checked in AccountManager, so the name was saved and not only typed.
        waitFor { runBlocking { AccountManager.getUserInfo() }?.userName.orEmpty().startsWith("Viewer ") }
        compose.waitUntil(20_000) { !compose.shows(host.getString(Strings.text_complete_personal_information)) }
    }

    @Test
    fun historyIsListedNewestFirstAndDeletedInEditMode() {
        // Two dramas watched, the second one later.
        val first = "d1001"
        val second = "d1002"
        runBlocking {
            api.addHistory(HistoryReqData(first, 2, userId, IdUtils.getDeviceId(), 30))
            // A 5 ms gap gives the two entries different times, so "newest first" has an order to
            // prove.
            Thread.sleep(5)
            api.addHistory(HistoryReqData(second, 4, userId, IdUtils.getDeviceId(), 60))
        }
        val model = HistoryViewModel()
        model.requestList()
        waitFor { model.stateList.size == 2 }
        assertEquals(listOf(second, first), model.stateList.map { it.oneId })
        assertEquals(4, model.stateList[0].recommendEpisodeNumber)

        model.isEditingState = true
        // Selection is keyed by oneId.
        model.selectedIdStateSet.add(second)
        model.reportSelected()
        waitFor { model.stateList.size == 1 }
        assertEquals(listOf(first), model.stateList.map { it.oneId })
        assertFalse(model.isEditingState)
        // Deleting also leaves edit mode and clears the selection.
        assertTrue(model.selectedIdStateSet.isEmpty())
    }

    @Test
    fun collectionsAreListedAndSelectAllDeletesThem() {
        runBlocking {
            api.addCollect(CollectAddReqData("d1001", "d1001_e1", userId, 1, IdUtils.getDeviceId()))
            api.addCollect(CollectAddReqData("d1003", "d1003_e2", userId, 2, IdUtils.getDeviceId()))
        }
        val model = CollectViewModel()
        model.requestList()
        waitFor { model.stateList.size == 2 }
        assertEquals(setOf("d1001", "d1003"), model.stateList.map { it.oneId }.toSet())

        model.isEditingState = true
        model.isFullSelectedState = true
        // Selecting all fills the set with every listed id, here 2.
        assertEquals(2, model.selectedIdStateSet.size)
        model.reportSelected()
        // Also waits for loading to end, so the reload below does not overlap the delete's
        // request.
        waitFor { model.stateList.isEmpty() && !model.stateRequestLoading }
        // A fresh request shows the deletion was made on the server, not only in the local list.
        model.requestList()
        waitFor { !model.stateRequestLoading }
        assertTrue(model.stateList.isEmpty())
    }
}
