/*
 * Returns the activity's own view model store on each call, so view models are kept per activity.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
