/*
 * Wraps a media player made by a factory in a Player that forwards almost every call to it, and
 * builds the pair through a Builder that also creates and places the video view. Builder.build
 * creates the media player and gets a view for it: a render for ISetSurface players, or the
 * player's own view for IAsView players. It puts that view into the parent FrameLayout, sets the
 * cache and decoder type, and then wraps the player. When no size is given, placement waits for
 * the first prepared event, which calls back into the Builder to size the view from the video
 * dimensions. The Player's callbacks capture the Builder, so its mIRender and mLaterAttach state
 * is shared with the Player for as long as the Player lives.
 */
package com.torrerex.storyline.biz_video

import android.app.Application
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torrerex.storyline.biz_video.attach.AttachContext
import com.torrerex.storyline.biz_video.cache.ICache
import com.torrerex.storyline.biz_video.cache.impl.NoCache
import com.torrerex.storyline.biz_video.player.IAsView
import com.torrerex.storyline.biz_video.player.IDecoder
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.IMediaPlayer.OnBufferingUpdateListener
import com.torrerex.storyline.biz_video.player.IMediaPlayer.OnCompletionListener
import com.torrerex.storyline.biz_video.player.IMediaPlayer.OnErrorListener
import com.torrerex.storyline.biz_video.player.IMediaPlayer.OnInfoListener
import com.torrerex.storyline.biz_video.player.IMediaPlayer.OnPreparedListener
import com.torrerex.storyline.biz_video.player.IMediaPlayer.OnSeekCompleteListener
import com.torrerex.storyline.biz_video.player.IMediaPlayer.OnVideoSizeChangedListener
import com.torrerex.storyline.biz_video.player.ISetCache
import com.torrerex.storyline.biz_video.player.ISetSurface
import com.torrerex.storyline.biz_video.player.impl.DefaultMediaPlayerFactory
import com.torrerex.storyline.biz_video.surface.IRender
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory
import com.torrerex.storyline.biz_video.surface.RenderSurfaceView

/**
 * Only Builder.buildPlayer creates this, and it sets the flags and callbacks before calling
 * laterInit.
 */
class Player private constructor(
    val mMediaPlayer: IMediaPlayer
) :
    IMediaPlayer {

    companion object {
        /**
         * Every Builder sets this in its init block and again in setApplication; reading it before
         * any Builder exists throws UninitializedPropertyAccessException.
         */
        lateinit var application: Application
    }

    /**
     * Assigned by build to the view from buildVideoView. It stays null when there is no
     * playerParent or when the player is neither ISetSurface nor IAsView, and release sets it back
     * to null.
     */
    var renderView: View? = null
        private set
    /**
     * buildPlayer overwrites these defaults with the Builder's values before laterInit reads them.
     */
    private  var mPlayWhenReady = true
    private  var mLoopWhenComplete = true
    /**
     * setOnPreparedListener stores the caller's listener here instead of passing it on, because
     * laterInit's listener holds the inner player's prepared slot; replacing that listener would
     * skip the deferred attach and the auto-play.
     */
    private var mProxyOnPreparedListener: OnPreparedListener? = null
    private var mOnInitStart: OnInitStart? = null
    private var mOnMediaRelease: OnMediaRelease? = null
    /**
     * Must run after mLoopWhenComplete, mOnInitStart and the other fields are set. The loop flag
     * is read only once here, and later changes go through setLoop.
     */
    private fun laterInit() {
        mMediaPlayer.setLoop(mLoopWhenComplete)
        mMediaPlayer.setOnPreparedListener(object : OnPreparedListener {
            override fun onPrepared(mp: IMediaPlayer?) {
                Log.d("Player", "onPrepared: ")
                // Order on prepare: the deferred attach runs first, so the caller's listener
                // already sees the view in place, and playback starts last, only if mPlayWhenReady
                // is set.
                mOnInitStart?.start()
                mProxyOnPreparedListener?.onPrepared(mp)
                if (mPlayWhenReady) {
                    play()
                }
            }
        })
    }

    /**
     * Removes the wrapper's prepared listener before the inner player is released, then lets the
     * Builder's callback take the render view out of its parent.
     */
    override fun release() {
        renderView = null
        mMediaPlayer.setOnPreparedListener(null)
        mMediaPlayer.release()
        mOnMediaRelease?.release()
    }

    override fun setOnPreparedListener(listener: OnPreparedListener?) {
        mProxyOnPreparedListener = listener
    }

    override fun getCurrentBufferPosition(): Long = mMediaPlayer.currentBufferPosition
    override fun getCurrentPosition(): Long = mMediaPlayer.currentPosition
    override fun getCurrentResolution(): String = mMediaPlayer.currentResolution
    override fun getDuration(): Long = mMediaPlayer.duration
    /**
     * Returns the inner player's value, not mPlayWhenReady, which only decides the auto-play in
     * laterInit.
     */
    override fun getPlayWhenReady(): Boolean = mMediaPlayer.playWhenReady
    override fun getSupportedResolutions(): List<String> = mMediaPlayer.supportedResolutions
    override fun getUri(): Uri = mMediaPlayer.uri
    override fun getVideoHeight(): Int = mMediaPlayer.videoHeight
    override fun getVideoWidth(): Int = mMediaPlayer.videoWidth

    override fun isPlaying(): Boolean = mMediaPlayer.isPlaying()

    override fun isSupportH265(): Boolean = mMediaPlayer.isSupportH265()

    override fun isSupportSoftDecode(): Boolean = mMediaPlayer.isSupportSoftDecode()

    override fun pause() {
        mMediaPlayer.pause()
    }

    override fun play() {
        mMediaPlayer.play()
    }

    override fun getPlaySpeed(): Float = mMediaPlayer.getPlaySpeed()

    override fun seekTo(pos: Int) {
        mMediaPlayer.seekTo(pos)
    }

    override fun setDataSource(videoInfo: Map<String, Any>) {
        mMediaPlayer.setDataSource(videoInfo)
    }

    override fun setDecoderType(type: IDecoder.Type) {
        mMediaPlayer.setDecoderType(type)
    }

    /**
     * Goes straight to the inner player and leaves mLoopWhenComplete unchanged.
     */
    override fun setLoop(isLoop: Boolean) {
        mMediaPlayer.setLoop(isLoop)
    }

    override fun setOnBufferingUpdateListener(listener: OnBufferingUpdateListener?) {
        mMediaPlayer.setOnBufferingUpdateListener(listener)
    }

    override fun setOnCompletionListener(listener: OnCompletionListener?) {
        mMediaPlayer.setOnCompletionListener(listener)
    }

    override fun setOnErrorListener(listener: OnErrorListener?) {
        mMediaPlayer.setOnErrorListener(listener)
    }

    override fun setOnInfoListener(listener: OnInfoListener?) {
        mMediaPlayer.setOnInfoListener(listener)
    }

    override fun setOnSeekCompleteListener(listener: OnSeekCompleteListener?) {
        mMediaPlayer.setOnSeekCompleteListener(listener)
    }

    override fun setOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener?) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener)
    }

    override fun setPlayRatio(ratio: Float) {
        mMediaPlayer.setPlayRatio(ratio)
    }

    override fun setPlaySpeed(speed: Float) {
        mMediaPlayer.setPlaySpeed(speed)
    }

    override fun setResolution(resolution: String) {
        mMediaPlayer.setResolution(resolution)
    }

    override fun setSoundOn(isOn: Boolean) {
        mMediaPlayer.setSoundOn(isOn)
    }

    override fun setVolumeGain(gain: Float) {
        mMediaPlayer.setVolumeGain(gain)
    }

    override fun start() {
        mMediaPlayer.start()
    }

    /**
     * INSTANCE is a single shared constant, so each createType call overwrites the render seen by
     * every holder of INSTANCE. Calling it on any constant, such as SURFACE.createType(r), still
     * returns INSTANCE.
     */
    enum class RenderType(var render: IRender? = null) {
        SURFACE, TEXTURE, INSTANCE;


        fun createType(render: IRender): RenderType {
            val type = INSTANCE
            type.render = render
            return type
        }
    }

    /**
     * Works like RenderType.createType: createType replaces the cache on the shared INSTANCE
     * constant. NONE and INSTANCE each start with their own NoCache.
     */
    enum class CacheType(var cache: ICache) {
        NONE(NoCache()), INSTANCE(NoCache());

        fun createType(cache: ICache): CacheType {
            val type = INSTANCE
            type.cache = cache
            return type
        }
    }

    /**
     * The Builder supplies this so that its deferred attach runs when the player is prepared.
     */
    interface OnInitStart {
        fun start()
    }

    interface OnMediaRelease {
        fun release()
    }

    /**
     * size holds width, height and a Gravity value. A width and height of 0 put off sizing until
     * the video dimensions are known after prepare.
     */
    class Builder(
        application: Application,
        private var factory: IMediaPlayerFactory = DefaultMediaPlayerFactory(),
        private var renderType: RenderType = RenderType.TEXTURE,
        private var cacheType: CacheType = CacheType.NONE,
        private var playerParent: FrameLayout? = null,
        private var size: IntArray = intArrayOf(0, 0, Gravity.CENTER),
        private var playWhenReady: Boolean = true,
        private var loopWhenComplete: Boolean = true,
        private var decoderType: IDecoder.Type = IDecoder.Type.HARD,
        private var attachMode: AttachMode? = null
    ) {

        init {
            Player.application = application
        }

        /**
         * Assigned only in build; attach, attachByAutoSize and buildVideoView all read it, so none
         * of them may run before build.
         */
        private lateinit var mIMediaPlayer: IMediaPlayer
        private var mIRender: IRender? = null
        /**
         * attach sets this to true when size is 0×0. The OnInitStart callback checks it on prepare
         * and clears it, so only the first prepared event after such an attach re-sizes the view.
         */
        private var mLaterAttach: Boolean = false
        public fun setMediaPlayerFactory(factory: IMediaPlayerFactory): Builder {
            this.factory = factory
            return this
        }

        public fun setPlayerParent(playerParent: FrameLayout?): Builder {
            this.playerParent = playerParent
            return this
        }

        /**
         * Takes the view out of any old parent and clears the container first, so the container
         * holds only this view. Example: size {0, 0, CENTER} only sets mLaterAttach and does not
         * add the view; {640, 360, CENTER} places it at once through AttachContext.size().
         */
        private fun attach(videoView: View) {
            val parent = playerParent ?: return
            val oldParent = videoView.parent
            if (oldParent is ViewGroup) {
                oldParent.removeView(videoView)
            }
            if (parent.childCount > 0) {
                parent.removeAllViews()
            }
            if(!(size[0] == 0 && size[1] == 0)) {
                mLaterAttach = false
            //调整视频显示的大小
            AttachContext.size().attach(
                parent,
                videoView,
                mIMediaPlayer.videoWidth,
                mIMediaPlayer.videoHeight,
                size
            )
            } else {
                mLaterAttach = true
            }
        }

        /**
         * Picks the view the same way buildVideoView does, checking ISetSurface before IAsView, so
         * a player that implements both uses its render's view.
         */
        private fun attachByAutoSize(){
            val container = playerParent ?: return
            val player = mIMediaPlayer
            var videoView : View? = null
            if (player is ISetSurface) {
                videoView = mIRender?.asView()
            } else if (player is IAsView){
                videoView = player.asView()
            }
            videoView?.apply {
                val oldParent = this.parent
                if (oldParent is ViewGroup) {
                    oldParent.removeView(this)
                }
                if (container.childCount > 0) {
                    container.removeAllViews()
                }

                //调整视频显示的大小
                if (attachMode != null) {

                    // An explicit attachMode takes priority. Otherwise the container's layout
                    // params choose the strategy: width MATCH_PARENT with height WRAP_CONTENT uses
                    // matchWrap, the reverse uses wrapMatch, both MATCH_PARENT uses matchMatch,
                    // and anything else, including fixed pixel sizes, uses default.
                    AttachContext.mode(attachMode!!)
                        .attach(
                            container,
                            this,
                            mIMediaPlayer.videoWidth,
                            mIMediaPlayer.videoHeight,
                            size
                        )
                } else if (container.layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && container.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    AttachContext.matchWrap().attach(
                        container, this, mIMediaPlayer.videoWidth,
                        mIMediaPlayer.videoHeight, size
                    )

                } else if (container.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && container.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    AttachContext.wrapMatch().attach(
                        container, this, mIMediaPlayer.videoWidth,
                        mIMediaPlayer.videoHeight, size
                    )

                } else if (container.layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && container.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    AttachContext.matchMatch().attach(
                        container, this, mIMediaPlayer.videoWidth,
                        mIMediaPlayer.videoHeight, size
                    )

                } else {
                    AttachContext.default().attach(
                        container,
                        this,
                        mIMediaPlayer.videoWidth,
                        mIMediaPlayer.videoHeight,
                        size
                    )

                }
            }
        }

        public fun setSize(size: IntArray): Builder {
            this.size = size
            return this
        }

        public fun setRenderType(renderType: RenderType): Builder {
            this.renderType = renderType
            return this
        }

        public fun setCacheType(cacheType: CacheType): Builder {
            this.cacheType = cacheType
            return this
        }

        public fun setPlayWhenReady(playWhenReady: Boolean): Builder {
            this.playWhenReady = playWhenReady
            return this
        }

        public fun setLoopWhenComplete(loopWhenComplete: Boolean): Builder {
            this.loopWhenComplete = loopWhenComplete
            return this
        }

        public fun setDecoderType(decoderType: IDecoder.Type): Builder {
            this.decoderType = decoderType
            return this
        }

        public fun setAttachMode(attachMode: AttachMode?): Builder {
            this.attachMode = attachMode
            return this
        }

        public fun setApplication(application: Application): Builder {
            Player.application = application
            return this
        }

        /**
         * Returns null when there is no playerParent or when the player implements neither
         * ISetSurface nor IAsView; in those cases nothing is attached.
         */
        private fun buildVideoView(): View? {
            val frameLayout = playerParent ?: return null
            if (mIMediaPlayer is ISetSurface) {
                val render = when (renderType) {
                    RenderType.SURFACE -> LifeCycleRenderFactory.optRender(
                        frameLayout.context,
                        RenderType.SURFACE
                    )
                    RenderType.TEXTURE -> LifeCycleRenderFactory.optRender(
                        frameLayout.context,
                        RenderType.TEXTURE
                    )
                    // Uses the render stored by createType, or a new RenderSurfaceView when none
                    // was stored.
                    RenderType.INSTANCE -> renderType.render ?: RenderSurfaceView(frameLayout.context)
                }
                // The player is handed to the render before the view is attached to the container.
                render.waitSurface(mIMediaPlayer as ISetSurface)
                val videoView = render.asView()
                attach(videoView)
                // Kept for attachByAutoSize and for the release callback, which both read the
                // render's view later.
                mIRender = render
                return videoView
            } else if (mIMediaPlayer is IAsView) {
                // Writing -1 makes the width and height non-zero, so attach sizes the view at once
                // and never defers for IAsView players. This writes into the array given to
                // setSize, so the caller's array changes too.
                size[0] = -1
                size[1] = -1
                val videoView = (mIMediaPlayer as IAsView).asView()
                attach(videoView)
                return videoView
            }
            return null
        }

        /**
         * Both anonymous callbacks capture this Builder, so its fields stay reachable from the
         * Player.
         */
        private fun buildPlayer(): Player {
             val player = Player(mIMediaPlayer)
             player.mPlayWhenReady = playWhenReady
             player.mLoopWhenComplete = loopWhenComplete
             player.mOnInitStart = object : OnInitStart {
                 override fun start() {
                     if(mLaterAttach) {
                         mLaterAttach = false
                         attachByAutoSize()
                     }
                 }
             }
             // Only removes the render's view. For IAsView players mIRender stays null, so their
             // view is left in its parent.
             player.mOnMediaRelease = object : OnMediaRelease {
                 override fun release() {
                     val render = mIRender
                     val asView =render?.asView()
                     if(asView != null) {
                         val parent = asView.parent
                         if(parent is ViewGroup) {
                             parent.removeView(asView)
                         }
                     }
                 }
             }
             player.laterInit()
            return player
        }

        /**
         * mIMediaPlayer must be assigned before buildVideoView reads it. A second build call
         * creates a new media player and overwrites mIRender and mLaterAttach, which the callbacks
         * of any earlier Player also read.
         */
        public fun build(): Player {
            //实例化MediaPlayer
            mIMediaPlayer = factory.createMediaPlayer()
            val videoView = buildVideoView()
            (mIMediaPlayer as? ISetCache)?.setCache(cacheType.cache)

            mIMediaPlayer.setDecoderType(decoderType)
            val player = buildPlayer()
            player.renderView = videoView
            return player
        }
    }

    /**
     * Passed to AttachContext.mode in attachByAutoSize, where it overrides the choice based on
     * layout params. getSize returns nothing, and the size array is the only argument it could
     * write results back through.
     */
    interface AttachMode {
        fun getSize(
            size: IntArray,
            containerWidth: Int,
            containerHeight: Int,
            videoWidth: Int,
            videoHeight: Int
        )
    }
}
