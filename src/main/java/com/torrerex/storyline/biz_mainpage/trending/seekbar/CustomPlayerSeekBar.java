/*
 * A seek bar view that draws its own track, splitting it into brighter and dimmer pieces while the
 * user drags. onTouchEvent records the progress at the moment of press in touchStartProgress and
 * clears it on release or cancel. drawTrack reads that value: with no recorded press it draws the
 * inherited default track, otherwise it draws a forward or rewind layout. Both layouts go through
 * drawSegment, which reuses one rect, one path and one radii array for every segment. Left and
 * right padding are forced to zero, so the track spans the whole view width.
 */
package com.torrerex.storyline.biz_mainpage.trending.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;

public class CustomPlayerSeekBar extends PlayerSeekBar {
    /**
     * Applied to both entries of touchTrackColors by initialize at the end of construction.
     */
    public static final int DEFAULT_TRACK_COLOR = Color.parseColor("#FFD2D2D2");
    /**
     * -1 means no press is recorded; drawTrack treats any negative value as not dragging.
     */
    public int touchStartProgress = -1;
    public final int[] touchTrackColors = new int[2];
    /**
     * primaryPaint and secondaryPaint2 are both white, with alpha 127 and 76 set in the
     * constructor; each extra pass over the same path makes that area more opaque.
     */
    public final Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint secondaryPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch objects overwritten on every drawSegment call, so they hold only the segment being
     * drawn.
     */
    public final RectF trackRect;
    public final Path trackPath2;
    public final float[] cornerRadii;

    /**
     * Returns {width, height}: animator values when touched and both animators exist,
     * touchDownThumb bounds when touched without them, thumb bounds otherwise, and zeros when the
     * relevant drawable is null.
     */
    private int[] getThumbSize() {
        int thumbWidth = 0;
        int thumbHeight = 0;

        if (isTouchActive()) {
            if (touchDownThumb != null) {
                if (widthAnimator != null && heightAnimator != null) {
                    // The animated values are cast to int, so these animators must produce Integer
                    // values.
                    thumbWidth = (int) widthAnimator.getAnimatedValue();
                    thumbHeight = (int) heightAnimator.getAnimatedValue();
                } else {
                    thumbWidth = touchDownThumb.getBounds().width();
                    thumbHeight = touchDownThumb.getBounds().height();
                }
            }
        } else if (thumb != null) {
            thumbWidth = thumb.getBounds().width();
            thumbHeight = thumb.getBounds().height();
        }

        return new int[]{thumbWidth, thumbHeight};
    }

    public CustomPlayerSeekBar(Context context) {
        this(context, null);
    }

    public CustomPlayerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 画笔参数
        primaryPaint.setColor(Color.WHITE);
        secondaryPaint2.setColor(Color.WHITE);
        // 主画笔 alpha 127/255 ≈ 50%
        primaryPaint.setAlpha(127);
        // 底层画笔 alpha 76/255
        secondaryPaint2.setAlpha(76);

        // 缓存度量与复用对象
        trackRect = new RectF();
        trackPath2 = new Path();
        cornerRadii = new float[8];

        initialize();
    }

    public final void initialize() {
        setTouchLeftTrackColor(DEFAULT_TRACK_COLOR);
    }

    /**
     * Ignoring real left and right padding makes the track start at x = 0 and fill getWidth();
     * bottom padding still applies.
     */
    @Override
    public int getPaddingLeft() {
        return 0;
    }

    @Override
    public int getPaddingRight() {
        return 0;
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @NonNull
    public Point getTrackStartDrawPoint() {
        int[] thumbSize = getThumbSize();
        int[] trackSize = new int[]{getTrackHeight()};
        Point startDrawPoint = new Point();
        startDrawPoint.x = getPaddingLeft();
        // Centres the track inside the thumb's height. Example: height 40, track 4, thumb 20, no
        // bottom padding gives 40 - 4 - 8 = 28, so the track spans 28..32 while getThumbDrawPoint
        // places the thumb at 20..40.
        startDrawPoint.y = getHeight() - trackSize[0] - (thumbSize[1] - trackSize[0]) / 2 - getPaddingBottom();
        return startDrawPoint;
    }

    /**
     * 公开：设置按下态左段颜色
     */
    public void setTouchLeftTrackColor(@ColorInt int color) {
        touchTrackColors[0] = color;
        touchTrackColors[1] = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Progress is read before super.onTouchEvent runs, so the recorded start is the value
            // from before this press.
            touchStartProgress = getProgress();
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            touchStartProgress = -1;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 绘制轨道：拖动中按拖动方向分段绘制，否则绘制默认轨道
     */
    @Override
    public void drawTrack(Canvas canvas, float thumbX) {
        // 保存画布状态，确保绘制区域复位
        final int sc = canvas.save();
        int[] thumbSize = getThumbSize();
        // A third of the thumb width shifts the split points from the thumb's left edge toward its
        // middle.
        int xOffset = thumbSize[0] / 3;
        // Called before either branch, whichever layout is drawn.
        layoutTrackRects(xOffset + thumbX);
        // The default track is used when no press is recorded or the parent reports no active
        // touch.
        if (touchStartProgress < 0 || !isTouchActive()) {
            drawDefaultTrack(canvas);
        } else {
            int deltaProgress = getProgress() - touchStartProgress;
            // A dead zone of ±2 progress units: start 50 and current 47 gives -3 and the rewind
            // layout, while 49 or 52 still uses the forward layout.
            if (deltaProgress > 2) {
                drawForwardTrack(canvas, thumbX, xOffset);
            } else if (deltaProgress < -2) {
                drawRewindTrack(canvas, thumbX, xOffset);
            } else {
                drawForwardTrack(canvas, thumbX, xOffset);
            }
        }
        // 恢复画布状态
        canvas.restoreToCount(sc);
    }


    /**
     * Gives min if min exceeds max.
     */
    public final float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    // 将进度值映射到轨道上的 x 坐标
    public final float progressToX(int progress) {
        // getMin() exists only from API 26; older devices assume a minimum of 0.
        int minP = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? getMin() : 0;
        int range = getMax() - minP;
        // An empty range would divide by zero, so every progress maps to the track start.
        if (range == 0) return getPaddingLeft();
        float realWidth = getTrackWidthCompat();
        // Example: min 0, max 100, width 500, progress 25 gives 0 + 0.25 * 500 = 125.
        return getPaddingLeft() + (progress - minP) / (float) range * realWidth;
    }

    // 轨道宽度：控件宽度减去左右内边距
    private int getTrackWidthCompat() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Point A is the pressed progress and point B the current thumb, both shifted by xOffset and
     * clamped to the track. Left to A gets one dim and two bright passes, A to B one of each, and
     * B to the right edge only the dim pass. When B lies left of A, the middle segment has no
     * width and is skipped.
     */
    public final void drawForwardTrack(Canvas canvas, float thumbX, int xOffset) {
        Point startDrawPoint = getTrackStartDrawPoint();
        float top = startDrawPoint.y;
        float bottom = top + getTrackHeight();
        float left = startDrawPoint.x;
        float right = startDrawPoint.x + getTrackWidthCompat();
        // The radius is half the track height unless the track is taller than 96dp.
        float radius = Math.min(ConvertUtils.dp2px(48f), (bottom - top) / 2f);
// 按下时的进度映射到轨道上的位置（点A）
        float thumbRightX = progressToX(touchStartProgress);
// 点A限制在轨道范围内
        float boundedThumbRightX = clamp(thumbRightX + xOffset, left, right);
// 当前拇指位置（点B）限制在轨道范围内
        float currentThumbRightX = clamp(thumbX + xOffset, left, right);
        // Equality tests allow 0.5px for the right edge and under 1px between A and B, to absorb
        // float rounding.
        boolean aAtRight = isNearlyEqual(boundedThumbRightX, right);
        boolean bAtRight = isNearlyEqual(currentThumbRightX, right);
        boolean aEqualsB = Math.abs(currentThumbRightX - boundedThumbRightX) < 1f;
        float onePx = 1f;
        boolean aForbidLeftClamp = Math.abs(boundedThumbRightX - left) < onePx;
// 左段：起点 → 点A，底层画1次、主画笔画2次；A、B重合时右侧不画圆角
        drawSegment(canvas, left, boundedThumbRightX, top, bottom, /*leftRounded*/true, /*rightRounded*/aEqualsB ? false : aAtRight, radius, 1, 2, /*forceFixed*/true, /*forbidLeftClamp*/aAtRight
        );
// 中段：点A → 点B，底层、主画笔各画1次；B在右边界时右侧画圆角
        drawSegment(canvas, boundedThumbRightX, currentThumbRightX, top, bottom, /*leftRounded*/false, /*rightRounded*/bAtRight, radius, 1, 1, /*forceFixed*/false, /*forbidLeftClamp*/bAtRight);
// 右段：点B → 右，只画底层
        drawSegment(canvas, currentThumbRightX, right, top, bottom, /*leftRounded*/false, /*rightRounded*/true, radius, 1, // 底层画1次
                0, // 主画笔不画
                /*forceFixed*/false, /*forbidLeftClamp*/true);
    }
    /**
     * 画倒退时的轨道：左 → 当前拇指位置为左段，其余为右段。
     */
    public final void drawRewindTrack(Canvas canvas, float thumbX, int xOffset) {
        // The pressed progress is not used here; everything left of the shifted, clamped thumb is
        // bright and the rest is dim.
        Point startDrawPoint = getTrackStartDrawPoint();
        float top = startDrawPoint.y;
        float bottom = top + getTrackHeight();
        float left = startDrawPoint.x;
        float right = startDrawPoint.x + getTrackWidthCompat();
        // 当前拇指 x
        float originThumbX = thumbX + xOffset;
        float boundedOriginX = clamp(originThumbX, left, right);
        float radius = Math.min(ConvertUtils.dp2px(48f), (bottom - top) / 2f);

        // 左段：左 → 拇指（底层画1次、主画笔画2次）
        drawSegment(canvas,
                /*left*/ left, /*right*/ boundedOriginX,
                top, bottom,
                /*leftRounded*/ true,
                /*rightRounded*/ isNearlyEqual(boundedOriginX, right),
                radius,
                /*barEqualsLength*/ 1,
                /*barEqualsWidth*/ 2,
                /*forceFixedAboveOrigin*/ true,
                /*forbidLeftClampInDefault*/ isNearlyEqual(boundedOriginX, right));

        // 拇指 → 右：只画底层
        drawSegment(canvas,
                boundedOriginX, right,
                top, bottom,
                /*leftRounded*/ false,
                /*rightRounded*/ true,
                radius,
                /*barEqualsLength*/ 1,
                // 底层画1次
                0,
                // 主画笔不画
                /*forceFixedAboveOrigin*/ false,
                /*forbidLeftClampInDefault*/ true
        );
    }

    /**
     * 默认轨道绘制（未拖拽时）
     */
    public final void drawDefaultTrack(Canvas canvas) {
        // Uses the inherited path, rects, paints and colour pairs: background first, then buffered
        // progress, then played progress on top, so later layers cover earlier ones.
        final Path clipRectPathBackup = trackPath;
        // 背景轨道（未播放部分）
        drawTrackSegment(
                canvas, clipRectPathBackup, rightPaint, rightRect, getRightTrackRadii(), colors[2], colors[3]);

        // 缓冲进度轨道
        int secondaryProgress = getSecondaryProgress();
        int progress = getProgress();
        // The buffered segment is drawn only when it extends past the played progress.
        if (secondaryProgress > progress) {
            drawTrackSegment(
                    canvas, clipRectPathBackup, secondaryPaint, secondaryRect, getSecondaryTrackRadii(), colors[4], colors[5]);
        }

        // 主进度轨道（已播放部分）
        drawTrackSegment(canvas, clipRectPathBackup, leftPaint, leftRect, getLeftTrackRadii(), colors[0], colors[1]);
    }


    /**
     * 绘制一段圆角轨道：
     * - 底层画笔画 barEqualsLength 次，主画笔画 barEqualsWidth 次
     * - forceFixedAboveOrigin 为 true 时左侧圆角半径不按段长收缩
     * - forbidLeftClampInDefault 为 true 时右侧圆角半径不按段长收缩
     */
    public final void drawSegment(
            Canvas canvas,
            float left, float right,
            float top, float bottom,
            boolean leftRounded, boolean rightRounded,
            float cornerRadius,
            int barEqualsLength,
            int barEqualsWidth,
            boolean forceFixedAboveOrigin,
            boolean forbidLeftClampInDefault
    ) {
        // Segments of zero or negative length draw nothing, which also skips the loops below.
        if (right <= left) return;

        float height = bottom - top;
        float length = right - left;
        float l = leftRounded ? cornerRadius : 0f;
        float r = rightRounded ? cornerRadius : 0f;

        if (leftRounded && !forceFixedAboveOrigin) {
            // Shrinks a corner so it fits the segment. Example: length 3, height 4, radius 2 gives
            // min(2, 1.5, 2) = 1.5.
            l = Math.min(l, Math.min(length / 2f, height / 2f));
        }
        // With the flag set, the radius stays full even on a segment shorter than twice the
        // radius.
        if (rightRounded && !forbidLeftClampInDefault) {
            r = Math.min(r, Math.min(length / 2f, height / 2f));
        }

        trackRect.set(left, top, right, bottom);
        setCornerRadii(leftRounded, rightRounded, l, r);
        trackPath2.reset();
        trackPath2.addRoundRect(trackRect, cornerRadii, Path.Direction.CW);
        // 绘制
        // 底层
        for (int i = 0; i < barEqualsLength; i++) {
            canvas.drawPath(trackPath2, secondaryPaint2);
        }
        // 主画笔
        for (int i = 0; i < barEqualsWidth; i++) {
            canvas.drawPath(trackPath2, primaryPaint);
        }

    }

    public final boolean isNearlyEqual(float a, float b) {
        // The 0.5px tolerance is inclusive.
        return Math.abs(a - b) <= 0.5f;
    }


    @Override
    public Point getThumbDrawPoint(final float thumbX) {
        int[] thumbSize = getThumbSize();
        int thumbHeight = thumbSize[1];
        int thumbWidth = thumbSize[0];
        Point thumbDrawPoint = new Point();
        thumbDrawPoint.x = (int) thumbX;

        // Only positive x is limited. Example: width 300, thumb 20, thumbX 295 pins x to 280 so
        // the thumb stays in view; x of 0 or below is kept unchanged.
        if (thumbX > 0) {
            int width = getWidth();
            int thumbLastX = width - thumbWidth;
            if (thumbX >= thumbLastX) {
                thumbDrawPoint.x = thumbLastX;
            }
        }

        // The thumb's bottom rests on the bottom padding.
        thumbDrawPoint.y = getHeight() - thumbHeight - getPaddingBottom();
        return thumbDrawPoint;
    }

    /**
     * 设置四个角半径（像素），未启用若干角时传 0 即可。
     */
    public final void setCornerRadii(boolean roundedLeft, boolean roundedRight, float leftRadius, float rightRadius) {
        // 根据在整体区别中的位置设定哪些角为圆角
        if (!roundedLeft) leftRadius = 0f;
        // The flags override the passed radii, so a radius given for a square side is ignored.
        if (!roundedRight) rightRadius = 0f;
        // 应用角半径：左上/左下=leftRadius，右上/右下=rightRadius
        cornerRadii[0] = leftRadius;
        cornerRadii[1] = leftRadius; // top-left
        cornerRadii[6] = leftRadius;
        cornerRadii[7] = leftRadius; // bottom-left
        cornerRadii[2] = rightRadius;
        cornerRadii[3] = rightRadius; // top-right
        cornerRadii[4] = rightRadius;
        cornerRadii[5] = rightRadius; // bottom-right
    }
}
