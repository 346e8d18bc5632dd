/*
 * Supplies CreationExtras for ViewModel creation. It uses the given producer's result, or the
 * activity's default extras when the producer is null.
 */
package com.torrerex.storyline.biz_mainpage.mine.barcode

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class DefaultExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
