/*
 * Hands out the activity's default ViewModelProvider.Factory, reading it each time the function is
 * invoked rather than at construction.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
