/*
 * Supplies render views by type, creating new ones or reusing detached surface and texture views
 * from two pools. Pooling is off until disCache(false) is called. When a pooled view is created
 * for an Activity, that activity's class name is recorded and an activity lifecycle callback is
 * registered. When an activity of that class is destroyed, both pools are released and emptied and
 * the callback is unregistered. clearCache empties the pools on demand.
 */
package com.torrerex.storyline.biz_video.surface

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.ktx.noOpDelegate
import java.util.LinkedList

object LifeCycleRenderFactory {
    /**
     * A pooled render counts as free only while its view has no parent.
     */
    private var mSurfaceRenders = LinkedList<IRender>()
    private var mTextureRenders = LinkedList<IRender>()
    /**
     * While true, every SURFACE or TEXTURE request builds a new render that is never pooled.
     */
    private var mDisCache = true
    private var mContextLifecycleInRegister = false
    private var mContextClassName = ""
        set(value) {
            // The flag stops the callback from being registered twice. A later assignment only
            // replaces the recorded class name, so only the most recently recorded activity class
            // triggers clearing.
            if (!mContextLifecycleInRegister) {
                mContextLifecycleInRegister = true
                Player.application.registerActivityLifecycleCallbacks(
                    mContextLifecycle
                )
            }
            field = value
        }

    private val mContextLifecycle = object : Application.ActivityLifecycleCallbacks {
        private val delegate: Application.ActivityLifecycleCallbacks = noOpDelegate()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            delegate.onActivityCreated(activity, savedInstanceState)
        }

        override fun onActivityStarted(activity: Activity) {
            delegate.onActivityStarted(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            delegate.onActivityResumed(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            delegate.onActivityPaused(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            delegate.onActivityStopped(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            delegate.onActivitySaveInstanceState(activity, outState)

        }

        override fun onActivityDestroyed(activity: Activity) {
            // Matching is by class name, so destroying any activity of that class clears both
            // pools. Resetting the flag lets the next pooled creation register the callback again.
            if (mContextClassName == activity.javaClass.name) {
                mSurfaceRenders.forEach { it.release() }
                mTextureRenders.forEach { it.release() }
                mSurfaceRenders.clear()
                mTextureRenders.clear()
                mContextLifecycleInRegister = false
                Player.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    private fun createRender(context: Context, renderType: Player.RenderType): IRender {
        return when (renderType) {
            Player.RenderType.SURFACE -> {
                RenderSurfaceView(context)
            }

            Player.RenderType.TEXTURE -> {
                RenderTextureView(context)
            }

            Player.RenderType.INSTANCE -> {
                // INSTANCE uses the render carried by the enum value, and the !! throws if none
                // has been set.
                renderType.render!!
            }
        }
    }

    /**
     * Releases and empties both pools but leaves the callback registration and the recorded class
     * name as they are.
     */
    fun clearCache() {
        mSurfaceRenders.forEach { it.release() }
        mTextureRenders.forEach { it.release() }
        mSurfaceRenders.clear()
        mTextureRenders.clear()
    }

    fun disCache(disCache: Boolean) {
        mDisCache = disCache
    }

    fun optRender(context: Context, renderType: Player.RenderType): IRender {
        return when (renderType) {
            Player.RenderType.SURFACE -> {
                if (mDisCache) {
                    createRender(context, renderType)
                } else {
                    // A reused render stays in the pool. Once it is attached to a parent it is
                    // skipped, so a second request while it is attached creates and pools another
                    // render.
                    var render = mSurfaceRenders.firstOrNull { it.asView().parent == null }
                    if (render == null) {
                        render = createRender(context, renderType)
                        mSurfaceRenders.add(render)
                        // Renders created with a non-Activity context register no callback, so
                        // they leave the pool only through clearCache or the destruction of an
                        // activity recorded earlier.
                        if (context is Activity) {
                            mContextClassName = context.javaClass.name
                        }
                    }
                    render
                }
            }

            Player.RenderType.TEXTURE -> {
                if (mDisCache) {
                    createRender(context, renderType)
                } else {
                    var render = mTextureRenders.firstOrNull { it.asView().parent == null }
                    if (render == null) {
                        render = createRender(context, renderType)
                        mTextureRenders.add(render)
                        if (context is Activity) {
                            mContextClassName = context.javaClass.name
                        }
                    }
                    render
                }
            }

            // INSTANCE renders are never pooled.
            Player.RenderType.INSTANCE -> {
                createRender(context, renderType)
            }

        }
    }
}
