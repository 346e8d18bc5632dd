/*
 * Returns the activity's ViewModelStore on every invocation, reading it at call time, not at
 * construction.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
