/*
 * Supplies the activity's ViewModelStore through a function object, reading it on every call.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
