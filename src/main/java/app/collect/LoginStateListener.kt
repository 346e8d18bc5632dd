/*
 * Handles account login changes for the mine page. A login or logout resets the scaffold's list
 * scroll after 300 ms. A separate coroutine updates the login flag, reloads four lists when the
 * user id changes, stores the new user, and fills the profile state unless a pending flag was
 * already set.
 */
package app.collect

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.DownloadViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.MineBrandViewModel
import kh.CollapsingToolbarScaffoldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginStateListener(
    private val badgePending: MutableState<Boolean>,
    private val pendingB: MutableState<Boolean>,
    private val pendingC: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val prevUserState: MutableState<UserInfo?>,
    private val scaffoldState: CollapsingToolbarScaffoldState,
    private val historyViewModel: HistoryViewModel,
    private val collectViewModel: CollectViewModel,
    private val downloadViewModel: DownloadViewModel,
    private val mineBrandViewModel: MineBrandViewModel,
    private val badgeVisible: MutableState<Boolean>,
    private val nameState: MutableState<String>,
    private val genderState: MutableIntState,
    private val avatarState: MutableState<String>,
    private val isLoggedIn: MutableState<Boolean>,
    private val newUserPending: MutableState<Boolean>) : AccountManager.OnLoginStateChanged {
    override fun onChanged(info: UserInfo?) {
        // This is read before any launched coroutine runs. It holds the pending flags as they were
        // at callback time, not after badgePending is set below.
        val anyPending = badgePending.value || pendingB.value || pendingC.value

        when {
            // Only a null-to-user or user-to-null change resets the scroll. Switching between two
            // users, or a repeated null, leaves the scroll alone.
            prevUserState.value == null && info != null -> scope.launch {
                delay(300)
                scaffoldState.listScroller.resetScroll()
            }
            prevUserState.value != null && info == null -> scope.launch {
                delay(300)
                scaffoldState.listScroller.resetScroll()
            }
        }

        scope.launch {
            // True only when a user is present.
            isLoggedIn.value = info != null

            val newUid = info?.userId
            val oldUid = prevUserState.value?.userId

            // For example, a logout from user A compares A's id with null and reloads. A repeated
            // callback for the same user id skips the reloads.
            if (newUid != oldUid) {
                historyViewModel.requestList()
                collectViewModel.requestList()
                downloadViewModel.requestList()
                mineBrandViewModel.requestList()
            }

            prevUserState.value = info

            // This runs after prevUserState is replaced, so it reads the new info. A new user sets
            // badgePending while the badge is visible and newUserPending otherwise.
            if (prevUserState.value?.isNew == true) {
                if (badgeVisible.value) {
                    badgePending.value = true
                } else {
                    newUserPending.value = true
                }
            }

            if (!anyPending) {
                nameState.value = prevUserState.value?.userName.orEmpty()
                genderState.intValue = prevUserState.value?.gender ?: 0

                if (prevUserState.value?.isNew == true) {
                    // A new user's avatar is cleared instead of taken from avatarUrl.
                    avatarState.value = ""
                } else {
                    avatarState.value = prevUserState.value?.avatarUrl.orEmpty()
                }
            }
        }
    }
}
