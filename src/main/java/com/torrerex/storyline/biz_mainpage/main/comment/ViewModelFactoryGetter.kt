/*
 * Wraps the activity's default ViewModelProvider factory in a function, looking it up afresh on
 * every invocation.
 */
package com.torrerex.storyline.biz_mainpage.main.comment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryGetter(
    val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
