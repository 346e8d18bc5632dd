/*
 * Hands a ViewModel lookup the activity's default factory, read each time it is invoked.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
