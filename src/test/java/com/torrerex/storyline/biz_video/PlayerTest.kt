/*
 * Checks the Player wrapper and the Media3 implementation under Robolectric. Before each test, the
 * test URL is registered with ShadowMediaPlayer as 60-second media. prepared() builds a player,
 * sets the listener and source, calls start and then idles the main looper, so the prepare
 * callbacks have run by the time it returns. The Media3 test reaches the wrapped ExoPlayer by
 * reflection and checks which info codes its listener receives.
 */
package com.torrerex.storyline.biz_video

import android.app.Application
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrerex.dependencies.Constant
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.impl.DefaultMediaPlayerFactory
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerImpl
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class PlayerTest {
    private val url = "http://127.0.0.1/episode1.mp4"

    @Before
    fun media() {
        // MediaInfo takes a duration of 60_000 ms and a preparation delay of 0, so preparing
        // completes on the first idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    private fun prepared(playWhenReady: Boolean, listener: IMediaPlayer.OnPreparedListener? = null): Player {
        val player = Player.Builder(ApplicationProvider.getApplicationContext<Application>(), playWhenReady = playWhenReady).build()
        player.setOnPreparedListener(listener)
        player.setDataSource(mapOf(DefaultMediaPlayerFactory.KEY_VIDEO_URL to url))
        player.start()
        // Runs the queued callbacks, so preparation and any auto-play have finished before the
        // player is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return player
    }

    @Test
    fun preparedPlayerPlaysOnlyWhenPlayWhenReady() {
        // This stays null unless the listener runs, so the false asserted below also proves that
        // the listener was called.
        var seenPlaying: Boolean? = null
        val auto = prepared(true) { seenPlaying = it.isPlaying }
        // The caller's listener runs before auto-play, and playback starts after it.
        assertEquals(false, seenPlaying)
        assertTrue(auto.isPlaying)
        // The 60_000 ms duration comes from the MediaInfo registered in media().
        assertEquals(60_000L, auto.duration)
        assertFalse(prepared(false).isPlaying)
    }

    @Test
    fun media3AudioAttributeChangesHaveTheirOwnInfoCodeApartFromEventBatches() {
        // Player.application is static state, assigned before the implementation is constructed.
        Player.application = ApplicationProvider.getApplicationContext()
        val player = Media3ExoPlayerImpl(OkHttpClient())
        val seen = mutableListOf<Pair<Int, Any>>()
        player.setOnInfoListener { _, what, extra -> seen += what to extra; true }
        // getMExoPlayer is the getter of a property that is not public, hence the reflection and
        // isAccessible.
        val exo = Media3ExoPlayerImpl::class.java.getDeclaredMethod("getMExoPlayer").apply { isAccessible = true }.invoke(player) as ExoPlayer
        val attributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()
        // false means Media3 does not take audio focus for this change.
        exo.setAudioAttributes(attributes, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(seen.contains(Constant.INFO_AUDIO_ATTRIBUTES_CHANGED to attributes))
        // all() holds on an empty list, so this checks the type of any event batches without
        // requiring that one arrived.
        assertTrue(seen.filter { it.first == Constant.INFO_EVENTS }.all { it.second is androidx.media3.common.Player.Events })
        exo.release()
    }
}
