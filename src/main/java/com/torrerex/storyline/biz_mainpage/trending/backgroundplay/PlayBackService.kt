/*
 * Runs a foreground media service that mirrors the player held by PlaybackTracker in a
 * MediaSessionCompat and a media-style notification with previous, play/pause and next buttons. A
 * caller starts it through the companion's start, which records the orientation flag and sets
 * startRequested; onCreate then builds the session and begins a loop on the UI thread that pushes
 * position, duration and play state to the session every 100 ms. Notification buttons send intents
 * back to this service, onStartCommand turns them into transport controls, and
 * mediaSessionCallback forwards them to the player and to PlaybackTracker.callback. Artwork is
 * fetched off the main thread and applied only if the tracked player has not changed meanwhile.
 */
package com.torrerex.storyline.biz_mainpage.trending.backgroundplay

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailPadActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailTranslucentActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailTranslucentPadActivity
import app.device.AppHelper
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayBackService : MediaBrowserServiceCompat() {
    /**
     * When true, both notification paths skip loading artwork, so the notification keeps no large
     * icon.
     */
    private val isHuawei = RomUtils.isHuawei()

    companion object {
        private const val NOTIFICATION_ID = 2457
        private const val CHANNEL_ID = "BackgroundPlayService"
        private const val TAG = "PlayBackService"
        private const val ACTION_PLAY = "com.torrerex.storyline.ACTION_PLAY"
        private const val ACTION_PAUSE = "com.torrerex.storyline.ACTION_PAUSE"
        private const val ACTION_PREV = "com.torrerex.storyline.ACTION_PREV"
        private const val ACTION_NEXT = "com.torrerex.storyline.ACTION_NEXT"

        // Process-wide flags shared by every instance; start and stop use them to avoid a second
        // start request while one is pending or running.
        private var isServiceRunning = false

        // Set by start before the service exists and cleared by stop and onDestroy; onCreate and
        // cancelAndStop read it to decide whether to call stopSelf.
        private var startRequested = false

        private var appContext: Context? = null

        fun isStartRequested() = startRequested

        fun isRunning(): Boolean = isServiceRunning

        fun start(
            context: Activity, isVertical: Boolean
        ) {
            // A repeat call is ignored until stop or onDestroy clears startRequested and onDestroy
            // clears isServiceRunning, so isVertical from a later call is dropped.
            if (isStartRequested() || isServiceRunning) return
            appContext = context.applicationContext
            startRequested = true
            // createNotification reads this flag to pick the translucent or the regular detail
            // activity for the notification tap.
            PlaybackTracker.isReady = isVertical
            val intent = Intent(context, PlayBackService::class.java)
            try {
                // Failures are logged and swallowed, but startRequested has already been set, so
                // later start calls return early until stop is called.
                ContextCompat.startForegroundService(context, intent)
            } catch (e: Exception) {
                LogUtils.dTag(TAG, "startForegroundService failed: ${e.message}")
            }
        }

        fun stop(
            context: Context
        ) {
            // Clearing the flag first means a pending cancelAndStop or onCreate check on this
            // instance sees that no start is wanted.
            startRequested = false
            val intent = Intent(context, PlayBackService::class.java)
            runCatching { context.stopService(intent) }
        }
    }

    /**
     * Builds the intent a notification button fires; it targets this service, so the tap arrives
     * in onStartCommand with the action string set here.
     */
    private fun buildActionIntent(action: String): PendingIntent {
        val intent = Intent(this, PlayBackService::class.java).apply {
            this.action = action
        }
        // Each action gets its own request code, e.g. ACTION_NEXT gives 103, so the four
        // PendingIntents stay separate; any other string falls back to 199.
        val requestCode =
            when (action) {
                ACTION_PLAY -> 100
                ACTION_PAUSE -> 101
                ACTION_PREV -> 102
                ACTION_NEXT -> 103
                else -> 199
            }
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same key, and
        // FLAG_IMMUTABLE sets the mutability flag that newer Android versions require.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getService(this, requestCode, intent, flags)
    }

    private fun createNotification(
        isPlaying: Boolean, title: String, content: String, bitmap: Bitmap?
    ): Notification {
        val iconPrev = app.res.DrawableRes2.ic_round_chevron_left
        val iconPause = app.res.DrawableRes2.ic_pip_pause
        val iconPlay = app.res.DrawableRes2.ic_pip_play
        val iconNext = app.res.DrawableRes2.ic_round_chevron_right
        val appIcon = app.res.Mipmap.ic_launcher

        // Only one of play or pause is shown, chosen from the current isPlaying value, so the
        // button swaps on each refresh.
        val action = if (isPlaying) {
            NotificationCompat.Action(iconPause, "Pause", buildActionIntent(ACTION_PAUSE))
        } else {
            NotificationCompat.Action(iconPlay, "Play", buildActionIntent(ACTION_PLAY))
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(content)
            .setLargeIcon(bitmap)
            .setSmallIcon(appIcon)
            .setVisibility(1)
        val intent: Intent
        // Four detail activities are possible: translucent or regular by PlaybackTracker.isReady,
        // then pad or phone by AppHelper.isSquareScreen.
        if (PlaybackTracker.isReady) {
            intent = Intent(
                this, if (AppHelper.isSquareScreen()) {
                    PlayDetailTranslucentPadActivity::class.java
                } else {
                    PlayDetailTranslucentActivity::class.java
                }
            )
            intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
        } else {
            intent = Intent(
                this, if (AppHelper.isSquareScreen()) {
                    PlayDetailPadActivity::class.java
                } else {
                    PlayDetailActivity::class.java
                }
            )
            intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild reuses one content
        // PendingIntent and replaces its intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, flags)
        builder.setContentIntent(pendingIntent)
        builder.addAction(NotificationCompat.Action(iconPrev, "Previous", buildActionIntent(ACTION_PREV)))
        builder.addAction(action)
        builder.addAction(NotificationCompat.Action(iconNext, "Next", buildActionIntent(ACTION_NEXT)))
        // The indices 0, 1 and 2 follow the addAction order above: previous, play/pause, next, so
        // all three stay visible in the compact view.
        val style = MediaStyle()
            .setMediaSession(mediaSession.sessionToken)
            .setShowActionsInCompactView(0, 1, 2)
            .setShowCancelButton(false)
        builder.setStyle(style)
        builder.setOngoing(false)
        return builder.build()
    }

    /**
     * Channels exist only from API 26 (O), so older versions skip this; creating an existing
     * channel again is harmless, which lets onCreate and onStartCommand both call it.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "媒体通知", NotificationManager.IMPORTANCE_LOW
            ).apply {
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            val nm = getSystemService(NotificationManager::class.java)
            nm?.createNotificationChannel(channel)
        }
    }

    /**
     * The scope uses Default, but each launch below switches to Main.immediate, and onDestroy
     * cancels it so pending artwork loads stop.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Latest frame used as the large icon; null makes refreshNotification try to load one, and
     * playerCallback resets it when the player is released.
     */
    private var artwork: Bitmap? = null

    private lateinit var stateBuilder: PlaybackStateCompat.Builder

    private lateinit var metaBuilder: MediaMetadataCompat.Builder

    private lateinit var mediaSession: MediaSessionCompat

    /**
     * Reschedules itself every 100 ms even when no player is set, so the loop only ends when
     * onDestroy removes it from the main handler.
     */
    private val updateRunnable = object : Runnable {
        override fun run() {
            PlaybackTracker.player?.let { player ->
                stateBuilder.setState(if (player.isPlaying) {
                    PlaybackStateCompat.STATE_PLAYING
                } else {
                    PlaybackStateCompat.STATE_PAUSED
                }, min(player.currentPosition, player.duration).coerceAtLeast(0),
                    player.playSpeed)
                metaBuilder.putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION, player.duration.coerceAtLeast(0)
                )
                mediaSession.setMetadata(metaBuilder.build())
                mediaSession.setPlaybackState(stateBuilder.build())
                // Progress reporting and the notification refresh go through
                // AppHelper.runWithKeyGuard with their own keys; the notification call also passes
                // 1000.
                AppHelper.runWithKeyGuard("PlaybackHelper-updatePlayHistory") {
                    PlaybackTracker.reportProgress()
                }
                AppHelper.runWithKeyGuard("Notification-Notify", 1000) {
                    refreshNotification()
                }
            }
            ThreadUtils.runOnUiThreadDelayed(this, 100)
        }
    }

    /**
     * Runs on the main handler set in onCreate; onStartCommand reaches these methods through
     * transportControls when a notification button is tapped.
     */
    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            LogUtils.dTag(TAG, "onPlay()")
            AppHelper.runWithKeyGuard("Media-Controller", 1000) {
                PlaybackTracker.player?.play()
                PlaybackTracker.callback?.onStop()
                refreshNotification()
            }
        }

        override fun onPause() {
            LogUtils.dTag(TAG, "onPause()")
            AppHelper.runWithKeyGuard("Media-Controller", 1000) {
                PlaybackTracker.player?.pause()
                PlaybackTracker.callback?.onStop()
                refreshNotification()
            }
        }

        override fun onSkipToNext() {
            LogUtils.dTag(TAG, "onSkipToNext()")
            AppHelper.runWithKeyGuard("Media-Controller", 1000) {
                PlaybackTracker.callback?.onPlay()
            }
        }

        override fun onSkipToPrevious() {
            LogUtils.dTag(TAG, "onSkipToPrevious()")
            AppHelper.runWithKeyGuard("Media-Controller", 1000) {
                PlaybackTracker.callback?.onPause()
            }
        }

        override fun onSeekTo(pos: Long) {
            // The Long position is narrowed with toInt before it reaches the player.
            PlaybackTracker.player?.seekTo(pos.toInt())
        }
    }

    /**
     * Crops the centered square of the shorter side, e.g. 1920x1080 gives size 1080, x 420, y 0; a
     * null bitmap returns null.
     */
    internal fun centerCropSquare(src: Bitmap?): Bitmap? {
        src ?: return src
        val w = src.width
        val h = src.height
        val size = minOf(w, h)
        val x = (w - size) / 2
        val y = (h - size) / 2
        return Bitmap.createBitmap(src, x, y, size, size)
    }

    /**
     * Registered in onCreate as PlaybackTracker.release; it drops the old artwork so the next
     * refresh loads a frame for whatever player follows.
     */
    private val playerCallback = object : PlaybackTracker.ReleaseListener {
        override fun onRelease() {
            artwork = null
            refreshNotification()
        }
    }

    /**
     * A foreground notification is posted at once, before the session exists, because a service
     * started with startForegroundService must call startForeground soon after it starts.
     */
    override fun onCreate() {
        super.onCreate()
        isServiceRunning = true
        createNotificationChannel()
        val tempNotification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(app.res.Mipmap.ic_launcher)
            .build()

        startForegroundNotification(tempNotification)

        PlaybackTracker.release = playerCallback

        mediaSession = MediaSessionCompat(
            this, "PlayerService"
        ).apply {
            setFlags(3)
        }
        // The initial state is playing at position 0 and speed 1; updateRunnable overwrites it on
        // its first run.
        stateBuilder = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE
            )
            .setState(
                PlaybackStateCompat.STATE_PLAYING,
                0L,
                1f
            )

        metaBuilder = MediaMetadataCompat.Builder()
            .putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                PlaybackTracker.player?.duration ?: 0L
            )
        mediaSession.setMetadata(metaBuilder.build())
        mediaSession.setPlaybackState(stateBuilder.build())
        // Callbacks are delivered on the main handler, the same thread updateRunnable runs on, so
        // both touch the builders from one thread.
        mediaSession.setCallback(mediaSessionCallback, ThreadUtils.getMainHandler())
        mediaSession.setMediaButtonReceiver(null)
        mediaSession.isActive = true
        // Publishing the token lets MediaBrowser clients connect to this session.
        sessionToken = mediaSession.sessionToken
        // If a start was never requested, for example after stop ran before the service came up,
        // the service stops itself right after setup; any failure in this block also stops it.
        runCatching {
            updateMediaNotification()
            ThreadUtils.runOnUiThread(updateRunnable)
            if (!isStartRequested()) stopSelf()
        }.onFailure {
            stopSelf()
        }
    }

    /**
     * Clears the shared flags so start can run again, then stops the loop and the scope before
     * releasing the session they use.
     */
    override fun onDestroy() {
        super.onDestroy()
        isServiceRunning = false
        startRequested = false
        appContext = null
        scope.cancel()
        ThreadUtils.getMainHandler().removeCallbacks(updateRunnable)
        mediaSession.release()
        PlaybackTracker.reset()
    }

    /**
     * With a player, it posts a text-only notification at once and then swaps in a loaded frame;
     * without one, it posts an empty notification and tears down after 1000 ms.
     */
    private fun updateMediaNotification() {
        val player = PlaybackTracker.player
        val title = PlaybackTracker.title.orEmpty()
        val content = PlaybackTracker.episodeLabel.orEmpty()
        if (player != null) {
            val nm = getSystemService(NotificationManager::class.java)!!
            // The old notification is cancelled before startForeground reposts under the same ID.
            nm.cancel(NOTIFICATION_ID)
            startForegroundNotification(
                createNotification(
                player.isPlaying, title, content, null
            )
            )
            scope.launch(Dispatchers.Main.immediate) {
                // Artwork is not loaded on Huawei devices
                if (isHuawei) return@launch
                val pair = withContext(
                    Dispatchers.IO, PreviewFrameLambda(
                        player, this@PlayBackService
                    )
                )
                // The frame is used only if the tracked player is still the one it was loaded for,
                // so a frame for a replaced player is discarded.
                if (pair.first == PlaybackTracker.player) {
                    val notification = createNotification(
                        player.isPlaying, title, content, pair.second
                    )
                    nm.notify(NOTIFICATION_ID, notification)
                    artwork = pair.second
                }
            }
            return
        }
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.cancel(NOTIFICATION_ID)
        startForegroundNotification(createNotification(false, "", "", null))
        ThreadUtils.getMainHandler().postDelayed({
            cancelAndStop(nm)
        }, 1000)
    }

    /**
     * Always removes the notification, but the service stops itself only if a start is still
     * recorded.
     */
    private fun cancelAndStop(nm: NotificationManager) {
        nm.cancel(NOTIFICATION_ID)
        if (isStartRequested()) stopSelf()
    }

    private fun startForegroundNotification(notification: Notification) {
        try {
            // The foreground service type argument is passed as media playback only on API 29 (Q)
            // and later; before that 0 is passed.
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            } else {
                0
            })
        } catch (e: Exception) {
            LogUtils.dTag(TAG, "startForeground failed: ${e.message}")
        }
    }

    /**
     * Posts right away with the cached artwork, then, if none is cached, loads a frame and posts
     * again; it does nothing without a player.
     */
    private fun refreshNotification() {
        val player = PlaybackTracker.player ?: return
        val title = PlaybackTracker.title.orEmpty()
        val content = PlaybackTracker.episodeLabel.orEmpty()
        val nm = getSystemService(NotificationManager::class.java)!!
        val notification = createNotification(
            player.isPlaying, title, content, artwork
        )
        nm.notify(NOTIFICATION_ID, notification)
        scope.launch(Dispatchers.Main.immediate) {
            if (isHuawei) return@launch
            if (artwork == null) {
                val pair = withContext(
                    Dispatchers.IO, RefreshPreviewFrameLambda(
                        player, this@PlayBackService
                    )
                )
                // Same check as in updateMediaNotification: a frame for a player that was since
                // replaced is not applied.
                if (pair.first == PlaybackTracker.player) {
                    val n = createNotification(
                        player.isPlaying, title, content, pair.second
                    )
                    nm.notify(NOTIFICATION_ID, n)
                    artwork = pair.second
                }
            }
        }
    }

    override fun onStartCommand(
        intent: Intent?, flags: Int, startId: Int
    ): Int {
        LogUtils.dTag(TAG, "onStartCommand intent=$intent, action=${intent?.action}")
        // Each command reposts a bare notification under the shared ID; the next
        // refreshNotification call replaces it with the full media notification.
        try {
            createNotificationChannel()
        } catch (e: Exception) {
            LogUtils.dTag(TAG, "createChannel failed: ${e.message}")
        }
        val tempNotification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(app.res.Mipmap.ic_launcher)
            .build()
        startForegroundNotification(tempNotification)
        // If onCreate failed before the session was built, there is nothing to control, so the
        // service stops.
        if (!::mediaSession.isInitialized) {
            stopSelf()
            return START_NOT_STICKY
        }
        val action = intent?.action
        // The four notification actions map to transport controls; a missing or unknown action
        // goes to MediaButtonReceiver, which handles media button intents for the session.
        if (action != null) {
            when (action) {
                ACTION_PLAY -> mediaSession.controller.transportControls.play()
                ACTION_PAUSE -> mediaSession.controller.transportControls.pause()
                ACTION_PREV -> mediaSession.controller.transportControls.skipToPrevious()
                ACTION_NEXT -> mediaSession.controller.transportControls.skipToNext()
                else -> MediaButtonReceiver.handleIntent(mediaSession, intent)
            }
        } else MediaButtonReceiver.handleIntent(mediaSession, intent)
        // START_NOT_STICKY keeps the system from recreating the service after it is killed; a new
        // start must come through start.
        return START_NOT_STICKY
    }

    /**
     * Returns a root for every caller, so any package may connect; the root has no children.
     */
    override fun onGetRoot(
        clientPackageName: String, clientUid: Int, rootHints: Bundle?
    ): MediaBrowserServiceCompat.BrowserRoot? = MediaBrowserServiceCompat.BrowserRoot("root", null)

    override fun onLoadChildren(
        parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Sends an empty list for every parent ID.
        result.sendResult(ArrayList())
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
