/*
 * Disposal handler that restores the saved navigation bar color on the activity when both are
 * present, then turns banner loop mode off on the community view model.
 */
package app.homescreen

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel

internal class NavBarColorRestorer(
    private val activity: Activity?,
    private val navBarColor: Int?,
    private val model: CommunityContentViewModel
) : DisposableEffectResult {
    override fun dispose() {
        if (activity != null && navBarColor != null) {
            BarUtils.setNavBarColor(activity, navBarColor)
        }
        // Runs even when the color restore is skipped.
        model.setBannerLoopMode(false)
    }
}
