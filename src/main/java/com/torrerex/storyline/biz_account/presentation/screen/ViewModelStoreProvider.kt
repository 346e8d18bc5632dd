/*
 * Gives a ViewModel lookup the activity's ViewModel store, read afresh on every call.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
