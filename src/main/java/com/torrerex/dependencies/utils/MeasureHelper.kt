/*
 * Works out the size a video view should measure to, from the parent's measure specs plus the
 * video's width, height, sample aspect ratio, rotation and a display mode taken from the companion
 * constants. Inputs are stored through the setters or all at once by prepareMeasure, and they
 * persist across calls, so a mode or rotation set once keeps applying until replaced. doMeasure
 * reads them, picks a sizing rule by display mode and spec modes, and stores the result, which
 * callers then read through measuredWidth and measuredHeight. Depending on the rule, the video
 * fits inside the bounds, covers them, or takes the specs unchanged.
 */
package com.torrerex.dependencies.utils

import android.view.View

/**
 *  @ 大致是先校准了视频宽高比，然后再用屏幕的宽度或者高度进行放大，维持宽高比放大~，否则就是变形
 *  -> 根据视频确定宽高比例
 *  -> 根据scaleType确定缩小还是放大算法
 *  -> viewSize 确定缩小或者放大哪个方向
 */
@Suppress("unused")
class MeasureHelper {
    /**
     * 当前的视频的真实宽高
     */
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    /**
     * 旋转
     */
    private var mVideoRotationDegree: Int = 0
    /**
     * 播放器应用的宽除以高用于视频缩放比例
     */
    private var mVideoSarNum: Int = 0
    /**
     * Both parts must be non-zero for doMeasure to stretch the width, and both must be positive to
     * scale the display ratio in the AT_MOST branch.
     */
    private var mVideoSarDen: Int = 0
    /**
     * 存储当前的测量参数
     */
    private var mMeasuredWidth: Int = 0
    /**
     * Written only by doMeasure, always as a pair; both are 0 before its first call.
     */
    private var mMeasuredHeight: Int = 0
    /**
     * 显示的尺寸模式
     */
    private var mCurrentAspectRatio: Int = 0
    private val tag = "MeasureHelper"

    /**
     * 设置当前的视频尺寸
     */
    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        mVideoWidth = videoWidth
        mVideoHeight = videoHeight
    }

    /**
     * 设置视频采样宽高比
     */
    fun setVideoSampleAspectRatio(videoSarNum: Int, videoSarDen: Int) {
        mVideoSarNum = videoSarNum
        mVideoSarDen = videoSarDen
    }

    /**
     * Only exactly 90 or 270 changes measuring; 180 or -90 count as unrotated.
     */
    fun setVideoRotation(videoRotationDegree: Int) {
        mVideoRotationDegree = videoRotationDegree
    }

    /**
     * Computes the measured size from the view's measure specs.
     *
     * @param widthMeasureSpec  measureSpec
     * @param heightMeasureSpec measureSpec
     */
    fun doMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // Without a known video size the result is 1 by 1, and mode, rotation and specs are
        // ignored.
        if (mVideoHeight == 0 || mVideoWidth == 0) {
            mMeasuredWidth = 1
            mMeasuredHeight = 1
            return
        }

        // For a quarter-turn the specs swap, so the rules below fit the unrotated video against
        // the parent's height as its width, and the parent's width as its height.
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            val tempSpec = widthMeasureSpec
            widthMeasureSpec = heightMeasureSpec
            heightMeasureSpec = tempSpec
        }

        // SAR rescales only the width: 720x480 with SAR 32:27 gives 853x480.
        var width = mVideoWidth
        if (mVideoSarNum != 0 && mVideoSarDen != 0) {
            val aspectRatio = mVideoSarNum.toDouble() / mVideoSarDen
            width = (mVideoWidth * aspectRatio).toInt()
        }
        val height = mVideoHeight
        LogUtils.d(tag, "mVideoWidth =$mVideoWidth  , mVideoHeight = $mVideoHeight , mCurrentAspectRatio=${mCurrentAspectRatio}")
        // These defaults stay only when no branch below applies, as when the SAR stretch truncates
        // width to 0. getDefaultSize gives the spec size under AT_MOST or EXACTLY and the video
        // size under UNSPECIFIED.
        var widthRetSize = View.getDefaultSize(width, widthMeasureSpec)
        var heightRetSize = View.getDefaultSize(height, heightMeasureSpec)
        // The raw spec integers become the measured values; video size plays no part.
        if (mCurrentAspectRatio == SCREEN_MATCH_FULL) {
            widthRetSize = widthMeasureSpec
            heightRetSize = heightMeasureSpec
        } else if (mCurrentAspectRatio == SCREEN_TYPE_FULL_ENLARGEMENT) {
            // Enlargement reads the parent sizes without their modes and uses the unstretched
            // video ratio, so SAR is ignored here.
            val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            val parentHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            val videoRatio = mVideoWidth.toFloat() / mVideoHeight
            val parentVideoRatio = parentWidth.toFloat() / parentHeight
            if (videoRatio > 0 && parentVideoRatio > 0) {
                // Only a portrait parent whose ratio exceeds the video's fills its width: parent
                // 1080x1920 (0.5625) with video 720x1600 (0.45) gives 1080x2400, taller than the
                // parent. Every other case fills the height: a 1920x1080 video in that parent
                // gives 3413x1920.
                if (videoRatio < parentVideoRatio && parentVideoRatio < 1) {
                    widthRetSize = parentWidth
                    heightRetSize = (widthRetSize / videoRatio).toInt()
                    if (widthRetSize != 0 && heightRetSize != 0) {
                        widthRetSize = parentWidth
                    } else {
                        widthRetSize = width
                        heightRetSize = height
                    }
                } else {
                    heightRetSize = parentHeight
                    widthRetSize = (heightRetSize * videoRatio).toInt()
                    if (widthRetSize == 0 || heightRetSize == 0) {
                        widthRetSize = width
                        heightRetSize = height
                    }
                }
            } else {
                // Reached when either ratio is not positive, for example with a zero parent width;
                // the SAR-adjusted video size is used instead.
                widthRetSize = width
                heightRetSize = height
            }

            LogUtils.d(
                tag,
                "doMeasure SCREEN_TYPE_FULL_ENLARGEMENT mVideoWidth: $mVideoWidth, " +
                        "mVideoHeight: $mVideoHeight , videoRatio = $videoRatio  , " +
                        "widthSpecSize = $parentWidth, heightSpecSize = $parentHeight " +
                        "，parentVideoRatio=$parentVideoRatio"
            )
        } else if (width > 0 && height > 0) {
            // Other modes need a positive SAR-adjusted size; the two spec modes then choose among
            // five sizing rules.
            val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
            val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec)
            val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
            val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)

            LogUtils.d(tag, "widthSpecSize =$widthSpecSize  , heightSpecSize = $heightSpecSize")

            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // With two upper limits, comparing the spec ratio with the target display ratio
                // tells which axis runs out first.
                val specAspectRatio = widthSpecSize.toFloat() / heightSpecSize.toFloat()
                var displayAspectRatio: Float
                // Fixed ratios invert for a quarter-turn. FULL, DEFAULT and unknown modes instead
                // use unstretched width over height scaled by SAR, which does not invert.
                when (mCurrentAspectRatio) {
                    SCREEN_TYPE_16_9 -> {
                        displayAspectRatio = 16f / 9f
                        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
                            displayAspectRatio = 1 / displayAspectRatio
                        }
                    }
                    SCREEN_TYPE_4_3 -> {
                        displayAspectRatio = 4f / 3f
                        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
                            displayAspectRatio = 1 / displayAspectRatio
                        }
                    }
                    SCREEN_TYPE_FULL -> {
                        displayAspectRatio = mVideoWidth.toFloat() / height
                        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                            displayAspectRatio = mVideoSarNum * displayAspectRatio / mVideoSarDen
                        }
                    }
                    SCREEN_TYPE_18_9 -> {
                        displayAspectRatio = 18f / 9f
                        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
                            displayAspectRatio = 1 / displayAspectRatio
                        }
                    }
                    SCREEN_TYPE_DEFAULT -> {
                        displayAspectRatio = mVideoWidth.toFloat() / height
                        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                            displayAspectRatio = mVideoSarNum * displayAspectRatio / mVideoSarDen
                        }
                    }
                    else -> {
                        displayAspectRatio = mVideoWidth.toFloat() / height
                        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                            displayAspectRatio = mVideoSarNum * displayAspectRatio / mVideoSarDen
                        }
                    }
                }
                val shouldBeWider = displayAspectRatio > specAspectRatio
                when (mCurrentAspectRatio) {
                    // Fit inside: the limiting axis takes its full bound and the other shrinks, so
                    // a 16:9 target in 1080x1920 gives 1080x607.
                    SCREEN_TYPE_DEFAULT, SCREEN_TYPE_16_9, SCREEN_TYPE_4_3, SCREEN_TYPE_18_9 ->
                        if (shouldBeWider) {
                            widthRetSize = widthSpecSize
                            heightRetSize = (widthRetSize / displayAspectRatio).toInt()
                        } else {
                            heightRetSize = heightSpecSize
                            widthRetSize = (heightRetSize * displayAspectRatio).toInt()
                        }
                    // Cover instead: the non-limiting axis fills its bound and the other
                    // overflows, so a 1920x1080 video in 1080x1920 gives 3413x1920.
                    SCREEN_TYPE_FULL ->
                        if (shouldBeWider) {
                            heightRetSize = heightSpecSize
                            widthRetSize = (heightRetSize * displayAspectRatio).toInt()
                        } else {
                            widthRetSize = widthSpecSize
                            heightRetSize = (widthRetSize / displayAspectRatio).toInt()
                        }
                    else ->
                        if (shouldBeWider) {
                            // Unknown modes fit like DEFAULT but never exceed the SAR-adjusted
                            // video size: a 640x360 video in 1080x1920 stays 640x360.
                            widthRetSize = Math.min(width, widthSpecSize)
                            heightRetSize = (widthRetSize / displayAspectRatio).toInt()
                        } else {
                            heightRetSize = Math.min(height, heightSpecSize)
                            widthRetSize = (heightRetSize * displayAspectRatio).toInt()
                        }
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // Start at the exact box and shrink one side to keep the video ratio, compared by
                // cross-multiplying. 1920x1080 in 1080x1920 gives 1080x607, and equal products
                // keep the box.
                widthRetSize = widthSpecSize
                heightRetSize = heightSpecSize

                if (width * heightRetSize < height * widthRetSize) {
                    widthRetSize = heightRetSize * width / height
                } else if (width * heightRetSize > height * widthRetSize) {
                    heightRetSize = widthRetSize * height / width
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // Exact width, with height taken from the video ratio. An AT_MOST cap on the
                // height is applied without readjusting the width, so the ratio can change.
                widthRetSize = widthSpecSize
                heightRetSize = widthRetSize * height / width
                if (heightSpecMode == View.MeasureSpec.AT_MOST && heightRetSize > heightSpecSize) {
                    heightRetSize = heightSpecSize
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // Mirror of the exact-width rule with the axes exchanged.
                heightRetSize = heightSpecSize
                widthRetSize = heightRetSize * width / height
                if (widthSpecMode == View.MeasureSpec.AT_MOST && widthRetSize > widthSpecSize) {
                    widthRetSize = widthSpecSize
                }
            } else {
                // At least one spec is UNSPECIFIED here. Start from the video size and shrink
                // proportionally to any AT_MOST bound, height first; 1920x1080 under a height of
                // at most 720 gives 1280x720.
                widthRetSize = width
                heightRetSize = height

                if (heightSpecMode == View.MeasureSpec.AT_MOST && heightRetSize > heightSpecSize) {
                    heightRetSize = heightSpecSize
                    widthRetSize = heightRetSize * width / height
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && widthRetSize > widthSpecSize) {
                    widthRetSize = widthSpecSize
                    heightRetSize = widthRetSize * height / width
                }
            }
        }
        mMeasuredWidth = widthRetSize
        mMeasuredHeight = heightRetSize
        LogUtils.d(
            tag,
            "doMeasure end width: $widthRetSize, height: $heightRetSize , mCurrentAspectRatio = $mCurrentAspectRatio"
        )
    }

    val measuredWidth: Int
        get() = mMeasuredWidth

    val measuredHeight: Int
        get() = mMeasuredHeight

    /**
     * Takes one of the companion constants. 0, the default, is SCREEN_TYPE_DEFAULT, and unlisted
     * values such as 3 follow the else branches.
     */
    fun setAspectRatio(aspectRatio: Int) {
        mCurrentAspectRatio = aspectRatio
    }

    /**
     * 准备测量
     *
     * @param widthMeasureSpec  的宽测量参数
     * @param heightMeasureSpec 高测量参数
     * @param videoWidth        视频宽
     * @param videoHeight       视频高
     * @param videoSarNum       视频比例
     * @param videoSarDen       视频比例
     * @param rotate            旋转值
     */
    fun prepareMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        videoWidth: Int,
        videoHeight: Int,
        videoSarNum: Int,
        videoSarDen: Int,
        rotate: Int
    ) {
        try {
            LogUtils.d(
                tag,
                "videoWidth: $videoWidth videoHeight: " +
                        "$videoHeight, videoSarNum: $videoSarNum, videoSarDen:" +
                        "$videoSarDen, rotate: $rotate"
            )
            // A non-positive size leaves the previously stored size and SAR in place, while
            // rotation is always replaced.
            if (videoWidth > 0 && videoHeight > 0) {
                setVideoSampleAspectRatio(videoSarNum, videoSarDen)
                setVideoSize(videoWidth, videoHeight)
            }
            setVideoRotation(rotate)

            doMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so the measured size keeps its last stored
            // values.
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Fixed horizontal and vertical space
         */
        const val SCREEN_MATCH_FULL = -4

        /**
         * Keep the video ratio, default size
         */
        const val SCREEN_TYPE_DEFAULT = 0
        /**
         * 16v9
         */
        const val SCREEN_TYPE_16_9 = 1
        /**
         * 4v3 ratio
         */
        const val SCREEN_TYPE_4_3 = 2

        /**
         * When both specs are AT_MOST, covers the bounds at the video ratio, overflowing one axis
         * rather than leaving empty space.
         */
        const val SCREEN_TYPE_FULL = 4

        /**
         * Magnify the whole screen and keep the aspect ratio of the video.
         */
        const val SCREEN_TYPE_FULL_ENLARGEMENT = 5
        /**
         * Fixed 18:9 target, fitted inside like 16:9.
         */
        const val SCREEN_TYPE_18_9 = 6
    }
}
