/*
 * Declares a subclass that keeps all of BarcodeScanActivity's behaviour unchanged.
 */
package com.torrerex.storyline.biz_mainpage.mine.barcode

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class BarcodeScanPadActivity : BarcodeScanActivity()
