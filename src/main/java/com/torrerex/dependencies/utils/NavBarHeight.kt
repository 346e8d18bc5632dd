package com.torrerex.dependencies.utils

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Height in px of the navigation bar the window shows now; 0 when it is hidden or not yet laid out. */
fun getRealNavBarHeight(activity: Activity): Int =
    ViewCompat.getRootWindowInsets(activity.window.decorView)
        ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
