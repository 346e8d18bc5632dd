/*
 * Supplies ViewModel creation extras on demand, preferring the caller-given producer and falling
 * back to the activity's default extras.
 */
package com.torrerex.storyline.biz_mainpage.main.comment

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasGetter(
    val getExtras: (() -> CreationExtras)?,
    val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return getExtras?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
