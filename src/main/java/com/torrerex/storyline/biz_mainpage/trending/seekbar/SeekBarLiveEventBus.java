/*
 * Keeps a static list of weakly held touch listeners and forwards seek-bar motion events to each
 * live one. Callers register with addCustomTouchEvent, which ignores a listener already present by
 * identity, and unregister with removeCustomTouchEvent. onTouchEventForSeekBar then passes one
 * event to every listener that has not been garbage-collected. onTouchEvent only logs press and
 * release actions.
 */
package com.torrerex.storyline.biz_mainpage.trending.seekbar;

import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SeekBarLiveEventBus {

    public  static final String TAG = "SeekBarLiveEventBus";

    public interface CustomTouchEvent{
        void onTouch(MotionEvent ev);
    }

    /**
     * Weak references let listeners be garbage-collected without explicit removal. Entries for
     * collected listeners stay in the list and are skipped at dispatch.
     */
    private static final List<WeakReference<CustomTouchEvent>> mSeekBarTouchListener = new ArrayList<>();

    public static void addCustomTouchEvent(@NonNull CustomTouchEvent customTouchEvent){
        for (WeakReference<CustomTouchEvent> customTouchEventWeakReference : mSeekBarTouchListener) {
            CustomTouchEvent touchEvent = customTouchEventWeakReference.get();
            if (touchEvent != null && touchEvent == customTouchEvent){
                return;
            }
        }
        mSeekBarTouchListener.add(new WeakReference<>(customTouchEvent));
    }

    public static void removeCustomTouchEvent(@NonNull CustomTouchEvent customTouchEvent){
        for (WeakReference<CustomTouchEvent> customTouchEventWeakReference : mSeekBarTouchListener) {
            CustomTouchEvent touchEvent = customTouchEventWeakReference.get();
            if (touchEvent != null && touchEvent == customTouchEvent){
                // Returning right after the removal means the for-each loop never continues over
                // the list it just changed.
                mSeekBarTouchListener.remove(customTouchEventWeakReference);
                return;
            }
        }
    }

    public static void onTouchEventForSeekBar(@NonNull MotionEvent ev) {

        // Listeners receive the event in registration order.
        for (WeakReference<CustomTouchEvent> customTouchEventWeakReference : mSeekBarTouchListener) {
            CustomTouchEvent touchEvent = customTouchEventWeakReference.get();
            if (touchEvent != null){
                touchEvent.onTouch(ev);
            }
        }
    }

    public static void onTouchEvent(int action) {
        // Any action other than down or up is ignored.
        if (action == MotionEvent.ACTION_DOWN) {  //判断手指按下
            Log.d(TAG, "onTouchEvent: devLog ACTION_DOWN");
        }
        if (action == MotionEvent.ACTION_UP) {  //判断手指松开
            Log.d(TAG, "onTouchEvent: devLog ACTION_UP");
        }
    }

    public static void adjustViewPagerSlide(boolean diffPage) {
    }
}
