package com.torrerex.storyline.biz_mainpage.main.main

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FeatureViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.NewEpsViewModel
import com.torrerex.storyline.biz_mainpage.main.newdrama.NewDramaViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppServerStandIn
import java.time.Duration

/** The home feed's featured and new-episodes pages and the new-drama page through their view models and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    private lateinit var server: AppServerStandIn

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
        SettingUtils.put("proxy", true)
        AccountManager.initialize(app)
        server = AppServerStandIn().start()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun featuredPageShowsTheRecommendedSectionsUntilTheListEnds() {
        val vm = FeatureViewModel().apply { requestList() }
        waitFor { vm.stateList.isNotEmpty() && !vm.stateRequestLoading }
        assertEquals(listOf(listOf("Harbor Lights", "The Last Courier"), listOf("Paper Crown", "Midnight Orchard")),
            vm.stateList.map { row -> (row as HomeListItem.ThreeColumnItem).data.map { it.item.title } })
        vm.loadList()
        waitFor { vm.stateLoadDone && !vm.stateLoadLoading }
        assertEquals(2, vm.stateList.size)
    }

    @Test
    fun newEpisodesPageShowsTheDramasTwoARowUntilTheListEnds() {
        val vm = NewEpsViewModel().apply { requestList() }
        waitFor { vm.stateList.isNotEmpty() && !vm.stateRequestLoading }
        assertEquals(listOf(listOf("Harbor Lights", "The Last Courier"), listOf("Paper Crown", "Midnight Orchard")),
            vm.stateList.map { row -> (row as HomeListItem.TwoColumnItem).data.map { it.item.title } })
        assertFalse(vm.stateLoadDone)
        // The next page comes back empty and ends the list.
        vm.loadList()
        waitFor { vm.stateLoadDone && !vm.stateLoadLoading }
        assertEquals(2, vm.stateList.size)
    }

    @Test
    fun newDramaPageListsTheNewestDramasFirst() {
        val vm = NewDramaViewModel()
        waitFor { !vm.getStateInitLoading() }
        assertEquals(listOf("Midnight Orchard", "Paper Crown", "The Last Courier", "Harbor Lights"), vm.getStateList().map { it.title })
        assertEquals(true, vm.getStateLoadDone())
    }
}
