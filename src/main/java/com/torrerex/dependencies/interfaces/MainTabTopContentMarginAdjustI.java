/*
 * Exposes a RelativeLayout from adjustTabOrIndicator and an int indicator height.
 */
package com.torrerex.dependencies.interfaces;

import android.widget.RelativeLayout;

public interface MainTabTopContentMarginAdjustI {

    RelativeLayout adjustTabOrIndicator();

    int getParentIndicatorH();
}
