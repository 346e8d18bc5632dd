/*
 * Implemented by the player owner and registered through AudioHelper, which forwards player
 * creation and playing-state queries to it.
 */
package com.torrerex.dependencies.audio;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 底部悬浮播放器回调接口
 */
public interface IAudioCallBack {
    void createBottomFloatPlayer(Context context, ViewGroup rootView, boolean isNeedAnimtor, boolean hasBottomTab, ViewGroup recyclerView, boolean needSetPadding);
    boolean isBottomFloatPlayerVisible();
    boolean isPlaying();
}
