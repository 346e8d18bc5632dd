/*
 * Gives CreationExtras for view model creation, using the caller's producer when one is set and
 * otherwise the activity defaults.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    /**
     * The producer runs again on every call.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: activity.defaultViewModelCreationExtras
}
