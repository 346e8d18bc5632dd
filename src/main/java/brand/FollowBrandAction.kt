/*
 * A suspend action that follows or unfollows the brand held by the view model and then logs that
 * choice to analytics. It checks the network first and login second, and if either check fails it
 * returns before the view model is called or anything is tracked.
 */
package brand

import android.content.Context
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.brand.BrandViewModel
import kotlinx.coroutines.CoroutineScope
import login.LoginSource

class FollowBrandAction(
    private val context: Context,
    private val model: BrandViewModel,
    private val follow: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no connection it shows a toast and does nothing else.
        if (!NetworkUtils.isConnected()) {
            CustomToastUtil.showTop(context, "当前无网络")
            return
        }
        if (!AccountManager.isLogin()) {
            // This starts login with the follow source, but the follow is not resumed here, so the
            // user must tap again.
            AccountManager.login(context, loginSource = LoginSource.FOLLOW)
            return
        }
        model.followBrand(follow)
        val from = OneTrackAnalytics.lastPageInfo()
        // If the brand info or its cp name is missing, an empty cp name is sent.
        OneTrackAnalytics.track(
            "content_brand_follow", mapOf(
                "click_type" to if (follow) "follow" else "unfollow",
                "item_cpname" to (model.brandInfo?.cpName ?: ""),
                "page" to "brand_page",
                "from_page" to from?.get("from_page")
            )
        )
    }
}
