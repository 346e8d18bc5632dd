/*
 * A seek bar that keeps its own min, max, progress and secondary progress and handles touches
 * itself, so that forward moves stop at restricted positions set through setRestrictedPositions.
 * onTouchEvent calls startDrag once horizontal movement passes the touch slop. trackTouchEvent
 * then maps the finger's x to a value and clamps it through RestrictedSeekPosControl before
 * setProgressInternal stores it and notifies the change listener. The isDragging flag is shared by
 * these methods and is cleared by onStopTrackingTouch on every up or cancel.
 */
package com.torrerex.storyline.biz_mainpage.trending.test;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.List;

public class RestrictedSeekBar extends AppCompatSeekBar {
    private static final String TAG = "RestrictedSeekBar";
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private int secondaryProgress = 0;

    /**
     * Every clamp in this class is computed against the current progress through this helper.
     */
    private final RestrictedSeekPosControl restrictedSeekPosControl = new RestrictedSeekPosControl();

    public RestrictedSeekBar(Context context) {
        this(context, null);
    }

    public RestrictedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public RestrictedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 带有controller的跳转
     */
    public void setUserProgress(int progress) {
        // With restricted positions 300 and 600 and progress 100, the limit is 300, so a request
        // for 500 stores 300 while a request for 200 stores 200.
        setProgressInternal(getRestrictedForwardPos(progress));
    }

    public void setRestrictedPositions(List<Integer> adStreamPos) {
        restrictedSeekPosControl.setRestrictedPositions(adStreamPos);
    }

    public int getRestrictedMax() {
        // When no restricted position lies at or after the progress, the helper returns
        // Integer.MAX_VALUE, so getMax wins.
        return Math.min(restrictedSeekPosControl.getForwardSeekPos(getProgress()), getMax());
    }

    @Override
    public void setProgress(int progress) {
        // Unlike setUserProgress, no restriction is applied; only a negative value is raised to
        // zero.
        setProgressInternal(progress);
    }

    @Override
    public void setSecondaryProgress(int secondaryProgress) {
        // Stored and redrawn without notifying any listener.
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public synchronized void setMin(int min) {
        this.min = min;
    }

    @Override
    public void setMax(int max) {
        // Only stored; current progress is not adjusted, but trackTouchEvent reads the new bound
        // on the next touch.
        this.max = max;
    }

    private int scaledTouchSlop;
    /**
     * View-local X of the press, used for the slop check and reported to the click listener.
     */
    private float touchDownX;

    /**
     * Raw screen Y, unlike the local X above; only reported to the click listener.
     */
    private float touchDownY;
    private boolean isDragging;  //用于判断当前是否是拖动过程中(可以在拖动前或拖动后使用)

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX(); // 记录触摸点的X坐标
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap that never passed the slop still reports a start before the stop below, so
                // the listener always gets a start and stop pair.
                if (!isDragging) {
                    onStartTrackingTouch();
                }
                // Only a drag moves progress on release; a tap leaves it unchanged.
                if (isDragging) {
                    trackTouchEvent(event);
                }
                // Built before onStopTrackingTouch clears isDragging, so the listener sees whether
                // this gesture was a drag.
                if (mOnSeekBarClickListener != null) {
                    SeekBarClickBean seekBarClickBean = new SeekBarClickBean();
                    seekBarClickBean.x = touchDownX;
                    seekBarClickBean.y = touchDownY;
                    seekBarClickBean.isDragging = isDragging;
                    mOnSeekBarClickListener.onSeekBarClick(seekBarClickBean);
                }
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel pairs start and stop like a release but never moves progress.
                if (!isDragging) {
                    onStartTrackingTouch();
                }
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    trackTouchEvent(event);
                } else {
                    final float x = event.getX();
                    // Only horizontal distance counts: with a slop of 8 pixels, moving from x 50
                    // to 59 starts a drag, while vertical movement alone never does.
                    if (Math.abs(x - touchDownX) > scaledTouchSlop) {
                        startDrag(event);
                    }
                }
                break;
        }
        // Every event is consumed while enabled, so the bar keeps receiving the gesture.
        return true;
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Kept locally so this class can call the listener directly.
        this.seekBarChangeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    private void initView(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        scaledTouchSlop = configuration.getScaledTouchSlop();
    }

    private void onStartTrackingTouch() {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    private void onStopTrackingTouch() {
        if (seekBarChangeListener != null) {
            // The tag holds the drag flag while the listener runs, so onStopTrackingTouch can read
            // it through getTag before the flag is reset below.
            setTag(isDragging);
            seekBarChangeListener.onStopTrackingTouch(this);
        }
        isDragging = false;
        SeekBarStatus.INSTANCE.setDragging(false);
        Log.d(TAG, "stopDrag: isDragging = " + isDragging);
    }

    private void startDrag(MotionEvent event) {
        isDragging = true;
        SeekBarStatus.INSTANCE.setDragging(true);
        Log.d(TAG, "startDrag: isDragging = " + isDragging);
        // isDragging is set before trackTouchEvent, so the first move already takes the drag
        // branch.
        setPressed(true);
        onStartTrackingTouch();
        trackTouchEvent(event);
        attemptClaimDrag();
    }

    private void attemptClaimDrag() {
        // Stops a scrolling parent from intercepting the rest of the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        int width = getWidth();
        int available = width - getPaddingLeft() - getPaddingRight();
        float scale;
        float progress = 0;

        // Example: width 200 with 10 pixels padding on each side and x 100 gives scale 90/180 =
        // 0.5; with min 0 and max 100, progress becomes 50.
        if (x < getPaddingLeft()) {
            scale = 0.0f;
        } else if (x > width - getPaddingRight()) {
            scale = 1.0f;
        } else {
            scale = (float) (x - getPaddingLeft()) / (float) available;
        }

        final int max = getMax();
        final int range = max - getMin();
        progress += scale * range;
        progress += getMin();

        setHotspot(x, y);
        // A drag clamps forward; otherwise the backward rule picks the restricted position passed
        // on the way to the target.
        if (isDragging) {
            setProgressInternal(getRestrictedForwardPos(Math.round(progress)));
        } else {
            setProgressInternal(getRestrictedBackwardProgress(Math.round(progress)));
        }
        // This recomputes the forward clamp from the same raw value, so its result is what stays
        // stored and is reported last.
        setProgressInternal(getRestrictedForwardPos(Math.round(progress)));
    }

    private int getRestrictedForwardPos(int userPos) {
        return Math.min(restrictedSeekPosControl.getForwardSeekPos(getProgress()), userPos);
    }

    private void setProgressInternal(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        if (this.seekBarChangeListener != null) {
            // fromUser is always false, even for touch-driven changes.
            this.seekBarChangeListener.onProgressChanged(this, progress, false);
        }
        invalidate();
    }

    private int getRestrictedBackwardProgress(int userPos) {
        // With restricted positions 300 and 600, progress 100 and target 500, this returns 300; a
        // target at or below progress comes back unchanged.
        return restrictedSeekPosControl.getBackwardSeekPos(getProgress(), userPos);
    }

    private void setHotspot(float x, float y) {
        final Drawable bg = getBackground();
        if (bg != null) {
            bg.setHotspot(x, y);
        }
    }

    public boolean getIsDragging() {
        return isDragging;
    }


    public static class SeekBarClickBean {
        public float x;

        public float y;

        public boolean isDragging;
    }

    private OnSeekBarClickListener mOnSeekBarClickListener;

    public void setSeekBarClickListener(OnSeekBarClickListener seekBarClickListener) {
        mOnSeekBarClickListener = seekBarClickListener;
    }

    public interface OnSeekBarClickListener {
        void onSeekBarClick(SeekBarClickBean seekBarClickBean);
    }

}
