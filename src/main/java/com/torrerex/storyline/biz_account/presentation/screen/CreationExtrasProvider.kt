/*
 * Supplies creation extras for a ViewModel lookup, preferring the caller's producer and falling
 * back to the activity's defaults.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(
    private val producer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        val producer = this.producer
        if (producer != null) {
            // A producer that returns null also falls back to the activity defaults.
            return producer.invoke() ?: activity.defaultViewModelCreationExtras
        }
        return activity.defaultViewModelCreationExtras
    }
}
