/*
 * Draws a seek bar whose track is painted in three rounded parts (played, buffered and remaining)
 * plus a thumb, and which grows both while it is held. On each draw, onDraw turns progress into an
 * x position, drawTrack sets the part bounds from it and paints them, and drawThumb centres the
 * current thumb drawable on the same x. Touch start and stop reach innerListener, which init
 * registers with the superclass. innerListener forwards them to the caller's listener, flips
 * inTouching, and after a 10 ms post runs or reverses the height and thumb-size animators.
 * isInTouching stays true while any animator runs, so the enlarged geometry holds until a reverse
 * finishes. Horizontal padding is widened by half the held thumb's width so the thumb fits at both
 * ends.
 */
package com.torrerex.storyline.biz_mainpage.trending.test;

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

import com.blankj.utilcode.util.LogUtils;
import com.torrerex.dependencies.utils.DeviceUtils;

public class PlayerSeekBar extends RestrictedSeekBar {

    public static final int DEFAULT_TRACK_HEIGHT = DeviceUtils.dip2px(6.0F);
    public static final int DEFAULT_TRACK_COLOR = Color.parseColor("#73000000");
    public static final int DEFAULT_SECONDARY_TRACK_COLOR = Color.parseColor("#A5FFFFFF");

    private static final String TAG = "PlayerSeekBar";

    private int trackHeight = 0;        // track拖动前的高度
    private int touchDownTrackHeight = 0;        // track拖动时的高度
    /**
     * Raw held flag only; drawing code asks isInTouching, which also counts running animators.
     */
    private boolean inTouching = false;     //标识是否处于高亮状态

    protected Drawable thumb;            // seekbar的小圆球
    protected Drawable touchDownThumb;  // 拖动进度条时的小圆球

    protected final RectF boundsLeftTrack = new RectF();     // 绘制左侧track的bounds
    protected final RectF boundsRightTrack = new RectF();    // 绘制右侧track的bounds
    protected final RectF boundsSecondaryTrack = new RectF();    // 绘制secondary track的bounds

    /**
     * Shared by every drawPartTrack call and reset each time.
     */
    protected final Path path = new Path();
    protected final Paint paintLeftTrack = new Paint();
    protected final Paint paintRightTrack = new Paint();
    protected final Paint paintSecondaryTrack = new Paint();

    /**
     * Each radii array follows Path.addRoundRect order: x,y pairs for top-left (0,1), top-right
     * (2,3), bottom-right (4,5), bottom-left (6,7).
     */
    private final float[] radiiLeftTrack = new float[8];              // 左侧track的圆角半径
    private final float[] radiiRightTrack = new float[8];             // 右侧track的圆角半径
    private final float[] radiiSecondaryTrack = new float[8];

    private final float[] touchDownRadiiLeftTrack = new float[8];     // 左侧track的圆角半径(拖动进度条的圆角半径)
    private final float[] touchDownRadiiRightTrack = new float[8];    // 右侧track的圆角半径(拖动进度条的圆角半径)
    private final float[] touchDownRadiiSecondaryTrack = new float[8];    // secondary track的圆角半径(拖动进度条的圆角半径)

    /**
     * Index pairs: 0 and 1 are the left track's start and end, 2 and 3 the right track's, 4 and 5
     * the secondary track's.
     */
    protected final int[] gradientColors = new int[6];       // 左侧、右侧、secondary track各自的起止颜色

    protected ValueAnimator thumbWidthAnimator;   //滑动球大小变化
    protected ValueAnimator thumbHeightAnimator;
    private ValueAnimator heightAnimator;       //控制高度变化的值动画

    /**
     * True from posting runnable until it runs; stop handling uses it to tell whether the
     * animators were ever started.
     */
    private boolean animInLooper;

    private Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    private Runnable runnable = () -> PlayerSeekBar.this.animRunnable();

    public PlayerSeekBar(Context context) {
        this(context, null);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A negative height or a non-positive highlight height leaves that value unchanged. The
     * animator copies both heights now, so changing them later needs another call. With duration 0
     * the height jumps straight to touchDownTrackHeight.
     */
    public void setTrackHeight(int height, int highLightHeight, long duration) {
        if (height >= 0) {
            trackHeight = height;
        }

        if (highLightHeight > 0) {
            touchDownTrackHeight = highLightHeight;
        }

        if (duration > 0) {
            //创建高度变化动画生成器
            heightAnimator = ValueAnimator.ofInt(trackHeight, touchDownTrackHeight);
            heightAnimator.setDuration(duration);
            // Each frame requests a redraw, and innerGetTrackHeight then reads the animated value.
            heightAnimator.addUpdateListener(valueAnimator -> invalidate());
        } else {
            heightAnimator = null;
        }
    }

    public Drawable getTouchDownThumb() {
        return touchDownThumb;
    }

    /**
     * The arguments are used as corner radii. The secondary track is rounded on all four corners,
     * the left track only on its left side and the right track only on its right side. Negative
     * values are skipped.
     */
    public void setRoundCornerRadius(int height, int touchDownHeight) {
        if (height >= 0) {
            setTrackRadii(radiiSecondaryTrack, height);
            setTrackRadii(radiiLeftTrack, radiiRightTrack, height);
        }

        if (touchDownHeight >= 0) {
            setTrackRadii(touchDownRadiiSecondaryTrack, touchDownHeight);
            setTrackRadii(touchDownRadiiLeftTrack, touchDownRadiiRightTrack, touchDownHeight);
        }
    }

    /**
     * Equal start and end colours make drawPartTrack fill with a solid colour instead of a
     * gradient. Like the other colour setters, this takes effect at the next redraw.
     */
    public void setLeftTrackColor(int color) {
        gradientColors[1] = color;
        gradientColors[0] = color;
    }

    public void setLeftTrackColor(int startColor, int endColor) {
        gradientColors[0] = startColor;
        gradientColors[1] = endColor;
    }

    public void setRightTrackColor(int color) {
        gradientColors[3] = color;
        gradientColors[2] = color;
    }

    public void setRightTrackColor(int startColor, int endColor) {
        gradientColors[2] = startColor;
        gradientColors[3] = endColor;
    }

    public void setSecondaryTrackColor(int color) {
        gradientColors[5] = color;
        gradientColors[4] = color;
    }

    /**
     * Runs the same highlight path as a real drag, including the outer listener's callback.
     */
    public void startVirtualTouchDown() {
        innerListener.onStartTrackingTouch(this);
    }

    public void stopVirtualTouchDown() {
        innerListener.onStopTrackingTouch(this);
    }

    /**
     * The two-argument call below clears the animators, so they are built here afterwards, running
     * between the normal and held intrinsic sizes.
     */
    public void setThumb(Drawable thumb, Drawable touchDownThumb, long duration) {
        setThumb(thumb, touchDownThumb);
        thumbWidthAnimator = ValueAnimator.ofInt(thumb.getIntrinsicWidth(), touchDownThumb.getIntrinsicWidth());
        thumbHeightAnimator = ValueAnimator.ofInt(thumb.getIntrinsicHeight(), touchDownThumb.getIntrinsicHeight());
        thumbWidthAnimator.setDuration(duration);
        thumbHeightAnimator.setDuration(duration);
    }

    /**
     * The current padding already includes half the old held thumb's width, added by the
     * setPadding override. That half is removed here, and setPadding adds half of the new width.
     * Example: raw padding 10 and an old width of 20 give 20, which is taken back to 10; a new
     * width of 30 then gives 25.
     */
    public void setThumb(Drawable thumb, Drawable touchDownThumb) {
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        if (this.touchDownThumb != null) {
            paddingLeft -= this.touchDownThumb.getBounds().width() / 2;
            paddingRight -= this.touchDownThumb.getBounds().width() / 2;
        }
        this.thumb = thumb;
        // Fields and bounds must be set before setPadding, because the override reads the new
        // bounds width.
        this.touchDownThumb = touchDownThumb;
        thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        touchDownThumb.setBounds(0, 0, touchDownThumb.getIntrinsicWidth(), touchDownThumb.getIntrinsicHeight());
        // 上面先获取了早已配置好的padding，接下来应用会修正了的padding
        this.setPadding(paddingLeft, this.getPaddingTop(), paddingRight, this.getPaddingBottom());

        // Without animators the thumb swaps sizes instantly unless the three-argument overload
        // rebuilds them.
        thumbHeightAnimator = null;
        thumbWidthAnimator = null;
    }

    @Override
    public void setThumb(Drawable thumb) {
        // A null drawable is ignored and the current thumbs are kept.
        if (thumb != null) {
            // 二者传同一个original thumb
            setThumb(thumb, thumb);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Applies to every caller, so getPaddingLeft and getPaddingRight report the widened values
        // used for the track width and start.
        if (touchDownThumb != null) {
            // 左右各留出半个拖动时thumb的宽度
            left += touchDownThumb.getBounds().width() / 2;
            right += touchDownThumb.getBounds().width() / 2;
        }
        super.setPadding(left, top, right, bottom);
    }

    private SeekBar.OnSeekBarChangeListener outerListener;
    private final SeekBar.OnSeekBarChangeListener innerListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (outerListener != null) {
                outerListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            LogUtils.i(TAG, "onStartTracking");
            if (outerListener != null) {
                outerListener.onStartTrackingTouch(seekBar);
            }

            // Any earlier pending post is dropped first, so repeated starts never queue the
            // runnable twice.
            inTouching = true;
            if (animInLooper) {
                mainLooperHandler.removeCallbacks(runnable);
                animInLooper = false;
            }
            // If stop comes within these 10 ms, the post is removed and the animators never run.
            mainLooperHandler.postDelayed(runnable,10);
            animInLooper = true;
            invalidate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtils.i(TAG, "onStopTrackingTouch");
            if (outerListener != null) {
                outerListener.onStopTrackingTouch(seekBar);
            }

            inTouching = false;

            // A still-pending post means nothing started, so removing it is enough. Otherwise each
            // animator is restarted in reverse to shrink back.
            if (animInLooper) {
                mainLooperHandler.removeCallbacks(runnable);
                animInLooper = false;
            } else {
                cancelAndStartAnimator(heightAnimator, true);
                cancelAndStartAnimator(thumbWidthAnimator, true);
                cancelAndStartAnimator(thumbHeightAnimator, true);
            }
            invalidate();
        }

    };

    /**
     * Only stores the listener; innerListener stays attached to the superclass and forwards to it.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        outerListener = l;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (canvas != null) {
            float x = getProgressPointX();
            drawTrack(canvas, x);
            drawThumb(canvas, x);
        }
    }

    @Override
    public Drawable getThumb() {
        return thumb;
    }

    /**
     * Starts all three animators forward and clears the flag so a later stop reverses them.
     */
    public void animRunnable() {
        cancelAndStartAnimator(heightAnimator, false);
        cancelAndStartAnimator(thumbWidthAnimator, false);
        cancelAndStartAnimator(thumbHeightAnimator, false);
        animInLooper = false;
    }

    /**
     * 初始化监听、颜色、paint相关项及track高度
     */
    private void init() {
        // Registered through super because this class's own override only records the outer
        // listener.
        super.setOnSeekBarChangeListener(innerListener);
        setLeftTrackColor(DEFAULT_TRACK_COLOR);
        setRightTrackColor(DEFAULT_TRACK_COLOR);
        setSecondaryTrackColor(DEFAULT_SECONDARY_TRACK_COLOR);

        initPaint(paintLeftTrack);
        initPaint(paintRightTrack);
        initPaint(paintSecondaryTrack);

        // Equal heights and a zero duration mean no height animator exists.
        setTrackHeight(DEFAULT_TRACK_HEIGHT, DEFAULT_TRACK_HEIGHT, 0);
    }

    protected void drawTrack(Canvas canvas, float x) {
        // The secondary part is drawn after the right part so it covers the start of the remaining
        // track.
        final int sc = canvas.save();
        adjustBounds(x);

        // 画右侧的track
        drawPartTrack(canvas, path, paintRightTrack, boundsRightTrack, getRightTrackRadii(), gradientColors[2], gradientColors[3]);

        //画secondary track
        if (getSecondaryProgress() > getProgress()) {
            drawPartTrack(canvas, path, paintSecondaryTrack, boundsSecondaryTrack, getSecondaryTrackRadii(), gradientColors[4], gradientColors[5]);
        }

        // 画左侧的track
        drawPartTrack(canvas, path, paintLeftTrack, boundsLeftTrack, getLeftTrackRadii(), gradientColors[0], gradientColors[1]);
        canvas.restoreToCount(sc);
    }

    /**
     * The paint is reused, so the solid branch must clear any old shader or it would override the
     * colour. The gradient spans the current bounds horizontally, so it stretches as the part
     * changes length.
     */
    protected void drawPartTrack(Canvas canvas, Path path, Paint paint, RectF bounds, float[] radii, int startColor, int endColor) {
        path.reset();
        path.addRoundRect(bounds, radii, Path.Direction.CW);
        if (startColor == endColor) {
            paint.setColor(startColor);
            paint.setShader(null);
        } else {
            paint.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0, startColor, endColor, Shader.TileMode.CLAMP));
        }
        canvas.drawPath(path, paint);
    }

    private void drawThumb(Canvas canvas, float x) {
        final int sc = canvas.save();
        Point p = getThumbStartDrawPoint(x);
        // Moving the canvas to the thumb's top-left lets the drawable use bounds starting at 0,0.
        canvas.translate(p.x, p.y);

        // While held, animated sizes take priority over intrinsic ones.
        if (isInTouching() && thumbWidthAnimator != null && thumbHeightAnimator != null) {
            if (touchDownThumb == null) {
                Log.e(TAG, "thumb is null!");
                return;
            }
            int width = (int) thumbWidthAnimator.getAnimatedValue();
            int height = (int) thumbHeightAnimator.getAnimatedValue();
            touchDownThumb.setBounds(0, 0, width, height);
            touchDownThumb.draw(canvas);
        } else {    // 无动画时按原始尺寸绘制
            // Without animators the held thumb is shown at its full intrinsic size at once.
            Drawable drawable = isInTouching() ? touchDownThumb : thumb;
            if (drawable == null) {
                Log.e(TAG, "thumb is null, why not use progress bar?");
                return;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        canvas.restoreToCount(sc);
    }

    private void setTrackRadii(float[] left, float[] right, int value) {
        // Left gets rounded left corners and a square right edge; right is the mirror, so the two
        // meet flush at x. Example value 6: left becomes 6,6,0,0,0,0,6,6.
        left[7] = left[6] = left[1] = left[0] = value;
        left[5] = left[4] = left[3] = left[2] = 0;
        right[7] = right[6] = right[1] = right[0] = 0;
        right[5] = right[4] = right[3] = right[2] = value;

    }

    private void setTrackRadii(float[] radii, int value) {
        radii[7] = radii[6] = radii[5] = radii[4] = radii[3] = radii[2] = radii[1] = radii[0] = value;
    }

    /**
     * The fraction of the range is scaled to the track width and offset by the left padding.
     * Example: min 0, max 100, progress 25, width 400, padding 12 gives 0.25 * 400 + 12 = 112. The
     * 1.0f forces float division. An empty range returns 0.
     */
    private float getProgressPointX() {
        int min = getMinProgress();

        // 解决除数为0的问题
        if (getMax() - min == 0) {
            return 0.0f;
        }

        return 1.0f * (getProgress() - min) / (getMax() - min) * getTrackWidth() + getPaddingLeft();
    }

    private float getSecondaryProgressPointX() {
        int min = getMinProgress();
        // 解决除数为0的问题
        if (getMax() - min == 0) {
            return 0.0f;
        }
        // Same mapping as getProgressPointX, applied to secondary progress.
        return 1.0f * (getSecondaryProgress() - min) / (getMax() - min) * getTrackWidth() + getPaddingLeft();
    }

    protected Point getTrackStartDrawPoint() {
        // Centres the track vertically using the current, possibly animating, height.
        return new Point(this.getPaddingLeft(), (getHeight() - innerGetTrackHeight()) / 2);
    }

    protected float[] getLeftTrackRadii() {
        // Edits the shared array in place each draw. At max the left part reaches the far end, so
        // its right corners copy radius radii[0]. Below max they are squared again. The checks
        // skip writes already in the wanted state.
        float[] radii = isInTouching() ? touchDownRadiiLeftTrack : radiiLeftTrack;
        // 特判progress到达最大值的情况
        if (getProgress() == getMax()) {
            if (radii[2] == 0 && radii[0] != 0) {
                radii[3] = radii[2] = radii[5] = radii[4] = radii[0];
            }
        } else {
            if (radii[2] != 0) {
                radii[3] = radii[2] = radii[5] = radii[4] = 0;
            }
        }
        return radii;
    }

    protected float[] getSecondaryTrackRadii() {
        // At min the secondary part starts at the track's left end, so its left corners take the
        // right-corner radius. Otherwise they are squared where it meets the left part.
        float[] radii = isInTouching() ? touchDownRadiiSecondaryTrack : radiiSecondaryTrack;
        // 特判progress处于最小值的情况
        if (getProgress() == getMinProgress()) {
            if (radii[0] == 0 && radii[2] != 0) {
                radii[7] = radii[6] = radii[1] = radii[0] = radii[2];
            }
        } else {
            if (radii[0] != 0) {
                radii[7] = radii[6] = radii[1] = radii[0] = 0;
            }
        }
        return radii;
    }

    protected float[] getRightTrackRadii() {
        // At min the right part spans the whole track, so it also rounds its left corners.
        float[] radii = isInTouching() ? touchDownRadiiRightTrack : radiiRightTrack;
        // 特判progress处于最小值的情况
        if (getProgress() == getMinProgress()) {
            if (radii[0] == 0 && radii[2] != 0) {
                radii[6] = radii[1] = radii[0] = radii[7] = radii[2];
            }
        } else {
            if (radii[0] != 0) {
                radii[6] = radii[1] = radii[0] = radii[7] = 0;
            }
        }
        return radii;
    }

    protected void adjustBounds(float x) {
        // 根据最新的参数调整bounds
        int trackWidth = getTrackWidth();
        int trackHeight = innerGetTrackHeight();
        Point p = getTrackStartDrawPoint();
        // Left runs from the padded start to x, right from x to the padded end, and secondary from
        // x to the secondary x.
        boundsLeftTrack.set(p.x, p.y, x, p.y + trackHeight);
        boundsRightTrack.set(x, p.y, p.x + trackWidth, p.y + trackHeight);
        boundsSecondaryTrack.set(x, p.y, getSecondaryProgressPointX(), p.y + trackHeight);
    }

    private int getTrackWidth() {
        // Uses the widened padding, so half the held thumb width is left free at each end.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int innerGetTrackHeight() {
        // While held, the animator's current value wins. During a reverse this shrinks until the
        // animator stops and trackHeight takes over.
        if (!isInTouching()) {
            return trackHeight;
        } else {
            if (heightAnimator != null) {
                return (int) heightAnimator.getAnimatedValue();
            } else {
                return touchDownTrackHeight;
            }
        }

    }

    /**
     * Returns the top-left point that centres the thumb on x and vertically in the view. With no
     * drawable, width and height stay 0 and the point is simply x.
     */
    protected Point getThumbStartDrawPoint(float x) {
        int width = 0;
        int height = 0;

        if (isInTouching()) {
            if (touchDownThumb != null) { // 优先使用动画，没有动画使用原始的高度宽度
                if (thumbWidthAnimator != null && thumbHeightAnimator != null) {
                    width = (int) thumbWidthAnimator.getAnimatedValue();
                    height = (int) thumbHeightAnimator.getAnimatedValue();
                } else {
                    width = touchDownThumb.getBounds().width();
                    height = touchDownThumb.getBounds().height();
                }
            }
        } else {
            if (thumb != null) {
                width = thumb.getBounds().width();
                height = thumb.getBounds().height();
            }
        }

        return new Point((int) x - width / 2, (getHeight() - height) / 2);
    }

    private void initPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * A null animator is skipped. Cancelling first makes start play from its start value and
     * reverse from its end value.
     */
    public void cancelAndStartAnimator(ValueAnimator animator, boolean isReverse) {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            if (isReverse) {
                animator.reverse();
            } else {
                animator.start();
            }
        }
    }

    /**
     * 是否处于拖动（高亮）状态，包括动画进行中
     *
     * @return true->正在被拖动或动画进行中
     */
    protected boolean isInTouching() {
        // Counting running animators keeps the held geometry during a reverse.
        return inTouching || (heightAnimator != null && heightAnimator.isRunning())
                || (thumbWidthAnimator != null && thumbWidthAnimator.isRunning())
                || (thumbHeightAnimator != null && thumbHeightAnimator.isRunning());
    }

    private int getMinProgress() {
        // getMin exists only from API 26, so older versions treat the minimum as 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getMin() : 0;
    }

    /**
     * Same highlight steps as onStartTrackingTouch, without logging or the outer listener
     * callback.
     */
    public void seekbarHighLight() {

        inTouching = true;
        if (animInLooper) {
            mainLooperHandler.removeCallbacks(runnable);
            animInLooper = false;
        }
        mainLooperHandler.postDelayed(runnable,10);
        animInLooper = true;
        invalidate();
    }
    /**
     * Same un-highlight steps as onStopTrackingTouch, without the outer listener callback.
     */
    public void seekbarLowLight() {
        inTouching = false;

        if (animInLooper) {
            mainLooperHandler.removeCallbacks(runnable);
            animInLooper = false;
        } else {
            cancelAndStartAnimator(heightAnimator, true);
            cancelAndStartAnimator(thumbWidthAnimator, true);
            cancelAndStartAnimator(thumbHeightAnimator, true);
        }
        invalidate();
    }

}
