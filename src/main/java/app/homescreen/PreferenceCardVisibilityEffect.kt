/*
 * Suspend block that syncs the preference card flags: the showing flag is the inverse of
 * dismissed.
 */
package app.homescreen

import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import kotlinx.coroutines.CoroutineScope

internal class PreferenceCardVisibilityEffect(
    private val model: CommunityContentViewModel,
    private val dismissed: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.isItemPreferenceShowing = !dismissed
        // This flag is only ever cleared here and is never set back to true.
        if (dismissed) {
            model.showPreferenceCardInSession = false
        }
    }
}
