package app.mine.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import comment.ui.BadgeIcon
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.UserPageBannerConfig
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.main.level.UserLevelActivity
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CreatorCooperationEntryViewModel
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity
import app.config.RemoteConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun UserActionBarBadge(info: UserInfo, badgeName: String) {
    // badgeName is not read; the badge comes only from the user's badge fields.
    BadgeIcon(info.badgeLogoNameStr, info.badgeId, isSmall = true)
}

@Composable
@Preview(name = "dark", showBackground = false, backgroundColor = 0xE6000000)
private fun UserActionBarPreviewDark() {
    // Preview with a logged-in user in tools mode against a dark, translucent background.
    val userInfo = previewUserInfo(3, 6800, 10000)
    val voAwaitClicked = remember { mutableStateOf(false) }
    val nums = emptyList<UserPageBannerConfig>()
    val mineTabIsTop = remember { mutableStateOf(true) }
    UserActionBar(
        userInfo = userInfo,
        voAwaitClicked = voAwaitClicked,
        isDarkTheme = true,
        identifyBanners = nums,
        mineTabIsTop = mineTabIsTop,
        topSheetShowProgress = 1.0f,
        isLogged = true,
        toolsMode = true,
    )
}

@Composable
@Preview(name = "light", showBackground = true, backgroundColor = 0xFFFFFFFF)
private fun UserActionBarPreviewLight() {
    // Preview of the logged-out, non-tools layout on a white background.
    val userInfo = sampleUserInfo()
    val voAwaitClicked = remember { mutableStateOf(false) }
    val nums = emptyList<UserPageBannerConfig>()
    val mineTabIsTop = remember { mutableStateOf(true) }
    UserActionBar(
        userInfo = userInfo,
        voAwaitClicked = voAwaitClicked,
        isDarkTheme = false,
        identifyBanners = nums,
        mineTabIsTop = mineTabIsTop,
        topSheetShowProgress = 1.0f,
        isLogged = false,
        toolsMode = false,
    )
}

private fun noOpAction() {
}

private fun sampleUserInfo(): UserInfo {
    return UserInfo(
        10086L, null, "\u56f4\u89c2\u8fbe\u4eba\u5c0f\u4e03", "\u8fd9\u662f\u4e2a\u4eba\u7b80\u4ecb", null, 2, 1,
        false, null, null, null, null, null, 1, 1, 1, 128,
        1024, null, 3, "skilledPerson", "456789",
        growthValue = 5600,
        identifyType = null,
        badgeId = null,
        badgeLogoNameStr = null,
        medalList = null,
    )
}

private fun DisposableEffectScope.observeNetworkConnectivity(state: MutableIntState): DisposableEffectResult {
    // The observer is registered under the key "NewUserBanner"; the returned disposable uses the
    // same key so it can remove it when the effect leaves composition.
    NetworkConnectivityReceiver.observer("NewUserBanner", BannerConnectivityObserver(state))
    return NetworkObserverDisposable("NewUserBanner")
}

private fun getListSize(banners: List<IdentifyAction>): Int {
    return banners.size
}

private fun openCreatorGuide(progress: Float, context: Context, scope: CoroutineScope) {
    // Banner clicks only count once the top sheet is almost fully shown
    if (progress < 0.9f) {
        return
    }
    // The staging check picks the preview host so test builds never open the production guide
    // page.
    val url = if (RetrofitClient.isStaging()) {
        "https://preview-api.h5host.example/h5/creator-guide?lightmode=true"
    } else {
        "https://h5.h5host.example/h5/creator-guide?lightmode=true"
    }
    FestivalActivity.start(context, url)
    val params = LinkedHashMap<String, Any?>()
    // When there is no last page info, "page" is sent as null rather than left out.
    params["page"] = OneTrackAnalytics.lastPageInfo()?.get("page")
    params["activity_type"] = "creator_invite"
    params["card_id"] = "creator_card"
    params["activity_id"] = "creator"
    // Tracking runs in its own coroutine after navigation has started, so reporting never delays
    // the page opening.
    scope.launch(block = ContentBannerClickTracker(params))
}

private fun openUserLevel(progress: Float, context: Context, action: IdentifyAction, scope: CoroutineScope) {
    // Same 0.9 threshold as the creator guide, so taps on a half-open sheet do nothing.
    if (progress < 0.9f) {
        return
    }
    // The cast assumes callers only route Identify actions here; any other IdentifyAction subtype
    // throws ClassCastException.
    val info = (action as IdentifyAction.Identify).userInfo
    // identifyLevel null makes the argument null rather than false; a level of 2 or more passes
    // true, so 1 passes false.
    UserLevelActivity.launch(context, info?.identifyLevel?.let { it >= 2 })
    scope.launch(block = MedalBannerClickTracker())
}

private fun openCampusActivity(progress: Float, config: UserPageBannerConfig, context: Context, scope: CoroutineScope) {
    // Same 0.9 threshold as the other banner entries.
    if (progress < 0.9f) {
        return
    }
    val linkAddress = config.linkAddress
    // An empty link means the banner has no target, so neither navigation nor click tracking
    // happens.
    if (linkAddress.isEmpty()) {
        return
    }
    FestivalActivity.start(context, linkAddress)
    val params = LinkedHashMap<String, Any?>()
    params["page"] = OneTrackAnalytics.lastPageInfo()?.get("page")
    params["activity_type"] = config.activityType
    params["card_id"] = "campus_activity_entry"
    params["activity_id"] = config.activityId
    scope.launch(block = ContentBannerClickReporter(params))
}

private fun ignoreDp(value: Dp) {
}
