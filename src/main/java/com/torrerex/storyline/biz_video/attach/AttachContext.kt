/*
 * Moves a View into a container ViewGroup and sizes it by one of several strategies: the video's
 * pixel size, a caller-given size array, or a fit computed from the container and video
 * dimensions. Each strategy first detaches the view from any current parent, then adds it to the
 * root; all but the default use FrameLayout params with gravity from size[2]. Strategies needing
 * the container size lay out at once when the root has nonzero width and height, and otherwise
 * post the work until after layout. The factory methods hand out lazily created instances, so
 * ModeAttachImpl's mode field is shared.
 */
package com.torrerex.storyline.biz_video.attach

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torrerex.storyline.biz_video.Player

/**
 * 将View展示到各种ViewGroup
 */
object AttachContext {
    /**
     * 嵌入到ViewGroup的方式，使用视频宽高作为布局宽高
     */
    fun default(): IAttach {
        return mDefaultAttachImpl
    }

    /**
     * 按视频比例完整显示在容器内
     */
    fun matchMatch(): IAttach {
        return mMatchMatchAttachImpl
    }

    /**
     * 容器比视频宽时高度占满容器、宽度按比例，否则宽高都占满容器
     */
    fun matchParent(): IAttach {
        return mMatchParentAttachImpl
    }

    /**
     * 宽度为容器宽度，高度按视频比例计算
     */
    fun matchWrap(): IAttach {
        return mMatchWrapAttachImpl
    }

    /**
     * 嵌入的时候动态确定View的大小
     */
    fun mode(attachMode: Player.AttachMode?): IAttach {
        // Sets the mode on the one shared ModeAttachImpl and returns it. The mode is consumed by
        // the next layout, so call this right before attach.
        return mModeAttachImpl.mode(attachMode)
    }

    /**
     * 嵌入到指定大小的View中
     */
    fun size(): IAttach {
        //注意：
        //size数组有三度：第0度是view的宽度，第1度是view的高度，第2度是view的layout_gravity
        return mSizeAttachImpl
    }

    /**
     * 嵌入到高度占满容器的View中
     */
    fun wrapMatch(): IAttach {
        return mWrapMatchAttachImpl
    }

    /**
     * Ignores both the container and the size array: the view gets exactly the video's pixel size
     * through plain ViewGroup.LayoutParams.
     */
    class DefaultAttachImpl : IAttach {
        override fun attach(
            root: ViewGroup,
            view: View,
            videoWidth: Int,
            videoHeight: Int,
            size: IntArray
        ) {
            (view.parent as? ViewGroup)?.removeView(view)
            root.addView(
                view, ViewGroup.LayoutParams(
                    videoWidth,
                    videoHeight
                )
            )
        }
    }

    /**
     * Fits the whole video inside the container at its own aspect ratio, so one axis equals the
     * container and the other is no larger.
     */
    class MatchMatchAttachImpl : IAttach {

        companion object {
            private fun layoutVideo(
                root: ViewGroup,
                videoWidth: Int,
                videoHeight: Int,
                view: View,
                size: IntArray
            ) {
                val containerWidth = root.width
                val containerHeight = root.height
                // Ratios are width over height as floats, so a larger ratio means a wider shape.
                val containerRatio = containerWidth.toFloat() / containerHeight
                val videoRatio = videoWidth.toFloat() / videoHeight
                // When the container is wider than the video, height fills and width is
                // containerHeight * videoWidth / videoHeight: a 1920x1080 container with a
                // 1080x1920 video gives 607x1080. Otherwise width fills: a 1080x1920 container
                // with a 1920x1080 video gives 1080x607.
                if (containerRatio > videoRatio) {
                    val width = (containerHeight / (videoHeight
                            .toFloat() / videoWidth)).toInt()
                    val height = containerHeight
                    (view.parent as? ViewGroup)?.removeView(view)

                    val layoutParams = FrameLayout.LayoutParams(width, height)
                    layoutParams.gravity = size[2]
                    root.addView(view, layoutParams)
                } else {
                    val width = containerWidth
                    val height = (containerWidth / videoRatio).toInt()
                    (view.parent as? ViewGroup)?.removeView(view)
                    val layoutParams = FrameLayout.LayoutParams(width, height)
                    layoutParams.gravity = size[2]
                    root.addView(view, layoutParams)
                }
            }
        }

        override fun attach(
            root: ViewGroup,
            view: View,
            videoWidth: Int,
            videoHeight: Int,
            size: IntArray
        ) {
            val containerWidth = root.width
            val containerHeight = root.height
            // A root that has not been laid out yet reports 0, so the work is posted and the block
            // re-reads width and height when it runs.
            if (containerWidth != 0 && containerHeight != 0) {
                layoutVideo(
                    root,
                    videoWidth,
                    videoHeight,
                    view,
                    size
                )
            } else {
                root.post {
                    layoutVideo(
                        root,
                        videoWidth,
                        videoHeight,
                        view,
                        size
                    )
                }
            }
        }
    }

    class MatchParentAttachImpl : IAttach {
        companion object {
            private fun layoutVideo(
                root: ViewGroup,
                videoWidth: Int,
                videoHeight: Int,
                view: View,
                size: IntArray
            ) {
                val containerWidth = root.width
                val containerHeight = root.height
                val containerRatio = containerWidth.toFloat() / containerHeight
                // This height-filling branch matches MatchMatchAttachImpl. Otherwise the view
                // takes the full container size: a 1080x1920 container with a 1920x1080 video
                // gives 1080x1920 rather than 1080x607.
                if (containerRatio > videoWidth.toFloat() / videoHeight) {
                    val width = (containerHeight / (videoHeight
                            .toFloat() / videoWidth)).toInt()
                    val height = containerHeight
                    (view.parent as? ViewGroup)?.removeView(view)

                    val layoutParams = FrameLayout.LayoutParams(width, height)
                    layoutParams.gravity = size[2]
                    root.addView(view, layoutParams)
                } else {
                    val width = containerWidth
                    val height = containerHeight

                    (view.parent as? ViewGroup)?.removeView(view)
                    val layoutParams = FrameLayout.LayoutParams(width, height)
                    layoutParams.gravity = size[2]
                    root.addView(view, layoutParams)
                }
            }
        }

        override fun attach(
            root: ViewGroup,
            view: View,
            videoWidth: Int,
            videoHeight: Int,
            size: IntArray
        ) {
            val containerWidth = root.width
            val containerHeight = root.height
            if (containerWidth != 0 && containerHeight != 0) {
                layoutVideo(
                    root,
                    videoWidth,
                    videoHeight,
                    view,
                    size
                )
            } else {
                root.post {
                    layoutVideo(
                        root,
                        videoWidth,
                        videoHeight,
                        view,
                        size
                    )
                }
            }
        }
    }

    class MatchWrapAttachImpl : IAttach {
        companion object {
            private fun layoutVideo(
                root: ViewGroup,
                videoWidth: Int,
                videoHeight: Int,
                view: View,
                size: IntArray
            ) {
                val containerWidth = root.width
                val videoRatio = videoWidth.toFloat() / videoHeight
                // Only the container width is read; height follows the video ratio. For example,
                // width 1080 with a 1920x1080 video gives 1080x607, and a portrait video can come
                // out taller than the container.
                val width = containerWidth
                val height = (containerWidth / videoRatio).toInt()
                (view.parent as? ViewGroup)?.removeView(view)
                val layoutParams = FrameLayout.LayoutParams(width, height)
                layoutParams.gravity = size[2]
                root.addView(view, layoutParams)
            }
        }

        override fun attach(
            root: ViewGroup,
            view: View,
            videoWidth: Int,
            videoHeight: Int,
            size: IntArray
        ) {
            val containerWidth = root.width
            val containerHeight = root.height
            // Height must also be nonzero before laying out at once, even though layoutVideo reads
            // only the width.
            if (containerWidth != 0 && containerHeight != 0) {
                layoutVideo(
                    root,
                    videoWidth,
                    videoHeight,
                    view,
                    size
                )
            } else {
                root.post {
                    layoutVideo(
                        root,
                        videoWidth,
                        videoHeight,
                        view,
                        size
                    )
                }
            }
        }
    }

    /**
     * Delegates sizing to the Player.AttachMode stored by mode(). The mode is cleared after each
     * layout, so one mode() call covers one attach.
     */
    class ModeAttachImpl : IAttach {
        private var mAttachMode: Player.AttachMode? = null

        companion object {
            private fun layoutVideo(
                modeAttachImpl: ModeAttachImpl,
                root: ViewGroup,
                videoWidth: Int,
                videoHeight: Int,
                view: View,
                size: IntArray
            ) {
                val containerWidth = root.width
                val containerHeight = root.height
                // Zero-initialized; with no mode set, getSize is skipped and the view is added at
                // 0x0.
                val sizeParams = IntArray(2)
                modeAttachImpl.mAttachMode
                    ?.getSize(
                        sizeParams,
                        containerWidth,
                        containerHeight,
                        videoWidth,
                        videoHeight
                    )
                // Clearing here means the next attach without a fresh mode() call finds no mode.
                modeAttachImpl.mAttachMode = null
                val width = sizeParams[0]
                val height = sizeParams[1]
                (view.parent as? ViewGroup)?.removeView(view)
                val layoutParams = FrameLayout.LayoutParams(width, height)
                layoutParams.gravity = size[2]
                root.addView(view, layoutParams)
            }
        }

        override fun attach(
            root: ViewGroup,
            view: View,
            videoWidth: Int,
            videoHeight: Int,
            size: IntArray
        ) {
            val containerWidth = root.width
            val containerHeight = root.height
            if (containerWidth != 0 && containerHeight != 0) {
                layoutVideo(
                    this,
                    root,
                    videoWidth,
                    videoHeight,
                    view,
                    size
                )
            } else {
                // The mode is captured now and restored when the posted block runs, so another
                // mode() call in the meantime does not change which mode this layout uses.
                val attachMode = mAttachMode
                // With the field cleared, an immediate attach made before the posted block runs
                // also finds no mode.
                mAttachMode = null
                root.post {
                    mAttachMode = attachMode
                    layoutVideo(
                        this,
                        root,
                        videoWidth,
                        videoHeight,
                        view,
                        size
                    )
                }
            }
        }

        /**
         * Returns this same instance so the call chains as AttachContext.mode(m).attach(...).
         */
        fun mode(attachMode: Player.AttachMode?): IAttach {
            mAttachMode = attachMode
            return this
        }
    }

    /**
     * Uses size[0] and size[1] directly as width and height, ignoring the video and container
     * dimensions.
     */
    class SizeAttachImpl : IAttach {
        override fun attach(
            root: ViewGroup,
            view: View,
            videoWidth: Int,
            videoHeight: Int,
            size: IntArray
        ) {
            (view.parent as? ViewGroup)?.removeView(view)
            val layoutParams = FrameLayout.LayoutParams(size[0], size[1])
            layoutParams.gravity = size[2]
            root.addView(view, layoutParams)
        }
    }

    /**
     * Each strategy is built on first request and reused for every later call. Kotlin's default
     * lazy mode synchronizes that first creation.
     */
    private val mModeAttachImpl by lazy { ModeAttachImpl() }
    private val mMatchWrapAttachImpl by lazy { MatchWrapAttachImpl() }
    private val mWrapMatchAttachImpl by lazy { WrapMatchAttachImpl() }
    private val mMatchMatchAttachImpl by lazy { MatchMatchAttachImpl() }
    private val mMatchParentAttachImpl by lazy { MatchParentAttachImpl() }
    private val mSizeAttachImpl by lazy { SizeAttachImpl() }
    private val mDefaultAttachImpl by lazy { DefaultAttachImpl() }

    class WrapMatchAttachImpl : IAttach {
        companion object {
            private fun layoutVideo(
                root: ViewGroup,
                videoWidth: Int,
                videoHeight: Int,
                view: View,
                size: IntArray
            ) {
                // The caller passes the video width and height swapped, so videoRatio here is the
                // real height divided by the real width.
                val containerHeight = root.height
                val videoRatio = videoWidth.toFloat() / videoHeight
                // Dividing by that inverted ratio gives containerHeight * videoWidth /
                // videoHeight. For example, height 1920 with a 1080x1920 video gives 1080x1920.
                val width = (containerHeight / videoRatio).toInt()
                val height = containerHeight
                (view.parent as? ViewGroup)?.removeView(view)
                val layoutParams = FrameLayout.LayoutParams(width, height)
                layoutParams.gravity = size[2]
                root.addView(view, layoutParams)
            }
        }

        override fun attach(
            root: ViewGroup,
            view: View,
            videoWidth: Int,
            videoHeight: Int,
            size: IntArray
        ) {
            val containerWidth = root.width
            val containerHeight = root.height
            if (containerWidth != 0 && containerHeight != 0) {
                // videoHeight and videoWidth go into layoutVideo's width and height slots in
                // swapped order. Both the immediate and posted paths pass them the same way.
                layoutVideo(
                    root,
                    videoHeight,
                    videoWidth,
                    view,
                    size
                )
            } else {
                root.post {
                    layoutVideo(
                        root,
                        videoHeight,
                        videoWidth,
                        view,
                        size
                    )
                }
            }
        }
    }
}
