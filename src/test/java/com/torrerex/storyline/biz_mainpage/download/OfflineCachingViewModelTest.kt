package com.torrerex.storyline.biz_mainpage.download

import account.AccountService
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.downloadcache.FilterFailedEpisodes
import app.downloadcache.VideoDownloadCache
import app.services.ServiceRegistry
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadPreviewViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.waitFor

/**
 * The play screen's download sheet and the downloaded drama's page, over a local media server
 * that serves episode 1 and has no file for episode 2; episode 3 is locked.
 */
@RunWith(AndroidJUnit4::class)
class OfflineCachingViewModelTest {
    private val server = MockWebServer()
    /**
     * Each test gets a new drama id, so cache entries left by an earlier test never match it.
     */
    private val oneId = "dl" + System.nanoTime()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        MMKV.initialize(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Gives the active network a validated capability, so the download code sees the device as
        // online.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        server.dispatcher = object : Dispatcher() {
            // Only paths ending in _e1.mp4 get a 64 KiB body; episode 2's file answers 404, so its
            // download fails.
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.endsWith("_e1.mp4")) MockResponse().setBody(Buffer().write(ByteArray(64 * 1024)))
                else MockResponse().setResponseCode(404)
        }
        server.start()
        // Both AccountManager and the registered AccountService report user 501, and the downloads
        // are listed under that id.
        AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
        ServiceRegistry.register(AccountService::class.java, object : AccountService {
            override suspend fun getUserId(): String? = "501"
            override suspend fun getPromoterId(): String? = null
            override suspend fun getToken(): String? = null
            override fun observeLoginState(onStateChange: () -> Unit) {}
            override suspend fun logout() {}
        })
    }

    @After
    fun tearDown() {
        AccountManager.mUserInfo = null
        server.shutdown()
    }

    /**
     * Built through JSON, as from a server reply. payStatus 2 is the locked episode here; the list
     * always holds 3 episodes.
     */
    private fun episode(n: Int, payStatus: Int) = GsonUtils.fromJson(
        GsonUtils.toJson(mapOf("episodeOneId" to "${oneId}_e$n", "oneId" to oneId, "playOrder" to n, "payStatus" to payStatus,
            "totalEpisodeCount" to 3, "videoClarityList" to listOf(mapOf("name" to "720P", "url" to server.url("/video/${oneId}_e$n.mp4").toString())))),
        ShortVideoEpisodeVOEntity::class.java)

    private fun sheet(): Pair<OfflineCachingViewModel, List<ShortVideoEpisodeVOEntity>> {
        val episodes = listOf(episode(1, 0), episode(2, 0), episode(3, 2))
        val detail = GsonUtils.fromJson(GsonUtils.toJson(mapOf("oneId" to oneId, "title" to "Drama", "list" to episodes, "totalEpisodeCount" to 3)), VideoDetailResult::class.java)
        val model = OfflineCachingViewModel(oneId, detail)
        // The list is filled directly, then the main looper is drained so the model's main-thread
        // work runs first.
        model.videoList.addAll(episodes)
        shadowOf(Looper.getMainLooper()).idle()
        return model to episodes
    }

    @Test
    fun chosenEpisodesDownloadAndTheFiltersSortThem() {
        val (model, episodes) = sheet()
        // A locked episode cannot be chosen.
        assertTrue(model.select(episodes[2]).isFailure)
        model.select(episodes[0])
        model.select(episodes[1])
        model.download()
        waitFor(Duration.ZERO) { 1 in model.downloaded }
        val key2 = VideoDownloadCache.episodeKey(episodes[1])
        // Episode 2's 404 ends as a failed download under its key.
        waitFor(Duration.ZERO) { Media3DownloadManager.isFailed(key2) }

        assertEquals("Drama", VideoDownloadCache.loadDetail(oneId)!!.title)
        runBlocking {
            assertEquals(listOf(1, 2), VideoDownloadCache.loadCachedEpisodes(oneId).map { it.playOrder })
            assertEquals(listOf(1), VideoDownloadCache.filterCompletedEpisodes(oneId).map { it.playOrder })
            // Gives the same answer through FilterFailedEpisodes on the IO dispatcher.
            assertEquals(listOf(2), withContext(Dispatchers.IO, FilterFailedEpisodes(oneId)).map { it.playOrder })
            // Unfinished episodes count as failed until the user pauses them.
            assertEquals(listOf(2), VideoDownloadCache.filterFailedEpisodes(oneId).map { it.playOrder })
            VideoDownloadCache.pauseDownload(key2)
            assertTrue(VideoDownloadCache.isDownloadPaused(key2))
            assertTrue(VideoDownloadCache.filterFailedEpisodes(oneId).isEmpty())
        }
    }

    @Test
    fun deletingOnTheDramaPageRemovesTheEpisodeAndItsFiles() {
        val (model, episodes) = sheet()
        model.select(episodes[0])
        model.download()
        waitFor(Duration.ZERO) { 1 in model.downloaded }
        val key1 = VideoDownloadCache.episodeKey(episodes[0])

        val page = DownloadPreviewViewModel(oneId)
        page.requestList()
        waitFor(Duration.ZERO) { page.stateList.isNotEmpty() }
        assertEquals(listOf("${oneId}_e1"), page.stateList.map { it.episodeOneId })
        // Turns on edit mode and selects the one episode, as a user would before deleting.
        page.isEditingState = true
        page.selectedIdStateSet.add("${oneId}_e1")
        page.reportSelected()
        // Waits until both the download record and the page's list are gone.
        waitFor(Duration.ZERO) { Media3DownloadManager.getDownload(key1) == null && page.stateList.isEmpty() }

        assertNull(Media3DownloadManager.getDownload(key1))
        assertFalse(key1 in Media3DownloadManager.getDownloadCache().keys)
        assertFalse(page.isEditingState)
        // The sheet hears of the deletion and the episode can be chosen again.
        assertFalse(1 in model.downloaded)
        runBlocking { assertTrue(VideoDownloadCache.loadCachedEpisodes(oneId).isEmpty()) }
        // Once its last episode is gone, the drama's saved detail is dropped too.
        assertNull(VideoDownloadCache.loadDetail(oneId))
    }

    @Test
    fun anotherUsersDownloadsAreNotListed() {
        // Saved while the service reports user 501.
        runBlocking { VideoDownloadCache.saveEpisode(oneId, episode(1, 0)) }
        // User 50 signs in after user 501 downloaded an episode.
        ServiceRegistry.register(AccountService::class.java, object : AccountService {
            // "50" is a prefix of "501"; the listing must still come back empty, so user ids are
            // not matched by prefix.
            override suspend fun getUserId(): String? = "50"
            override suspend fun getPromoterId(): String? = null
            override suspend fun getToken(): String? = null
            override fun observeLoginState(onStateChange: () -> Unit) {}
            override suspend fun logout() {}
        })
        runBlocking { assertTrue(VideoDownloadCache.loadSortedEntries().isEmpty()) }
    }
}
