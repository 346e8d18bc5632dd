/*
 * Returns the activity's default view model factory, reading the property on each call rather than
 * once at construction.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
