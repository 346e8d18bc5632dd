/*
 * Draws a seek bar whose track is three rounded, optionally gradient-filled segments and whose
 * thumb swaps to a touch-down drawable, with track and thumb able to grow while the user drags.
 * onDraw computes the thumb's x from progress, lays out the played, remaining and buffered
 * rectangles around it, then draws the thumb centred on that x. The internal listener handed to
 * the parent class forwards each callback to the listener given through setOnSeekBarChangeListener
 * and drives the touch state: tracking starts the size animators after a short delay, and
 * releasing reverses them. isTouchActive stays true while tracking or while any animator runs, so
 * track height, corner radii and thumb size keep using touch values until a reverse animation
 * ends. When a touch-down thumb is set, padding is widened by half its width so the thumb fits at
 * either end.
 */
package com.torrerex.storyline.biz_mainpage.trending.seekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;

public class PlayerSeekBar extends RestrictedSeekBar {
    public static final int defaultThumbSize = ConvertUtils.dp2px(6.0F);
    public static final int defaultLeftTrackColor = Color.parseColor("#73000000");
    public static final int defaultSecondaryTrackColor = Color.parseColor("#A5FFFFFF");
    /**
     * Track heights in pixels for the idle and touch-active states; touchSize only changes when
     * setSizes gets a positive value.
     */
    public int normalSize = 0;
    public int touchSize = 0;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch.
     */
    public boolean tracking = false;
    @Nullable
    public ValueAnimator sizeAnimator;
    @Nullable
    public Drawable thumb, touchDownThumb;
    @Nullable
    public ValueAnimator widthAnimator, heightAnimator;
    @Nullable
    public OnSeekBarChangeListener externalListener;

    public PlayerSeekBar(Context context) {
        this(context, null);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Recomputed on every draw by layoutTrackRects.
     */
    public final RectF leftRect = new RectF(),
            rightRect = new RectF(),
            secondaryRect = new RectF();

    public final Path trackPath = new Path();

    public final Paint leftPaint = new Paint(),
            rightPaint = new Paint(),
            secondaryPaint = new Paint();

    /**
     * Eight values per array in Path.addRoundRect order, an x and y radius per corner starting
     * top-left and going clockwise; the plain arrays serve the idle state, the touch arrays the
     * touch-active state, and the getters below edit them in place.
     */
    public final float[] leftRadii = new float[8],
            rightRadii = new float[8],
            secondaryRadii = new float[8];
    public final float[] touchLeftRadii = new float[8],
            touchRightRadii = new float[8],
            touchSecondaryRadii = new float[8];
    // start/end colors of the left, right and secondary track segments
    public final int[] colors = new int[6];

    /**
     * While touch is active the running or finished animator's value is used, so a reverse
     * animation shrinks the height back before isTouchActive turns false and normalSize takes
     * over.
     */
    public int getTrackHeight() {
        if (!isTouchActive()) {
            return normalSize;
        } else if (sizeAnimator != null) {
            return (int) sizeAnimator.getAnimatedValue();
        } else {
            return touchSize;
        }
    }

    public boolean isTouchActive() {
        if (tracking) {
            return true;
        } else if (sizeAnimator != null && sizeAnimator.isRunning()) {
            return true;
        } else if (widthAnimator != null && widthAnimator.isRunning()) {
            return true;
        } else if (heightAnimator != null && heightAnimator.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * At full progress the left segment spans the whole track, so its right corners (indices 2 to
     * 5) take the left-corner radius; otherwise they are set flat so the edge meeting the right
     * segment stays square.
     */
    @NonNull
    public float[] getLeftTrackRadii() {
        float radii[];
        if (isTouchActive()) {
            radii = touchLeftRadii;
        } else {
            radii = leftRadii;
        }
        if (getProgress() == getMax()) {
            // The radius is only copied when one is configured, so a zero radius leaves the
            // segment square.
            if (radii[2] == 0 && radii[0] != 0) {
                radii[3] = radii[4] = radii[5] = radii[0];
                radii[2] = radii[0];
            }
        } else {
            if (radii[2] != 0) {
                radii[3] = radii[4] = radii[5] = 0;
                radii[2] = 0;
            }
        }
        return radii;
    }

    /**
     * Mirror of the left rule: at minimum progress the right segment spans the whole track, so its
     * left corners copy the right-corner radius, and they are flattened again once progress moves.
     */
    @NonNull
    public float[] getRightTrackRadii() {
        float radii[];
        if (isTouchActive()) {
            radii = touchRightRadii;
        } else {
            radii = rightRadii;
        }
        if (getProgress() == getMinProgress()) {
            if (radii[0] == 0 && radii[2] != 0) {
                radii[0] = radii[1] = radii[6] = radii[7] = radii[2];
            }
        } else {
            if (radii[0] != 0) {
                radii[0] = radii[1] = radii[6] = radii[7] = 0;
            }
        }
        return radii;
    }

    @NonNull
    public float[] getSecondaryTrackRadii() {
        float radii[];
        if (isTouchActive()) {
            radii = touchSecondaryRadii;
        } else {
            radii = secondaryRadii;
        }
        // Same rule as the right segment; since fillRadii rounds all four corners, the first draw
        // away from the minimum flattens the left corners and only the right end stays rounded.
        if (getProgress() == getMinProgress()) {
            if (radii[0] == 0 && radii[2] != 0) {
                radii[0] = radii[1] = radii[6] = radii[7] = radii[2];
            }
        } else {
            if (radii[0] != 0) {
                radii[0] = radii[1] = radii[6] = radii[7] = 0;
            }
        }
        return radii;
    }

    @Override
    @Nullable
    public Drawable getThumb() {
        return thumb;
    }

    @Nullable
    public Drawable getTouchDownThumb() {
        return touchDownThumb;
    }

    @NonNull
    public Point getTrackStartDrawPoint() {
        // Centres the track vertically, e.g. a 40px view with a 6px track starts the track at y
        // 17.
        return new Point(getPaddingLeft(), (getHeight() - getTrackHeight()) / 2);
    }

    private int getMinProgress() {
        // getMin exists only from API 26, so earlier versions use 0.
        if (Build.VERSION.SDK_INT >= 26) {
            return getMin();
        }
        return 0;
    }

    private int getTrackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Maps progress linearly onto the padded track, e.g. range 0 to 1000, progress 250, track
     * width 400 and left padding 20 give 0.25 × 400 + 20 = 120.
     */
    private float getProgressPointX() {
        final int minProgress = getMinProgress();
        final int maxProgress = getMax() - minProgress;
        // An empty range returns 0 rather than dividing by zero.
        if (maxProgress == 0) {
            return 0;
        }
        return (getProgress() - minProgress) * 1f / maxProgress * getTrackWidth() + getPaddingLeft();
    }

    /**
     * Same mapping as getProgressPointX, applied to secondary progress for the end of the buffered
     * segment.
     */
    private float getSecondaryProgressPointX() {
        final int minProgress = getMinProgress();
        final int maxProgress = getMax() - minProgress;
        if (maxProgress == 0) {
            return 0;
        }
        return (getSecondaryProgress() - minProgress) * 1f / maxProgress * getTrackWidth() + getPaddingLeft();
    }

    /**
     * Bound to the main looper so the delayed runnable runs on the UI thread alongside drawing.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while resetRunnable is posted but has not run, which tells onStopTrackingTouch whether
     * the forward animations have started.
     */
    public boolean resetPending;
    /**
     * resetState plays every configured animator forward towards the touch sizes.
     */
    public Runnable resetRunnable = new Runnable() {
        @Override
        public final void run() {
            resetState();
        }
    };
    public final SeekBar.OnSeekBarChangeListener internalListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (externalListener != null) {
                externalListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtils.i("PlayerSeekBar", "onStartTracking");
            if (externalListener != null) {
                externalListener.onStartTrackingTouch(seekBar);
            }
            tracking = true;
            // A still-posted runnable from an earlier touch is removed so only one delayed start
            // is pending.
            if (resetPending) {
                handler.removeCallbacks(resetRunnable);
                resetPending = false;
            }
            // start the touch animations shortly after the touch begins
            handler.postDelayed(resetRunnable, 10);
            resetPending = true;
            invalidate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtils.i("PlayerSeekBar", "onStopTrackingTouch");
            if (externalListener != null) {
                externalListener.onStopTrackingTouch(seekBar);
            }
            tracking = false;
            // If the finger lifts before the delayed start fires, the forward animations never
            // began, so the runnable is cancelled and nothing is reversed; otherwise the animators
            // are reversed back to the idle sizes.
            if (resetPending) {
                handler.removeCallbacks(resetRunnable);
                resetPending = false;
            } else {
                playAnimator(sizeAnimator, true);
                playAnimator(widthAnimator, true);
                playAnimator(heightAnimator, true);
            }
            invalidate();
        }
    };


    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.externalListener = l;
    }

    private void initialize() {
        // Calls the parent's setter directly, skipping the override in this class, so
        // internalListener becomes the parent's changeListener.
        super.setOnSeekBarChangeListener(internalListener);
        setLeftTrackColor(defaultLeftTrackColor);
        // Right segment uses the same default colour as the left.
        setRightTrackColor(defaultLeftTrackColor);
        setSecondaryTrackColor(defaultSecondaryTrackColor);
        setupPaint(leftPaint);
        setupPaint(rightPaint);
        setupPaint(secondaryPaint);
        // Idle and touch heights both default to the thumb size with duration 0, so no size
        // animator exists until setSizes is called again.
        setSizes(defaultThumbSize, defaultThumbSize, 0);
    }

    /**
     * topRadius fills the idle arrays and bottomRadius the touch arrays; a negative value leaves
     * that set unchanged.
     */
    public void setTrackRadii(int topRadius, int bottomRadius) {
        if (topRadius >= 0) {
            fillRadii(secondaryRadii, topRadius);
            setRadiiPair(leftRadii, rightRadii, topRadius);
        }
        if (bottomRadius >= 0) {
            fillRadii(touchSecondaryRadii, bottomRadius);
            setRadiiPair(touchLeftRadii, touchRightRadii, bottomRadius);
        }
    }

    public final void fillRadii(@NonNull float[] radii, int r) {
        radii[0] = radii[1] = radii[2] = radii[3] = radii[4] = radii[5] = radii[6] = radii[7] = r;
    }

    /**
     * Rounds only the outer corners, left ones on the left segment and right ones on the right, so
     * the two meet at the thumb with square edges.
     */
    public final void setRadiiPair(@NonNull float[] left, @NonNull float[] right, int r) {
        left[0] = left[1] = left[6] = left[7] = r;
        left[2] = left[3] = left[4] = left[5] = 0;
        right[0] = right[1] = right[6] = right[7] = 0;
        right[2] = right[3] = right[4] = right[5] = r;
    }

    public final void setupPaint(@NonNull Paint paint) {
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * Setting start and end to one colour makes drawTrackSegment paint a solid fill instead of a
     * gradient.
     */
    public void setLeftTrackColor(@ColorInt int color) {
        colors[1] = colors[0] = color;
    }

    public void setLeftTrackGradient(int startColor, int endColor) {
        colors[0] = startColor;
        colors[1] = endColor;
    }

    public void setSecondaryTrackColor(@ColorInt int color) {
        colors[5] = colors[4] = color;
    }

    public void setRightTrackColor(@ColorInt int color) {
        colors[3] = colors[2] = color;
    }

    /**
     * A null thumb is ignored; otherwise the same drawable serves both states, so the thumb does
     * not change on touch.
     */
    @Override
    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            setThumbs(thumb, thumb);
        }
    }

    /**
     * The animator is built from the stored sizes after they are updated, so a call such as
     * setSizes(4, 10, 200) animates 4 to 10 over 200ms; a skipped size keeps its old value, and a
     * duration of 0 or less removes the animator.
     */
    public void setSizes(int normal, int touched, long duration) {
        if (normal >= 0) {
            this.normalSize = normal;
        }
        if (touched > 0) {
            this.touchSize = touched;
        }
        if (duration > 0) {
            sizeAnimator = ValueAnimator.ofInt(normalSize, touchSize);
            sizeAnimator.setDuration(duration);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
        } else {
            sizeAnimator = null;
        }
    }

    /**
     * Adds half the touch-down thumb's width to both sides, e.g. a 40px thumb turns padding 10
     * into 30, so the thumb is not clipped at either end.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (touchDownThumb != null) {
            int thumbWidth2 = touchDownThumb.getBounds().width() / 2;
            left += thumbWidth2;
            right += thumbWidth2;
        }
        super.setPadding(left, top, right, bottom);
    }

    /**
     * The old thumb's half-width is removed from the current padding before the new one is added,
     * e.g. padding 30 with an old 40px thumb drops to 10 and a new 60px thumb brings it to 40.
     */
    public void setThumbs(Drawable thumb, Drawable touchDownThumb) {
        int left = getPaddingLeft();
        int right = getPaddingRight();
        if (this.touchDownThumb != null) {
            int thumbWidth2 = this.touchDownThumb.getBounds().width() / 2;
            left -= thumbWidth2;
            right -= thumbWidth2;
        }
        this.thumb = thumb;
        this.touchDownThumb = touchDownThumb;
        // Bounds must be set before setPadding, which reads touchDownThumb's bounds width.
        thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        touchDownThumb.setBounds(0, 0, touchDownThumb.getIntrinsicWidth(), touchDownThumb.getIntrinsicHeight());
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
        // Without animators the thumb switches size at once; setThumbsAnimated rebuilds them after
        // this call.
        widthAnimator = heightAnimator = null;
    }

    /**
     * setThumbs runs first because it clears both animators, which are then rebuilt from the two
     * drawables' intrinsic sizes.
     */
    public void setThumbsAnimated(Drawable thumb, Drawable touchDownThumb, long duration) {
        setThumbs(thumb, touchDownThumb);
        widthAnimator = ValueAnimator.ofInt(thumb.getIntrinsicWidth(), touchDownThumb.getIntrinsicWidth());
        heightAnimator = ValueAnimator.ofInt(thumb.getIntrinsicHeight(), touchDownThumb.getIntrinsicHeight());
        widthAnimator.setDuration(duration);
        heightAnimator.setDuration(duration);
        ValueAnimator.AnimatorUpdateListener thumbUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        };
        widthAnimator.addUpdateListener(thumbUpdateListener);
        heightAnimator.addUpdateListener(thumbUpdateListener);
    }

    /**
     * The two locals hold full width and height; the result is the top-left that centres the thumb
     * on thumbX and vertically, e.g. thumbX 120, a 30×30 thumb and view height 40 give (105, 5).
     */
    public Point getThumbDrawPoint(float thumbX) {
        int thumbW2 = 0, thumbH2 = 0;
        if (isTouchActive()) {
            if (touchDownThumb != null) {
                if (widthAnimator != null && heightAnimator != null) {
                    thumbW2 = (int) widthAnimator.getAnimatedValue();
                    thumbH2 = (int) heightAnimator.getAnimatedValue();
                } else {
                    thumbW2 = touchDownThumb.getBounds().width();
                    thumbH2 = touchDownThumb.getBounds().height();
                }
            }
        } else if (thumb != null) {
            thumbW2 = thumb.getBounds().width();
            thumbH2 = thumb.getBounds().height();
        }
        return new Point(((int) thumbX - thumbW2 / 2), (getHeight() - thumbH2) / 2);
    }

    public void resetState() {
        playAnimator(sizeAnimator, false);
        playAnimator(widthAnimator, false);
        playAnimator(heightAnimator, false);
        resetPending = false;
    }


    /**
     * Null animators are skipped, so effects that were never configured do nothing; reverse plays
     * from the end value back towards the start.
     */
    public void playAnimator(@Nullable ValueAnimator valueAnimator, boolean reverse) {
        if (valueAnimator != null) {
            if (valueAnimator.isRunning())
                valueAnimator.cancel();
            if (reverse) {
                valueAnimator.reverse();
            } else {
                valueAnimator.start();
            }
        }
    }

    /**
     * Left runs from the track start to thumbX, right from thumbX to the track end, and secondary
     * from thumbX to the secondary progress x, all in the same vertical band.
     */
    public void layoutTrackRects(float thumbX) {
        final int trackWidth = getTrackWidth();
        final int trackHeight = getTrackHeight();
        final Point startDrawPoint = getTrackStartDrawPoint();
        leftRect.set(startDrawPoint.x, startDrawPoint.y,
                thumbX, startDrawPoint.y + trackHeight);
        rightRect.set(thumbX, startDrawPoint.y,
                startDrawPoint.x + trackWidth, startDrawPoint.y + trackHeight);
        secondaryRect.set(thumbX, startDrawPoint.y,
                getSecondaryProgressPointX(), startDrawPoint.y + trackHeight);
    }

    /**
     * One shared Path is reset and refilled per segment; a solid colour clears any earlier shader
     * on the paint, while differing colours get a horizontal gradient spanning only that segment's
     * own rectangle.
     */
    public void drawTrackSegment(Canvas canvas, Path path, Paint paint,
                                 RectF rect, float[] radii, int color1, int color2) {
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        if (color1 == color2) {
            paint.setColor(color1);
            paint.setShader(null);
        } else {
            paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0,
                    color1, color2, Shader.TileMode.CLAMP));
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Right is drawn first, then secondary over it, then left on top, so the played part covers
     * both at the thumb.
     */
    public void drawTrack(Canvas canvas, float thumbX) {
        int sc = canvas.save();
        layoutTrackRects(thumbX);
        drawTrackSegment(canvas, trackPath, rightPaint, rightRect, getRightTrackRadii(), colors[2], colors[3]);
        // The buffered segment is drawn only when it reaches past the current progress.
        if (getSecondaryProgress() > getProgress()) {
            drawTrackSegment(canvas, trackPath, secondaryPaint, secondaryRect, getSecondaryTrackRadii(), colors[4], colors[5]);
        }
        drawTrackSegment(canvas, trackPath, leftPaint, leftRect, getLeftTrackRadii(), colors[0], colors[1]);
        canvas.restoreToCount(sc);
    }

    /**
     * With both animators present, touch-down thumb bounds are rewritten every frame from their
     * animated values; otherwise the state's drawable is drawn at intrinsic size.
     */
    public final void drawThumb(Canvas canvas, float thumbX) {
        int sc = canvas.save();
        Point thumbPoint = getThumbDrawPoint(thumbX);
        canvas.translate(thumbPoint.x, thumbPoint.y);
        if (isTouchActive() && widthAnimator != null && heightAnimator != null) {
            if (touchDownThumb == null) {
                Log.e("PlayerSeekBar", "thumb is null!");
                return;
            }
            touchDownThumb.setBounds(0, 0, (Integer) widthAnimator.getAnimatedValue(), (Integer) heightAnimator.getAnimatedValue());
            touchDownThumb.draw(canvas);
        } else {
            Drawable thumb;
            if (isTouchActive()) {
                thumb = this.touchDownThumb;
            } else {
                thumb = this.thumb;
            }
            if (thumb == null) {
                Log.e("PlayerSeekBar", "thumb is null, why not use progress bar?");
                return;
            }
            // Restores intrinsic bounds, which the animated branch may have left at an in-between
            // size.
            thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
            thumb.draw(canvas);
        }
        canvas.restoreToCount(sc);
    }

    /**
     * The parent's drawing is not called, so this method draws the whole widget; thumbX is
     * computed once so track and thumb line up.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        final float thumbX = getProgressPointX();
        drawTrack(canvas, thumbX);
        drawThumb(canvas, thumbX);
    }
}
