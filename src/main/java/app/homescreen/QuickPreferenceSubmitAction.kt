/*
 * Zero-argument action that only calls onQuickPreferenceSubmitted on the community content view
 * model.
 */
package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

class QuickPreferenceSubmitAction(private val model: CommunityContentViewModel) : () -> Unit {

    fun submitQuickPreference() {
        model.onQuickPreferenceSubmitted()
    }

    override fun invoke() {
        submitQuickPreference()
    }
}
