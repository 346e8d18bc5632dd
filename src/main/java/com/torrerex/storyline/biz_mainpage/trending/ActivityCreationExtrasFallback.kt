/*
 * Resolves CreationExtras on each call, preferring the optional producer's result and falling back
 * to the activity's defaultViewModelCreationExtras when no producer was passed.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasFallback(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        if (extrasProducer != null) {
            val extras = extrasProducer()
            if (extras != null) return extras
        }
        return activity.defaultViewModelCreationExtras
    }
}
