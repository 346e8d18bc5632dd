@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.torrerex.storyline.biz_account.presentation.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags

// Recomposition wrapper for an info row label, plus small helpers that read and write
// Int and Long values held in mutable state.
fun InfoRowLabelRecompose(label: String, selected: Boolean, flags: Int, composer: Composer, changed: Int) {
    // Setting the low bit marks the call as forced, so the label recomposes even when its
    // arguments compare equal; the composer's changed argument is ignored, only flags are
    // forwarded.
    InfoRowLabel(label, selected, composer, updateChangedFlags(flags or 1))
}

/**
 * State reads inside composition subscribe the caller to later writes of this value.
 */
fun readIntState(state: MutableState<Int>) = state.value

fun writeIntState(state: MutableState<Int>, value: Int) { state.value = value }

fun readLongState(state: MutableState<Long>) = state.value

fun writeLongState(state: MutableState<Long>, value: Long) { state.value = value }
