package com.torrerex.storyline.biz_mainpage.trending.backgroundplay

import android.app.Activity
import android.app.Application
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_video.noOpDelegate

/**
 * Background play: a play screen that leaves the foreground while its player plays, with the
 * "后台听视频" setting on, hands its player to [PlayBackService]; the service stops when a play
 * screen comes back, and a play screen closed during background play releases the player.
 */
object BackgroundPlayHelper : Application.ActivityLifecycleCallbacks by noOpDelegate() {
    private var registered = false

    /** Once per process: sends what the last run's background play left stored, then listens. */
    fun register(activity: Activity) {
        if (registered) return
        registered = true
        PlaybackTracker.clearSavedState()
        activity.application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is PlayDetailActivity && PlayBackService.isStartRequested()) PlayBackService.stop(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity !is PlayDetailActivity || activity.isChangingConfigurations || activity.isFinishing) return
        if (SettingUtils.Setting.isPlaybackMode() && activity.playingPlayer?.isPlaying == true) {
            // The translucent screens reopen from the notification as translucent screens.
            PlayBackService.start(activity, activity.isFinished())
            activity.syncPlayback()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is PlayDetailActivity && activity.isFinishing) PlaybackTracker.release(activity)
    }
}

/**
 * If background playback has been started, forward the play screen's player and
 * episode metadata to [PlaybackTracker] and notify its release listener.
 */
fun PlayDetailActivity.syncPlayback() {
    if (PlayBackService.isStartRequested()) {
        val player = playingPlayer
        val title = playingEpisode?.title
        // A missing episode or play order falls back to 1, so the label is never built from null.
        val episodeName = "第${playingEpisode?.playOrder ?: 1}集"
        val episode = playingEpisode
        PlaybackTracker.setPlayback(player, title, episodeName, episode)

        // Called only after the tracker holds the new player, so the listener sees the synced
        // state.
        PlaybackTracker.release?.onRelease()
    }
}
