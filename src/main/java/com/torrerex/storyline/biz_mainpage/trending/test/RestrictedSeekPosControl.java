/*
 * Computes where a seek from a given position must stop, using the restricted position list stored
 * by setRestrictedPositions, scanned in its given order.
 */
package com.torrerex.storyline.biz_mainpage.trending.test;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

public class RestrictedSeekPosControl {
    private static final String TAG = "RestrictedSeekPosControl";
    private List<Integer> mMidAdPositions;

    public int getForwardSeekPos(int sourcePositionMS) {
        if (mMidAdPositions == null) {
            // No list means no limit.
            return Integer.MAX_VALUE;
        }
        for (Integer midAdPosition : mMidAdPositions) {
            // Returns the first entry in list order at or after the source, even if a later entry
            // is closer.
            if (midAdPosition >= sourcePositionMS) {
                return midAdPosition;
            }
        }
        return Integer.MAX_VALUE;
    }

    public int getBackwardSeekPos(int sourcePositionMs, int userTargetPosMs) {
        // A target at or behind the source, or a missing list, passes through unchanged.
        if (userTargetPosMs <= sourcePositionMs || mMidAdPositions == null) {
            return userTargetPosMs;
        }
        int size = mMidAdPositions.size();
        // Scanned from the end: with entries 300 and 600, source 100 and target 500, 600 fails the
        // upper bound and 300 is returned.
        for (int i = size - 1; i >= 0; i--) {
            if (mMidAdPositions.get(i) >= sourcePositionMs &&
                    mMidAdPositions.get(i) < userTargetPosMs) {
                return mMidAdPositions.get(i);
            }
        }
        return userTargetPosMs;
    }

    public void setRestrictedPositions(List<Integer> midAdPositions) {
        this.mMidAdPositions = midAdPositions;
        LogUtils.i(TAG, "setRestrictedPositions" + (midAdPositions == null ? "" : midAdPositions));
    }
}
