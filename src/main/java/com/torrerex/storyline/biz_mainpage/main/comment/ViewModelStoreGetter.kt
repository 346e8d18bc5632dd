/*
 * Returns the activity's ViewModelStore each time this function value is invoked.
 */
package com.torrerex.storyline.biz_mainpage.main.comment

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
