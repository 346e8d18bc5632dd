/*
 * Supplies CreationExtras for ViewModel creation: the caller's producer wins when one is given and
 * returns a value, otherwise the activity's default extras are used.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtras(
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
