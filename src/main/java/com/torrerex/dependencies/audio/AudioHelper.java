/*
 * Process-wide holder that forwards bottom floating player requests to a registered IAudioCallBack
 * and keeps layout state for it: the root view, the list view, a padding flag and the bottom tab
 * height. The callback and list view are held weakly, so once either is collected,
 * createBottomPlayer does nothing, isPlaying returns false and getRecyclerView returns null. The
 * root view is held strongly until clearRootView. The instance is created lazily with
 * double-checked locking on a volatile field.
 */
package com.torrerex.dependencies.audio;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 声音播放器管理类
 */
public class AudioHelper {

    private static final String TAG = AudioHelper.class.getSimpleName();

    private static volatile AudioHelper mInstance;
    private WeakReference<IAudioCallBack> mCallBack;
    private ViewGroup mRootView;
    private WeakReference<ViewGroup> mRecyclerView;
    private boolean mNeedSetPadding;
    private int mBottomTabH;

    private AudioHelper() {
    }

    public static AudioHelper getInstance() {
        if (mInstance == null) {
            synchronized (AudioHelper.class) {
                if (mInstance == null) {
                    mInstance = new AudioHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces any earlier callback; only a weak reference is kept, so the caller must hold the
     * callback elsewhere for it to stay registered.
     */
    public void setCallBack(IAudioCallBack mCallBack) {
        this.mCallBack = new WeakReference<>(mCallBack);
    }

    public void removeCallBack() {
        mCallBack = null;
    }


    public void attachRootView(ViewGroup rootView) {
        mRootView = rootView;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    public void clearRootView() {
        mRootView = null;
    }

    /**
     * Forwards every argument unchanged; the stored root view, list view and padding flag are not
     * used here.
     */
    public void createBottomPlayer(Context context, ViewGroup rootView, boolean isNeedAnimtor, boolean hasBottomTab, ViewGroup recyclerView, boolean needSetPadding) {
        if (mCallBack != null && mCallBack.get() != null) {
            mCallBack.get().createBottomFloatPlayer(context, rootView, isNeedAnimtor, hasBottomTab, recyclerView,needSetPadding);
        }
    }

    public boolean isPlaying() {
        if (mCallBack != null && mCallBack.get() != null) {
            if (mCallBack.get().isPlaying())
                return true;
        }
        return false;
    }

    public void attachRecyclerView(ViewGroup uiRecyclerView) {
        mRecyclerView = new WeakReference<>(uiRecyclerView);
    }

    public ViewGroup getRecyclerView() {
        if (mRecyclerView != null && mRecyclerView.get() != null) {
            return mRecyclerView.get();
        }
        return null;
    }

    /**
     * 需不需要设置recycler padding
     * @param needSetPadding 需不需要 true:需要  false:不需要
     */
    public void setPadding(boolean needSetPadding) {
        mNeedSetPadding = needSetPadding;
    }

    public boolean needSetPadding() {
        return mNeedSetPadding;
    }

    /**
     * 记录底部导航栏的高度
     * */
    public void recordBottomTabH(int bottomTabH) {
        mBottomTabH = bottomTabH;
    }

    public int getBottomTabH() {
        return mBottomTabH;
    }
}
