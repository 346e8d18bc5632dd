package com.torrerex.storyline.biz_video.cache.impl.media3

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.media3.exoplayer.offline.Download
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * One episode downloaded through the app's media3 download manager from a local media server:
 * queued, paused, resumed, completed into the shared cache, then deleted with its cache files.
 */
@RunWith(AndroidJUnit4::class)
class Media3DownloadManagerTest {
    /**
     * Serves the download's requests in the order they are enqueued below.
     */
    private val server = MockWebServer()
    private val states = mutableListOf<Pair<EpisodeKey, DownloadState>>()
    /**
     * The listener is global, so it also hears any other download the manager reports while it is
     * registered.
     */
    private val listener = object : Media3DownloadManager.Listener {
        override fun onState(key: EpisodeKey, episodeId: Int, state: DownloadState) {
            states += key to state
        }
    }

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Utils.init(app)
        // media3 downloads wait for a validated network, as on a phone that is online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // 256 KiB of repeating byte values. At 16 KiB per 100 ms, it takes about 1.6 s to send,
        // which is long enough for the pause.
        val body = Buffer().write(ByteArray(256 * 1024) { it.toByte() })
        // Slow enough that the pause lands while the download is still running.
        server.enqueue(MockResponse().setBody(body).throttleBody(16 * 1024, 100, TimeUnit.MILLISECONDS))
        // The next request, which comes after the resume, gets the same size body unthrottled, so
        // the download can finish quickly.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(256 * 1024) { it.toByte() })))
        server.start()
        // Global listeners outlive the test, so tearDown removes this one before the server stops.
        Media3DownloadManager.addGlobalListener(listener)
    }

    @After
    fun tearDown() {
        Media3DownloadManager.removeGlobalListener(listener)
        server.shutdown()
    }

    /**
     * Downloaded data is kept as .exo files under downloads/ in the download directory. After
     * remove, none may be left.
     */
    private fun cacheFiles(): List<File> =
        File(Media3DownloadManager.getDownloadDirectory(), "downloads").walk().filter { it.isFile && it.name.endsWith(".exo") }.toList()

    @Test
    fun episodeDownloadsPausesResumesAndIsDeletedWithItsFiles() {
        // The key has the form drama-episode-id. Listeners receive it parsed as
        // EpisodeKey("drama1", 3, "42").
        val key = "drama1-3-42"
        Media3DownloadManager.start(key, server.url("/video/drama1_e3.mp4").toString())
        waitFor(Duration.ZERO) { Media3DownloadManager.isDownloading(key) }

        Media3DownloadManager.pause(key)
        waitFor(Duration.ZERO) { Media3DownloadManager.getDownloadState(key) == Download.STATE_STOPPED }
        assertTrue(Media3DownloadManager.isPaused(key))
        assertFalse(Media3DownloadManager.isDownloadCompleted(key))

        Media3DownloadManager.resume(key)
        waitFor(Duration.ZERO) { Media3DownloadManager.isDownloadCompleted(key) }
        // 256 * 1024 = 262,144 bytes, the size of each response body.
        assertEquals(256L * 1024, Media3DownloadManager.getDownload(key)!!.bytesDownloaded)
        assertTrue(cacheFiles().isNotEmpty())
        // The listeners got the parsed key and each state the download went through.
        assertEquals(EpisodeKey("drama1", 3, "42"), states.first().first)
        val seen = states.map { it.second }
        assertTrue(seen.containsAll(listOf(DownloadState.Downloading, DownloadState.Stopped, DownloadState.Completed)))

        Media3DownloadManager.remove(key)
        waitFor(Duration.ZERO) { Media3DownloadManager.getDownload(key) == null }
        assertNull(Media3DownloadManager.getDownload(key))
        // Removing the download also deletes its cached bytes, not just the download's record.
        assertTrue(cacheFiles().isEmpty())
    }
}
