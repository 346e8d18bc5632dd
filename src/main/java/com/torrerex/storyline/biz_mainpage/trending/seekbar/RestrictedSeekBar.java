/*
 * Replaces the seek bar's touch handling so dragging moves progress relative to where the finger
 * went down instead of jumping to the tapped position. Down records the start x and progress, move
 * turns the horizontal distance into a progress offset clamped to the range, and up or cancel ends
 * the gesture, each step reported to changeListener, which setOnSeekBarChangeListener fills. The
 * range defaults to 0 to 1000.
 */
package com.torrerex.storyline.biz_mainpage.trending.seekbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

public class RestrictedSeekBar extends AppCompatSeekBar {
    public float downX;
    public int startProgress;

    public OnSeekBarChangeListener changeListener = null;

    public RestrictedSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public RestrictedSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public RestrictedSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setProgress(0);
        setMax(1000);
    }

    /**
     * getMin exists only from API 26, so earlier versions use 0.
     */
    private int getMinProgress() {
        if (Build.VERSION.SDK_INT >= 26) {
            return getMin();
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        int x = Math.round(event.getX());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scrolling containers from taking over the drag; released
                // again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = x;
                startProgress = getProgress();
                if (changeListener != null)
                    changeListener.onStartTrackingTouch(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                // progress follows the horizontal drag distance relative to the touch-down point
                int offsetProgress = (int) ((x - downX) / getWidth() *
                        (getMax() - getMinProgress()));
                // The distance is scaled by the full view width, not the padded track: width 500,
                // range 0 to 1000 and a 100px drag add 200, and from a start of 950 the 1150
                // result is clamped to 1000.
                int oldProgress = startProgress + offsetProgress;
                if (oldProgress < getMinProgress()) {
                    oldProgress = getMinProgress();
                }
                if (oldProgress > getMax()) {
                    oldProgress = getMax();
                }
                setProgress(oldProgress);
                if (changeListener != null)
                    changeListener.onProgressChanged(this, oldProgress, true);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (changeListener != null)
                    changeListener.onStopTrackingTouch(this);
                return true;
        }
        // Any action not handled above goes to the parent's default handling.
        return super.onTouchEvent(event);
    }
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(changeListener);
        changeListener = l;
    }
}
