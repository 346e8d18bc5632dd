/*
 * Holds the settings toolbar title and an optional subtitle as two independent StateFlows that
 * screens set and the toolbar observes.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel

import androidx.lifecycle.ViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingToolbarViewModel : ViewModel() {
    private val mutableTitle = MutableStateFlow("")
    val title: StateFlow<String> = mutableTitle.asStateFlow()

    private val mutableSubtitle = MutableStateFlow<String?>(null)
    val subtitle: StateFlow<String?> = mutableSubtitle.asStateFlow()

    fun setTitle(title: String) {
        mutableTitle.value = title
    }

    /**
     * Null clears the subtitle; StateFlow drops a value equal to the current one, so setting the
     * same text again emits nothing.
     */
    fun setSubtitle(subtitle: String?) {
        mutableSubtitle.value = subtitle
    }
}
